package app.scan

import app.model.Rule

/** The scan parts the screen-capture guard reaches: the stored rules and the rule checks. */
object DI {
    @JvmField val persistenceLayer = RulePersistence
    @JvmField val scanHelper = RuleChecks

    object RulePersistence {
        /** The screen-capture rule (243), when the rule config has it. */
        val screenBlockingRule: () -> Rule? = { ScanCore.specialRule ?: RuleRepository.getRule(243) }
    }

    object RuleChecks {
        /** The rule is in force: it is not marked deleted in the config. */
        fun isRuleActive(rule: Rule): Boolean = rule.isDeleted == null || rule.isDeleted == "false"
    }
}
