package v1

import android.app.Activity
import app.protect.AppState

/**
 * The build flavour, the once-only start flag and the activity on screen (kept by AppState's
 * lifecycle callbacks); the ActivityHolders of the other packages are this one.
 */
object ActivityHolder {
    @JvmField var flavour: String = ""
    @JvmField var initialized: Boolean = false
    @JvmField var appIdentifier: String = ""

    @JvmStatic val currentActivity: Activity? get() = AppState.currentActivity
    @JvmStatic val activity: Activity? get() = AppState.currentActivity
    @JvmStatic val current: Activity? get() = AppState.currentActivity
}
