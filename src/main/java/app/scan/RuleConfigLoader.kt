/*
 * Fills the shared RuleStore and passes its rules, sorted by ParamComparator, to the interactor's
 * processRules. When AppState.refreshRules is set, the store is first rebuilt from
 * AppState.pendingRules. If the store is then empty, rules are requested again, through decryption
 * or a background fetch depending on useDecryption. Any exception, including one from a failed !!
 * assertion, is only logged.
 */
package app.scan

import app.rules.RuleStore
import app.apk.Logger
import app.protect.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RuleConfigLoader(
    private val useDecryption: Boolean,
    private val interactor: AppState
) {

    fun load() {
        try {
            if (AppState.refreshRules) {
                val store = RuleStore.getInstance()
                // Clearing first drops rules missing from pendingRules, and a repeated ruleid
                // keeps the last rule in the list.
                store.rules.clear()
                with(AppState.pendingRules!!) {
                    forEach { rule ->
                        RuleStore.getInstance().rules[rule.ruleid] = rule
                        // If a rule flagged "Y" has a null adaptiveConfig, the !! throws, the
                        // catch ends load early and the store is left partly filled.
                        if (rule.adaptiveFlag == "Y") Registry.adaptiveConfigs[rule.ruleid] = rule.adaptiveConfig!!
                        if (rule.forceAccept == "Y") Registry.forceAcceptFlags[rule.ruleid] = rule.forceAccept
                    }
                }
            }

            val ruleSavedData = RuleStore.getInstance().getAllRules()
            Logger.d("AlertsMiss", "${ruleSavedData.size}")
            if (ruleSavedData.isEmpty()) {
                if (useDecryption) {
                    // built but never thrown
                    Exception("getRuleConfigDataFromLocalDB====>>> Error: ====>>> ruleSavedData is null")
                    Logger.e("AppProtecttInteractor", "Data: ====>>> callJsonDecryption")
                    interactor.callJsonDecryption(false)
                } else {
                    // built but never thrown
                    Exception("getRuleConfigDataFromLocalDB ====>>> Error: ====>>> ruleSavedData is null")
                    Logger.e("AppProtecttInteractor", "Error: ====>>> ruleSavedData is null")
                    val alertSender = AppState.alertSender!!
                    // The fetch is launched and not awaited, so load returns before any
                    // configuration arrives.
                    GlobalScope.launch(Dispatchers.IO) {
                        alertSender.fetchConfiguration(false)
                    }
                }
            } else {
                Logger.d("AlertsMiss", "ruleSavedData before" + "${ruleSavedData.size}")
                // sortedWith returns a new list, so the order inside the store is not changed.
                val ruleSavedDataAfterSort = ruleSavedData.sortedWith(ParamComparator())
                Logger.d("AlertsMiss", "ruleSavedDataAfterSort after" + "${ruleSavedDataAfterSort.size}")
                interactor.processRules(ruleSavedDataAfterSort)
            }
        } catch (e: Exception) {
            Logger.e("AppProtecttInteractor", ">>>>>>>>>>>>getRuleConfigDataFromLocalDB Error: $e")
        }
    }
}
