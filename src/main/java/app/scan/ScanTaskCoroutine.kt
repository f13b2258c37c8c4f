package app.scan

import android.app.Activity
import app.apk.ScreenCaptureTask
import app.apk.Logger
import app.model.Rule
import app.model.ScanFinding
import v1.ActivityHolder
import app.protect.AppState
import klo.yui.bnm.NativeInteractor
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

/**
 * Starts a check for each rule and waits for all of them.
 */
internal suspend fun launchRuleScans(
    scope: CoroutineScope,
    activity: Activity
) {
    // Rules are checked in this order: pending items, then primary, then secondary. Duplicates are
    // not removed, so a rule in two lists is checked twice.
    val rules = ArrayList<Rule>()
    rules.addAll(Registry.pendingItems)
    rules.addAll(AppState.primaryRules)
    rules.addAll(AppState.secondaryRules)

    val tasks = ArrayList<Deferred<*>>()
    for (rule in rules) {
        // Each check starts at once in scope, so the checks run concurrently.
        val task = scope.async(
            block = ScanRuleLambda(activity, rule, 0)
        )
        tasks.add(task)
    }

    // Resumes when every check has finished, or throws the first failure.
    tasks.awaitAll()
}

/**
 * Delays 5s, then checks screen capture on the UI thread.
 */
internal suspend fun guardScreenCapture(
    scope: CoroutineScope,
    guard: ScreenShareGuard
) {
    try {
        delay(5000)
        val level = guard.uiVisibility
        // Only non-zero levels below 7 trigger the check, negatives included.
        if (level != 0 && level < 7) {
            // Throws when no activity is held, and the catch below logs it.
            val activity = ActivityHolder.currentActivity!!
            activity.runOnUiThread(ScreenCaptureTask(scope, guard))
        }
    } catch (e: Exception) {
        Logger.error("ScreenSharePreventionUtils", e.message.toString())
    }
}

/**
 * Delays 2s, then checks the network address against the given list.
 */
internal suspend fun checkNetworkAddress(
    addressList: ArrayList<String>,
    rule: Rule
) {
    try {
        delay(2000)
        Logger.debug(
            "ScanCore",
            "after 2s Doafformation is done" + AppState.scanState
        )
        val address = NativeInteractor.getNetworkAddress
        // A listed address is reported as code 242 instead of against the rule.
        if (addressList.contains(address)) {
            ScanHelper.reportCode(242)
        } else {
            var result = address
            // An empty address is replaced, so the report always carries text plus the flag.
            if (result.isEmpty()) {
                result = "After 2s delay still add is empty:-${ScanHelper.networkAddressFlag}"
            }
            ScanHelper.reportRule(rule, result)
        }
    } catch (e: Exception) {
        Logger.error("ScanCore", e.toString())
    }
}

/**
 * Waits the force-close time, then clears the data or force-closes.
 */
internal suspend fun clearScanData(
    repository: RuleRepository,
    result: ScanFinding
) {
    // A zero or negative time returns at once.
    delay(result.forceCloseTime)
    if (result.clearDataFlag) {
        repository.clearDataAndClose(1, result)
    } else {
        RuleRepository.forceClose(null)
    }
}

/**
 * Waits the force-close time, then clears the data through the shared repository or closes the app.
 */
internal suspend fun clearScanDataWithState(
    result: ScanFinding
) {
    delay(result.forceCloseTime)
    if (result.clearDataFlag) {
        AppState.ruleRepository!!.clearDataAndClose(2, result)
    } else {
        SkipIssueScreen.finishSkip()
    }
}

/**
 * Delays 1s, then deletes both login files.
 */
internal suspend fun deleteLoginFiles(
    firstFile: File,
    secondFile: File
) {
    try {
        delay(1000L)
        if (firstFile.exists()) {
            firstFile.delete()
        }
        if (secondFile.exists()) {
            secondFile.delete()
        }
        Logger.debug("ScanCore", "login file deleted")
    } catch (e: Exception) {
        Logger.error("ScanCore", e.toString())
    }
}
