package app.scan

import android.content.Context
import app.apk.Logger
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import klo.yui.bnm.NativeInteractor
import java.net.URLEncoder

/**
 * Sends one line to a backend log endpoint: a POST with an empty body, the line as the "message"
 * parameter and the session token, on NetworkClient's queue (the log endpoints are on the pinned
 * backend host).
 */
class ServerLogReport(private val context: Context, private val url: String, private val message: String) {
    fun send() {
        if (url.isEmpty()) return
        val request = object : EmptyBodyRequest(
            Request.Method.POST,
            url + (if (url.contains('?')) "&" else "?") + "message=" + URLEncoder.encode(message, "UTF-8"),
            Response.Listener { Logger.debug("ServerLogReport", "sent: $message") },
            Response.ErrorListener { Logger.error("ServerLogReport", it.toString()) }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val token = try { NativeInteractor.getSessionToken() } catch (e: UnsatisfiedLinkError) { "" }
                if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }
        }
        (NetworkClient.requestQueue ?: Volley.newRequestQueue(context)).add(request)
    }
}
