package app.scan

import android.app.Activity
import app.apk.Logger
import app.apk.LoggingServiceUtil
import app.protect.AppState as AppProtectSession
import app.dispatch.ActionRunner
import v1.ActivityHolder as ActivityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.io.File

/**
 * Each `$id` picks one task, and `L$0` must hold the type that branch casts to, or run throws
 * ClassCastException outside the try.
 */
internal class ScanCoroutine2 internal constructor(private val `$id`: Int, private var label: Int, private var `L$0`: Any) {
  public suspend fun run() {
    when(`$id`) {
      0 -> {
            val context = (`L$0` as Activity)
            delay(3000)
            context.runOnUiThread { ViewHelper.refresh() }
      }
      1 -> {
            val it = (`L$0` as File)
            try {
              // The file is deleted after one second; a missing file is skipped, yet the debug
              // line is logged either way.
              delay(1000)
              if (it.exists()) {
                  it.delete()
              }
          
                    Logger.debug("ScanCore", "login et file deleted")
            } catch (e: Exception) {
                    Logger.error("ScanCore", e.toString())
            }
      }
      2 -> {
            val it = (`L$0` as SkipIssueScreen)
            try {
                    val helper = AppProtectSession.ruleRepository!!
                    val cont = helper.resultFor(label)
                    val `$this$runOnUiThread$iv` = ActivityTracker.currentActivity
                    // With no current activity this throws into the catch, so the result is only
                    // logged, never posted.
                    if (`$this$runOnUiThread$iv` == null) {
                        throw NullPointerException()
                    }
          
                    `$this$runOnUiThread$iv`.runOnUiThread(ActionRunner(7, it, cont as Any))
            } catch (e: Exception) {
                    Logger.error("RecyclerViewInteractor", e.toString())
            }
      }
      3 -> {
            val it = (`L$0` as DeviceSecurityHelper)
            try {
              delay(100)
              it.startSession()
            } catch (e: Exception) {
                    Logger.error(it.TAG as String, e.toString())
            }
      }
      else -> {
            val loggingContext = (`L$0` as CoroutineScope)
            try {
              // Flushes logs every five seconds while the scope's job is still active.
              while(true) {
                val coroutineContext = loggingContext.coroutineContext[Job]
                
                // A scope without a Job counts as active, so only cancellation or an exception
                // ends the loop; both are caught and logged.
                val isActive = coroutineContext?.isActive ?: true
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
