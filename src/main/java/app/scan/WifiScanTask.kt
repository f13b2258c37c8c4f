/*
 * Runs one Wi-Fi or network check, chosen by the stage given at construction. Stages 0 and 2 find
 * each scan result whose SSID matches the connected network and read its capabilities string.
 * Stage 0 reports an open network through the detectopenwifi rule or marks code 1022 safe, while
 * stage 2 reports through the wifiSecurity rule or marks code 43 safe. Stage 1 and any unmatched
 * stage register a NetworkStateCallback for Wi-Fi transport on API 31 and later, and stage 3 sets
 * up Support and interrupts ScanScheduler. Each branch catches its own exceptions and logs them
 * instead of passing them on.
 */
package app.scan

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import app.apk.Logger
import app.model.Rule
import scheduler.ScanScheduler
import app.scan.NetworkStateCallback
import app.protect.AppState

/**
 * Background Wi-Fi and network checks; [stage] selects which check runs.
 */
class WifiScanTask(
    private val context: Context,
    private val stage: Int
) {

    /**
     * Returns nothing. Each outcome leaves through ScanHelper, AppState, ScanScheduler or a
     * registered network callback.
     */
    fun run() {
        when (stage) {
            0 -> {
                try {
                    val wifiManager = context.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    val scanResults = wifiManager.scanResults
                    val wifiInfo = wifiManager.connectionInfo
                    val ssid = wifiInfo.ssid
                    // For a connection reported as "\"Home\"", the substring step yields Home,
                    // which is then compared with each scan result's SSID.
                    if (!ssid.isNullOrEmpty()) {
                        // SSID is reported with surrounding quotes
                        val unquotedSsid = wifiInfo.ssid.substring(1, ssid.length - 1)
                        // The platform placeholder "<unknown ssid>" loses its first and last
                        // characters in the substring step and becomes "unknown ssid". So an
                        // unreadable SSID reports nothing.
                        if (unquotedSsid != "unknown ssid") {
                            // Every matching scan result is checked, so several access points
                            // sharing one name can each send a result or mark the code safe.
                            for (scanResult: ScanResult in scanResults) {
                                if (unquotedSsid == scanResult.SSID) {
                                    val capabilities = scanResult.capabilities

                                    Logger.log("capabilities", "capabilities :: $capabilities")

                                    // The platform lists an open network with no security entry,
                                    // e.g. "[ESS]"; a WPA, RSN or WEP entry clears code 1022.
                                    if (!capabilities!!.contains("WPA") && !capabilities.contains("RSN") && !capabilities.contains("WEP")) {
                                        // Only the first rule named detectopenwifi is sent a
                                        // result. That result joins the still-quoted ssid and the
                                        // capabilities, e.g. "\"Cafe\":[ESS]".
                                        for (rule: Rule in AppState.rules) {
                                            if (rule.methodname == "detectopenwifi") {
                                                ScanHelper.sendResult(rule, "$ssid:$capabilities")
                                                break
                                            }
                                        }

                                    } else {
                                        ScanHelper.markRuleSafe(1022)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.report("isWiFiSecured", e, "ScanUtils")
                }
            }

            // Stages 1 and any other value differ only in the number passed to
            // NetworkStateCallback.
            1 -> {
                try {
                    val cmgr = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Below API 31 nothing is registered, so this stage then does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The callback stays registered after run returns, since nothing here
                        // unregisters it.
                        cmgr.registerNetworkCallback(
                            NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), NetworkStateCallback(2)
                        )
                    }
                } catch (e: Exception) {
                    Logger.logError("ScanUtils", e.toString())
                }
            }

            2 -> {
                try {
                    val wifiManager = context.applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                    // The SSID matching is the same as in stage 0, but the capability tests
                    // differ: RSN is not checked here, only WPA2, WPA and WEP.
                    val scanResults = wifiManager.scanResults
                    val wifiInfo = wifiManager.connectionInfo
                    val ssid = wifiInfo.ssid
                    if (!ssid.isNullOrEmpty()) {
                        // SSID is reported with surrounding quotes
                        val unquotedSsid = wifiInfo.ssid.substring(1, ssid.length - 1)
                        if (unquotedSsid != "unknown ssid") {
                            for (scanResult: ScanResult in scanResults) {
                                if (unquotedSsid == scanResult.SSID) {
                                    val capabilities = scanResult.capabilities
                                    // WPA, WPA2 and WEP all clear code 43, so the order of these
                                    // checks does not change the outcome.
                                    if (capabilities!!.contains("WPA2")) {
                                        ScanHelper.markRuleSafe(43)
                                    } else if (capabilities.contains("WPA")) {
                                        ScanHelper.markRuleSafe(43)
                                    } else if (capabilities.contains("WEP")) {
                                        ScanHelper.markRuleSafe(43)
                                    } else {
                                        // This branch is reached only when none of WPA2, WPA or
                                        // WEP appears. It sends ssid:capabilities to the first
                                        // rule named wifiSecurity.
                                        for (rule: Rule in AppState.rules) {
                                            if (rule.methodname == "wifiSecurity") {
                                                ScanHelper.sendResult(rule, "$ssid:$capabilities")
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.report("isWiFiSecured", e, "ScanUtils")
                }
            }

            3 -> {
                try {
                    // Support is created once and then reused through its static instance. The
                    // bare Support.instance!! only asserts that it is non-null.
                    if (Support.instance == null) Support.instance = Support(context)
                    Support.instance!!
                    // The scheduler is interrupted before AppState.flag is set. If interrupt
                    // throws, the flag stays unchanged and the error is only logged.
                    ScanScheduler.interrupt()
                    AppState.flag = true
                } catch (e: Exception) {
                    Logger.log("ScanVariables", e.message.toString())
                }
            }

            else -> {
                // This branch handles every stage other than 0 to 3. It registers
                // NetworkStateCallback(1) behind the same API 31 check as stage 1.
                try {
                    val cmgr = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        cmgr.registerNetworkCallback(
                            NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), NetworkStateCallback(1)
                        )
                    }
                } catch (e: Exception) {
                    Logger.logError("ScanUtils", e.toString())
                }
            }
        }
    }
}
