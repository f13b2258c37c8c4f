package c3

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent

/**
 * Shares text through the system share sheet, from the activity when there is one; the app the
 * user picks comes back to ShareManager as the result of request 22643.
 */
class Share(
    private val context: Context,
    var activity: Activity?,
    private val manager: ShareManager,
) {
    fun share(text: String, subject: String?, withResult: Boolean) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        val chooser = if (withResult) {
            val callback = PendingIntent.getBroadcast(
                context, 0, Intent(context, SharePlusPendingIntent::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
            )
            Intent.createChooser(send, null, callback.intentSender)
        } else {
            Intent.createChooser(send, null)
        }
        val current = activity
        if (current != null) {
            if (withResult) current.startActivityForResult(chooser, 22643) else current.startActivity(chooser)
        } else {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }
    }
}
