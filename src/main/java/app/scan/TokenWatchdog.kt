package app.scan

import app.protect.AppState

/** The token watchdog (ScanCoroutine 3): set once it found no token and reported rule 233. */
object TokenWatchdog {
    @JvmField var triggered = false

    /** The SDK instance the watchdog reports for. */
    val appState: AppState? get() = AppState.instance
}
