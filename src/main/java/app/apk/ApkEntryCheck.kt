package app.apk

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import android.content.Context
import app.model.Rule
import app.scan.backgroundTaskCoroutine
import app.scan.RuleRepository
import app.scan.RuleResultTask
import app.scan.ScanCore
import app.scan.SecurityHelper
import klo.yui.bnm.NativeInteractor
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Returns only non-directory entries whose name contains "/stessa". A missing, empty or unreadable
 * file gives an empty list, with the error logged instead of thrown.
 */
fun listZipEntries(apkPath: String): ArrayList<ZipEntry> {
    val entries = ArrayList<ZipEntry>()
    val apkFile = File(apkPath)

    if (apkFile.exists() && apkFile.length() != 0L) {
        var zipFile: ZipFile? = null
        try {
            zipFile = ZipFile(apkFile)
            val enumeration = zipFile.entries()

            while (enumeration.hasMoreElements()) {
                val entry = enumeration.nextElement()

                // Skip directories
                if (entry.isDirectory) continue

                // Filter entries by name pattern
                val name = entry.name
                // The match is case-sensitive and can occur anywhere in the path, e.g.
                // "lib/stessa.so" matches.
                if (name.contains("/stessa".trim())) {
                    entries.add(entry)
                }
            }
        } catch (e: IOException) {
            ApkLog.logWarning("Logger", "Failed to parse ZIP: ${e.message}")
        } catch (e: Exception) {
            ApkLog.logWarning("Logger", "Unexpected ZIP error: ${e.message}")
        } finally {
            // Runs even when reading fails partway, so the archive is always released once opened.
            try {
                zipFile?.close()
            } catch (e: IOException) {
                Logger.log("Error closing ZIP file: ",e.message, "Logger")
            }
        }
    } else {
       Logger.log("APK file missing or empty: ", apkPath,"Logger")
    }

    return entries
}

/**
 * A top-level property, so this task is started when this file's class is first initialized.
 */
val launched =	CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { backgroundTaskCoroutine(5) }, 2)

fun updateRule(context: Context, rule: Rule?) {
    try {
        val currentPkg = context.applicationContext.packageName
        val packageInfo = context.applicationContext.packageManager.getPackageInfo(currentPkg, 0)

        // The same source dir is read twice, via PackageManager and via the context's own
        // ApplicationInfo. The check below compares the two.
        val apkPath = packageInfo.applicationInfo!!.sourceDir
        val originalApkPath = context.applicationContext.applicationInfo.sourceDir

        val currentEntries = apkPath.let { listZipEntries(it) }
        val originalEntries = originalApkPath.let { listZipEntries(it) }

        // A null rule only passes the two entry counts to native code. No comparison or report
        // follows.
        if (rule == null) {
            NativeInteractor.t23(context,currentEntries.size, originalEntries.size)
            return
        }

        val rulesById = RuleRepository.rulesById
        val ruleToCheck = rule.ruleid

        SecurityHelper.clearDataState()

        val hasAppOptions = NativeInteractor.isSIPrt()
        val hasSApp = NativeInteractor.isSApp(context)
        val riskDetected = ScanCore.isRiskDetected(context)

        // Nothing to report when paths and entry counts agree and no check fired
        if (apkPath == originalApkPath &&
            currentEntries.size == originalEntries.size &&
            !hasAppOptions &&
            !hasSApp &&
            !riskDetected ) {

            return
        }

        // Pipe-separated fields in fixed order, e.g. "/a.apk|/a.apk|3|3|false|true|false".
        val dataString =
            "$apkPath|$originalApkPath|${currentEntries.size}|${originalEntries.size}|" +
                    "$hasAppOptions|$hasSApp|$riskDetected"

        CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RuleResultTask(rule, dataString, null, 0), 2)

    } catch (e: Exception) {
        // Any failure, such as a missing package or null applicationInfo, ends here. logWarning
        // discards it.
        ApkLog.logWarning("Logger", e.toString())
    }
}
