@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of the asynchronous logs-method call (ActivityLogger.log by encoded name). */
internal class ContinuationState(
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
        // Re-enters the call with the saved name and arguments.
        @Suppress("UNCHECKED_CAST")
        return ActivityLogger.log(tag!!, (savedArgs ?: emptyArray<Any?>()) as Array<Any?>)
    }
}
