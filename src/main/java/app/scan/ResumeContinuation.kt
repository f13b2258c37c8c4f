@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

class ResumeContinuation(
    private val owner: ScanCore,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var mutex: Mutex? = null
    var savedValue: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(outcome: Any?): Any? {
        result = outcome
        // The sign bit flags that a result has arrived. runLocked is then re-entered with this
        // continuation to carry on from its saved fields.
        stateBits = stateBits or Int.MIN_VALUE
        return owner.runLocked(null, this)
    }
}
