package app.apk

import D3.I_2
import D3.T_2
import D3.g0_2
import app.scan.BackgroundTaskCoroutine
import app.scan.SecurityHelper
import android.content.Context
import android.util.Log

object CommandBlock {

	fun forward(tag: String, e: String) {
		logWarning(tag, e)
		return
	}

	/**
	 * logWarning and logMessage discard their arguments, so forward and every logWarning call
	 * produce no output.
	 */
	fun logWarning(Tag: String, e: String) {
		return
	}

	fun logMessage(Tag: String, message: String) {
        return
    }

	fun crashOnProtected(context: Context) {
		Log.e("protected", "SO")
		SecurityHelper.clearAppDataAndCrash(context)
	}

	fun logException(exception: Exception) {
		Log.e("Exception", exception.toString(), exception)
	}

	/**
	 * Runs once, on the first access to CommandBlock.
	 */
	init {
		I_2.e(g0_2.c, T_2.b, BackgroundTaskCoroutine(2, null, 2), 2)
	}
}
