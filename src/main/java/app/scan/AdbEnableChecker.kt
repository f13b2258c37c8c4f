/*
 * Runs the wireless ADB check only when developer options are on, launching the package-level
 * checkWirelessAdb on an IO coroutine. When they are off, it reports code 46 clean instead.
 * sharedState is one integer flow, reachable as a Java field and through a getter.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.model.Rule
import app.model.ScanFinding

internal object AdbEnableChecker {
    @JvmField
    val sharedState = MutableStateFlow(0)

    var ruleSink: ScanFinding? = null

    fun getSharedState(): MutableStateFlow<Int> {
        return sharedState
    }

    fun checkWirelessAdb(rule: Rule) {
        try {
            if (ScanHelper.isDevOptionEnabled()) {
                // This uses GlobalScope, so the check is not tied to any caller's lifetime, and
                // this method returns before the check ends.
                CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, { app.scan.checkWirelessAdb(rule) }, 2)
            } else {
                Logger.log("BroReceiver", "Dev Option not enabled")
                ScanHelper.reportRuleClean(46)
            }
        } catch (e: Exception) {
            // Failures are logged and not rethrown.
            Logger.log("BroReceiver", "wirelessADBEnableCheck$e")
        }
    }
}
