/*
 * Loads one piece of display data for an installed package. Variant 0 returns its label as a
 * String, and any other variant returns its icon.
 */
package app.scan

import android.content.Context
import android.content.pm.PackageInfo

internal class AppInfoLoader(
    private val variant: Int,
    private val context: Context,
    private val packageInfo: PackageInfo
) {

    suspend fun load(): Any? {
        return when (variant) {
            0 -> packageInfo.applicationInfo!!.loadLabel(context.packageManager).toString()
            else -> context.packageManager.getApplicationIcon(packageInfo.packageName)
        }
    }
}
