package app.scan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.UUID
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The scan module's shared state. */
object ScanCore {

    /** Set when the scan is stopped; no alert is raised after that. */
    @JvmField var stopped = false

    /** The device verdict of the last affirmation answer (its root status, or "Y" when blocklisted). */
    @JvmField var bootVerdict: String = ""

    /** Keeps the server's device verdict and hands it to the app as a failed device check. */
    @JvmStatic fun bootVerify(status: String) {
        bootVerdict = status
        app.protect.AppState.dispatchResult(app.model.ScanFinding(-9, "F", "bootVerify:$status"))
    }

    /** A blocklisted device: the scan stops, so no further alert is raised. */
    @JvmStatic fun handleBlacklisted() {
        stopped = true
    }

    /** Set once the developer-options rules still have to be applied after the affirmation. */
    @JvmField var isDevRuleConfigured: Boolean = false

    /** Marks the developer-options rules as applied, so the affirmation does not run them again. */
    @JvmStatic fun applyDevRules() {
        isDevRuleConfigured = false
    }

    /** Appended to the integrity token: the app's package and its first signing certificate hash. */
    @JvmStatic fun payloadSuffix(context: Context): String =
        context.packageName + "|" + AppIntegrityChecker.getSignatures(context.packageManager, context.packageName)?.firstOrNull()

    /** Whether the build properties are those of an emulator. */
    @JvmStatic fun isVirtualDevice(): Boolean =
        android.os.Build.FINGERPRINT.startsWith("generic") || android.os.Build.HARDWARE.contains("goldfish") ||
            android.os.Build.HARDWARE.contains("ranchu") || android.os.Build.PRODUCT.contains("sdk")

    @JvmStatic fun isStopped(): Boolean = stopped

    /** Results may be reported: the scan has not been stopped. */
    @JvmStatic fun isReady(): Boolean = !stopped

    /**
     * True when the app runs from a cloned install: its files lie outside its own data directory,
     * or the data directory belongs to another user than the device owner (dual-app spaces).
     */
    @JvmStatic fun isRiskDetected(context: Context): Boolean {
        val dataDir = context.applicationInfo.dataDir ?: return false
        val filesDir = context.filesDir.absolutePath
        return !filesDir.startsWith(dataDir) || (dataDir.contains("/user/") && !dataDir.contains("/user/0/"))
    }

    /** Packages the harmful-app checks found (rule params matched against installed packages). */
    @JvmField val harmfulAppLogList = ArrayList<String>()
    @JvmField val harmfulAppBlockList = ArrayList<String>()
    @JvmField val harmfulAppWarningList = ArrayList<String>()

    /** Installed packages that are on the native known-unsecured list (RuleCoroutine 7). */
    @JvmField val unsecuredApps = ArrayList<String>()

    /**
     * The apps each issue lists on the issue screen (BlockListLoader modes): package names, maps
     * keyed by package name, and (blockedApps, suspiciousApps) hit texts that are JSON maps of packages.
     */
    @JvmField val installedApps = ArrayList<String>()
    @JvmField val systemApps = ArrayList<String>()
    @JvmField val hashMatches = HashMap<String, String>()
    @JvmField val updatedApps = ArrayList<String>()
    @JvmField val flaggedApps = ArrayList<String>()
    @JvmField val blockedApps = ArrayList<String>()
    @JvmField val warningApps = HashMap<String, String>()
    @JvmField val trustedApps = ArrayList<String>()
    @JvmField val ignoredApps = HashMap<String, String>()
    @JvmField val pendingApps = ArrayList<String>()
    @JvmField val suspiciousApps = ArrayList<String>()
    @JvmField val riskyApps = ArrayList<String>()
    @JvmField val rootApps = HashMap<String, String>()

    /** The issue screen's style: true for the bottom-sheet issue screen, false for alert dialogs. */
    @JvmField var bottomSheetUi = false

    @JvmStatic fun useBottomSheet(): Boolean = bottomSheetUi

    /** True while the scan runs (not stopped). */
    @JvmStatic fun isActive(): Boolean = !stopped

    /** Packages with a block-listed app record (AppIntegrityChecker keeps them by package name). */
    @JvmStatic fun knownEntries(): Set<String> = app.protect.AppState.appInfoStore?.all?.keys ?: emptySet()

    /** The isolated-process service once ScanServiceConnection is bound to it. */
    @JvmField var boundService: IIsolatedService? = null

    /** The newest pass of the repeating Frida .so-load check (RuleCoroutine 1). */
    @JvmField var soLoadJob: Job? = null

    /** The issue screen lists the block-listed and harmful apps; these are true while it is open. */
    @JvmStatic fun isSkipIssueScreenOpen(): Boolean = SkipIssueScreen.instance != null
    @JvmStatic fun isBlockListMode(): Boolean = isSkipIssueScreenOpen()
    @JvmStatic fun isMainViewActive(): Boolean = isSkipIssueScreenOpen()

    /** The status URL whose check failed, sent with a URL-bypass hit. */
    @JvmStatic fun getUrlBypassStatus(): String = "${NativeInteractor.baseUrl}statuscheck"

