package app.scan

import app.apk.Logger
import app.context.AppContextHolder
import app.model.Rule
import app.model.ScanResult2
import app.protect.AppState
import app.protect.FilterMethodAction
import app.security.MultiStore
import klo.yui.bnm.NativeInteractor

class RuleRepository {

    companion object {
        internal var instance: RuleRepository? = null

        internal val rulesById = HashMap<Int, Rule>()

        fun syncRules(ruleList: MutableList<Rule>): MutableList<Rule> {
            return if (AppState.isRuleSyncEnabled) {
                // Requires AppState.storeContext to be set; with it null this line throws.
                val ruleMap = (if (AppState.storeContext != null) MultiStore.instance!!.loadRuleMap() else null)!!
                try {
                    // A rule whose isDeleted is null or passes o("false") is stored by ruleid,
                    // replacing any earlier entry; otherwise it is removed. Later duplicates in
                    // the list win.
                    for (rule in ruleList) {
                        if (rule.isDeleted == null) {
                            ruleMap.put(rule.ruleid, rule)
                        } else if (rule.isDeleted!!.o("false")) {
                            ruleMap.put(rule.ruleid, rule)
                        } else if (ruleMap.containsKey(rule.ruleid)) {
                            ruleMap.remove(rule.ruleid)
                        }
                    }
                } catch (e: Exception) {
                    Logger.logException(e)
                }

                try {
                    // The additional parameters of rule 1059 are stored as one pipe-separated value
                    val trikRule = ruleList.find { it.ruleid == 1059 }
                    val paramList = trikRule?.addparmsList
                    // Each param's addpar1 becomes a key; keys "a" and "b" are stored as "a|b".
                    // Nothing is written when there are none.
                    val keys = if (trikRule != null && !paramList.isNullOrEmpty()) {
                        paramList.map { it.addpar1 }
                    } else {
                        null
                    }
                    if (!keys.isNullOrEmpty()) {
                        DeviceInfoStore.instance?.putString(keys.joinToString("|"), "app_protectt_trik_key")
                    }
                } catch (e: Exception) {
                    Logger.log("DataHelper", e.toString())
                }
                if (AppState.storeContext != null) {
                    val store = MultiStore.instance!!
                    D3.I_2.e(D3.g0_2.c, D3.T_2.b, FilterMethodAction(ruleMap, store, null, 8), 2)
                }
                // Returns the merged stored rules, not the input list; empty when rule sync is
                // off.
                ruleMap.values.toMutableList()
            } else {
                mutableListOf()
            }
        }

        fun notifyRule(repo: RuleRepository, rule: Rule) {
            // The rule's result is carried only for ids listed in RuleActionHolder.resultRuleIds.
            val sink = if (RuleActionHolder.resultRuleIds.contains(rule.ruleid)) {
                ScanResult2(
                    rule.ruleid, rule.title, ScanHelper.resolveString(
                        AppContextHolder.getAppContext(), NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction, rule.result
                )
            } else {
                ScanResult2(
                    rule.ruleid, rule.title, ScanHelper.resolveString(
                        AppContextHolder.getAppContext(), NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction
                )
            }
            return
        }

        fun copyRule(rule: Rule): Rule {
            return Rule().apply {
                ruleid = rule.ruleid
                ruleaction = rule.ruleaction
                mdyDate = rule.mdyDate
                postStatus = rule.postStatus
                // A non-empty result gets "@@" plus the suffix, so "x" becomes "x@@" followed by
                // the suffix; a null or empty result is kept as is. Title and msg keep Rule()
                // defaults.
                result =
                    if (rule.result.isNullOrEmpty()) rule.result else "${rule.result}@@${ScanHelper.resultSuffix()}"
                mobileSessionID = rule.mobileSessionID
                threatDetectedFlag = rule.threatDetectedFlag
                threatDateAndTime = rule.threatDateAndTime
            }
        }
    }

    /**
     * Synchronized so concurrent callers queue their tasks one set at a time.
     */
    @Synchronized
    fun dispatchRule(data: Rule) {
        if (AppState.isRuleSyncEnabled) {
            // With sync on, mode 2 is launched before mode 1; with sync off, only mode 3.
            D3.I_2.e(D3.g0_2.c, D3.T_2.b, RuleDataTask(data, null, this, 2), 2)
            D3.I_2.e(D3.g0_2.c, D3.T_2.b, RuleDataTask(data, null, this, 1), 2)
        } else {
            D3.I_2.e(D3.g0_2.c, D3.T_2.b, RuleDataTask(data, null, this, 3), 2)
        }
    }
}
