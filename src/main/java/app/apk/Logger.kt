/*
 * Wraps android.util.Log behind many entry points that all end in five level methods: log and info
 * write at info level, debug at debug, warn at warn and error at error. The aliases and the
 * three-argument prefix, detail and tag forms only choose one of these and build the text. A null
 * message, prefix or detail is written as the text "null" and does not fail.
 */
package app.apk

import android.content.Context
import android.util.Log

/**
 * The SDK's one logger.
 */
object Logger {
    @JvmStatic fun log(tag: String?, message: String?) { Log.i(tag, message.toString()) }
    @JvmStatic fun info(tag: String?, message: String?) { Log.i(tag, message.toString()) }
    @JvmStatic fun debug(tag: String?, message: String?) { Log.d(tag, message.toString()) }
    @JvmStatic fun warn(tag: String?, message: String?) { Log.w(tag, message.toString()) }
    @JvmStatic fun error(tag: String?, message: String?) { Log.e(tag, message.toString()) }
    @JvmStatic fun d(tag: String?, message: String?) = debug(tag, message)
    @JvmStatic fun e(tag: String?, message: String?) = error(tag, message)
    @JvmStatic fun logDebug(tag: String?, message: String?) = debug(tag, message)
    @JvmStatic fun logInfo(tag: String?, message: String?) = info(tag, message)
    @JvmStatic fun logWarning(tag: String?, message: String?) = warn(tag, message)
    /**
     * This is the only three-argument form written at info level. For example, prefix "a: " with
     * detail 5 gives "a: 5".
     */
    @JvmStatic fun logMessage(prefix: String?, detail: Any?, tag: String?) = info(tag, prefix + detail)

    /** A failure with its cause or message, written as prefix + detail under tag. */
    @JvmStatic fun logError(prefix: String?, detail: Any?, tag: String?) = error(tag, prefix + detail)
    @JvmStatic fun logError(tag: String?, message: String?) = error(tag, message)
    @JvmStatic fun logException(prefix: String?, detail: Any?, tag: String?) = error(tag, prefix + detail)
    @JvmStatic fun logConcat(prefix: String?, detail: Any?, tag: String?) = error(tag, prefix + detail)
    @JvmStatic fun report(prefix: Any?, detail: Any?, tag: String?) = error(tag, prefix.toString() + detail)
    /**
     * Unlike the two-argument log, which writes at info level, this three-argument overload writes
     * at error level. ApkEntryCheck's close-failure and missing-file messages go through it.
     */
    @JvmStatic fun log(prefix: String?, detail: Any?, tag: String?) = error(tag, prefix + detail)
    @JvmStatic fun logException(e: Throwable) = error("Exception", Log.getStackTraceString(e))
    @JvmStatic fun logContext(context: Context?) = debug("Context", context?.packageName)

    /** Ends the app: the SDK cannot run without its native part. */
    @JvmStatic fun fatal(message: String): Nothing = throw IllegalStateException(message)
}
