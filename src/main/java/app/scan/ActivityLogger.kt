package app.scan

import android.app.Activity
import android.content.Context
import android.provider.Settings
import klo.yui.bnm.NativeInteractor

/**
 * The module's helper whose methods are called by name (the names come from the native side):
 * MethodInvoker and log() look a method up here and invoke it. [client] is the app context once
 * initialize() ran.
 */
object ActivityLogger {
    @JvmField var client: Context? = null
    val loggerInstance: Context? get() = client

    /** Frida library names to look for in the native .so-load flag; null while none were handed over. */
    @JvmField var fridaLibNames: Array<String>? = null

    fun initialize(context: Context?) {
        client = context?.applicationContext
    }

    fun attach(context: Context?) = initialize(context)

    fun getFridaLibNames(): Array<String>? = fridaLibNames

    /** Calls the helper method whose name is given encoded; the native side decodes it. */
    fun log(encodedName: String, args: Array<Any?>): Any? = call(NativeInteractor.decodeCpp(encodedName), args)

    /** Invokes the public method [name] of this helper with [args]; an unknown name throws. */
    fun call(name: String, args: Array<Any?>): Any? {
        val method = ActivityLogger::class.java.methods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
            ?: throw NoSuchMethodException(name)
        return method.invoke(this, *args)
    }

    /**
     * "SAFE" unless the device clock is set by hand (automatic time off) or is more than five
     * minutes away from the server's time ([serverTime] in ms or s; 0 = not known).
     */
    fun isTimeDateManipulated(activity: Activity, serverTime: Any?, extra: String): String {
        val autoTime = Settings.Global.getInt(activity.contentResolver, Settings.Global.AUTO_TIME, 1)
        if (autoTime == 0) return "AUTO_TIME_OFF$extra"
        var server = (serverTime as? Number)?.toLong() ?: 0L
        if (server in 1 until 100_000_000_000L) server *= 1000
        if (server > 0) {
            val drift = System.currentTimeMillis() - server
            if (Math.abs(drift) > 5 * 60 * 1000L) return "TIME_DIFF:$drift$extra"
        }
        return "SAFE"
    }
}
