/*
 * Bundles several unrelated listener roles into one class, picking behaviour by caseId. onMessage
 * answers calls from Dart: case 23 sends an Android Message to its handler, and any other case
 * returns a certificate's encoded bytes, both using the one-item or three-item reply format.
 * reply() turns Dart's answer to a pigeon_newInstance call into a Result for callback, and only
 * the channel name in the failure text depends on caseId. The Volley and failure listeners handle
 * a Play Integrity result. They pass the verdict to ScanCore or schedule a retry with a growing
 * delay in ScanCore.integrityCheckDelay.
 */
package app.webview.pigeon

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import android.os.Message
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import java.util.function.Consumer
import messaging.MessageReceiver
import messaging.Reply
import com.android.volley.Response
import com.android.volley.VolleyError
import java.io.IOException
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import app.apk.Logger
import model.IntegrityResponse
import org.json.JSONObject
import scan.IntegrityErrorCodes
import app.scan.PrefsHolder
import app.scan.ScanCore
import app.scan.ScanCoroutine

class PigeonMessageHandler(val caseId: Int) : MessageReceiver, Consumer<Any?>, Response.Listener<Any?>, Response.ErrorListener, OnApplyWindowInsetsListener, OnFailureListener, Reply<Any?> {

    /** Receives the Result that reply() builds from Dart's answer to a pigeon_newInstance message. */
    var callback: ((Result<Unit>) -> Unit)? = null

