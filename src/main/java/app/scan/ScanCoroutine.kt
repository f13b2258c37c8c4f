/*
 * Runs one scan-related action, chosen by command, inside a suspending call, so the delays suspend
 * the coroutine instead of blocking a thread. The branches act through process-wide state in
 * AppState, ScanCore, PrefsHolder and TokenWatchdog rather than returning values. Exceptions
 * inside the try blocks are logged, not rethrown. The integrity branch only starts an asynchronous
 * token request, and its outcome arrives later through the registered listeners.
 */
package app.scan

import app.scan.PrefsHolder

import android.util.Log
import app.context.AppContextHolder
import app.protect.AppState
import app.protect.ScanTask
import app.integrity.IntegrityClientFactory
import app.integrity.IntegrityRequest
import app.apk.Logger
import app.webview.pigeon.PigeonMessageHandler
import app.model.ScanFinding
import com.google.android.gms.tasks.TaskExecutors
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.delay

/**
 * command selects the action: 0 starts a scan, 1 and 2 only wait, 3 runs the delayed token check, 4
 * requests integrity data, 5 dispatches the result for ruleId, and any other value runs
 * ScanTask(21).
 */
class ScanCoroutine(private val ruleId: Int, private val command: Int) {
    /**
     * run must be called from a coroutine. Each instance performs only the branch fixed at
     * construction, and only command 5 reads ruleId.
     */
    suspend fun run() {
        when (command) {
            0 -> {
                ScanCore.initScan()
            }

            1 -> {
                delay(200)
            }

            2 -> {
                delay(1000)
            }

            3 -> {
                // Reports rule 233 when, after two waits, no token is set and the device check fails
                delay(2000)
                // AppState.scanToken must be non-null here, or !! throws outside any try. The
                // method returns early when a token is already set or the device check passes.
                if (AppState.scanToken!!.isNotEmpty() || ScanHelper.isDeviceTrusted(AppContextHolder.getContext())) return
                delay(2000)

                // After the second wait, about 4000 ms in total, both conditions are checked
                // again, so a token that arrived in between or a device that now passes cancels
                // the report.
                if (AppState.scanToken!!.length == 0) {
                    if (!ScanHelper.isDeviceTrusted(AppContextHolder.getContext())) {
                        // The watchdog flag is set before the lookup, so it stays set even when
                        // rule 233 is unavailable or reporting fails.
                        TokenWatchdog.triggered = true
                        TokenWatchdog.appState!!
                        try {
                            val rule =
                                if (AppState.ruleRepository != null) RuleRepository.getRule(233)

                                else null

                            if (rule != null) {
                                ScanHelper.reportRule(rule, "")
                            }
                        } catch  (e: Exception) {
                            Logger.error("AppProtecttInteractor", e.toString())
                        }
                    }
                }

            }
            4 -> {
                delay(ScanCore.integrityCheckDelay)
                try {
                    // Use the stored integrity data if present, otherwise request a new token
                    val appData = PrefsHolder.instance?.read("", "app_protectt_Device_Info")?.toString()
                    if (appData.isNullOrEmpty()) {
                        if (AppState.proNum.isNotEmpty() && AppState.proNum.length > 0) {
                            // toLong throws NumberFormatException for a non-numeric proNum, and
                            // the catch below logs it, so no request is made.
                            val proNum: Long = AppState.proNum.toLong()
                            val nonce = ScanCore.createNonce()
                            val integrityManager = IntegrityClientFactory.create(AppContextHolder.getContext())
                            // A null nonce becomes an exception that the catch below logs, so no
                            // token is requested, although the integrity client already exists by
                            // then.
                            if (nonce == null) {
                                throw NullPointerException("Null nonce")
                            }
                            val integrityTokenRequest =
                                IntegrityRequest(nonce, proNum)
                            val integrityTokenResponse =
                                integrityManager.requestToken(integrityTokenRequest)
                            // On success, the result goes to IntegrityCallback with mode 0 and
                            // IntegrityTokenAction. On failure, it goes to
                            // PigeonMessageHandler(14). Either way, it is handled after run has
                            // already returned.
                            val successListener = IntegrityCallback(0, IntegrityTokenAction)
                            // Both listeners run on the main thread.
                            integrityTokenResponse.addOnSuccessListener(
                                    TaskExecutors.MAIN_THREAD,
                                    successListener
                            )
                            val failureHandler = PigeonMessageHandler(14)
                            integrityTokenResponse.addOnFailureListener(
                                    TaskExecutors.MAIN_THREAD,
                                    failureHandler
                            )
                        } else {
                            Logger.info("ScanCore", "pro_Num is empty")
                        }
                    } else {
                        Logger.info("ScanCore", "local integrity $appData")
                        // Stored data goes straight to processIntegrity with a null second
                        // argument, and no token request is made.
                        ScanCore.processIntegrity(appData, null)


                    }
                } catch (e: Exception) {
                    Logger.error("ScanCore", e.toString())
                } catch (e: NoClassDefFoundError) {
                    Log.e("ScanCore", e.toString())
                }
            }
            5 -> {
                try {
                    // If AppState has no rule repository, !! throws and the catch logs the
                    // NullPointerException, so nothing is dispatched.
                    val repository = AppState.ruleRepository!!
                    val rule = RuleRepository.getRule(ruleId)
                    if (rule != null) {
                        // This local ruleId shadows the constructor's ruleId and holds the id from
                        // the rule that was found.
                        val ruleId = rule.ruleid
                        val ruletitle = rule.title
                        val ruleaction = rule.ruleaction

                        val bundleIdentifier = ScanResultUtils.formatWithKey(
                            AppContextHolder.getContext(), NativeInteractor.str3()
                        )
                        val msg = rule.msg
                        val shortdescription = rule.shortdescription
                        val recommendation = rule.recommendation
                        val redirecturl = rule.redirecturl
                        val forceCloseTime = rule.forceCloseTime
                        val clearDataFlag = rule.clearDataFlag

                        // shortdescription, recommendation and redirecturl must be non-null. If
                        // any is null, !! throws and the finding is dropped with the error logged.
                        val item = ScanFinding(
                            ruleId,
                            ruletitle,
                            bundleIdentifier,
                            msg,
                            ruleaction,
                            shortdescription!!,
                            recommendation!!,
                            redirecturl!!,
                            forceCloseTime,
                            clearDataFlag
                        )
                        // The finding is dispatched only when a result listener is registered.
                        // Otherwise it is built and then discarded.
                        if (AppState.resultListener != null) {
                            AppState.dispatchResult(item)
                        }
                    }
                } catch (ex: Exception) {
                Logger.error("ScanUtils", ex.message.toString())
            }
            }
            else -> {
                try {
                    Log.i("ScanCore","Sanity_test..v3")
                    // SecurityHelper.initialize runs after the task is built and before
                    // ScanCore.execute receives it.
                    val task = ScanTask(21)

                    SecurityHelper.initialize()

                    ScanCore.execute(task)
                } catch (e: Exception) {
                    Logger.error("ScanCore", e.toString())
                }

            }
        }
    }
}
