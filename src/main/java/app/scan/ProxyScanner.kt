/*
 * ProxyScanner polls the active network's HTTP proxy setting three times, waiting two seconds
 * after each pass. On any pass where a proxy is set or the network is down, it applies the rule
 * result with the current process list. When no proxy is found, or the lookup throws, it clears
 * the rule's proxy state instead.
 */
package app.scan

import android.content.Context
import android.net.ConnectivityManager
import app.apk.Logger
import app.model.Rule
import kotlinx.coroutines.delay

class ProxyScanner(private val rule: Rule, private val context: Context) {

    // 1 PROXY
    suspend fun scan() {
        try {
            var i = 0
            var proxyEnabled: Boolean
            while (i < 3) {
                // Starts true on each pass, so a down network is handled the same way as a
                // detected proxy.
                proxyEnabled = true
                if (!ScanHelper.isNetworkDown(context)) try {
                    proxyEnabled = false
                    val cm =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    val proxy = cm?.getLinkProperties(cm.activeNetwork)?.httpProxy
                    if (proxy != null) {
                        proxyEnabled = true
                    } else {
                        ScanHelper.clearRuleProxy(rule.ruleid)
                    }
                } catch (x: Exception) {
                            Logger.log("ScanUtils", x.toString())
                    ScanHelper.clearRuleProxy(rule.ruleid)
                }
                if (proxyEnabled) {
                    ScanHelper.applyRuleResult(rule, ScanHelper.currentProcessList())
                }
                // The delay also runs after the last pass, so a full scan takes about six seconds.
                delay(2000)
                i++
            }
        } catch (ex: Exception) {
            // Coroutine cancellation during delay is an Exception too, so it is caught here and
            // only logged.
            Logger.log("ScanUtils", ex.toString())
        }
    }
}
