/*
 * Runs one of several background jobs as a suspendable lambda, picked by taskId. Job 0 matches
 * pending rule codes against active rules and posts alert actions to the current activity's UI
 * thread. Job 1 waits for a process and returns its exit code. Job 2 builds a pinned request queue
 * and hands it to NetworkClient. Job 3 launches a certificate-chain check. Any other id sends the
 * stored skipped rules through deviceSecurityHelper. Each branch casts the untyped input to what
 * it expects, and only branch 3 does that cast inside its try.
 */
package app.scan

import app.rules.RuleStore
import app.model.Rule

import app.protect.AppState

import v1.ActivityHolder

import app.context.AppContextHolder
import app.model.ScanFinding

import app.apk.Logger

import `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import klo.yui.bnm.NativeInteractor
import app.dispatch.ActionRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The input is typed Any because each branch casts it itself. The returned Any is Unit for every
 * id except 1, which yields the process exit code.
 */
class BackgroundTaskLambda (val input: Any, val taskId: Int) : suspend (CoroutineScope) -> Any {
    // HRMSApplication's form: the skip list, a continuation slot (null), then the task id
    constructor(input: List<Int>, continuation: Any?, taskId: Int) : this(input, taskId)
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (taskId) {
            0 -> {
                val skipCodes = input as List<Int>
                try {
                    // Once ScanCore reports a stop, the branch returns before reading any codes.
                    if (ScanCore.isStopped()) return Unit
                    // pendingCodes starts as ignoredCodes minus vulnerabilityCodes.
                    // skipCodes is applied the same way, but only when it is non-empty.
                    var pendingCodes = AppState.ignoredCodes.subtract(AppState.vulnerabilityCodes.toSet())
                    if (skipCodes.isNotEmpty()) {
                        Logger.debug("ShownxtActivity", "$skipCodes")
                        pendingCodes = pendingCodes.subtract(skipCodes.toSet())
                    }
                    Logger.debug("ShownxtActivity", "=====res" + AppState.ignoredCodes)
                    Logger.debug("ShownxtActivity", "=====" + pendingCodes)
                    // Example: ignoredCodes {1, 2, 3}, vulnerabilityCodes [2] and skipCodes [3]
                    // leave pendingCodes {1}, so only a rule with ruleid 1 can raise an alert.
                    if (pendingCodes.isNotEmpty()) {
                        val ruleStore = RuleStore.loadInstance()
                        val allRules = ruleStore.activeRules()
                        if ( allRules.isEmpty() ) return Unit
                        // Rules are walked in Rule.OrderComparator order, so alerts for several
                        // matches are posted in that order. Because pendingCodes is a set, each
                        // rule matches at most once.
                        val finalRules=allRules.sortedWith(Rule.OrderComparator)
                        for (rule in finalRules) {
                            for (matchedCode in pendingCodes) {
                                if (rule.ruleid == matchedCode) {
                                    // The !! on shortdescription, recommendation and redirecturl
                                    // throws on a null field. The outer catch logs it, and the
                                    // loop ends for all remaining rules.
                                    val scanResult = ScanFinding(rule.ruleid, rule.title, ScanResultUtils.formatWithKey(
                                        AppContextHolder.appContext(),
                                        NativeInteractor.str9()), rule.msg, rule.ruleaction, rule.shortdescription!!, rule.recommendation!!, rule.redirecturl!!, rule.forceCloseTime, rule.clearDataFlag)
                                    var showAlert = false
                                    // showAlert being true means the
                                    // alert is shown. That happens only when the rule's action is
                                    // not the no-alert action and the result's code is not already
                                    // in vulnerabilityCodes.
                                    if (RetryCounters.noAlertAction.value==rule.ruleaction || AppState.vulnerabilityCodes.contains(scanResult.vulnerabilityCode)){
                                    } else {
                                        showAlert  = true
                                    }
                                    if (showAlert) {
                                        Logger.debug(
                                            "Appprotectt",
                                            scanResult.vulnerabilityCode.toString()
                                        )

                                        // With no current activity, the safe call drops the alert
                                        // without a log. Otherwise an ActionRunner built with 5,
                                        // the finding and its rule is handed to runOnUiThread.
                                        ActivityHolder.current?.runOnUiThread(
                                            ActionRunner(
                                                5,
                                                scanResult,
                                                rule
                                            )
                                        )
                                    } else {
                                        Logger.debug("Appprotectt", "Skipping   alert")
                                    }
                                    Logger.debug(
                                        "FinalAlert",
                                        "**Match" + rule.ruleid + "==" + matchedCode
                                    )
                                }
                            }
                        }
                    } else {
                        Logger.debug("Appprotectt", "No Need To Show Alert")
                    }

                } catch (e: Exception) {
                    Logger.logException("isShowAlertInNxtActivity::Error ", e, "ScanUtils")
                }
                return Unit
            }
            1 -> {
                // Blocks the thread running this coroutine until the process exits, then returns
                // its exit code as the lambda's result.
                return (input as Process).waitFor()
            }
            2 -> {
                val ctx = input as HRMSApplication
                try {
                    // Any of the five caught failures is logged and leaves requestQueue as it was,
                    // so the null check below can still find a queue set earlier. Any other
                    // exception propagates out of invoke.
                    SecurityHelper.requestQueue = SecurityHelper.createPinnedRequestQueue(ctx)
                } catch (err: CertificateException) {
                    Logger.warn("NetworkCallSingleton", err.toString())
                } catch (err: IOException) {
                    Logger.warn("NetworkCallSingleton", err.toString())
                } catch (err: NoSuchAlgorithmException) {
                    Logger.warn("NetworkCallSingleton", err.toString())
                } catch (err: KeyStoreException) {
                    Logger.warn("NetworkCallSingleton", err.toString())
                } catch (err: KeyManagementException) {
                    Logger.warn("NetworkCallSingleton", err.toString())
                }
                // Copied to a local so the null check can smart-cast it for setOnceContext.
                val requestQueue = SecurityHelper.requestQueue
                if(requestQueue!=null)
                    NetworkClient.setOnceContext(ctx,requestQueue)
                else
                    Logger.debug("NetworkCallSingleton","RequestQueue is Null")
                return Unit
            }
            3 -> {
                try {
                    // Returns early when AppState has no deviceSecurityHelper.
                    val helper = AppState.deviceSecurityHelper ?: return Unit
                    val chain = input as Array<X509Certificate>
                    // The check runs in a separate GlobalScope coroutine on Dispatchers.Default.
                    // This lambda therefore returns Unit at once, and errors thrown inside that
                    // coroutine are not caught by this try.
                    GlobalScope.launch(Dispatchers.Default) { SecurityHelper.handleCertificateCheck(chain, NativeInteractor.getSSLKey(), 3) }
                } catch (e: Exception) {
                    Logger.warn("NetworkCallSingleton", e.toString())
                }
                return Unit
            }
            else -> {
                try {
                    // Rules load only once the store's context is set. The !! here and on
                    // deviceSecurityHelper throw into the catch, which only logs.
                    val skippedRules = if (AppState.storeContext != null) SkipRuleStore.getInstance()!!.loadRules() else null
                    if ( !skippedRules.isNullOrEmpty()){
                        // The loaded rules are copied into a new ArrayList before being passed on.
                        AppState.deviceSecurityHelper!!.sendData(ArrayList(skippedRules))
                    }
                } catch (e: Exception) {
                    Logger.warn("ScanAlerts", e.toString())
                }
                return Unit
            }
        }
    }
}
