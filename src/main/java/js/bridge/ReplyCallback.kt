package js.bridge

import android.util.Log

/**
 * What a WebView callback does with Dart's answer to a message it sent: nothing on success; a
 * failure (an error reply or no handler on the channel) is logged. caseId tells which callback sent it.
 */
class ReplyCallback(val caseId: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.exceptionOrNull()?.let { Log.w("WebViewFlutterApi", "Message $caseId to Dart failed: ${it.message}") }
    }
}
