package app.protect

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import app.scan.InternetChecker
import app.scan.SkipIssueScreen
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A UI-thread task of the scan module, picked by [kind]: 9 redraws the issue screen, 11 stops the
 * network monitor, 15 redraws the open issue list, 17 asks the user to tick the risk box first,
 * 21 runs the sanity check (rule 232).
 */
class ScanTask(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            9 -> SkipIssueScreen.instance?.refresh()
            11 -> {
                InternetChecker.timer?.cancel()
                InternetChecker.timer = null
                InternetChecker.isRunning = false
                val manager = AppState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    manager.unregisterNetworkCallback(InternetChecker.networkCallback)
                } catch (e: IllegalArgumentException) {
                    // The callback was not registered (monitoring never started).
                }
            }
            15 -> AppState.listRefresher?.refresh()
            17 -> Toast.makeText(AppState.getContext(), R.string.ap_accept_needed, Toast.LENGTH_SHORT).show()
            else -> GlobalScope.launch(Dispatchers.IO) { app.scan.RuleTestTask(1, "").run() }
        }
    }
}
