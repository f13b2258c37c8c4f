/*
 * Runs one scan task per instance, chosen by stage, against the hosting activity's app and a
 * single rule. Stage 0 hands the rule to SecurityHelper. Stage 1 stops at the first listed package
 * that is installed, and otherwise logs an activity event carrying the rule's action and redirect
 * URL. Any other stage reads the app's own archive twice, then compares dex and so entry counts
 * and checks signature data. Findings go to ScanHelper.reportRuleHit, and failures are logged
 * rather than thrown.
 */
package app.scan

import android.app.Activity
import android.os.ParcelFileDescriptor
import klo.yui.bnm.NativeInteractor
import app.apk.Logger
import app.model.Rule
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * Coroutine body that runs one of three scan tasks for a single [Rule].
 */
class ScanRuleLambda(
    private val activity: Activity,
    private val rule: Rule,
    private val stage: Int           // selects which of the three scan tasks runs
) : suspend (Any?) -> Unit {

    /**
     * scope is not used, so the outcome depends only on the constructor values.
     */
    override suspend fun invoke(scope: Any?) {
        // Any stage other than 0 or 1, including a negative value, runs the tampering check.
        when (stage) {
            0   -> runRule()           // SDKScan - execute the rule
            1   -> checkKnownUnsecuredApps()           // ScanCore - check for known unsecured apps
            else -> checkApkTampering()          // PathChecker - zip integrity comparison
        }
    }

    // --- Stage 0: SDKScan ---
    private fun runRule() {
        try {
            val ctx = activity.applicationContext
            SecurityHelper.executeRule(rule, activity, ctx)
        } catch (e: Exception) {
            // Only the rule id is logged; the exception detail is dropped and the coroutine
            // completes normally.
            Logger.error("SDKScan", "Error executing rule: ${rule.ruleid}")
        }
    }

    // --- Stage 1: ScanCore ---
    private fun checkKnownUnsecuredApps() {
        val knownPkgs = NativeInteractor.knownUnsecuredAppsPackages()
        for (knownPkg in knownPkgs) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so the catch path means the package is absent and the loop moves on.
                activity.packageManager.getPackageInfo(knownPkg, 0)
            } catch (e: Exception) {
                Logger.error("ScanCore", e.toString())
                continue
            }
            // Reached only for an installed package, and returning here skips the activity log
            // below.
            Logger.info("ScanCore", "Some Know App is present so already we shown alert")
            return
        }
        // Runs only when no listed package is installed, which includes an empty list.
        try {
            ActivityLogger.log(
                "YWN0aXZpdHlPbkNyZWF0ZWQ",
                arrayOf(activity, rule.ruleaction.toString(), rule.redirecturl.toString())
            )
        } catch (e: Exception) {
            Logger.log("An error occurred in activityLogger: ", e.message, "ScanCore")
        }
    }

    // --- Stage 2: PathChecker ---
    private fun checkApkTampering() {
        val actualZipEntries  = hashMapOf<String, String>()
        val expectedZipEntries = hashMapOf<String, String>()
        var cause = ""
        var entriesFound = false
        try {
            // The adopted descriptor is closed along with the ParcelFileDescriptor, and the stream
            // reads entries in file order.
            ParcelFileDescriptor.adoptFd(NativeInteractor.openAt(activity.packageResourcePath)).use { pfd ->
                ZipInputStream(FileInputStream(pfd.fileDescriptor)).use { stream ->
                    var entry: ZipEntry? = stream.nextEntry
                    while (entry != null) {
                        val ts   = AppIntegrityChecker.formatTimestamp(entry.lastModifiedTime.toMillis())
                        val name = entry.name
                        if (!name.isNullOrEmpty()) actualZipEntries[name] = ts
                        entry = stream.nextEntry
                    }
                }
            }
            // The second pass reads the same app through ZipFile, which lists entries from the
            // central directory.
            ZipFile(File(activity.packageManager.getApplicationInfo(activity.packageName, 0).sourceDir)).use { zip ->
                val enumeration = zip.entries()
                while (enumeration.hasMoreElements()) {
                    val zipEntry   = enumeration.nextElement()
                    val name = zipEntry.name
                    val ts   = AppIntegrityChecker.formatTimestamp(zipEntry.lastModifiedTime.toMillis())
                    if (!name.isNullOrEmpty()) expectedZipEntries[name] = ts
                }
            }
        } catch (e: ZipException) {
            Logger.error("PathChecker", e.toString())
            // Only a CRC failure sets cause, so any other zip error can never lead to the checksum
            // report.
            cause = if (e.toString().contains("invalid entry CRC")) e.toString() else ""
        } catch (e: Exception) {
            Logger.error("PathChecker", e.toString())
        } finally {
            // The comparison runs whether or not reading the archive failed
            entriesFound = compareEntries(actualZipEntries, expectedZipEntries)
        }
        // For example, a CRC error in the first pass leaves expectedZipEntries empty, so
        // compareEntries returns false; cause is set, so the exception text is reported.
        if (!entriesFound && cause.isNotEmpty()) {
            Logger.info("PathChecker", "CheckSum mismatch")
            ScanHelper.reportRuleHit(rule, cause)
        }
    }

    // --- helper ---
    // Returns true when dex and so entries were found in both archives.
    private fun compareEntries(
        actual: HashMap<String, String>,
        expected: HashMap<String, String>
    ): Boolean {
        // Only keys are compared, and the stored timestamps play no part.
        val actualDexKeys = actual.keys.filter { it.endsWith(".dex") }
        val actualSoKeys  = actual.keys.filter { it.endsWith(".so")  }
        val expectedDexKeys = expected.keys.filter { it.endsWith(".dex") }
        val expectedSoKeys  = expected.keys.filter { it.endsWith(".so")  }

        val dexCountDiffers  = actualDexKeys.size != expectedDexKeys.size
        val soCountDiffers   = actualSoKeys.size  != expectedSoKeys.size

        val signatureInfo     = ApkSignatureInfo(File(activity.packageCodePath)).read()
        val certs   = signatureInfo.certificates
        // Any single true scheme flag, or a nonempty certificate list, counts as signed.
        val hasSignatureScheme     = signatureInfo.v1 || signatureInfo.v2 || signatureInfo.v3 || signatureInfo.v31 || signatureInfo.v4 || certs.isNotEmpty()
        val schemeFlags  = "${signatureInfo.v1}|${signatureInfo.v2}| ${signatureInfo.v3}| ${signatureInfo.v31}| ${signatureInfo.v4} |${certs.isNotEmpty()}"
        Logger.info("PathChecker", "$hasSignatureScheme$schemeFlags")
        if (!hasSignatureScheme) {
            Logger.info("PathChecker", "Schme is empty")
            ScanHelper.reportRuleHit(rule, schemeFlags)
        }
        // If either archive lacks dex or so entries, the count comparison is skipped and false is
        // returned, which lets the caller report a recorded CRC cause.
        if (actualDexKeys.isEmpty() || expectedDexKeys.isEmpty() || actualSoKeys.isEmpty() || expectedSoKeys.isEmpty()) {
            return false
        }
        Logger.info("PathChecker", "${actualDexKeys.size}|${expectedDexKeys.size}")
        Logger.info("PathChecker", "${actualSoKeys.size}|${expectedSoKeys.size}")
        // For example, 3 dex and 2 so entries in the stream against 3 dex and 4 so in the
        // directory sets soCountDiffers, so the whole streamed map is reported, yet true is still
        // returned.
        if (dexCountDiffers || soCountDiffers) {
            Logger.info("PathChecker", "All Not same")
            ScanHelper.reportRuleHit(rule, actual.toString())
        }
        return true
    }
}
