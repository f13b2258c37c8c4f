/*
 * Routes platform-channel traffic by caseId, and target's type changes with that case. onMessage
 * handles incoming calls. Most cases register a Dart-created object in the registrar's instance
 * manager, and case 9 checks an SslError for one error type. Every outcome is answered as a
 * one-item success list or a three-item error list. reply() handles answers coming back. Case 4
 * unpacks a JSON "handled" flag for a key-event callback, and the other cases turn the list into a
 * Result for a Kotlin callback.
 */
package app.webview.pigeon

import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.WebStorage
import io.flutter.plugins.webviewflutter.SslErrorType
import embedding.KeyboardManager
import js.bridge.JsMessageBridge
import js.bridge.PigeonApi
import js.bridge.ViewClientFlutterApi
import messaging.MessageReceiver
import messaging.Reply
import org.json.JSONException
import org.json.JSONObject

/**
 * target must match the method and caseId in use: an Array<Class<*>> for isInstanceOfAny, a
 * PigeonApi for onMessage cases 7, 8 and the default, another ChannelMessageRouter for reply case
 * 4, and a Result callback for the other reply cases. Case 9 never reads target.
 */
class ChannelMessageRouter(val target: Any?, val caseId: Int) : MessageReceiver, Reply<Any?> {

    fun isInstanceOfAny(view: View): Boolean {
        // The unchecked cast only fails when an element is read. An empty array therefore returns
        // false.
        val viewClasses: Array<Class<*>> = this.target as Array<Class<*>>
        for (i in viewClasses.indices) {
            // Stops at the first matching class. Order in the array only affects speed, not the
            // result.
            if (viewClasses[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        when (this.caseId) {
            7 -> {
                val api = this.target as PigeonApi
                // The first list element is the Long identifier Dart uses for the object.
                // addDartCreatedInstance binds the new native object to that identifier.
                val identifier = (message as List<Any?>)[0] as Long
                // Failures are sent back as a three-item reply of code, message and details
                // instead of being thrown, so the caller always gets an answer. A WebKitError keeps its
                // own fields; any other throwable sends its class name, text and stack trace.
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(ViewClientFlutterApi(api), identifier)
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is WebKitError)
                        listOf(exception.code, exception.message, exception.details)
                    else
                        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
                }
                // A one-item list holding null means success. This matches the size check in
                // reply(), where more than one item means an error.
                reply.reply(wrapped)
            }
            8 -> {
                val api = this.target as PigeonApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                // args[1] is the name handed to the new JsMessageBridge along with the registrar.
                val name = args[1] as String
                val wrapped: List<Any?> = try {
                    api.registrar.instanceManager.addDartCreatedInstance(JsMessageBridge(name, api.registrar), identifier)
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is WebKitError)
                        listOf(exception.code, exception.message, exception.details)
                    else
                        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
                }
                reply.reply(wrapped)
            }
            9 -> {
                val args = message as List<Any?>
                // Starts at 0 so an ordinal with no assignment still passes a defined value to
                // hasError.
                var nativeErrorCode = 0
                val error = args[0] as SslError
                val errorType = args[1] as SslErrorType
                val wrapped: List<Any?> = try {
                    // Maps the Dart-side error type to the matching SslError constant.
                    when (errorType.ordinal) {
                        0 -> nativeErrorCode = 4
                        1 -> nativeErrorCode = 1
                        2 -> nativeErrorCode = 2
                        3 -> nativeErrorCode = 5
                        // Ordinal 4 assigns nothing, so nativeErrorCode stays 0.
                        4 -> {}
                        5 -> nativeErrorCode = 3
                        // The throw is caught below. Dart then receives "IllegalArgumentException"
                        // as the code instead of a Boolean.
                        6 -> throw IllegalArgumentException("$errorType doesn't represent a native value.")
                        else -> nativeErrorCode = -1
                    }
                    // hasError reports whether the SslError includes that error type. The answer
                    // goes back as a single Boolean list.
                    listOf(error.hasError(nativeErrorCode))
                } catch (exception: Throwable) {
                    if (exception is WebKitError)
                        listOf(exception.code, exception.message, exception.details)
                    else
                        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
                }
                reply.reply(wrapped)
            }
            else -> {
                val api = this.target as PigeonApi
                val identifier = (message as List<Any?>)[0] as Long
                val wrapped: List<Any?> = try {
                    // The default case registers WebStorage.getInstance(), not a new object, under
                    // the given identifier.
                    api.registrar.instanceManager.addDartCreatedInstance(WebStorage.getInstance(), identifier)
                    listOf(null)
                } catch (exception: Throwable) {
                    if (exception is WebKitError)
                        listOf(exception.code, exception.message, exception.details)
                    else
                        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
                }
                reply.reply(wrapped)
            }
        }
    }

    override fun reply(response: Any?) {
        when (this.caseId) {
            4 -> {
                // target is another router, and that router's own target holds the key-event
                // callback.
                val router = this.target as ChannelMessageRouter
                // handled stays false if the response is null or its "handled" key is missing or
                // not a boolean. The key event is then reported as unhandled.
                var handled = false
                if (response != null) {
                    try {
                        val output: JSONObject = response as JSONObject
                        handled = output.getBoolean("handled")
                    } catch (exception: JSONException) {
                        // Only JSONException is caught here. The callback still runs afterwards
                        // with handled=false.
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $exception")
                    }
                }
                (router.target as KeyboardManager.Responder.OnKeyEventHandledCallback).onKeyEventHandled(handled)
            }
            else -> {
                val callback = this.target as (Result<Unit>) -> Unit
                if (response is List<*>) {
                    // More than one item is read as code, message and details. listOf(null) or an
                    // empty list counts as success.
                    if (response.size > 1) {
                        val code = response[0] as String
                        val errorMessage = response[1] as String
                        val details = response[2] as String?
                        callback.invoke(Result.failure<Unit>(WebKitError(code, errorMessage, details)))
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    // Any non-list response, null included, becomes a "channel-error" failure
                    // naming the removeStrongReference channel.
                    callback.invoke(Result.failure<Unit>(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.", "")))
                }
            }
        }
    }
}
