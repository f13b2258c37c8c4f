package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.model.Rule
import app.model.ScanResult2

internal object AdbEnableChecker {
    @JvmField
    val sharedState = SharedState(0)

    var ruleSink: ScanResult2? = null

    fun getSharedState(): SharedState {
        return sharedState
    }

    fun checkWirelessAdb(ruleObject: Rule) {
        try {
            // Wireless ADB is only checked when developer options are on; otherwise rule 46 is
            // reported.
            if (ScanHelper.isDevOptionEnabled()) {
                CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, WirelessAdbCheck(ruleObject, null), 2)
            } else {
                Logger.log("BroReceiver", "Dev Option not enabled")
                ScanHelper.reportRule(46)
            }
        } catch (e: Exception) {
            Logger.log("BroReceiver", "wirelessADBEnableCheck$e")
        }
    }
}
