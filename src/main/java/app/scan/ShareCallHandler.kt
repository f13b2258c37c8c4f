package app.scan

import c3.MessageCodecHolder
import c3.ShareManager
import helpers.CallHelper
import messaging.CallHandler
import results.CallResult

/**
 * Answers the share channel: "share" with text (and an optional subject) opens the share sheet;
 * the reply, the app the user chose, comes through ShareManager once the sheet closes.
 */
class ShareCallHandler(private val share: MessageCodecHolder, private val manager: ShareManager) : CallHandler {
    override fun onCall(call: CallHelper, result: CallResult) {
        when (call.method) {
            "share" -> {
                val text = call.argument<String>("text")
                if (text == null) {
                    result.error("ILLEGAL_ARGUMENT", "Non-empty text expected", null)
                    return
                }
                manager.callback = result
                manager.consumed.set(false)
                try {
                    share.share(text, call.argument<String>("subject"), true)
                } catch (e: Exception) {
                    manager.callback = null
                    manager.consumed.set(true)
                    result.error("Share failed", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
