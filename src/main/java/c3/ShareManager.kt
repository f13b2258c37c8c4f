package c3

import R2.i_2
import android.content.Intent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import p3.q_2
import java.util.concurrent.atomic.AtomicBoolean

class ShareManager : q_2 {
    var callback: i_2? = null
	lateinit var consumed: AtomicBoolean


    override fun c(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false, leaving them to other listeners.
        if (requestCode != 22643) {
            return false
        }

        val result = SharePlusPendingIntent.a

        // Ensure we only handle this once.
        if (consumed.compareAndSet(false, true)) {
            callback?.d(result)
            callback = null
        }

        return true
    }
}
