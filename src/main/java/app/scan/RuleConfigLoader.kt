package app.scan

import app.rules.RuleStore
import app.apk.Logger
import app.scan.Registry as VulnerabilityRegistry
import app.protect.AppState as AppProtectInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RuleConfigLoader(
    private val useDecryption: Boolean,
    private val interactor: AppProtectInteractor
) {

    fun load() {
        try {
            if (AppProtectInteractor.refreshRules) {
                val store = RuleStore.getInstance()
                store.rules.clear()
                // A null pendingRules throws here after the clear, leaving the store empty.
                with(AppProtectInteractor.pendingRules!!) {
                    forEach { rule ->
                        RuleStore.getInstance().rules[rule.ruleid] = rule
                        // A "Y" flag with a null adaptiveConfig throws and ends the loop, so later
                        // rules are not stored.
                        if (rule.adaptiveFlag == "Y") VulnerabilityRegistry.adaptiveConfigs[rule.ruleid] = rule.adaptiveConfig!!
                        if (rule.forceAccept == "Y") VulnerabilityRegistry.forceAcceptFlags[rule.ruleid] = rule.forceAccept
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
                    // Read before launching, so a null sender throws inside this try rather than
                    // in the coroutine.
                    val alertSender = AppProtectInteractor.alertSender!!
                    // Runs unscoped, and load returns before the fetch finishes, so no rules are
                    // processed on this call.
                    GlobalScope.launch(Dispatchers.IO) {
                        alertSender.fetchConfiguration(false)
                    }
                }
            } else {
                Logger.d("AlertsMiss", "ruleSavedData before" + "${ruleSavedData.size}")
                val ruleSavedDataAfterSort = ruleSavedData.sortedWith(ParamComparator())
                Logger.d("AlertsMiss", "ruleSavedDataAfterSort after" + "${ruleSavedDataAfterSort.size}")
                interactor.processRules(ruleSavedDataAfterSort)
            }
        } catch (e: Exception) {
            // Every failure above ends here: logged, not rethrown.
            Logger.e("AppProtecttInteractor", ">>>>>>>>>>>>getRuleConfigDataFromLocalDB Error: $e")
        }
    }
}
