package app.scan

import app.webview.pigeon.WebKitError
import messaging.Reply

/**
 * Turns Dart's reply to a WebViewClient message into a Result for callback: a one-item list is
 * success, three items are code, message and details of an error, anything else means no handler
 * answered on the channel. caseId names the message that was sent (16: JavaScriptChannel.postMessage).
 */
class ReplyAdapter(val caseId: Int, val callback: (Result<Unit>) -> Unit) : Reply<Any?> {
    override fun reply(reply: Any?) {
        if (reply is List<*>) {
            if (reply.size > 1) {
                callback(Result.failure(WebKitError(reply[0] as String, reply[1] as String?, reply[2])))
            } else {
                callback(Result.success(Unit))
            }
        } else {
            val method = when (caseId) {
                5 -> "onReceivedLoginRequest"
                7 -> "onReceivedClientCertRequest"
                8 -> "requestLoading"
                11 -> "onReceivedError"
                12 -> "onReceivedHttpAuthRequest"
                16 -> "postMessage"
                else -> "WebViewClient"
            }
            callback(Result.failure(WebKitError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.${if (caseId == 16) "JavaScriptChannel" else "WebViewClient"}.$method'.", "")))
        }
    }
}
