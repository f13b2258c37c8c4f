package app.scan

import app.apk.Logger
import app.model.Rule
import app.protect.AppState
import com.android.volley.Response
import model.ClientRequest
import model.ScanResponse

/**
 * Answer listener of the session calls, by mode: 1 a rule result was taken (the payload is the
 * rule sent: it is marked posted), 2 the affirmation answer (the payload is the request sent: the
 * verdict is handled against it).
 */
class ApiCallback(
    private val mode: Int,
    private val helper: DeviceSecurityHelper,
    private val payload: Any?
) : Response.Listener<Any?> {

    override fun onResponse(response: Any?) {
        try {
            when (mode) {
                1 -> {
                    val rule = payload as Rule
                    RuleRepository.rulesById[rule.ruleid]?.postStatus = "Y"
                    Logger.debug(helper.TAG, "rule result posted: " + rule.ruleid)
                }
                else -> {
                    AppState.affirmed = true
                    AppState.affirmationDone = true
                    DeviceSecurityHelper.handleAffirmation(helper, payload as ClientRequest, response as ScanResponse)
                    // The answer also carries the network address and the server time (rule 41 check).
                    ServerTimeListener(41).onResponse(response)
                    // The affirmed device loads its rules (fetched from the backend when none are stored).
                    AppState.instance?.let { RuleConfigLoader(false, it).load() }
                }
            }
        } catch (e: Exception) {
            Logger.error(helper.TAG, "API $mode response error: $e")
        }
    }
}
