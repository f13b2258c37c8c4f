package app.scan

import android.content.Context

/** The context the Wi-Fi checks were set up with (WifiScanTask 3), kept once for the process. */
class Support(val context: Context) {
    companion object {
        @JvmField var instance: Support? = null
    }
}
