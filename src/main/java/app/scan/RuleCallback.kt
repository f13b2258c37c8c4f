package app.scan

import app.apk.Logger
import app.model.Rule
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Listener of the skipped-alert upload (callSkipAlertApi): kind 2 the answer, the rules sent are
 * marked posted; kind 3 the error, logged.
 */
class RuleCallback(
    private val owner: DeviceSecurityHelper,
    private val rules: ArrayList<Rule>,
    private val kind: Int
) : Response.Listener<Any?>, Response.ErrorListener {

    override fun onResponse(response: Any?) {
        for (rule in rules) rule.postStatus = "Y"
        Logger.log(owner.TAG, "callSkipAlertApi Resp size ==>>>OUTPUT: " + rules.size + " kind " + kind)
    }

    override fun onErrorResponse(error: VolleyError?) {
        Logger.error(owner.TAG, "callSkipAlertApi Error: " + error + " status " + SecurityHelper.mapErrorStatus(error))
    }
}
