/*
 * Decides whether wireless ADB is active, then either marks the rule safe or sends a report with
 * the device's ADB properties. How it detects depends on the SDK level: a global setting from
 * Android 11 on, a fixed off on Android 10, and a netstat scan on older versions. That result is
 * combined with ScanCore.isAdbEnabled(), so either source alone is enough to send a report. The
 * send runs in a separate GlobalScope coroutine, so the function returns before the report is
 * delivered.
 */
package app.scan

import android.os.Build
import android.provider.Settings
import app.apk.Logger
import app.context.AppContextHolder
import app.model.Rule
import app.protect.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader

suspend fun checkWirelessAdb(rule: Rule) {
    val tag = "BroReceiver"
    try {
        val sdkInt = Build.VERSION.SDK_INT
        val adbEnabled = if (sdkInt >= Build.VERSION_CODES.R) {
            Logger.log("BroReceiver", "android Sdk Version $sdkInt")
            // The default of 1 means a device without the adb_wifi_enabled setting counts as
            // enabled.
            if (Settings.Global.getInt(
                    AppContextHolder.getContext().contentResolver,
                    "adb_wifi_enabled",
                    1
                ) > 0
            ) 1 else 0
        } else if (sdkInt == Build.VERSION_CODES.Q) {
            // Android 10 is always treated as off here, which leaves only ScanCore.isAdbEnabled()
            // able to trigger a report.
            0
        } else {
            Logger.log("BroReceiver", "android Sdk Version $sdkInt")
            // Older versions: look for an established connection on the ADB TCP port
            val list = ArrayList<String>()
            val process = withContext(Dispatchers.IO) { Runtime.getRuntime().exec("netstat -an") }

            // The output is read to its end before the wait, so a full pipe cannot block netstat.
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val output = StringBuffer()
            while (true) {
                // readLine returns null at the end of the stream, which ends the loop.
                val line = withContext(Dispatchers.IO) { reader.readLine() } ?: break
                list.add(line)
                output.append(line)
                output.append("\n")
            }
            withContext(Dispatchers.IO) { reader.close() }
            withContext(Dispatchers.IO) { process.waitFor() }

            // Empty netstat output counts as not connected.
            if (list.isEmpty()) {
                Logger.log("BroReceiver", "OutPutList" + list.isEmpty())
                0
            } else if (list.any { it.isNotBlank() && it.contains(":5555") && it.contains("ESTABLISHED") }) {
                1
            } else {
                0
            }
        }

        // ScanCore.isAdbEnabled() is only called when the SDK-based check gave 0.
        if (adbEnabled == 0 && !ScanCore.isAdbEnabled()) {
            Logger.log("BroReceiver", "wirelessADB Not Running " + (adbEnabled != 0))
            ScanHelper.markRuleSafe(46)
            return
        }

        val adbProperties = ScanHelper.getAdbProperties()
        val initSvcAdbd = adbProperties.first
        val usbConfig = adbProperties.second
        val tcpPort = adbProperties.third
        val attestationResInfo = AppState.bootInfo?.attestationResInfo
        // wirelessADBEnableflag reflects only the SDK-based detection, so it can be false when
        // ScanCore alone triggered the report.
        val resultInfo = "initSvcAdbd:-$initSvcAdbd|usbConfig:-$usbConfig|tcpPort:-$tcpPort|wirelessADBEnableflag:-${adbEnabled != 0}|bootInfo:-$attestationResInfo"
        GlobalScope.launch(Dispatchers.IO) {
            ScanHelper.sendResult(rule, resultInfo)
        }

    } catch (e: Exception) {
        // A failure before either outcome is logged by its message only, and the rule is then
        // neither marked safe nor reported.
        Logger.log(tag, e.toString())
    }
}
