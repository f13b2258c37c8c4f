/*
 * Volley error listener: it logs the error, then, depending on the shared
 * RetryCounters.retryCount, either starts serverInitCoroutine on the IO dispatcher or passes the
 * stored chain to SecurityHelper.handleCertificateCheck.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import com.android.volley.Response
import com.android.volley.VolleyError
import java.security.cert.X509Certificate
import klo.yui.bnm.NativeInteractor
import app.apk.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SslErrorListener(
    private val helper: DeviceSecurityHelper,
    private val certChain: Array<X509Certificate>?,
    private val onCertFlowContinue: Runnable
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Logger.logConcat("error called ", error?.toString(), helper.TAG)
        // The first failure re-runs the server init; later ones go straight to the certificate handling
        if (RetryCounters.retryCount == 0) {
            // The counter is incremented before the launch, so a second error takes the else
            // branch even while the retry is still running.
            RetryCounters.retryCount++
            GlobalScope.launch(Dispatchers.IO) { serverInitCoroutine(
                helper,
                onCertFlowContinue,
                certChain,
            ) }
        } else if (certChain != null) {
            SecurityHelper.handleCertificateCheck(
                certChain,
                NativeInteractor.getSSLKey(),
                0
            )
        }
        // This is set on every path, including when the chain is null and nothing else runs.
        Registry.loaded = true
    }
}
