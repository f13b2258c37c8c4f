package app.scan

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
            0 -> D3.I_2.e(D3.g0_2.c, D3.T_2.b, RulesTask(rules, null, helper, 3), 2)
            else -> D3.I_2.e(D3.g0_2.c, D3.T_2.b, RulesTask(rules, null, helper, 2), 2)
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
