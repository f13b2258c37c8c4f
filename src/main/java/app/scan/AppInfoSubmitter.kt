/*
 * Builds a BlackListAppInfo record from an installed package's label, package name and version
 * name, plus three supplied hash strings. It stores the record through AppIntegrityChecker, keyed
 * by package name, only when AppState.appInfoStore exists.
 */
package app.scan

import android.content.pm.PackageInfo
import app.model.BlackListAppInfo
import app.protect.AppState

class AppInfoSubmitter(
    private val packageInfo: PackageInfo,
    private val host: ScreenNavigator,
    private val hashOne: String,
    private val hashTwo: String,
    private val hashThree: String
) {

    fun submit() {
        val appInfo = BlackListAppInfo().apply {
            // A null applicationInfo or package manager throws out of submit, because nothing here
            // catches it.
            appName = packageInfo.applicationInfo!!.loadLabel(host.context.packageManager!!).toString()
            appPackage = packageInfo.applicationInfo!!.packageName
            appVersion = packageInfo.versionName
            appHashOne = hashOne
            appHashTwo = hashTwo
            appHashThree = hashThree
        }

        if (AppState.appInfoStore != null) {
            AppIntegrityChecker.saveAppInfo(
                packageInfo.applicationInfo!!.packageName,
                appInfo
            )
        }
    }
}
