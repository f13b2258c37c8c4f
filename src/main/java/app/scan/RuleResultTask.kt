package app.scan

import app.model.Rule
import kotlinx.coroutines.CoroutineScope

/** A rule hit found by a watchdog or a list update: reported with its result text. */
class RuleResultTask(private val rule: Rule, private val info: String, private val extra: Any?, private val mode: Int) :
    suspend (CoroutineScope) -> Unit {

    constructor(rule: Rule, info: String, mode: Int) : this(rule, info, null, mode)
    constructor(rule: Rule, info: String) : this(rule, info, null, 0)

    fun run() = ScanHelper.reportRuleHit(rule, info)

    override suspend fun invoke(scope: CoroutineScope) = run()
}
