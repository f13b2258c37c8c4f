package app.scan

import app.context.AppContextHolder
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.CoroutineScope

/**
 * After the isolated service is bound: tells the backend's server log whether the isolated process
 * saw an attack.
 */
class ServiceBoundTask(private val isAttacker: Boolean, private val continuation: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        ServerLogReport(AppContextHolder.getContext(), NativeInteractor.printServerLog(), "isolatedService isAttackDetected:$isAttacker").send()
        return Unit
    }
}
