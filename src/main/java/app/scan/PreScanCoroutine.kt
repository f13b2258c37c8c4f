package app.scan

import android.app.Activity
import android.content.Context
import app.apk.Logger as ErrorLogger
import app.model.Rule

internal class PreScanCoroutine internal constructor(
    private val `$id`: Rule,
    private val `$context`: Context,
    private val `$activity`: Activity,
    private var `L$0`: PreScanManager,
) {
  public suspend fun execute() {
    try {
      val id = `$id`
      // The rule is queued before it runs, so it stays queued even if executeRule throws, which is
      // only logged.
      PreScanManager.queue.add(id)
      val appContext = `$context`.applicationContext
      val applicationContext = appContext
      val activity = `$activity`
      SecurityHelper.executeRule(id, activity, applicationContext)
    } catch (e: Exception) {
            ErrorLogger.log("Exception during pre-scan: ", e.message, "PreScanUtils")
    }
    
  }
}
