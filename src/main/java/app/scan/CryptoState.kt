package app.scan

import android.app.Activity

/** Calls the module's helper (ActivityLogger) by method name. */
class CryptoState {

    fun invokeMethod(name: String, args: Array<Any?>): Any? = ActivityLogger.call(name, args)

    companion object {
        @JvmField val instance = CryptoState()

        @JvmStatic
        fun callFunction(name: String, activity: Activity, arg: Any?, extra: String): Any? =
            instance.invokeMethod(name, arrayOf(activity, arg, extra))
    }
}
