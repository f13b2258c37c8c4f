package app.scan

import android.app.ActivityManager
import android.content.Context

/** The SDK's protective actions. */
object SecurityHelper {

    /** Set once the app's data has been wiped; cleared before the clone check runs again. */
    @JvmField var dataCleared = false

    /** Never returns: each call makes another until the stack is exhausted. */
    @JvmStatic fun incrementCounter(): Int = incrementCounter() + 1

    @JvmStatic fun clearDataState() {
        dataCleared = false
    }

    /** Wipes the app's data and ends the app. */
    @JvmStatic fun clearAppDataAndCrash(context: Context) {
        dataCleared = true
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
        throw IllegalStateException("protected")
    }

    /** Content hash of a byte array (null gives 0); equal contents give equal hashes. */
    @JvmStatic fun hashBytes(data: ByteArray?): Int {
        if (data == null) return 0
        var i = data.size
        var hc = i + 1
        while (--i >= 0) {
            hc *= 257
            hc = hc xor data[i].toInt()
        }
        return hc
    }

    /** Size of an ASN.1 encoding: [tagLength] tag bytes, the length field of [contentLength], then [contents] bytes. */
    @JvmStatic fun sumOfThree(contentLength: Int, tagLength: Int, contents: Int): Int =
        tagLength + app.platform.PlatformHandler.varintSize(contentLength) + contents
}
