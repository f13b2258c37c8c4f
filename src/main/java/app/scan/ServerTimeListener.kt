/*
 * Receives a ScanResponse from Volley and stores its network address in NativeInteractor and its
 * server timestamp in AppState, then may start rule 41.
 */
package app.scan

import app.context.AppContextHolder
import com.android.volley.Response
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.model.Rule
import model.ScanResponse
import app.protect.AppState

class ServerTimeListener(
    private val requestCode: Int
) : Response.Listener<ScanResponse> {

    override fun onResponse(response: ScanResponse?) {

        NativeInteractor.getNetworkAddress = response!!.networkAddress

        AppState.serverTimestamp = response.serverCurrentTimestamp

        // Both request code 41 and a nonzero stored timestamp are needed. The found rule then runs
        // as RuleCoroutine(rule, 6) in GlobalScope on the IO dispatcher, apart from this listener.
        if (this.requestCode == 41 && AppState.serverTimestamp != 0L) {
            var rule: Rule?
            AppState.ruleRepository!!.apply {
                rule = getRule(41)
            }
            if (rule != null) {
                AppContextHolder.getContext()!!
                GlobalScope.launch(Dispatchers.IO) {
                    RuleCoroutine(rule!!, 6).run()
                }
            }
        }
    }
}
