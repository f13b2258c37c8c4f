/*
 * Runs one rule as a pre-scan by adding it to PreScanManager's shared queue, then executing it
 * with the activity and application context, logging any exception instead of throwing.
 */
package app.scan

import android.app.Activity
import android.content.Context
import app.apk.Logger
import app.model.Rule

internal class PreScanCoroutine internal constructor(
    private val rule: Rule,
    private val context: Context,
    private val activity: Activity,
    private var manager: PreScanManager,
) {
  public suspend fun execute() {
    try {
      PreScanManager.queue.add(rule)
      val appContext = context.applicationContext
      SecurityHelper.executeRule(rule, activity, appContext)
    } catch (e: Exception) {
            Logger.log("Exception during pre-scan: ", e.message, "PreScanUtils")
    }
    
  }
}
