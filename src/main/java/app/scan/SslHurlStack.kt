/*
 * A Volley HurlStack that opens connections with the given SSL socket factory and puts a
 * HostnameCheck on each one. Before opening, it records the URL in ThreadLocalHolder's
 * thread-local so code on the same thread can read it.
 */
package app.scan

import com.android.volley.toolbox.HurlStack
import `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlin.jvm.internal.Ref

class SslHurlStack(
    socketFactory: Ref.ObjectRef<*>,
    private val application: HRMSApplication
) :
    HurlStack(null, socketFactory.element as SSLSocketFactory?) {

    @Throws(IOException::class)
    public override fun createConnection(url: URL): HttpURLConnection {
        ThreadLocalHolder.threadLocal.set("$url")
        val urlConnection: HttpURLConnection = super.createConnection(url)
        // Only HTTPS URLs work here, since an http URL makes this cast throw ClassCastException.
        val connection: HttpsURLConnection = urlConnection as HttpsURLConnection
        connection.hostnameVerifier = HostnameCheck(application)
        return connection
    }
}
