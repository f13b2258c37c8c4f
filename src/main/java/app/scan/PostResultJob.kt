package app.scan

import app.apk.Logger
import app.context.AppContextHolder
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import klo.yui.bnm.NativeInteractor

/**
 * Uploads one blocklisted-app record: the JSON as the body of a POST to the backend's
 * blacklistAppInfo call (NetworkClient's base address and queue), with the record key (encrypted
 * with the session id) in the "key" header beside the session token.
 */
class PostResultJob(
    private val session: EncryptedPrefs,
    private val encryptedKey: String,
    private val json: String,
) {
    fun submit() {
        val request = object : StringRequest(
            Request.Method.POST,
            NetworkClient.baseUrl() + "blacklistAppInfo",
            Response.Listener { Logger.debug(session.tag, "blacklistAppInfo sent") },
            Response.ErrorListener { Logger.error(session.tag, "blacklistAppInfo: $it") },
        ) {
            override fun getBody(): ByteArray = json.toByteArray(Charsets.UTF_8)
            override fun getBodyContentType(): String = "application/json; charset=utf-8"
            override fun getHeaders(): MutableMap<String, String> {
                val headers = hashMapOf("key" to encryptedKey)
                val token = try { NativeInteractor.getSessionToken() } catch (e: UnsatisfiedLinkError) { "" }
                if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }
        }
        (NetworkClient.requestQueue ?: Volley.newRequestQueue(AppContextHolder.getContext())).add(request)
    }
}
