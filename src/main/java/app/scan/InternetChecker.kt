package app.scan

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import v1.ActivityHolder
import app.context.AppContextHolder
import app.scan.NetworkStateCallback
import app.coroutines.CoroutineLauncher
import app.coroutines.DispatchersHolder
import kotlinx.coroutines.GlobalScope
import app.apk.Logger
import app.protect.AppState
import app.protect.ScanTask
import java.util.Timer

/**
 * Internet connectivity checker.
 */
object InternetChecker {

    @JvmField
    var isRunning = false
    @JvmField
    var listener: AppState? = null
    @JvmField
    var isReceiverRegistered = false
    @JvmField
    var timer: Timer? = null

    /**
     * Lazy-initialized Android connectivity manager for network monitoring.
     */
    private val connectivityManager: ConnectivityManager by
    lazy { AppContextHolder.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

    @JvmField
    val networkCallback: NetworkStateCallback = NetworkStateCallback(0)

    /**
     * Starts monitoring network connectivity changes.
     *
     * Registers the default network callback and launches the background
     * connectivity coroutine.
     */
    @JvmStatic
    fun startMonitoring() {
        networkCallback?.let { callback ->
            connectivityManager.registerDefaultNetworkCallback(callback)
        }

        CoroutineLauncher.launch(
            GlobalScope,
            DispatchersHolder.background,
            { ScanCoroutine(2, 3).run() },
            2
        )
        // The Play Integrity attestation (mode 4) starts with the token watchdog (mode 3); its
        // failure listener (PigeonMessageHandler 14) relaunches this same coroutine with back-off.
        CoroutineLauncher.launch(GlobalScope, DispatchersHolder.background, { ScanCoroutine(2, 4).run() }, 2)
    }

    /**
     * Stops monitoring.
     *
     * Posts the cleanup task to the UI thread and unregisters the
     * broadcast receivers, logging any failure.
     */
    @JvmStatic
    fun stopMonitoring() {
        try {
            ActivityHolder.currentActivity!!.runOnUiThread(ScanTask(11))
        } catch (e: java.lang.Exception) {
            Logger.log("InternetChecker", e.toString())
        }


        try {
            AppContextHolder.appContext().unregisterReceiver(ScanCore.receiver)
        } catch (e: java.lang.Exception) {
            Logger.log("InternetChecker", e.toString())
        }

        try {
            AppContextHolder.appContext().unregisterReceiver(ScanHelper.receiver)
        } catch (e: java.lang.Exception) {
            Logger.log("InternetChecker", e.toString())
        }

        try {
            AppContextHolder.appContext().unregisterReceiver(BroadcastReceivers.receiver)
        } catch (e: java.lang.Exception) {
            Logger.log("InternetChecker", e.toString())
        }

    }

    /**
     * Checks if the device has an active network connection.
     *
     * Checks for:
     * - WiFi connection
     * - Cellular connection
     * - Ethernet connection
     * - VPN connection
     *
     * @param context Application context
     * @return true if any network connection is available, false otherwise
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return false

        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
            else -> false
        }
    }
}
