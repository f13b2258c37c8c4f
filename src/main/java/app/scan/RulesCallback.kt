/*
 * Acts as a ResultListener that, when a token is requested, launches background work on
 * GlobalScope with Dispatchers.IO. Mode 0 uploads the rules through SessionRepository, and any
 * other mode sends skipped alerts. A token failure is only logged at debug level, with no retry.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.model.Rule

class RulesCallback(
    val helper: DeviceSecurityHelper,
    val rules: ArrayList<*>,
    val mode: Int
) : ResultListener {
    override fun requestToken() {
        // Mode 0 uploads the rule results; any other mode sends the skipped alerts
        when (mode) {
            0 -> CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { SessionRepository.sendRulesData(rules, helper) }, 2)
            else -> CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { SkipAlertSender(helper, rules as ArrayList<Rule>).send() }, 2)
        }
    }

    /**
     * No retry is attempted; the error text is written to the helper's log tag.
     */
    override fun onTokenFailed(errorCode: Int, error: String) {
        when (mode) {
            0 -> Logger.debug(helper.TAG, "RulesResult: failure ===>>$error")
            else -> Logger.debug(helper.TAG, "callSkipAlertApi onTokenFailed Error:-$error")
        }
    }
}
