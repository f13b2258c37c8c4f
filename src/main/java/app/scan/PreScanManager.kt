/*
 * Starts per-rule scans and reconciles rules returned by the server with locally stored scan
 * results. runRuleScan launches a PreScanCoroutine on ScanScope and returns at once.
 * handleRuleResponse posts BackgroundTaskRunnable work to the current activity's UI thread in one
 * of two modes. Both methods depend on the shared AppState and ActivityHolder state.
 */
package app.scan

import app.apk.Logger
import app.background.BackgroundTaskRunnable
import app.model.Rule
import app.protect.AppState
import v1.ActivityHolder
import `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.launch

class PreScanManager {

    companion object {
        /**
         * Eagerly created shared instance. It is a nullable var, so callers may replace or clear
         * it.
         */
        var INSTANCE: PreScanManager? = PreScanManager()

        var application: HRMSApplication? = null
        val queue = ArrayList<Any>()
    }

    fun runRuleScan(rule: Rule, from: String) {
        Logger.debug("PreScanUtils", "from: $from | Rule id: ${rule.ruleid}")

        // Without an application (set here or in AppState) or a current activity, the scan is skipped silently.
        val app = application ?: AppState.application as? HRMSApplication ?: return
        val activity = ActivityHolder.activity ?: return

        // The scan runs asynchronously, and this manager is passed to the coroutine so it can call
        // back.
        ScanScope.scope.launch {
            PreScanCoroutine(rule, app, activity, this@PreScanManager).execute()
        }
    }

    fun handleRuleResponse(response: List<Rule>) {
        // The rule repository stores the scan result keyed by rule id.
        val apiRuleIds = AppState.ruleIds

        val ruleResultMap = AppState.ruleRepository!!.resultsByRuleId

        for (rule in response) {
            // A rule that is both in AppState.ruleIds and already has a stored result takes the
            // mode 1 path below. Every other rule takes mode 2.
            if (apiRuleIds.contains(rule.ruleid) && ruleResultMap.containsKey(
                    rule.ruleid
                )
            ) {
                // Mode 1 is posted only when the stored action differs from both the
                // NativeInteractor.str308 value and the rule's new action; otherwise the rule is
                // skipped.
                if (ruleResultMap[rule.ruleid]!!.vulnerabilityActionRequired != NativeInteractor.str308() && ruleResultMap[rule.ruleid]!!.vulnerabilityActionRequired != rule.ruleaction) {
                    ActivityHolder.activity!!.runOnUiThread(BackgroundTaskRunnable(this, ruleResultMap, rule, 1))
                }
            } else {
                // This throws if no activity is held, which stops the loop for the remaining
                // rules.
                ActivityHolder.activity!!.runOnUiThread(BackgroundTaskRunnable(ruleResultMap, rule, apiRuleIds, 2))

            }
        }
    }
}
