package app.scan

import android.content.Context
import app.protect.AppState

/** The scan module's helpers over the app's context and its reports. */
object ScanHelper {

    /** Read as a statement before the native libraries are loaded again; its value is unused. */
    @JvmField var active: Boolean = false

    @JvmStatic fun getContext(): Context = AppState.getContext()
}
