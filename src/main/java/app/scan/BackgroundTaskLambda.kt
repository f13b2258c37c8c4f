package app.scan

import app.rules.RuleStore
import app.model.Rule
import app.scan.RetryCounters as RuleActionHolder

import app.protect.AppState as AppProtectSession

import v1.ActivityHolder

import app.context.AppContextHolder
import app.model.ScanFinding

import app.apk.Logger as AppLogger
import app.apk.Logger as ErrorLogger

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
 * Runs one background job chosen by taskId. The type expected in input depends on the id. In
 * branch 0 the cast happens before the try, so a wrong input type escapes this method there.
 */
class BackgroundTaskLambda (val input: Any, val taskId: Int) : suspend (CoroutineScope) -> Any {
    // HRMSApplication's form: the skip list, a continuation slot (null), then the task id
    constructor(input: List<Int>, continuation: Any?, taskId: Int) : this(input, taskId)
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (taskId) {
            0 -> {
                val skipPackages = input as List<Int>
                try {
                    // Returns early once scanning has stopped, so no alerts are raised after that.
                    if (ScanCore.isStoped()) return Unit
                    // res starts as ignoredCodes minus vulnerabilityCodes.
                    // skipPackages is applied the same way, but only when it is non-empty.
                    var res = AppProtectSession.ignoredCodes.subtract(AppProtectSession.vulnerabilityCodes.toSet())
                    if (skipPackages.isNotEmpty()) {
                        AppLogger.debug("ShownxtActivity", "$skipPackages")
                        res = res.subtract(skipPackages.toSet())
                    }
                    AppLogger.debug("ShownxtActivity", "=====res" + AppProtectSession.ignoredCodes)
                    AppLogger.debug("ShownxtActivity", "=====" + res)
                    if (res.isNotEmpty()) {
                        val rlstore = RuleStore.loadInstance()
                        val allRules = rlstore.activeRules()
                        if ( allRules.isEmpty() ) return Unit
                        // Rules are visited in Rule.OrderComparator order, so several matches post
                        // their alerts in that order.
                        val finalRules=allRules.sortedWith(Rule.OrderComparator)
                        for (rule in finalRules) {
                            for (matched_pkg in res) {
                                if (rule.ruleid == matched_pkg) {
                                    // The !! on shortdescription, recommendation and redirecturl
                                    // throws for a rule missing any of them. The catch below then
                                    // ends the whole loop, so no later rule is shown.
                                    val scResultt = ScanFinding(rule.ruleid, rule.title, ScanResultUtils.formatWithKey(
                                        AppContextHolder.appContext(),
                                        NativeInteractor.str9()), rule.msg, rule.ruleaction, rule.shortdescription!!, rule.recommendation!!, rule.redirecturl!!, rule.forceCloseTime, rule.clearDataFlag)
                                    var stopShowingAlerts = false
                                    // Despite its name, stopShowingAlerts being true means the
                                    // alert is shown. That happens only when the rule's action is
                                    // not the no-alert action and the result's code is not already
                                    // in vulnerabilityCodes.
                                    if (RuleActionHolder.noAlertAction.value==rule.ruleaction || AppProtectSession.vulnerabilityCodes.contains(scResultt.vulnerabilityCode)){
                                    } else {
                                        stopShowingAlerts  = true
                                    }
                                    if (stopShowingAlerts) {
                                        AppLogger.debug(
                                            "Appprotectt",
                                            scResultt.vulnerabilityCode.toString()
                                        )

                                        // With no current activity, the alert is dropped without
                                        // notice.
                                        ActivityHolder.current?.runOnUiThread(
                                            ActionRunner(
                                                5,
                                                scResultt,
                                                rule
                                            )
                                        )
                                    } else {
                                        AppLogger.debug("Appprotectt", "Skipping   alert")
                                    }
                                    AppLogger.debug(
                                        "FinalAlert",
                                        "**Match" + rule.ruleid + "==" + matched_pkg
                                    )
                                }
                            }
                        }
                    } else {
                        AppLogger.debug("Appprotectt", "No Need To Show Alert")
                    }

                } catch (e: Exception) {
                    ErrorLogger.logException("isShowAlertInNxtActivity::Error ", e, "ScanUtils")
                }
                return Unit
            }
            1 -> {
                // Blocks this coroutine's thread until the process exits, then returns its exit
                // code.
                return (input as Process).waitFor()
            }
            2 -> {
                val ctx = input as HRMSApplication
                try {
                    // If any listed exception is thrown, requestQueue keeps whatever value it held
                    // before. The null check below then decides on that older value.
                    SecurityHelper.requestQueue = SecurityHelper.createPinnedRequestQueue(ctx)
                } catch (err: CertificateException) {
                    AppLogger.warn("NetworkCallSingleton", err.toString())
                } catch (err: IOException) {
                    AppLogger.warn("NetworkCallSingleton", err.toString())
                } catch (err: NoSuchAlgorithmException) {
                    AppLogger.warn("NetworkCallSingleton", err.toString())
                } catch (err: KeyStoreException) {
                    AppLogger.warn("NetworkCallSingleton", err.toString())
                } catch (err: KeyManagementException) {
                    AppLogger.warn("NetworkCallSingleton", err.toString())
                }
                val rq = SecurityHelper.requestQueue
                if(rq!=null)
                    NetworkClient.setOnceContext(ctx,rq)
                else
                    AppLogger.debug("NetworkCallSingleton","RequestQueue is Null")
                return Unit
            }
            3 -> {
                try {
                    // With no helper set, the certificate check is skipped.
                    val helper = AppProtectSession.deviceSecurityHelper ?: return Unit
                    val chain = input as Array<X509Certificate>
                    // The check runs detached on the Default dispatcher. This branch returns
                    // before it finishes, and failures inside it are not caught by the catch here.
                    GlobalScope.launch(Dispatchers.Default) { SecurityHelper.handleCertificateCheck(chain, NativeInteractor.getSSLKey(), 3) }
                } catch (e: Exception) {
                    AppLogger.warn("NetworkCallSingleton", e.toString())
                }
                return Unit
            }
            else -> {
                try {
                    // Rules load only once the store's context is set. The !! here and on
                    // deviceSecurityHelper throw into the catch, which only logs.
                    val retList = if (AppProtectSession.storeContext != null) SkipRuleStore.getInstance()!!.loadRules() else null
                    if ( !retList.isNullOrEmpty()){
                        AppProtectSession.deviceSecurityHelper!!.sendData(ArrayList(retList))
                    }
                } catch (e: Exception) {
                    AppLogger.warn("ScanAlerts", e.toString())
                }
                return Unit
            }
        }
    }
}
