/*
 * Files a list of rules into shared registries in two stages, run as a suspend block. Stage 0
 * sorts each rule by its callback flag and records adaptive configs and force-accept flags by rule
 * id. It then sets Registry.status to DONE and launches a copy of itself with stage 1 on the IO
 * dispatcher. Any other stage logs execution orders, clears AppState.scanPaused and launches
 * ScanStartLambda in ScanScope.scope. Either stage logs an exception and stops there.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import app.apk.Logger
import app.protect.AppState
import app.model.Rule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * filterStage picks the branch: 0 does the filing, and every other value starts the scan.
 */
class RuleFilterLambda(
    private val availableRules: List<Rule>,
    private val protectState: AppState,
    private val filterStage: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (filterStage) {
            0 -> {
                try {
                    // A rule whose callback flag is not 1, 2, 4 or 5 joins no list, but it is
                    // still checked below for the adaptive flag, the force-accept flag and id
                    // 1029.
                    for (j in availableRules.indices) {
                        // Sort each rule into its lifecycle list by callback flag
                        when (availableRules[j].callbackFlag) {

                            1 -> {
                                Registry.listeners.add(availableRules[j])
                            }

                            2 -> {
                                Registry.pendingItems.add(availableRules[j])
                                // Rule 243 with flag 2 is also kept as ScanCore.specialRule, and a
                                // later such rule in the list overwrites an earlier one.
                                if (availableRules[j].ruleid == 243) {
                                    ScanCore.specialRule = availableRules[j]
                                }
                            }

                            4 -> {
                                AppState.forcedRules.add(availableRules[j])
                            }

                            5 -> {
                                AppState.lateRules.add(availableRules[j])
                            }
                        }

                        // adaptiveConfig!! throws for a Y rule with no config. Control then jumps
                        // to the catch, so the rest of the rules, the DONE status and the stage 1
                        // launch are all skipped.
                        if (availableRules[j].adaptiveFlag == "Y") {
                            Registry.entries
                                .put(availableRules[j].ruleid, availableRules[j].adaptiveConfig!!)
                        }

                        if (availableRules[j].forceAccept == "Y") {
                            Registry.lookup
                                .put(availableRules[j].ruleid, availableRules[j].forceAccept)
                        }

                        if (availableRules[j].ruleid == 1029) {
                            Registry.inProgress = true
                        }
                    }

                    // This is reached only after every rule was processed, so an exception
                    // anywhere above leaves the status unchanged.
                    Registry.status = "DONE"

                    // Stage 1 is launched in GlobalScope, not in the caller's scope, so cancelling
                    // the caller does not cancel it. It reads the registries filled above.
                    GlobalScope.launch(Dispatchers.IO, block = RuleFilterLambda(
                        availableRules,
                        protectState,
                        1,
                    ))
                    Logger.debug (
                        "AppProtecttInteractor",
                        "===========>>>>>>>>>>>::Calling startScanPreFilterProcess from passForLifecycleBasedCategoryFilter"
                    )
                } catch (e: Exception) {
                    Logger.logException(
                        ">>>>>>>>>>>> passForLifecycleBasedCategoryFilter Error: ", e, "AppProtecttInteractor"
                    )
                }

            }

            else -> {
                try {

                    for (rule in availableRules) {
                        Logger.debug("Execution", "${rule.ruleid}==>${rule.executionorder}")
                    }

                    // pendingItems holds the flag-2 rules added by stage 0, plus whatever else was
                    // already in the registry.
                    for (pendingRule in Registry.pendingItems) {
                        Logger.debug("onResumeExecuteFunctionList", "${pendingRule.ruleid}==>${pendingRule.executionorder}")
                    }
                    Logger.debug("AppProtecttInteractor", "rule size is for start scanning${availableRules.size}")
                    // The flag is cleared before the scan job is launched, so ScanStartLambda
                    // starts with it false.
                    AppState.scanPaused = false
                    ScanScope.scope.launch(block = ScanStartLambda(availableRules, protectState))
                } catch (e: Exception) {
                    Logger.logException(
                        ">>>>>>>>>>>> startScanPreFilterProcess: Error: ", e, "AppProtecttInteractor"
                    )
                }
            }
        }
    }
}
