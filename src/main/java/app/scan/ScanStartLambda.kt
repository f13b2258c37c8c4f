package app.scan

import app.apk.Logger
import app.model.Rule
import app.protect.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The scan's start: rules with no lifecycle list (callbackFlag 0 first, then 3) become the primary
 * and secondary lists, then every rule of the scan is checked once an activity is on screen.
 */
class ScanStartLambda(private val rules: List<Rule>, private val state: AppState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppState.primaryRules = ArrayList(rules.filter { it.callbackFlag == 0 })
        AppState.secondaryRules = ArrayList(rules.filter { it.callbackFlag == 3 })
        var activity = AppState.currentActivity
        while (activity == null && !AppState.scanPaused) {
            delay(500)
            activity = AppState.currentActivity
        }
        if (activity == null) return
        Logger.debug(state.TAG, "scan started for " + rules.size + " rules")
        launchRuleScans(scope, activity)
    }
}
