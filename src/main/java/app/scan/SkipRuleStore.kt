package app.scan

import app.model.Rule

/** The rules the user skipped on the issue screen, as the skipped-alert upload sends them. */
class SkipRuleStore {

    fun loadRules(): List<Rule> = SkipIssueScreen.skippedCodes.mapNotNull { RuleRepository.rulesById[it] }

    companion object {
        @JvmField val lazyInstance: Lazy<SkipRuleStore> = lazy(SkipRuleTypeFactory)

        @JvmStatic fun getInstance(): SkipRuleStore? = lazyInstance.value
    }
}
