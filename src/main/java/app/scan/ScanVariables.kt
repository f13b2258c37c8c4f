package app.scan

import app.protect.AppState

object ScanVariables {
    /** True for a code the user may skip (its action is not block). */
    @JvmField val isSkippable: (Int) -> Boolean = { code -> !AppState.blockedCodes.contains(code) }
}