    /** Redraws the issue screen's lists after the unsecured-app list changed. */
    @JvmStatic fun notifyUnsecuredApps() {
        runAction { SkipIssueScreen.instance?.refresh() }
    }

    /** Runs a UI task on the main thread. */
    @JvmStatic fun runAction(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    /** The device id: ANDROID_ID, or a random id where the device has none. */
    @JvmStatic fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString()

    /** Starts a scan session: not stopped, and no results left from an earlier session. */
    @JvmStatic fun setup() {
        stopped = false
        harmfulAppLogList.clear()
        harmfulAppBlockList.clear()
        harmfulAppWarningList.clear()
        unsecuredApps.clear()
        for (list in listOf(installedApps, systemApps, updatedApps, flaggedApps, blockedApps, trustedApps, pendingApps, suspiciousApps, riskyApps)) list.clear()
        for (map in listOf(hashMatches, warningApps, ignoredApps, rootApps)) map.clear()
    }

    /** Set when a scan was asked for while scanning was disabled; it runs once scanning is on. */
    @JvmField var pendingScan: Boolean = false

    /** The screen-capture rule (243), kept apart from the on-resume rules. */
    @JvmField var specialRule: app.model.Rule? = null

    /** The receiver registered for the scans' broadcasts; unregistered when monitoring stops. */
    @JvmField var receiver: android.content.BroadcastReceiver? = null

    /** Set once the device verdict (affirmation) of this session was handled. */
    @JvmField var vbsComplete: Boolean = false

    @JvmStatic fun vbsFlag(): Boolean = vbsComplete

    /** USB debugging switched on (Settings.Global.ADB_ENABLED). */
    @JvmStatic fun isAdbEnabled(): Boolean =
        android.provider.Settings.Global.getInt(app.protect.AppState.getContext().contentResolver, android.provider.Settings.Global.ADB_ENABLED, 0) != 0

    /** Starts the scan over the stored rules: they are sorted into their lists by callbackFlag, then scanned. */
    @JvmStatic fun initScan() {
        val state = app.protect.AppState.instance ?: return
        val rules = app.rules.RuleStore.getInstance().getAllRules().sortedWith(ParamComparator())
        if (rules.isEmpty()) return
        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = RuleFilterLambda(rules, state, 0))
    }

    /** A failed affirmation: the retry (at most two, see ActionRunner 8) runs after the error is logged. */
    @JvmStatic fun handleError(retry: Runnable, error: Any?) {
        app.apk.Logger.error("ScanCore", "affirmation error: $error")
        retry.run()
    }

    /** The installer of this app and the install details (source dirs and install times). */
    @JvmStatic internal fun getInstallInfo(context: Context): InstallInfo {
        val pm = context.packageManager
        val installer = if (android.os.Build.VERSION.SDK_INT >= 30) pm.getInstallSourceInfo(context.packageName).installingPackageName
            else @Suppress("DEPRECATION") pm.getInstallerPackageName(context.packageName)
        val info = pm.getPackageInfo(context.packageName, 0)
        return InstallInfo(arrayListOf(context.applicationInfo.sourceDir, info.firstInstallTime, info.lastUpdateTime), installer)
    }

    /** The signing-certificate hashes the app was released with, as the server sent them (comma separated). */
    @JvmStatic fun getSignatureHashes(): List<String> =
        PrefsHolder.instance?.get("", "app_protectt_signature_hashes").toString().split(",").filter { it.isNotBlank() }

    /** Packages whose label or name imitates a listed app (fakeAppScanCoroutine); shown and reported together. */
    @JvmField val fakeApps = ArrayList<String>()

    /** The label of an installed package, or null when the package has none to show. */
    @JvmStatic fun findFakeLabel(packageName: String): String? = try {
        val pm = app.protect.AppState.getContext().packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString().takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    /** Wait before the Play Integrity request; it grows by 2 s a retry (PigeonMessageHandler.handleIntegrityFailure). */
    @JvmField var integrityCheckDelay: Long = 2000L

    /** The device recognition verdict of the last Play Integrity answer. */
    @JvmField var integrityVerdict: String = ""

    /** A new nonce for the integrity request: URL-safe Base64 of 24 random bytes. */
    @JvmStatic fun createNonce(): String? {
        val bytes = ByteArray(24)
        java.security.SecureRandom().nextBytes(bytes)
        return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
    }

    /**
     * A Play Integrity device verdict (fresh, or stored from an earlier answer), else the raw answer:
     * without MEETS_DEVICE_INTEGRITY the device check fails and the app is told (bootVerify).
     */
    @JvmStatic fun processIntegrity(verdict: String?, response: String?) {
        integrityVerdict = verdict ?: response ?: ""
        if (verdict == null || !verdict.contains("MEETS_DEVICE_INTEGRITY")) bootVerify("integrity:$integrityVerdict")
    }

    /** Runs a scan task on the calling thread. */
    @JvmStatic fun execute(task: Runnable) = task.run()
}