    /**
     * target is the callback that gets the reply's Result.
     */
    constructor(target: Any?, caseId: Int) : this(caseId) {
        // The cast is unchecked. A null target leaves callback null, so reply() builds a Result
        // and drops it.
        callback = target as ((Result<Unit>) -> Unit)?
    }

    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        if (this.caseId == 23) {
            // sendToTarget hands the Message to its own Handler. Any exception is caught and
            // returned as an error triple.
            val aNativeMessage = (message as List<Any?>)[0] as Message
            val result: List<Any?> = try {
                aNativeMessage.sendToTarget()
                listOf(null)
            } catch (exception: Throwable) {
                if (exception is WebKitError)
                    listOf(exception.code, exception.message, exception.details)
                else
                    listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
            }
            reply.reply(result)
        } else {
            // Every caseId except 23 treats the first element as a Certificate.
            val aNativeCertificate = (message as List<Any?>)[0] as Certificate
            val result: List<Any?> = try {
                val output: ByteArray
                try {
                    output = aNativeCertificate.encoded
                } catch (e: CertificateEncodingException) {
                    // Wrapping sends the failure to the outer catch. The reply code becomes
                    // "RuntimeException", with the encoding error in its cause and details.
                    throw RuntimeException(e)
                }
                // The encoded bytes go back as a one-item list, as with other successes.
                listOf(output)
            } catch (exception: Throwable) {
                if (exception is WebKitError)
                    listOf(exception.code, exception.message, exception.details)
                else
                    listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
            }
            reply.reply(result)
        }
    }

    override fun accept(value: Any?) {
        if (this.caseId == 1) {
            // caseId 1 always throws. %,d groups digits, so the text reads "2,147,483,647" under
            // an English locale.
            throw IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Int.MAX_VALUE))
        } else {
            // Other caseIds rethrow value, which must be an IOException or the cast throws
            // ClassCastException instead.
            throw value as IOException
        }
    }

    fun hasFocus(view: View): Boolean {
        return view.hasFocus()
    }

    override fun onApplyWindowInsets(view: View, w: WindowInsetsCompat): WindowInsetsCompat {
        // Overwrites all padding. Left, top and right become 0, and bottom becomes the system-bar
        // inset; for example, a 48px navigation bar gives 48px bottom padding.
        view.setPadding(0, 0, 0, w.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        // The insets are returned unchanged, not consumed, so child views still receive them.
        return w
    }

    override fun reply(response: Any?) {
        // All branches decode the same way: more than one item is an error triple, otherwise
        // success. Only the channel name in the non-list failure differs.
        val result: Result<Unit> = when (this.caseId) {
            22 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", ""))
            }
            24 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.", ""))
            }
            26 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", ""))
            }
            27 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", ""))
            }
            28 -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", ""))
            }
            else -> if (response is List<*>) {
                if (response.size > 1) {
                    val code = response[0] as String
                    val errorMessage = response[1] as String
                    val details = response[2] as String?
                    Result.failure<Unit>(WebKitError(code, errorMessage, details))
                } else {
                    Result.success(Unit)
                }
            } else {
                Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", ""))
            }
        }
        // Runs once per reply. Nothing happens if no callback was set.
        callback?.invoke(result)
    }

    /** The Play Integrity token request failed (caseId 14): retry or log, see handleIntegrityFailure. */
    override fun onFailure(e: Exception) {
        // Delegates to the shared static handler, so Java callers and this listener take the same
        // retry path.
        handleIntegrityFailure(e)
    }

    override fun onErrorResponse(error: VolleyError) {
        // Network errors are only logged. Unlike onFailure, nothing is retried here.
        Logger.error("NetworkCallSingleton", error.toString())
    }

    override fun onResponse(response: Any?) {
        // A null response or a null safetyNetResp ends the call without any action.
        val integrityResponse: IntegrityResponse? = response as IntegrityResponse?
        if (integrityResponse != null && integrityResponse.safetyNetResp != null) {
            // safetyNetResp must be JSON text. A malformed string throws JSONException out of
            // onResponse.
            val jsonObject = JSONObject(integrityResponse.safetyNetResp!!)
            if (!jsonObject.isNull("deviceRecognitionVerdict")) {
                // toString keeps the JSON text form, so an empty array arrives as "[]".
                val deviceRecognitionVerdict = jsonObject.get("deviceRecognitionVerdict").toString()
                Logger.logInfo("doPlayIntegrity", "" + deviceRecognitionVerdict)
                val store = PrefsHolder.instance
                if (store != null) {
                    // An empty verdict is not saved, which leaves any earlier stored verdict in
                    // place. processIntegrity still receives it.
                    if (deviceRecognitionVerdict != "[]")
                        store.save(deviceRecognitionVerdict, "app_protectt_Device_Info")
                }
                ScanCore.processIntegrity(deviceRecognitionVerdict, null)
            }
            else if (jsonObject.isNull("deviceRecognitionVerdict") && !jsonObject.isNull("timestampMillis")) {
                Logger.logInfo("doPlayIntegrity", "all 3rd params are empty")
                // With no verdict but a timestamp present, the whole raw response goes as the
                // second argument instead. With neither present, nothing is called.
                ScanCore.processIntegrity(null, integrityResponse.safetyNetResp)
            }
        }
    }

    companion object {
        @JvmStatic
        fun handleIntegrityFailure(exception: Exception) {
            try {
                if (exception is ApiException) {
                    val statusCode = exception.statusCode
                    // Retryable status codes back off and relaunch the task, up to a limit.
                    if (IntegrityErrorCodes.retryableStatusCodes.contains(statusCode)) {
                        val delay = ScanCore.integrityCheckDelay
                        // Each retry adds 2000 ms while the delay is at most 6000. For example, a
                        // start of 2000 allows retries that raise it to 4000, 6000 and 8000, then
                        // retries stop.
                        if (delay <= 6000L) {
                            ScanCore.integrityCheckDelay = delay + 2000L
                            // Relaunches the scan task on the IO dispatcher in GlobalScope, so its
                            // lifetime is not tied to any screen.
                            CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { ScanCoroutine(2, 4).run() }, 2)
                        }
                    }
                    // The status code is logged whether or not a retry was scheduled.
                    Logger.error("ScanCore", "${statusCode}")
                } else {
                    Logger.error("ScanCore", exception.toString())
                }
            } catch (error: Exception) {
                // Exceptions raised during retry handling are logged rather than propagated to the
                // failure listener's caller.
                Logger.error("ScanCore", "$error")
            }
        }
    }
}
