package app.apk

import app.scan.NetworkClient
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import klo.yui.bnm.NativeInteractor

/** The SDK's server log: lines queued here are sent to the native part's log address on each flush. */
object LoggingServiceUtil {
    @JvmField val pending = ArrayList<String>()

    @JvmStatic fun flushLogs() {
        val lines = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        val url = NativeInteractor.printServerLog()
        if (lines.isEmpty() || url.isEmpty()) return
        val request = object : StringRequest(Request.Method.POST, url, {}, { Logger.error("LoggingServiceUtil", it.toString()) }) {
            override fun getBody(): ByteArray = lines.joinToString("\n").toByteArray()
        }
        NetworkClient.requestQueue?.add(request)
    }
}
