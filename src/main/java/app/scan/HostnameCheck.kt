/*
 * Accepts a TLS hostname only when it exactly matches NativeInteractor.sslEndPoint, and
 * SslHurlStack sets it as the HostnameVerifier on each connection. An empty or non-matching name
 * returns false at once. A message built from that name is then sent to the backend through
 * ServerLogReport on a background IO coroutine, so verification never waits on that report.
 */
package app.scan

import `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HostnameCheck(private val application: HRMSApplication) : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        val sslEndPoint = NativeInteractor.sslEndPoint
        // A null hostname throws here. Empty or other names are rejected at once, and
        // ServerLogReport reports them to the backend log in the background.
        return if (hostname!!.length == 0) {
            GlobalScope.launch(Dispatchers.IO) {
                // The flag text here is always "true", since this branch only runs for an empty
                // name.
                val message = "HostName is Empty" + " " + "flag :" + "" + (hostname.length == 0)
                ServerLogReport(application, NativeInteractor.logMessage(message), message).send()
            }
            false
        } else if (hostname == sslEndPoint) {
            true
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                val message = "HostName is" + " " + hostname
                ServerLogReport(application, NativeInteractor.logMessage(message), message).send()
            }
            false
        }
    }
}
