package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.os.Build

/**
 * Told by the share sheet which app the user chose; the result of the last share is that app's
 * component name, or "" when none was chosen.
 */
class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val chosen = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        }
        result = chosen?.flattenToString() ?: ""
    }

    companion object {
        @JvmField var result: String = ""
    }
}
