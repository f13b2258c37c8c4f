/*
 * Compares the timestamps of an APK's zip entries against a given build time to find files changed
 * after the build. Only dex files, entries under lib/ and entries whose name contains
 * AndroidManifest are considered. Without a rule, a late entry triggers a signature comparison
 * that can terminate the app. With a rule, late entries are collected and reported together after
 * the scan, and every exception is caught and logged.
 */
package app.scan

import android.util.Log
import app.context.AppContextHolder
import app.apk.Logger
import app.model.Rule
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipFile

class SignatureCheck(
    private val apkFile: File,
    private val rule: Rule?,
    private val signer: AppIntegrityChecker,
    private val buildTime: String
) {

    suspend fun check() {
        try {
            val modifiedFiles = ArrayList<String>()
            // use closes the ZipFile even when an entry check throws.
            ZipFile(apkFile).use { zipFile ->
                zipFile.entries().asSequence().filter(NonDirectoryFilter.NOT_DIRECTORY).forEach { entry ->
                    val fullName = entry.name
                    val lastModified = entry.lastModifiedTime.toMillis()
                    val shouldFlag = fullName.endsWith(".dex")
                            || fullName.startsWith("lib/")
                            || fullName.contains("AndroidManifest")
                    if (shouldFlag) {
                        // buildTime must match yyyy-MM-dd HH:mm:ss and is read in the device's
                        // default time zone. Otherwise parse throws ParseException, which the
                        // catch logs, and nothing is reported.
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        val date = format.parse(buildTime)
                        // Only strictly later entries are flagged, so an entry stamped exactly at
                        // the build time passes.
                        if (date != null && lastModified > date.time) {
                            Logger.info("AppSignature", "$fullName:-${lastModified}File was modified after the build time!")
                            if(rule == null){
                                val hashes = ScanCore.getSignatureHashes()
                                val firstSignature = AppIntegrityChecker.getSignatures(
                                    AppContextHolder.getContext().getPackageManager(),
                                    AppContextHolder.getContext().getPackageName()
                                )!![0].toString()
                                // The app passes only when the known hashes are non-empty and
                                // contain the first installed signature's string. A null or empty
                                // signature array makes !! or [0] throw, and that exception is
                                // only logged.
                                if (hashes.isEmpty() || !hashes.contains(firstSignature)) {
                                    Log.e(
                                        "detcetorp".reversed(),
                                        "830-e".reversed()
                                    )
                                    SecurityHelper.terminate(AppContextHolder.getContext())
                                    // This exception ends the entry loop, and the outer catch logs
                                    // it.
                                    throw NullPointerException()
                                }
                            }
                            else {
                                // Entries are recorded as name#millis, for example
                                // classes.dex#1234.
                                modifiedFiles.add("$fullName#$lastModified")
                            }
                        }
                    }
                }
            }

            // Report the modified entries against the rule

            if (modifiedFiles.isNotEmpty() && rule != null) {

                    // All entries go into one report as the list's toString, for example
                    // [classes.dex#1234, lib/x.so#5678].
                    ScanHelper.reportRule(rule, modifiedFiles.toString())
            }
        } catch (e: Exception) {
            Logger.error("AppSignature", e.toString())
        }
    }

}
