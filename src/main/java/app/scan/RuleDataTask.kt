/*
 * Saves detected rules and notifies them on the IO dispatcher. Saving may hand a rule copy to a
 * DetectionTask, then stores the rule in rulesById and runs a RuleDataTask without a scope to
 * notify it. A RuleDataTask called with a scope instead chooses between saving and sending by its
 * mode.
 */
package app.scan

import app.apk.Logger
import app.constants.ScanConstant
import app.model.Rule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal suspend fun RuleRepository.saveVulnerabilityDetectedData(rule: Rule) {
    try {
        // Both conditions gate only the DetectionTask; the rule is stored and notified below
        // either way.
        if(!ScanConstant.detectedRuleIds.contains(rule.ruleid) && ScanConstant.uploadTask != null)
        {
            val ruleCopy = RuleRepository.copyRule(rule)
            GlobalScope.launch(Dispatchers.IO) {
                DetectionTask(ruleCopy).run()
            }
        }
        RuleRepository.rulesById[rule.ruleid] = rule
        GlobalScope.launch(Dispatchers.IO) {
            RuleDataTask(rule, this@saveVulnerabilityDetectedData)()
        }
    } catch (ex : Exception) {
        // Errors thrown inside the launched coroutines do not reach this catch, since launch
        // returns at once.
        Logger.log("DataHelper",">>>>>>>>>>>> saveVulnerabilityDetectedData Error: $ex")
    }
}

internal suspend fun RuleRepository.sendDataFetchedData() {
    try {
        GlobalScope.launch(Dispatchers.IO) {
            saveDataFetchedData()
        }
    } catch (ex : Exception) {
        Logger.log("DataHelper",">>>>>>>>>>>> saveVulnerabilityDetectedData Error: $ex")
    }
}

private suspend fun RuleRepository.saveDataFetchedData() {
    try {
    } catch (e: Exception) {
        Logger.log("DataHelper", "error in sending data to baseapp $e")
    }
}

/**
 * Launched by RuleRepository.dispatchRule: modes 1 and 3 save the detection, 2 sends the fetched
 * data. Invoked without a scope it notifies the rule.
 */
class RuleDataTask(private val rule: Rule, private val extra: Any?, private val helper: RuleRepository, private val mode: Int) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Mode 0 makes the scope overload take the saving path.
     */
    constructor(rule: Rule, helper: RuleRepository) : this(rule, null, helper, 0)

    override suspend fun invoke(scope: CoroutineScope) {
        if (mode == 2) helper.sendDataFetchedData() else helper.saveVulnerabilityDetectedData(rule)
    }

    suspend operator fun invoke() {
        try {
            // For example, id 1200 with the silent action is not notified, while id 999 with the
            // same action is.
            val silentAnalytics = rule.ruleid >= 1000 && rule.ruleaction == RetryCounters.silentAction.value
            if(!ScanConstant.ignoredRuleIds.contains(rule.ruleid) && !silentAnalytics ) {
                RuleRepository.notifyRule(helper, rule)
            }
        } catch (ex: Exception) {
            Logger.error("DataHelper", ex.message.toString())
        }
    }
}
