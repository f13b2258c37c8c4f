/*
 * Builds an AppInfoResult for one package named in a scan finding. The package lookup and the name
 * and icon loads each run on the main dispatcher through withContext, so the caller suspends until
 * each one finishes. A non-empty name yields a result tagged with a permission-type label chosen
 * from the finding's vulnerability code. An empty name runs FilterMethodAction on the main
 * dispatcher and yields null, as does a package that the PackageManager cannot find.
 */
package app.scan

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.apk.Logger
import app.model.AppInfoResult
import app.model.ScanFinding
import app.protect.FilterMethodAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads name, icon and permission type of an installed package; returns null when the name is empty
 * or the package is missing.
 */
private suspend fun AppListView.loadAppInfo(
    context: Context,
    packageName: String,
    result: ScanFinding
): AppInfoResult? {
    return try {
        // getPackageInfo with flags 0 requests no extra sections, and it throws
        // NameNotFoundException for a package that is not installed, which the catch below
        // handles.
        val packageInfo = withContext(
            Dispatchers.Main) {
            context.packageManager.getPackageInfo(
                packageName,
                0
            )
        }
        // The first argument of AppInfoLoader selects what load returns: 0 is cast to the name
        // String here, and 1 is cast to the icon Drawable below.
        val appName = withContext(
            Dispatchers.Main) {
            AppInfoLoader(
                0,
                context,
                packageInfo
            ).load()
        } as String
        val appIcon = withContext(
            Dispatchers.Main) {
            AppInfoLoader(
                1,
                context,
                packageInfo
            ).load()
        } as Drawable

        if (appName.isNotEmpty()) {
            val appInfo = AppInfoResult()
            appInfo.setAppName(appName)
            appInfo.setAppIcon(appIcon)
            appInfo.setAppPackageName(packageInfo.packageName)

            var typeOfPermission: String? = null

            // Several codes share one label, for example 1032 and 1075 both give
            // harmfulapplicationdetectionblock. Any code not listed leaves the label null, and
            // that null is still set on the result.
            when (result.vulnerabilityCode) {
                6, 1025 -> typeOfPermission = "isHookingAppInstalled"

                35 -> typeOfPermission = "isAdminPermissionEnable"

                44 -> typeOfPermission = "isAnyInstalledAppHaveAccessibilityPermission"

                12 -> typeOfPermission = "detectScreenMirroring"

                226 -> typeOfPermission = "detectRootManagementApps"

                1026 -> typeOfPermission = "displayactiverootappinstalled"

                1082 -> typeOfPermission = "malwareBaseApkHashCheck"

                1081 -> typeOfPermission = "malwareSigningHashCheck"

                1032, 1075 -> typeOfPermission = "harmfulapplicationdetectionblock"

                1033, 1076 -> typeOfPermission = "harmfulapplicationdetectionwarning"

                1031, 1074 -> typeOfPermission = "harmfulapplicationdetectionlog"

                1037 -> typeOfPermission =
                    "getSendSMSAppList"

                1077 -> typeOfPermission =
                    "getSendSMSAppListV2"

                1039 -> typeOfPermission =
                    "getBroadcastSMSAppList"

                1038 -> typeOfPermission =
                    "getHiddenAppList"

                1040 -> typeOfPermission =
                    "getSendSMSNoConfirmationAppList"

                1041 -> typeOfPermission =
                    "getCallPhonePermissionAppList"

                1061 -> typeOfPermission =
                    "getFakeAppSignVerifiedList"

                215 -> typeOfPermission = "AppBlockListing"

                else -> typeOfPermission = null
            }

            appInfo.setTypeOfPermission(typeOfPermission)
            appInfo
        } else {
            // The value of this call is not used, and null is returned after it completes.
            withContext(Dispatchers.Main, FilterMethodAction(this, packageName, 7))
            null
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // Only a missing package is caught here; it is logged under the receiver's tag and mapped
        // to null.
        Logger.error(
            tag,
            "Package not found."
        )
        null
    }
}
