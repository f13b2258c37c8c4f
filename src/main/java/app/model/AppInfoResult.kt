package app.model

import android.graphics.drawable.Drawable

/** One installed app as the issue lists show it: name, icon, package and the check that flagged it. */
class AppInfoResult {
    private var name: String? = null
    private var icon: Drawable? = null
    private var packageName: String? = null
    private var permissionType: String? = null

    fun setAppName(value: String?) { name = value }
    fun getAppName(): String? = name
    fun setAppIcon(value: Drawable?) { icon = value }
    fun getAppIcon(): Drawable? = icon
    fun setAppPackageName(value: String?) { packageName = value }
    fun getAppPackageName(): String? = packageName
    fun setTypeOfPermission(value: String?) { permissionType = value }
    fun getTypeOfPermission(): String? = permissionType
}
