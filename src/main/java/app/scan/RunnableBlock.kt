package app.scan

import app.apk.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that runs [runnable]; in mode 2 an exception from it is logged instead of thrown.
 */
class RunnableBlock(val runnable: Runnable, val mode: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            // Only mode 2 swallows exceptions; every other mode lets them reach the caller.
            2 -> try {
                runnable.run()
            } catch (ex: Exception) {
                Logger.debug("ScanCore", ex.toString())
            }
            else -> runnable.run()
        }
    }
}
