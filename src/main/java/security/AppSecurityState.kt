package security

import android.content.Context

/** The SDK's security state over the app context, created once at setup. */
class AppSecurityState(val context: Context) {
    companion object {
        @JvmField var instance: AppSecurityState? = null
    }
}
