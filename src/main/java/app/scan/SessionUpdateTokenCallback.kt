package app.scan

import app.apk.Logger
import app.model.ScanFinding
import app.protect.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SessionUpdateTokenCallback internal constructor(private val helper: DeviceSecurityHelper, private val taskId: Int) : ResultListener {
  override fun requestToken() {
    when(taskId) {
      0 -> {
            // Both ids launch SessionUpdateTask on the IO dispatcher, differing only in the task id.
            GlobalScope.launch(Dispatchers.IO, block = SessionUpdateTask(0, helper, null))
      }
      else -> {
            GlobalScope.launch(Dispatchers.IO, block = SessionUpdateTask(1, helper, null))
      }
    }
  }

  override fun onTokenFailed(errorCode: Int, error: String) {
    // Id 0 only logs the failure; other ids report ScanFinding code -9, and `primary` must be an
    // AppState.
    when(taskId) {
      0 -> {
            Logger.debug(helper.TAG, "callCustRefId: token Failure ===>>" + error)
      }
      else -> {
            (helper.primary as AppState).onResult(ScanFinding(-9, "F", "RulesConfig onTokenFailed Error code: $errorCode||$error"))
      }
    }
  }
}
