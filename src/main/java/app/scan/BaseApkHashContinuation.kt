@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.scan

import app.context.AppContextHolder
import app.model.Rule
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BaseApkHashContinuation(private val owner: HashChecker, completion: ContinuationImpl) : ContinuationImpl(completion) {
  var result: Any? = null

  var label: Int = 0

  var rule: Rule? = null

  var checker: HashChecker? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // Sets the sign bit on label, the usual mark of a resuming continuation, before re-entering
    // verifyBaseApkHashes with the saved rule and checker.
    this.label = label or Integer.MIN_VALUE
    val savedRule = rule!!
    val savedChecker = checker ?: owner
    return suspend { savedChecker.verifyBaseApkHashes(savedRule, AppContextHolder.getContext()) }.startCoroutineUninterceptedOrReturn(completion!!)
  }
}
