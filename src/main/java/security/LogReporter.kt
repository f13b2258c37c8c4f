package security

import app.apk.Logger
import app.protect.AppState

/** Writes the SDK's step trail to the log before a native log read. */
object LogReporter {
    /** The form the SDK's start calls on every init (context and extra are not read). */
    @JvmStatic fun report(context: android.content.Context?, extra: Any?) = report()

    @JvmStatic fun report() {
        Logger.debug("LogReporter", AppState.logTrail)
    }
}
