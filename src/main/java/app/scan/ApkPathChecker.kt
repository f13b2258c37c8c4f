/*
 * Reports where the app's APK files sit, and hands path checking to a background runner, all
 * through static members of the companion. reportApkPaths reports only when hasSplitApks finds no
 * split APK beside base.apk. startPathCheckDaemon queues a BackgroundTaskRunnable on a
 * single-thread executor, so queued checks run one at a time in the order they were submitted.
 */
package app.scan

import app.apk.Logger
import app.model.Rule

import android.content.Context
import app.background.BackgroundTaskRunnable
import java.io.File
import java.util.concurrent.Executors

abstract class ApkPathChecker {
    companion object {
        val checkerExecutor = Executors.newSingleThreadExecutor()

        fun reportApkPaths(ctx: Context, rule: Rule) {
            try {
                if (hasSplitApks(ctx)) {
                    return
                }
                val details = ScanCore.getInstallInfo(ctx)
                // The directory is sourceDir with a trailing "base.apk" cut off. The report joins
                // the installer, the install details and the list of file names with "|"
                // separators, and any failure along the way is only logged.
                val file = File(ctx.applicationInfo.sourceDir.removeSuffix("base.apk"))
                val apkPaths = file.listFiles()!!.map { file -> file.name }
                ScanResultUtils.reportPaths(rule, details.installer + "|" + details.installDetails + "|" + apkPaths)
            } catch (e: Exception) {
                Logger.warn("PathChecker", e.toString())
            }
        }

        // Looks for split*.apk files next to base.apk
        fun hasSplitApks(ctx: Context): Boolean {
            try {
                val file: File = File(ctx.applicationInfo.sourceDir.removeSuffix("base.apk"))
                // A null listing makes the !! throw; the catch logs that and the method returns
                // false.
                return file.listFiles()?.any { file -> file.name.startsWith("split") && file.name.endsWith(".apk") }!!
            } catch (e: Exception) {
                Logger.warn("PathChecker", e.toString())
            }
            return false
        }

        fun startPathCheckDaemon(ctx: Context?, rule: Rule) {
            if ( ctx == null ) return
            try {
                checkerExecutor?.execute(
                    BackgroundTaskRunnable(
                        ctx.packageCodePath,
                        ctx.packageName,
                        rule,
                        4
                    )
                )
            } catch (error: UnsatisfiedLinkError) {
                Logger.warn("PathChecker", "Failed to start path checker daemon")
            } catch (exception: Exception) {
                Logger.warn("PathChecker", "Failed to start path checker daemon")
            }
        }
    }
}
