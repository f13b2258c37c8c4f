package app.apk

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.scan.backgroundTaskCoroutine
import app.scan.SecurityHelper
import android.content.Context
import android.util.Log

object ApkLog {

	fun forward(tag: String, message: String) {
		logWarning(tag, message)
		return
	}

	/**
	 * logWarning and logMessage discard their arguments, so forward and every logWarning call
	 * produce no output.
	 */
	fun logWarning(tag: String, message: String) {
		return
	}

	fun logMessage(tag: String, message: String) {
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
	 * Runs once, on the first access to ApkLog.
	 */
	init {
		CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { backgroundTaskCoroutine(2) }, 2)
	}
}
