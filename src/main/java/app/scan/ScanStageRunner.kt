package app.scan

import android.content.Context
import app.apk.Logger
import kotlinx.coroutines.delay
import app.model.Rule

class ScanStageRunner(
    private val rule: Rule,
    private val context: Context,
    private val variant: Int,
) {
    suspend fun run() {
        Logger.log("ExCuter", "MalwareAppScan current Stage" + HashChecker.statusLabel)
        // If the status is not END, the check is repeated once after 2 s; if it is still not
        // END, nothing is verified.
        if (HashChecker.statusLabel == "END") {
            verify()
        } else {
            delay(2000L)
            if (HashChecker.statusLabel == "END") {
                verify()
            }
        }
    }

    private suspend fun verify() {
        val checker = HashChecker(context)
        // variant 0 checks base APK hashes; any other value checks user apps.
        if (variant == 0) {
            checker.verifyBaseApkHashes(rule, context)
        } else {
            checker.verifyUserAppHashes(rule, context)
        }
    }
}
