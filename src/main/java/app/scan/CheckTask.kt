package app.scan

import app.context.AppContextHolder
import app.protect.AppState
import java.util.TimerTask

/**
 * The connectivity monitor's 1 s check (NetworkStateCallback 0): once the network carries internet
 * again, the monitor runs and the connection counts as up ("Y"); onLost sets it back to "N".
 */
class CheckTask : TimerTask() {
    override fun run() {
        if (!InternetChecker.isRunning && !ScanHelper.isNetworkDown(AppContextHolder.getContext())) {
            InternetChecker.isRunning = true
            AppState.connectionState = "Y"
        }
    }
}
