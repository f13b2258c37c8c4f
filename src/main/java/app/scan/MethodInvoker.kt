/*
 * Forwards named calls to ActivityLogger.call. callFunction packs the activity, the argument and
 * the extra into one array, in that order.
 */
package app.scan

import android.app.Activity

/** Calls the module's helper (ActivityLogger) by method name. */
class MethodInvoker {

    fun invokeMethod(name: String, args: Array<Any?>): Any? = ActivityLogger.call(name, args)

    companion object {
        @JvmField val instance = MethodInvoker()

        @JvmStatic
        fun callFunction(name: String, activity: Activity, arg: Any?, extra: String): Any? =
            instance.invokeMethod(name, arrayOf(activity, arg, extra))
    }
}
