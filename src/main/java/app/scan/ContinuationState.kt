@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation implementation for [AppIntegrityChecker.invokeLogsMethodAsync] Coroutine. */
class ContinuationState(
    val owner: AppIntegrityChecker, completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var tag: String? = null
    var savedArgs: Array<out Any?>? = null
    var result: Result<*>? = null
    var stateFlags = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // the sign bit marks the call as resumed
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.invokeLogsMethodAsync(null, null, this)
    }
}
