package app.scan

import app.apk.Logger

/**
 * Suspend block that runs [runnable]; in mode 2 an exception from it is logged instead of thrown.
 */
class RunnableContinuation(val runnable: Runnable, val mode: Int) : suspend (D3.F_2) -> Unit {
    override suspend fun invoke(scope: D3.F_2) {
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
