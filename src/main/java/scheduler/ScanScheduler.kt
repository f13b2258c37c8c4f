package scheduler

import app.scan.InternetChecker

/** The scan's scheduled work: interrupt() stops the connectivity monitor's 1 s check timer. */
object ScanScheduler {
    @JvmStatic fun interrupt() {
        InternetChecker.timer?.cancel()
        InternetChecker.timer = null
        InternetChecker.isRunning = false
    }
}
