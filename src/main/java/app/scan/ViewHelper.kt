package app.scan

import android.content.Context
import android.content.pm.PackageManager

/** The module's screen helper: redraws the issue screen once the SDK is set up. */
object ViewHelper {
    @JvmField var initialized = false

    /** Called at SDK setup; redraws are posted only after it. */
    fun init() {
        initialized = true
    }

    /** Redraws the open issue screen on the UI thread (skipped rules may have changed). */
    fun refresh() {
        if (initialized) ScanCore.runAction { SkipIssueScreen.instance?.refresh() }
    }

    /** Brings the open issue screen up to date before a new alert is handed to it. */
    fun update() = refresh()

    /** True when the app may hide other apps' overlay windows over its screens (API 31+). */
    fun canHideOverlayWindows(context: Context): Boolean =
        context.checkSelfPermission("android.permission.HIDE_OVERLAY_WINDOWS") == PackageManager.PERMISSION_GRANTED
}
