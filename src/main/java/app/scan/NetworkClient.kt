package app.scan

import android.content.Context
import app.apk.Logger
import app.model.Rule
import app.protect.AppState
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonObject
import dto.TokenRequest
import klo.yui.bnm.NativeInteractor
import model.ClientRequest
import model.IntegrityResponse
import model.ScanResponse
import java.net.URL

/**
 * The SDK's calls to its backend over Volley. The base
 * address comes from the native part; each call posts its request as JSON with the session token
 * and hands the parsed answer to its listener. Paths below the base: oauth/token, callCustRefId,
 * calDevProps, doAffirmation, attestation, sslPinning, ruleResult, skipAlert.
 */
object NetworkClient {

    @JvmField var context: Context? = null
    @JvmField var requestQueue: RequestQueue? = null
    private val gson = Gson()

    /** Keeps the pinned queue built at start; later calls keep the first one. */
    @JvmStatic fun setOnceContext(ctx: Context, queue: RequestQueue) {
        if (requestQueue == null) {
            context = ctx.applicationContext
            requestQueue = queue
        }
    }

    private fun queue(): RequestQueue {
        if (requestQueue == null) SecurityHelper.initialize()
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context ?: AppState.getContext())
        return requestQueue!!
    }

    /** The backend's base address from the native part; the TLS host check accepts its host. */
    @JvmStatic fun baseUrl(): String {
        if (NativeInteractor.baseUrl.isEmpty()) {
            val url = NativeInteractor.strSSL()
            NativeInteractor.baseUrl = if (url.isEmpty() || url.endsWith("/")) url else "$url/"
        }
        if (NativeInteractor.sslEndPoint.isEmpty() && NativeInteractor.baseUrl.isNotEmpty()) {
            NativeInteractor.sslEndPoint = URL(NativeInteractor.baseUrl).host
        }
        return NativeInteractor.baseUrl
    }

    private fun <T> post(path: String, body: Any?, type: Class<T>, ok: Response.Listener<in T>, err: Response.ErrorListener) {
        queue().add(JsonRequest(Request.Method.POST, baseUrl() + path, body?.let { gson.toJson(it) }, type, ok, err))
    }

    /** Sign-in: the token request's credentials; the answer carries access_token. */
    @JvmStatic fun requestToken(request: TokenRequest, ok: Response.Listener<JsonObject>, err: Response.ErrorListener) =
        post("oauth/token", request, JsonObject::class.java, ok, err)

    /** Server init (callCustRefId): the answer carries the SSL public key to pin. */
    @JvmStatic fun sendRequest(request: ClientRequest, ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("callCustRefId", request, JsonObject::class.java, ok, err)

    /** The device properties (calDevProps). */
    @JvmStatic fun send(request: ClientRequest, ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("calDevProps", request, JsonObject::class.java, ok, err)

    /** The affirmation (doAffirmation): the answer is the device verdict. */
    @JvmStatic fun sendWithError(request: ClientRequest, ok: Response.Listener<in ScanResponse>, err: Response.ErrorListener) =
        post("doAffirmation", request, ScanResponse::class.java, ok, err)

    /** The Play Integrity token for the server to decode. */
    @JvmStatic fun sendAttestation(request: ClientRequest, ok: Response.Listener<in IntegrityResponse>, err: Response.ErrorListener) =
        post("attestation", request, IntegrityResponse::class.java, ok, err)

    /** Asks for the current SSL public key. */
    @JvmStatic fun checkSslPinning(ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("sslPinning", null, JsonObject::class.java, ok, err)

    /** One rule's result. */
    @JvmStatic fun submit(request: ClientRequest, ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("ruleResult", request, JsonObject::class.java, ok, err)

    /** The rule config (ruleConfig): the answer's ruleConfigDTO is the list of rules. */
    @JvmStatic fun fetchRules(request: ClientRequest, ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("ruleConfig", request, JsonObject::class.java, ok, err)

    /** The rules of a ruleConfig answer. */
    @JvmStatic fun parseRules(response: JsonObject?): List<Rule> {
        val list = response?.getAsJsonArray("ruleConfigDTO") ?: return emptyList()
        return gson.fromJson(list, Array<Rule>::class.java).toList()
    }

    /** The alerts the user skipped. */
    @JvmStatic fun callSkipAlertApi(request: ClientRequest, ok: Response.Listener<in JsonObject>, err: Response.ErrorListener) =
        post("skipAlert", request, JsonObject::class.java, ok, err)

    /** A JSON request with the session token; the answer is read with Gson into [type]. */
    private class JsonRequest<T>(
        method: Int,
        url: String,
        private val body: String?,
        private val type: Class<T>,
        private val listener: Response.Listener<in T>,
        errorListener: Response.ErrorListener
    ) : Request<T>(method, url, errorListener) {

        override fun getBodyContentType(): String = "application/json; charset=utf-8"

        override fun getBody(): ByteArray = (body ?: "{}").toByteArray(Charsets.UTF_8)

        override fun getHeaders(): MutableMap<String, String> {
            val headers = HashMap<String, String>()
            val token = try { NativeInteractor.getSessionToken() } catch (e: UnsatisfiedLinkError) { "" }
            if (token.isNotEmpty()) headers["Authorization"] = "Bearer $token"
            return headers
        }

        override fun parseNetworkResponse(response: NetworkResponse): Response<T> = try {
            val text = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
            Response.success(gson.fromJson(text.ifEmpty { "{}" }, type), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }

        override fun deliverResponse(response: T) {
            listener.onResponse(response)
        }
    }
}

/**
 * Fetches the rule config: the rules are merged into the stored config (RuleRepository.syncRules),
 * handed to the loader as the pending rules, which stores them, sorts them and starts the scan.
 */
suspend fun DeviceSecurityHelper.fetchConfiguration(refresh: Boolean) {
    try {
        val request = ClientRequest()
        request.channelId = AppState.channelInfo?.channelId!!
        request.deviceDetails = buildDeviceDetails()
        request.clientInfoHandshake = AppState.channelInfo
        request.lastRuleModify = if (refresh) "" else PrefsHolder.instance?.get("", "app_protectt_dateTimeForRuleConfigAPI")?.toString() ?: ""
        NetworkClient.fetchRules(request, { response ->
            val rules = NetworkClient.parseRules(response)
            Logger.info(TAG, "ruleConfig: " + rules.size + " rules")
            RuleRepository.syncRules(rules.toMutableList())
            AppState.pendingRules = rules
            AppState.refreshRules = rules.isNotEmpty()
            val state = AppState.instance
            if (state != null && rules.isNotEmpty()) RuleConfigLoader(false, state).load()
        }, { error -> Logger.error(TAG, "ruleConfig error: " + error + " status " + SecurityHelper.mapErrorStatus(error)) })
    } catch (e: Exception) {
        Logger.error(TAG, "ruleConfig: Error: $e")
    }
}
