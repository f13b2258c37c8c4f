package app.protect

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.launch
import app.scan.PreScanManager
import app.scan.RuleFilterLambda
import app.scan.fetchConfiguration
import app.scan.AppProtecttTask
import app.scan.HashChecker
import app.scan.InternetChecker
import app.scan.ScanScreen
import app.scan.ViewHelper
import model.AddParam
import app.apk.Logger
import app.model.ClientInfoModel
import app.rules.RuleStore
import app.model.ScanFinding
import app.scan.DeviceSecurityHelper
import app.scan.RuleRepository
import app.model.Rule

/**
 * The SDK's process-wide state and its interactor. HRMSApplication creates one AppState(application)
 * at start; the companion holds the state that the scan classes share.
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

    /** The rule config is there: reconcile it with the alerts on screen, then sort it and start the scan. */
    fun processRules(rules: List<Rule>) {
        // the ids of the rules the scan hit: a rule that hit without an alert (silent) gets one once its action changes
        ruleIds = ArrayList(RuleRepository.rulesById.keys)
        Companion.rules = ArrayList(rules)
        PreScanManager.INSTANCE?.handleRuleResponse(rules)
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = RuleFilterLambda(rules, this, 0))
    }

    /** No rules are stored: they are fetched from the backend (there is no bundled rule file to decrypt). */
    fun callJsonDecryption(flag: Boolean) {
        val sender = alertSender ?: return
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { sender.fetchConfiguration(flag) }
    }

    /** The session could not be set up online (e.g. no affirmation in time): the app gets failure -9. */
    fun fail(message: String) = onResult(ScanFinding(-9, "F", message))

    /** True once the SDK's setup (AppProtecttTask step 2) has finished. */
    private var setupDone = false
    private var listenersRegistered = false

    fun setInitialized(done: Boolean) {
        setupDone = done
    }

    fun isInitialized(): Boolean = setupDone

    /** Undoes a failed setup so the next init call starts it again. */
    fun resetState() {
        setupDone = false
    }

    /** Starts the network monitor (InternetChecker) once; every init call asks for it. */
    fun registerListeners() {
        if (listenersRegistered) return
        listenersRegistered = true
        InternetChecker.listener = this
        InternetChecker.startMonitoring()
    }

    /** Brings the open screens up to date with the current state. */
    fun update() {
        ViewHelper.update()
    }

    /** The stored rule params (sorted) become the master list that the malware hash scans match. */
    fun applyParams(params: List<Any?>) {
        HashChecker.saveEntries(params.filterIsInstance<AddParam>())
    }

    companion object {
        @JvmField var flag: Boolean = false
        @JvmField var clientInfo: ClientInfoModel? = null
        /** The client info under the name the session calls read it by. */
        @JvmStatic var channelInfo: ClientInfoModel?
            get() = clientInfo
            set(value) { clientInfo = value }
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
        /** Set when a rule fetch brought rules (pendingRules) that replace the stored config. */
        @JvmField var refreshRules: Boolean = false
        @JvmField var pendingRules: List<Rule>? = null
        /** Ids of the rules the scan hit when the rules were last fetched (BackgroundTaskRunnable 2's scanned rules). */
        @JvmField var ruleIds: ArrayList<Int> = ArrayList()
        @JvmField var bootInfo: BootInfo? = null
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
        /** The JWT settings the server sent; a token is asked for again on reconnect only with them. */
        @JvmField var jwtConfig: String? = null
        /** The stored rule config, or null while no rules have been fetched. */
        val rulesData: List<Rule>? get() = RuleStore.getInstance().getAllRules().takeIf { it.isNotEmpty() }
        /** The tap-jacking rule that OverlayTouchListener reports, once the rules are in. */
        @JvmField var overlayRule: Rule? = null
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
        /** The rule config's rules (the Wi-Fi checks look theirs up here), also read as ruleList. */
        @JvmStatic var ruleList: ArrayList<Rule>
            get() = rules
            set(value) { rules = value }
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

        /** The landing screen's result lists, when a host screen shows them (also read as mainView/scanScreen). */
        @JvmField var landingScreen: ScanScreen? = null
        /** The app's common-call handle; the SDK's own stores are set up only when it is present. */
        @JvmField var commonCall: Any? = null
        /** ViewHelper.canHideOverlayWindows at setup (API 31+). */
        @JvmField var sdkCheckResult: Boolean = false

        /** Goes on with the SDK's start once the server key is current: the handshake (step 0). */
        @JvmStatic fun continueInit(interactor: AppState, from: String) {
            Logger.debug(interactor.TAG, "continueInit: $from")
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = AppProtecttTask(interactor, 0))
        }

        /** Blocklisted-app records (BlackListAppInfo as JSON) by package name. */
        @JvmStatic val appInfoStore: android.content.SharedPreferences?
            get() = (app ?: application ?: instance?.context)?.getSharedPreferences("app_protectt_app_info", Context.MODE_PRIVATE)

        fun getContext(): Context = (instance?.context ?: app ?: application)!!

        /** Makes the interactor current, with the SDK's helper for its session calls and alerts. */
        @JvmStatic fun registerInstance(interactor: AppState) {
            instance = interactor
            current = interactor
            if (deviceSecurityHelper == null) {
                val helper = DeviceSecurityHelper(interactor.application)
                deviceSecurityHelper = helper
                alertSender = helper
                DeviceSecurityHelper.instance = helper
            }
        }

        @JvmStatic fun dispatchResult(item: Any?) {
            instance?.onResult(item)
        }

        /** The app's listener for the SDK's results. */
        @JvmField var resultListener: ((Any?) -> Unit)? = null
    }
}
