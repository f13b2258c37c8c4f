package app.scan

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ScanContinuation2(private val it: HashChecker, completion: ContinuationImpl) : ContinuationImpl(completion) {
  var result: Any? = null

  var label: Int = 0

  var `L$0`: Rule? = null

  var `L$1`: HashChecker? = null

  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    // Sets the sign bit on label, the usual mark of a resuming continuation, before re-entering
    // verifyBaseApkHashes.
    this.label = label or Integer.MIN_VALUE
    return it.verifyBaseApkHashes(null, null, this)
  }
}
