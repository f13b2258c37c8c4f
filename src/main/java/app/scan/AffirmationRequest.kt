package app.scan

import app.apk.Logger
import com.google.gson.JsonObject
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.CoroutineScope

/**
 * Sign-in (the OAuth token call) as a coroutine block: the channel's credentials are sent, the
 * access token is handed to the native part that adds it to later calls, then [listener] goes on
 * (requestToken) or learns the failure (onTokenFailed with the HTTP status, or [code] when the
 * call could not be made). [tag] names the caller in the log.
 */
class AffirmationRequest(
    private val code: Int,
    private val tag: String,
    private val listener: ResultListener,
    private val extra: Any? = null
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ScanHelper.authInProgress = true
        try {
            NetworkClient.requestToken(DeviceSecurityHelper.buildTokenRequest(), { response: JsonObject? ->
                ScanHelper.authInProgress = false
                val token = response?.get("access_token")?.takeUnless { it.isJsonNull }?.asString ?: ""
                if (token.isEmpty()) {
                    listener.onTokenFailed(code, "access_token missing")
                } else {
                    NativeInteractor.setSessionToken(token)
                    app.protect.AppState.scanToken = token
                    Logger.debug(tag, "calloAuthToken: token received")
                    listener.requestToken()
                }
            }, { error ->
                ScanHelper.authInProgress = false
                listener.onTokenFailed(SecurityHelper.mapErrorStatus(error), error.toString())
            })
        } catch (e: Exception) {
            ScanHelper.authInProgress = false
            Logger.error(tag, "calloAuthToken: Error: $e")
            listener.onTokenFailed(code, e.toString())
        }
    }
}
