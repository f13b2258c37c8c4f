package app.scan

import app.apk.Logger
import app.model.ScanFinding
import app.protect.AppState as AppProtectSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class TokenCallback2 internal constructor(private val `$context`: DeviceSecurityHelper, private val `$id`: Int) : ResultListener {
  override fun requestToken() {
    when(`$id`) {
      0 -> {
            // Both ids launch SessionUpdateTask on the IO dispatcher, differing only in the task id.
            GlobalScope.launch(Dispatchers.IO, block = SessionUpdateTask(0, `$context`, null))
      }
      else -> {
            GlobalScope.launch(Dispatchers.IO, block = SessionUpdateTask(1, `$context`, null))
      }
    }
  }

  override fun onTokenFailed(errorCode: Int, error: String) {
    // Id 0 only logs the failure; other ids report ScanFinding code -9, and `primary` must be an
    // AppProtectSession.
    when(`$id`) {
      0 -> {
            Logger.debug(`$context`.TAG as String, "callCustRefId: token Failure ===>>" + error)
      }
      else -> {
            (`$context`.primary as AppProtectSession).onResult(ScanFinding(-9, "F", "RulesConfig onTokenFailed Error code: $errorCode||$error"))
      }
    }
  }
}
