package app.protect

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.apk.Logger
import app.model.ClientInfoModel
import app.scan.DeviceSecurityHelper
import app.scan.RuleRepository
import model.Rule

/**
 * The SDK's process-wide state and its interactor. HRMSApplication creates one AppState(application)
 * at start; the companion holds the state that the scan classes share (also called AppProtectSession
 * and SdkView by some callers).
 */
class AppState(application: Application) {

    val application: Application = application

    val context: Context = application.applicationContext

    val TAG = "AppProtecttInteractor"

    /** A result of the SDK (a detection or a failure code) for the app's result listener. */
    fun onResult(result: Any?) {
        Logger.info(TAG, "onResult: $result")
        resultListener?.invoke(result)
    }

    fun onThreatDetected(result: Any?) = onResult(result)

    companion object {
        @JvmField var flag: Boolean = false
        @JvmField var clientInfo: ClientInfoModel? = null
        @JvmField var channelInfo: ClientInfoModel? = null
        @JvmField var instance: AppState? = null
        @JvmField var current: AppState? = null
        @JvmField var application: Application? = null
        @JvmField var app: Context? = null
        @JvmField var storeContext: Context? = null
        @JvmField var isOnlineFlavor: Boolean = false
        @JvmField var buildType: String = ""
        @JvmField var protectionLevel: Int = 0
        @JvmField var reInitFlag: Int = 0
        @JvmField var launcherActivityName: String = ""
        @JvmField var ruleRepository: RuleRepository? = null
        @JvmField var deviceSecurityHelper: DeviceSecurityHelper? = null
        @JvmField var alertSender: DeviceSecurityHelper? = null
        @JvmField var debuggable: Boolean = false
        @JvmField var debuggableFlag: Int = 0
        @JvmField var isDebug: Boolean = false
        @JvmField var custRefIdPending: Boolean = true
        @JvmField var isConstructorCalled: Boolean = false
        @JvmField var isModuleInitEnabled: Boolean = false
        @JvmField var isRuleSyncEnabled: Boolean = false
        @JvmField var continuousScan: Boolean = false
        @JvmField var scanEnabled: Boolean = true
        @JvmField var scanPaused: Boolean = false
        @JvmField var showWarn: Boolean = false
        @JvmField var updateCheckEnabled: Boolean = false
        @JvmField var retryEnabled: Boolean = false
        @JvmField var jwtEnabled: Boolean = false
        @JvmField var affirmed: Boolean = false
        @JvmField var apiCallDone: Boolean = false
        @JvmField var affirmationDone: Boolean = false
        @JvmField var connectionState: String = ""
        @JvmField var scanState: String = ""
        @JvmField var logTrail: String = ""
        @JvmField var proNum: String = ""
        @JvmField var sessionId: String = ""
        @JvmField var scanToken: String? = ""
        @JvmField var serverTimestamp: Long = 0L
        @JvmField var referenceTime: Long = 0L
        @JvmField var rules: ArrayList<Rule> = ArrayList()
        @JvmField var ruleList: ArrayList<Rule> = ArrayList()
        @JvmField var primaryRules: ArrayList<Rule> = ArrayList()
        @JvmField var secondaryRules: ArrayList<Rule> = ArrayList()
        @JvmField var forcedRules: ArrayList<Rule> = ArrayList()
        @JvmField var lateRules: ArrayList<Rule> = ArrayList()
        @JvmField var handledCodes: ArrayList<Int> = ArrayList()
        @JvmField var ignoredCodes: ArrayList<Int> = ArrayList()
        @JvmField var pendingCodes: ArrayList<Int> = ArrayList()
        @JvmField var vulnerabilityCodes: ArrayList<Int> = ArrayList()
        @JvmField var blockedCodes: ArrayList<Int> = ArrayList()

        /** The activity on screen, kept by the lifecycle callbacks that HRMSApplication registers. */
        @JvmField var currentActivity: Activity? = null

        /** The open issue screen, whose list ScanTask(15) redraws. */
        @JvmField var listRefresher: app.scan.SkipIssueScreen? = null

        @JvmField val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { currentActivity = activity }
            override fun onActivityStarted(activity: Activity) { currentActivity = activity }
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { if (currentActivity === activity) currentActivity = null }
        }

        @JvmStatic fun getContext(): Context = (instance?.context ?: app ?: application)!!

        @JvmStatic fun registerInstance(interactor: AppState) {
            instance = interactor
            current = interactor
        }

        @JvmStatic fun dispatchResult(item: Any?) {
            instance?.onResult(item)
        }

        /** The app's listener for the SDK's results. */
        @JvmField var resultListener: ((Any?) -> Unit)? = null
    }
}
