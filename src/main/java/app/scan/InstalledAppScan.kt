/*
 * Hashes the APK of each installed non-system package and passes that hash, along with the active
 * rule entries whose hashflag is 2, to the HashChecker's recordHashMatch. Hashes are cached in the
 * checker's baseHashPrefs, so an unchanged package reuses its stored hash instead of reading the
 * file again. Any exception ends the whole scan and is only logged.
 */
package app.scan

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.io.File
import klo.yui.bnm.NativeInteractor
import app.apk.Logger
import app.model.Rule

internal class InstalledAppScan(private val scanner: HashChecker, private val context: Context, private val rule: Rule) {

    suspend fun run() {
        val baseHashPrefs = scanner.baseHashPrefs
        try {
            val entries = HashChecker.loadEntries()

            // With no entries there is nothing to match, so the scan returns before querying
            // installed packages.
            if (entries.isEmpty()) return

            // Keep active entries, one per paramid, sorted
            val allParams = entries
                .filter { it.isactive == true }
                .distinctBy { it.paramid }
                .sortedWith(ParamComparator(4))

            val mergedSortedParams = allParams.filter { it.hashflag == 2 }

            Logger.debug("MalwareAppScan", "hashOfBaseApk-mergedSortedParams" + mergedSortedParams.size)
            if (mergedSortedParams.isEmpty()) return

            val pm = context.packageManager

            val cachedHashes = baseHashPrefs.all

            val installedApps = pm.getInstalledPackages(PackageManager.GET_SIGNING_CERTIFICATES)

            installedApps.forEach { app ->
                // The key holds the install or update time, so an updated APK is hashed again.
                val appKey=Math.abs((app.packageName + "#" + app.lastUpdateTime).hashCode()).toString()

                // A cached key skips the system-app check, because only non-system apps are ever
                // stored.
                if (!cachedHashes.keys.contains(appKey)) {

                    val isSystemApp = (app.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (isSystemApp) return@forEach

                    val apkPath = app.applicationInfo!!.sourceDir  // File path to APK
                    val apkFile = File(apkPath)
                    // The same algorithm name both requests the digest and reads it back from the
                    // result map.
                    val digest = SecurityHelper.computeFileDigests(apkFile, listOf(NativeInteractor.getHashThree()))
                    val hash = digest.get(NativeInteractor.getHashThree())

                    // A null or empty digest stores nothing, so that package is hashed again on
                    // the next run.
                    if(app.packageName.isNotEmpty() &&  hash.isNullOrEmpty().not()) {
                        baseHashPrefs.edit().putString(appKey, hash).apply()

                        scanner.recordHashMatch(app.packageName, hash!!, mergedSortedParams)
                    }
                }else {
                    // Preference values come back untyped, so toString yields the stored hash
                    // string.
                    scanner.recordHashMatch(app.packageName, cachedHashes.getValue(appKey).toString(), mergedSortedParams)

                }
            }

        } catch (e: Exception) {
            Logger.error("MalwareAppScan",e.toString())
        }
    }

}
