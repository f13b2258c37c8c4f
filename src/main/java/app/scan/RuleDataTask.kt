package app.scan

import app.apk.Logger
import app.constants.ScanConstant
import app.rules.Rule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Starts a detection task only for a rule id not yet detected and only while an upload task
 * exists. The rule is then stored by id and notified in the background either way.
 */
internal suspend fun RuleRepository.saveVulnerabilityDetectedData(rule: Rule) {
    try {
        if(!ScanConstant.detectedRuleIds.contains(rule.ruleid) && ScanConstant.uploadTask != null)
        {
            val ruleCopy = copyRule(rule)
            GlobalScope.launch(Dispatchers.IO) {
                DetectionTask(ruleCopy).run()
            }
        }
        RuleRepository.rulesById[rule.ruleid] = rule
        GlobalScope.launch(Dispatchers.IO) {
            RuleDataTask(rule, this@saveVulnerabilityDetectedData)()
        }
    } catch (ex : Exception) {
        Logger.log("DataHelper",">>>>>>>>>>>> saveVulnerabilityDetectedData Error: $ex")
    }
}

internal suspend fun RuleRepository.sendDataFetchedData() {
    try {
        // Returns before the work runs. The try here does not see failures inside the coroutine.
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

class RuleDataTask(private val rule: Rule, private val helper: RuleRepository) {
    suspend operator fun invoke() {
        try {
            // Ignored ids are not notified. Neither are ids of 1000 or more that carry the
            // analytics action.
            val toSend = rule.ruleid >= 1000 && rule.ruleaction == analyticsRuleAction
            if(!ScanConstant.ignoredRuleIds.contains(rule.ruleid) && !toSend ) {
                helper.notifyRule(rule)
            }
        } catch (ex: Exception) {
            Logger.error("DataHelper", ex.message.toString())
        }
    }
}
