package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.context.AppContextHolder
import app.model.Rule
import app.model.ScanFinding
import app.protect.AppState
import app.protect.FilterMethodAction
import klo.yui.bnm.NativeInteractor

class RuleRepository {

    companion object {
        /** The alert's close button: the dialog goes and the app closes. */
        fun dismissDialog(dialog: android.app.AlertDialog) {
            dialog.dismiss()
            SkipIssueScreen.finishSkip()
        }

        /** The settings screen for codes that have no screen of their own. */
        fun settingsIntent(): android.content.Intent = android.content.Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)

        internal var instance: RuleRepository? = null

        /** Closes the app once a block alert's time is up (the alert's result, if any, is logged). */
        fun forceClose(result: ScanFinding?) {
            Logger.log("ScanUtils", "Force close " + result?.vulnerabilityCode)
            SkipIssueScreen.finishSkip()
        }

        internal val rulesById = HashMap<Int, Rule>()

        /** The rule with this id (the one detected in this session, else the stored config's), for callers without a repository at hand. */
        fun getRule(ruleId: Int): Rule? = rulesById[ruleId] ?: app.rules.RuleStore.getInstance().getAllRules().find { it.ruleid == ruleId }

        fun syncRules(ruleList: MutableList<Rule>): MutableList<Rule> {
            return if (AppState.isRuleSyncEnabled) {
                // Requires AppState.storeContext to be set; with it null this line throws.
                val ruleMap = (if (AppState.storeContext != null) PrefsHolder.instance!!.loadRuleMap() else null)!!
                try {
                    // A rule whose isDeleted is null or "false" is stored by ruleid,
                    // replacing any earlier entry; otherwise it is removed. Later duplicates in
                    // the list win.
                    for (rule in ruleList) {
                        if (rule.isDeleted == null) {
                            ruleMap.put(rule.ruleid, rule)
                        } else if (rule.isDeleted!! == "false") {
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
                        PrefsHolder.instance?.putString(keys.joinToString("|"), "app_protectt_trik_key")
                    }
                } catch (e: Exception) {
                    Logger.log("DataHelper", e.toString())
                }
                if (AppState.storeContext != null) {
                    val store = PrefsHolder.instance!!
                    CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, FilterMethodAction(ruleMap, store, null, 8), 2)
                }
                // Returns the merged stored rules, not the input list; empty when rule sync is
                // off.
                ruleMap.values.toMutableList()
            } else {
                mutableListOf()
            }
        }

        fun notifyRule(repo: RuleRepository, rule: Rule) {
            // The rule's result is carried only for ids listed in RetryCounters.resultRuleIds.
            val result = if (RetryCounters.resultRuleIds.contains(rule.ruleid)) {
                ScanFinding(
                    rule.ruleid, rule.title, ScanHelper.resolveString(
                        AppContextHolder.getAppContext(), NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction, rule.result
                )
            } else {
                ScanFinding(
                    rule.ruleid, rule.title, ScanHelper.resolveString(
                        AppContextHolder.getAppContext(), NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction
                )
            }
            AppState.dispatchResult(result)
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
            CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RuleDataTask(data, null, this, 2), 2)
            CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RuleDataTask(data, null, this, 1), 2)
        } else {
            CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RuleDataTask(data, null, this, 3), 2)
        }
    }

    /** The alert results shown on screen, by rule id (reconciled when the rules are fetched again). */
    val resultsByRuleId = HashMap<Int, ScanFinding>()

    /** False while a scan alert is being handled. */
    var active = true
    /** The open block-list screen, if any. */
    var handler: SkipIssueScreen? = null

    fun getRule(ruleId: Int): Rule? = rulesById[ruleId]

    /** The rule with this id: the one detected in this session, else the stored config's. */
    fun findRule(ruleId: Int): Rule? = rulesById[ruleId] ?: app.rules.RuleStore.getInstance().getAllRules().find { it.ruleid == ruleId }

    /** The alert result of the configured rule with this code, if any. */
    fun resultFor(code: Int): ScanFinding? = findRule(code)?.let { toResult(it) }

    /** The alert result for a rule, as the scan builds it. */
    fun toResult(rule: Rule): ScanFinding =
        ScanFinding(rule.ruleid, rule.title, ScanResultUtils.formatWithKey(AppContextHolder.appContext(), NativeInteractor.str9()), rule.msg, rule.ruleaction, rule.shortdescription ?: "", rule.recommendation ?: "", rule.redirecturl ?: "", rule.forceCloseTime, rule.clearDataFlag)

    /** Takes down the alert shown for a code. */
    fun removeVulnerability(code: Int) {
        SkipIssueScreen.dismissAlert(code)
        AppState.vulnerabilityCodes.remove(code)
        resultsByRuleId.remove(code)
    }

    fun addBlockedPackage(packageName: String) {
        val screen = handler ?: return
        if (!screen.packages.contains(packageName)) screen.packages.add(packageName)
    }

    /** Clears the app's data, which also ends the app; if that fails the app is closed. */
    fun clearDataAndClose(mode: Int, result: ScanFinding) {
        Logger.log("ScanUtils", "Close And Clear App Data " + mode + ":" + result.vulnerabilityCode)
        val manager = AppContextHolder.appContext().getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        if (!manager.clearApplicationUserData()) SkipIssueScreen.finishSkip()
    }
}
