/*
 * Runs one of five chores chosen by taskId: refresh the view after three seconds, delete a file
 * after one second, post a rule's result to the skip-issue screen, start a device security session
 * after 100 ms, or flush logs every five seconds until a scope's job stops. Every branch except id
 * 2 suspends in delay, so run must be called from a coroutine.
 */
package app.scan

import android.app.Activity
import app.apk.Logger
import app.apk.LoggingServiceUtil
import app.protect.AppState
import app.dispatch.ActionRunner
import v1.ActivityHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.io.File

/**
 * Each taskId picks one task, and target must hold the type that branch casts to, or run throws
 * ClassCastException outside the try.
 */
internal class DelayedScanTask internal constructor(private val taskId: Int, private var ruleId: Int, private var target: Any) {
  public suspend fun run() {
    when(taskId) {
      0 -> {
            val activity = (target as Activity)
            // Unlike the other branches, this one has no try, so any failure here propagates out
            // of run.
            delay(3000)
            activity.runOnUiThread { ViewHelper.refresh() }
      }
      1 -> {
            val file = (target as File)
            try {
              delay(1000)
              if (file.exists()) {
                  // The result of delete is ignored, so the debug line below is logged whether or
                  // not a file was removed.
                  file.delete()
              }
          
                    Logger.debug("ScanCore", "login et file deleted")
            } catch (e: Exception) {
                    Logger.error("ScanCore", e.toString())
            }
      }
      2 -> {
            val screen = (target as SkipIssueScreen)
            try {
                    // A null repository or null current activity throws here and is caught below,
                    // so nothing is posted.
                    val repository = AppState.ruleRepository!!
                    val result = repository.resultFor(ruleId)
                    val currentActivity = ActivityHolder.currentActivity
                    if (currentActivity == null) {
                        throw NullPointerException()
                    }
          
                    currentActivity.runOnUiThread(ActionRunner(7, screen, result as Any))
            } catch (e: Exception) {
                    Logger.error("RecyclerViewInteractor", e.toString())
            }
      }
      3 -> {
            val helper = (target as DeviceSecurityHelper)
            try {
              delay(100)
              helper.startSession()
            } catch (e: Exception) {
                    Logger.error(helper.TAG, e.toString())
            }
      }
      else -> {
            val scope = (target as CoroutineScope)
            try {
              // Flushes logs every five seconds while the scope's job is still active.
              while(true) {
                val job = scope.coroutineContext[Job]
                
                // A scope with no Job counts as active, so the loop then ends only through an
                // exception such as cancellation, which the catch below logs.
                val isActive = job?.isActive ?: true
                if (!isActive) {
                    return
                }
          
                LoggingServiceUtil.flushLogs()
                delay(5000)
              }
            } catch (e: Exception) {
                    Logger.debug("LoggingServiceUtil", "${e}")
            }
      }
    }
  }
}
