package security

import app.apk.Logger
import app.protect.AppState

/** Writes the SDK's step trail to the log before a native log read. */
object LogReporter {
    @JvmStatic fun report() {
        Logger.debug("LogReporter", AppState.logTrail)
    }
}
