package app.protect

import app.model.ScanFinding
import app.scan.RuleActionTask
import app.scan.SkipIssueScreen

/**
 * A UI-thread step of the alert refresh (BackgroundTaskRunnable 1/2): 3 and 4 show the rule's new
 * alert, 5 takes down the alert shown for the result (its action changed).
 */
class ResponseTask(private val kind: Int, private val result: ScanFinding) : Runnable {
    override fun run() {
        when (kind) {
            5 -> RuleActionTask.clearIssue(result.vulnerabilityCode)
            else -> SkipIssueScreen.showIssue(result)
        }
    }
}
