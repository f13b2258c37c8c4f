/*
 * Starts the application by loading a native library and filling a client-info model from native
 * getters. It then publishes that model and other settings through AppState's shared static
 * fields. On the first initialization in a process, it wires up listeners, checks whether the app
 * is debuggable and schedules a delayed check three seconds later. Finally, it stores the device's
 * Android ID as the customer reference. It then either launches a session update on an IO
 * coroutine or clears custRefIdPending. The library load must come before every external call.
 */
package `in`.co.zendalio.cris.hrmsMobileApplication.free

import app.apk.Logger
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import app.protect.AppState
import app.protect.DelayedInitTask
import app.scan.AppIntegrityChecker
import app.scan.InternetChecker
import app.scan.BackgroundTaskLambda
import app.scan.BuildInfo
import app.scan.PrefsHolder
import app.scan.RetryCounters
import app.scan.RuleRepository
import app.scan.ScanResultUtils
import app.scan.SessionUpdateTask
import app.model.ClientInfoModel
import klo.yui.bnm.NativeInteractor
import v1.ActivityHolder
import app.context.AppContextHolder
import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.ApplicationInfo
import android.provider.Settings
import android.util.Log
import java.util.Timer

open class HRMSApplication : Application() {

    private  external fun password(): String
    private  external fun clientId(): String
    private  external fun channelId(): String
    private  external fun channelLicenseKey(): String
    private  external fun appName(): String
    private  external fun appPackagename(): String

    final override fun onCreate() {
        super.onCreate()
        // The external functions used a few lines below resolve against this library, so it must
        // be loaded first.
        System.loadLibrary("free")

        registerActivityLifecycleCallbacks(AppState.lifecycleCallbacks)

        val packageManager = applicationContext.packageManager
        val packageName = applicationContext.packageName
        val hashes = AppIntegrityChecker.getSignatureHashes(packageManager, packageName)
        // Only the first signature hash is logged. This line needs the checker to return a
        // non-null array with at least one entry.
        Log.i("TrustID", hashes!![0])

        val clientInfo = ClientInfoModel()
        clientInfo.setPackageName(appPackagename())
        clientInfo.setAppName(appName())
        clientInfo.setChannelLicenseKey(channelLicenseKey())
        // clientId and channelId must be decimal integer strings. toInt throws for anything else,
        // and because this is outside any try, the failure ends onCreate.
        clientInfo.setClientId(clientId().toInt())
        clientInfo.setChannelId(channelId().toInt())
        clientInfo.setPassword(password())
        clientInfo.setMainAppVersionCode(46.toString())
        clientInfo.setAppVersionName("1.0.31")
        AppState.clientInfo = clientInfo

        // A new AppState is built on every call, but it becomes the shared instance only inside
        // the first-initialization block below.
        val appState = AppState(this)
        AppState.isOnlineFlavor = true
        AppState.application = this
        AppState.buildType = "release"
        AppState.protectionLevel = 2
        ActivityHolder.flavour = "prod"
        BuildInfo.buildTime = "2026-01-28 09:54:13"

        // A non-zero reInitFlag restarts monitoring and the background task. Any exception here is
        // logged and startup continues.
        if (AppState.reInitFlag != 0) {
            try {
                NativeInteractor.thrdContl(0)
                InternetChecker.startMonitoring()
                CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, BackgroundTaskLambda(ArrayList(), null, 0), 2)
            } catch (e: Exception) {
                Logger.error("reInitAppProtect", e.toString())
            }
        }

        Log.i("AppProtecttInteractor", "Version ---> " + ActivityHolder.flavour + " :- release : V4.6(2)")

        if (!AppState.isOnlineFlavor) {
            Log.i("AppProtecttInteractor", "OFFLINE_SDK_FLAVOR")
        }

        Log.i("AppProtecttInteractor", "SDK_BUILD_ID ---> c4bc06f44c489c121808b98f9775678fd01cfd3a")
        Log.i("AppProtecttInteractor", "SDK_BUILD_TIME ---> 2025-11-14 10:52:04")

        // The flag is set before the body runs, so any later call in the same process skips this
        // block while the flag stays true.
        if (!ActivityHolder.initialized) {
            ActivityHolder.initialized = true
            AppState.instance = appState
            InternetChecker.listener = appState
            AppState.launcherActivityName = "MainActivity"
            AppState.current = appState
            AppState.ruleRepository = RuleRepository()
            val context = appState.context
            // Masking the flags leaves FLAG_DEBUGGABLE (2) when the manifest marks the app
            // debuggable, and 0 otherwise. The masked value is what gets stored in debuggableFlag.
            val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            if (debuggable) {
                AppState.debuggableFlag = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
                AppState.debuggable = true
                Logger.debug("AppProtecttInteractor", "Yes Debuggable")
            } else {
                AppState.debuggable = false
                // This native call is made only when the app is not debuggable.
                NativeInteractor.strV25()
                Logger.debug("AppProtecttInteractor", "No Not a Debuggable")
            }
            Logger.debug("AppProtecttInteractor", "checkAppProtecttInitilize Called")
            // The timer fires DelayedInitTask once, after 3000 ms, on the timer's own thread. A
            // scheduling failure is logged instead of thrown.
            try {
                // Runs the delayed initialization check
                Timer().schedule(DelayedInitTask(appState), 3000L)
            } catch (e: Exception) {
                Logger.error("AppProtecttInteractor", e.toString())
            }
        }

        // Only a thrown exception falls back to "UNKNOWN". A null result from the settings lookup
        // is passed on unchanged.
        @SuppressLint("HardwareIds")
        val androidId = try {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            "UNKNOWN"
        }

        try {
            // The value comes first and the key second. Nothing is saved when PrefsHolder.instance
            // is null.
            PrefsHolder.instance?.saveString(androidId, "app_protectt_custRefIdAPI")
            AppState.clientInfo!!.setCustRefId(androidId)

            // The early return happens only when a session token exists, a bearer token is saved
            // and ScanResultUtils.isAppInForeground is true. In that case the update runs on an IO coroutine
            // and custRefIdPending is left unchanged.
            val hasSession = NativeInteractor.getSessionToken().isNotEmpty()
            if (hasSession) {
                // The default value is "". If PrefsHolder.instance is null, the result is null,
                // and isNullOrEmpty treats that the same as no saved token.
                val sessionSaved = PrefsHolder.instance?.loadString("", RetryCounters.bearerTokenKey.value as String)?.toString()
                if (!sessionSaved.isNullOrEmpty()) {
                    val context = AppContextHolder.currentContext()
                    val appForeground = ScanResultUtils.isAppInForeground(context)
                    if (appForeground) {
                        // If deviceSecurityHelper is null, this throws inside the try. The catch
                        // below then logs the error, and custRefIdPending is left unchanged.
                        val helper = AppState.deviceSecurityHelper!!
                        CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, SessionUpdateTask(0, helper, null), 2)
                        return
                    }
                }
            }

            // This is reached when there is no session token, no saved bearer token, or the app is
            // not in the foreground.
            AppState.custRefIdPending = false

        } catch (e: Exception) {
            // An exception from any earlier step in this block skips the clearing of
            // custRefIdPending and is only logged.
            Logger.logError(">>>>>>>>>>>> updateCustRefIdAPI Error: ", e, "TAG")
        }
    }
}
