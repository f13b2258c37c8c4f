@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import app.context.AppContextHolder
import app.model.Rule
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ScanContinuation2(private val it: HashChecker, completion: ContinuationImpl) : ContinuationImpl(completion) {
  var result: Any? = null

  var label: Int = 0

  var `L$0`: Rule? = null

  var `L$1`: HashChecker? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Sets the sign bit on label, the usual mark of a resuming continuation, before re-entering
    // verifyBaseApkHashes with the saved rule and checker.
    this.label = label or Integer.MIN_VALUE
    val rule = `L$0`!!
    val checker = `L$1` ?: it
    return suspend { checker.verifyBaseApkHashes(rule, AppContextHolder.getContext()) }.startCoroutineUninterceptedOrReturn(completion!!)
  }
}
