@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

/** Continuation of InstalledPackageCache.fetchInstalledPackages (mutex held, context saved). */
internal class ResumeContinuation(
    private val owner: InstalledPackageCache,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var mutex: Mutex? = null
    var savedContext: Any? = null
    var stateBits: Int = 0

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        result = outcome
        // The sign bit flags that a result has arrived. fetchInstalledPackages is then re-entered
        // with the saved context, and its result goes on to the completion.
        stateBits = stateBits or Int.MIN_VALUE
        val context = savedContext as Context
        return suspend { owner.fetchInstalledPackages(context) }.startCoroutineUninterceptedOrReturn(completion!!)
    }
}
