package app.apk

import app.scan.ScanCore
import app.scan.ScreenShareGuard
import kotlinx.coroutines.CoroutineScope

/** On the UI thread: the screen-capture check of the guard against the screen-capture rule (243), if configured. */
class ScreenCaptureTask(private val scope: CoroutineScope, private val guard: ScreenShareGuard) : Runnable {
    override fun run() {
        val rule = ScanCore.specialRule ?: return
        guard.checkScreenCapture(rule)
    }
}
