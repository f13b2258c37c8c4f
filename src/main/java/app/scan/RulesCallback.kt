package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger

/**
 * Mode 0 and every other value pick different task arguments and failure log texts.
 */
class RulesCallback(
    val helper: SecurityHelper,
    val rules: ArrayList<*>,
    val mode: Int
) : TokenListener {
    override fun fetchRules() {
        // The task's last argument selects its work for each listener mode
        when (mode) {
            0 -> CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RulesTask(rules, null, helper, 3), 2)
            else -> CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, RulesTask(rules, null, helper, 2), 2)
        }
    }

    /**
     * Failures are only logged here.
     */
    override fun onFailure(errorCode: Int, error: String) {
        when (mode) {
            0 -> Logger.debug(helper.TAG, "RulesResult: failure ===>>$error")
            else -> Logger.debug(helper.TAG, "callSkipAlertApi onTokenFailed Error:-$error")
        }
    }
}
