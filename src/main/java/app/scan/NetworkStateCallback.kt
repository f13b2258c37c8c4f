/*
 * Watches network changes and acts according to the mode given at construction. In mode 0,
 * onAvailable restarts InternetChecker's once-per-second CheckTask timer and starts follow-up
 * work, and onLost stops that timer, clears isRunning and sets AppState.connectionState to "N".
 * Modes 1 and 2 act only in onCapabilitiesChanged, where they read the Wi-Fi security type and
 * either report the first matching rule or mark a rule safe. Every other pairing of mode and
 * callback only calls the superclass.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import app.coroutines.CoroutineLauncher

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import app.apk.Logger
import app.protect.AppState
import app.context.AppContextHolder
import java.util.Timer

/**
 * [ConnectivityManager.NetworkCallback] whose behaviour depends on [mode]:
 * 0 tracks connectivity, 1 reports open Wi-Fi networks, 2 reports the Wi-Fi security type.
 */
class NetworkStateCallback(val mode : Int) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when(mode){
            0 -> {
                super.onAvailable(network)
                try {
                    // The SSL pinning check runs only when connectionState is "N" or "Y". Because
                    // onLost sets it to "N", a reconnection after a loss always passes this test.
                    if (AppState.connectionState == "N" || AppState.connectionState == "Y") {
                        Logger.info("RetryCall", "Net Connect...........")
                        // The two checks are joined by OR, so passing either one is enough to call
                        // checkSslPinning.
                        if (InternetChecker.isNetworkAvailable(AppContextHolder.getContext()) || !ScanHelper.isNetworkDown(AppContextHolder.getContext())) {
                            AppState.deviceSecurityHelper?.checkSslPinning()
                        }
                    }
                    // A new Timer runs CheckTask at once and then every 1000 ms; a repeated
                    // onAvailable cancels the one before, and onLost cancels it and sets it back to null.
                    InternetChecker.timer?.cancel()
                    InternetChecker.timer = Timer()
                    val checkTask = CheckTask()
                    InternetChecker.timer?.scheduleAtFixedRate(checkTask, 0, 1000)
                    // A token is fetched only when all four conditions hold: the retry and JWT
                    // flags are set, the network is not down, and jwtConfig is non-null.
                    if (AppState.retryEnabled && AppState.jwtEnabled) {
                        if (!ScanHelper.isNetworkDown(AppContextHolder.getContext())) {
                            if (AppState.jwtConfig != null) {
                                ScanResultUtils.getJwtToken(242)
                            }
                        }
                    }
                    // getRule can return null. In that case nothing is reported, even when the
                    // network is up and update checks are enabled.
                    if (!ScanHelper.isNetworkDown(AppContextHolder.getContext()) && AppState.updateCheckEnabled) {
                        if (AppState.rulesData != null) {
                            RuleRepository.getRule(24)?.let {
                                ScanHelper.reportRuleHit(it, "")
                            }
                        }
                    }
                    if (AppState.rulesData != null) {
                        RuleRepository.getRule(10)?.let {
                            val context = AppContextHolder.getContext()
                            // The context is read before launching, and the proxy scan runs in an
                            // IO coroutine instead of on the callback's thread.
                            CoroutineLauncher.launch(kotlinx.coroutines.CoroutineScope(Dispatchers.IO), null, { _ -> ProxyScanner(it, context).scan() }, 3)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in this block is logged and swallowed. The remaining steps
                    // after the failing one are then skipped; for example, if timer setup throws,
                    // no token fetch or scans follow.
                    Logger.log("onAvailable ", e.message, "InternetCheckerExp")
                }
            }
            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        when (mode) {
            1 -> {
                // The safe cast gives null for non-Wi-Fi transports, which are only logged.
                // currentSecurityType requires Android 12 (API 31).
                val wifiInfo = capabilities.transportInfo as? WifiInfo
                if (wifiInfo != null) {
                    // Only SECURITY_TYPE_OPEN counts as "Open". OWE, which mode 2 labels "Enhanced
                    // Open", is treated as "Protected" here.
                    val value = if (wifiInfo.currentSecurityType == WifiInfo.SECURITY_TYPE_OPEN) "Open" else "Protected"
                    Logger.info("openWifiStateReceiver", "capabilities :: $value")
                    if (value.contains("Open")) {
                        // Only the first rule whose methodname is "detectopenwifi" is reported. If
                        // no rule matches, the method still returns, so markRuleSafe is not
                        // reached on an open network.
                        for (rule in AppState.ruleList) {
                            if (rule.methodname == "detectopenwifi") {
                                ScanHelper.reportRuleHit(rule, "capabilities:$value")
                                return
                            }
                        }
                        return
                    }
                    // This line is reached only for non-open security types.
                    ScanHelper.markRuleSafe(1022)
                } else {
                    Logger.info("ScanUtils", "wifiINfo is null")
                }
            }
            2 -> {
                val wifiInfo = capabilities.transportInfo as? WifiInfo
                if (wifiInfo != null) {
                    val value = when (wifiInfo.currentSecurityType) {
                        WifiInfo.SECURITY_TYPE_OPEN -> "Open"
                        WifiInfo.SECURITY_TYPE_WEP -> "WEP"
                        WifiInfo.SECURITY_TYPE_PSK -> "WPA/WPA2-Personal"
                        WifiInfo.SECURITY_TYPE_EAP -> "WPA/WPA2-Enterprise"
                        WifiInfo.SECURITY_TYPE_SAE -> "WPA3-Personal"
                        WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE -> "WPA3-Enterprise"
                        WifiInfo.SECURITY_TYPE_OWE -> "Enhanced Open"
                        else -> "Unknown"
                    }

                    // The "WPA" substring matches all four WPA/WPA2/WPA3 labels. "Open", "Enhanced
                    // Open" and "Unknown" fall to the else branch.
                    if (value.contains("WPA") || value.contains("WEP")) {
                        ScanHelper.markRuleSafe(43)
                    } else {
                        // The first "wifiSecurity" rule is reported. If no rule matches, nothing
                        // is reported and nothing is marked safe.
                        for (rule in AppState.ruleList) {
                            if (rule.methodname == "wifiSecurity") {
                                ScanHelper.reportRuleHit(rule, "capabilities:$value")
                                return
                            }
                        }
                    }
                } else {
                    Logger.info("ScanUtils", "wifiINfo is null")
                }
            }
            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    override fun onLost(network: Network) {
        when(mode){
            0 -> {
                super.onLost(network)
                try {
                    // Resetting these fields lets the next onAvailable create a fresh timer and
                    // pass the "N" state check.
                    InternetChecker.isRunning = false
                    InternetChecker.timer?.cancel()
                    InternetChecker.timer = null
                    AppState.connectionState = "N"
                } catch (e: java.lang.Exception) {
                    Logger.log("onAvailable ", e.message, "InternetCheckerExp")
                }
            }
            else -> {
                super.onLost(network)
            }
        }
    }

}
