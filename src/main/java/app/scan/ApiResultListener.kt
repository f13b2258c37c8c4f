package app.scan

import app.apk.Logger
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.JsonObject

/**
 * Answer and error listener of the smaller calls, by code: 6/7 the device properties
 * (calDevProps) answer/error, 8/9 the SSL key check answer/error, 10 a failed rule-result upload.
 */
class ApiResultListener(
    private val helper: DeviceSecurityHelper,
    private val code: Int
) : Response.Listener<Any?>, Response.ErrorListener {

    override fun onResponse(response: Any?) {
        when (code) {
            8 -> {
                // A fresh key from the server replaces the pinned one.
                val key = (response as? JsonObject)?.get("sslPubKey")?.takeUnless { it.isJsonNull }?.asString ?: ""
                if (key.isNotEmpty()) {
                    PrefsHolder.instance!!.save(key, "app_protectt_ssl_pub_key")
                    Registry.cachedFlag = true
                }
                Logger.info(helper.TAG, "isSSLPinningIdentify: key present=" + key.isNotEmpty())
            }
            else -> Logger.info(helper.TAG, "API $code response: $response")
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        Logger.error(helper.TAG, "API $code error: " + error + " status " + SecurityHelper.mapErrorStatus(error))
    }
}
