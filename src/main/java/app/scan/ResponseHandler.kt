package app.scan

import app.apk.Logger
import com.android.volley.Response
import com.google.gson.JsonObject
import java.security.cert.X509Certificate

/**
 * The server init (callCustRefId) answer, kind 0: the SSL public key it carries is kept for the
 * pinning trust manager and pinning is switched on; then the init counts as loaded. With the chain
 * of a failed handshake at hand, that chain is checked again against the new key.
 */
class ResponseHandler(
    private val kind: Int,
    private val helper: DeviceSecurityHelper,
    private val certs: Array<X509Certificate>?
) : Response.Listener<JsonObject> {

    override fun onResponse(response: JsonObject?) {
        try {
            val key = response?.get("sslPubKey")?.takeUnless { it.isJsonNull }?.asString ?: ""
            if (key.isNotEmpty()) {
                PrefsHolder.instance!!.save(key, "app_protectt_ssl_pub_key")
                Registry.cachedFlag = true
                if (certs != null) SecurityHelper.handleCertificateCheck(certs, key, kind)
            }
            val publicKey = response?.get("publicKey")?.takeUnless { it.isJsonNull }?.asString ?: ""
            if (publicKey.isNotEmpty()) klo.yui.bnm.NativeInteractor.getpublickey = publicKey
            Logger.info(helper.TAG, "callCustRefId API: response, key present=" + key.isNotEmpty())
        } catch (e: Exception) {
            Logger.error(helper.TAG, "callCustRefId API: response error: $e")
        }
        Registry.loaded = true
    }
}
