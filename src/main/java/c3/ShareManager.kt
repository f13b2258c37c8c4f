package c3

import results.CallResult
import android.content.Intent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import plugin.ActivityResultListener
import java.util.concurrent.atomic.AtomicBoolean

class ShareManager : ActivityResultListener {
    var callback: CallResult? = null
	lateinit var consumed: AtomicBoolean


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false, leaving them to other listeners.
        if (requestCode != 22643) {
            return false
        }

        val result = SharePlusPendingIntent.result

        // Ensure we only handle this once.
        if (consumed.compareAndSet(false, true)) {
            callback?.success(result)
            callback = null
        }

        return true
    }
}
