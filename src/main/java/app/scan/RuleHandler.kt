package app.scan

import android.content.Context

/** The SDK's rule handler, created once at setup with the app context. */
class RuleHandler {
    companion object {
        @JvmField var context: Context? = null
        @JvmField var instance: RuleHandler? = null
    }
}
