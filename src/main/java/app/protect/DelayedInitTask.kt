package app.protect

import app.scan.AppProtecttTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.TimerTask

/**
 * The delayed init check that HRMSApplication schedules 3 s after start: unless the SDK's setup has
 * run already, it runs it (AppProtecttTask step 2) on the IO dispatcher.
 */
class DelayedInitTask(private val interactor: AppState) : TimerTask() {
    override fun run() {
        if (!AppState.isConstructorCalled) {
            GlobalScope.launch(Dispatchers.IO, block = AppProtecttTask(interactor, 2))
        }
    }
}
