package app.scan

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import app.model.Rule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.protect.AppState

/** The scan module's helpers over the app's context and its reports. */
object ScanHelper {

    /** Read as a statement before the native libraries are loaded again; its value is unused. */
    @JvmField var active: Boolean = false

    @JvmStatic fun getContext(): Context = AppState.getContext()

    /** Rules that came up clean in this session. */
    @JvmField val safeRules = ArrayList<Int>()

    /** Packages the app checks never count: this app itself and system packages. */
    @JvmStatic fun isIgnoredPackage(info: PackageInfo): Boolean =
        info.packageName == getContext().packageName ||
            ((info.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) != 0

    /** Device details sent along with a hit. */
    @JvmStatic fun getExtraInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}|${Build.VERSION.SDK_INT}"

    /**
     * A rule hit: the result is kept with the rule, sent to the backend (RuleSubmitLambda) and the
     * rule's issue is shown.
     */
    @JvmStatic fun reportRuleHit(rule: Rule, info: String) {
        rule.result = info
        safeRules.remove(rule.ruleid)
        RuleRepository.rulesById[rule.ruleid] = rule
        val helper = AppState.alertSender
        if (helper != null) GlobalScope.launch(Dispatchers.IO, block = RuleSubmitLambda(rule.ruleid, helper))
        ScanCore.runAction { RuleActionTask.showIssue(rule) }
    }

    @JvmStatic fun reportResult(rule: Rule, info: String) = reportRuleHit(rule, info)
    @JvmStatic fun reportHarmfulApps(rule: Rule, info: String) = reportRuleHit(rule, info)

    /** A rule that came up clean: it is recorded as safe and its issue and alert are taken down. */
    @JvmStatic fun markRuleSafe(ruleId: Int) {
        if (!safeRules.contains(ruleId)) safeRules.add(ruleId)
        ScanCore.runAction { RuleActionTask.clearIssue(ruleId) }
    }

    @JvmStatic fun reportClean(ruleId: Int) = markRuleSafe(ruleId)
    @JvmStatic fun clearHarmfulApps(ruleId: Int) = markRuleSafe(ruleId)

    /** Developer options switched on (Settings.Global.DEVELOPMENT_SETTINGS_ENABLED). */
    @JvmStatic fun isDevOptionEnabled(): Boolean =
        android.provider.Settings.Global.getInt(getContext().contentResolver, android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

    /** A rule whose condition cannot hold (wireless ADB with developer options off) is reported clean. */
    @JvmStatic fun reportRuleClean(ruleId: Int) = markRuleSafe(ruleId)

    /** No active network, or one without internet capability. */
    @JvmStatic fun isNetworkDown(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager ?: return true
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return true
        return !capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** No proxy found for the proxy rule: it is clean. */
    @JvmStatic fun clearRuleProxy(ruleId: Int) = markRuleSafe(ruleId)

    /** A hit of the rule, reported with the given details. */
    @JvmStatic fun applyRuleResult(rule: Rule, details: List<String>) = reportRuleHit(rule, details.joinToString(","))

    /** Names of the app processes running now, as the device lets this app see them. */
    @JvmStatic fun currentProcessList(): List<String> =
        (getContext().getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager)
            .runningAppProcesses?.map { it.processName } ?: emptyList()

    /** True while a sign-in (token request) is on its way; other 401s wait for it. */
    @JvmField var authInProgress: Boolean = false

    /** The receiver the module registers for package changes; unregistered when monitoring stops. */
    @JvmField var receiver: android.content.BroadcastReceiver? = null

    /** Set once the backend sent the network address (ServerTimeListener). */
    @JvmField var networkAddressFlag: Boolean = false

    /** The session's code as the log trail shows it. */
    @JvmStatic fun sessionCode(): String = PrefsHolder.instance?.getMobileSessionId() ?: ""

    /** The session fields sent with the affirmation. */
    @JvmStatic fun mobileSessionDetails(): Map<String, String> {
        val prefs = PrefsHolder.instance ?: return emptyMap()
        return mapOf(
            "mobileSessionId" to prefs.getMobileSessionId(),
            "threatDetectedFlag" to prefs.getThreatDetectedFlag(),
            "threatDetectedId" to prefs.threatDetectedId,
            "threatDetectedReason" to prefs.get("", "app_protectt_threatDetectedReasion").toString()
        )
    }

    /** The threat's "detected at" text: the app string named by [key], else the app's label. */
    @JvmStatic fun resolveString(context: Context, key: String): String = ScanResultUtils.formatWithKey(context, key)

    /** The text appended to a rule's result after "@@": when it was taken. */
    @JvmStatic fun resultSuffix(): String = ScanResultUtils.currentDateTime()

    @JvmStatic fun currentDateTime(): String = ScanResultUtils.currentDateTime()

    /** The device details that go with a watchdog's result. */
    @JvmStatic fun resultDetails(): String = getExtraInfo()

    @JvmStatic fun reportRule(rule: Rule, info: String) = reportRuleHit(rule, info)
    @JvmStatic fun sendResult(rule: Rule, info: String) = reportRuleHit(rule, info)

    /** A hit of the configured rule with this id (no details). */
    @JvmStatic fun reportCode(ruleId: Int) {
        val rule = AppState.ruleRepository?.findRule(ruleId) ?: return
        reportRuleHit(rule, "")
    }

    /** The ADB properties: init.svc.adbd, sys.usb.config and service.adb.tcp.port. */
    @JvmStatic fun getAdbProperties(): Triple<String, String, String> = Triple(
        klo.yui.bnm.NativeInteractor.systemPropertyNative("init.svc.adbd"),
        klo.yui.bnm.NativeInteractor.systemPropertyNative("sys.usb.config"),
        klo.yui.bnm.NativeInteractor.systemPropertyNative("service.adb.tcp.port")
    )

    /** The backend affirmed this device, so a missing token is no bypass (the token watchdog, ScanCoroutine 3). */
    @JvmStatic fun isDeviceTrusted(context: Context): Boolean = AppState.affirmed

    /** The label of the app a display belongs to (its package name), else the name as given. */
    @JvmStatic fun resolveName(context: Context, packageName: String): String = try {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: Exception) {
        packageName
    }

    /** "SAFE" for a package installed from Google Play, "UNKNOWN" for any other source. */
    @JvmStatic fun getVerdict(packageName: String): String {
        val pm = getContext().packageManager
        val installer = try {
            if (Build.VERSION.SDK_INT >= 30) pm.getInstallSourceInfo(packageName).installingPackageName
            else @Suppress("DEPRECATION") pm.getInstallerPackageName(packageName)
        } catch (e: Exception) {
            null
        }
        return if (installer == "com.android.vending") "SAFE" else "UNKNOWN"
    }

    /** Fake-app hits are matched against the other installed apps only when this app sees all of them. */
    @JvmStatic fun isFilterEnabled(): Boolean =
        getContext().checkSelfPermission("android.permission.QUERY_ALL_PACKAGES") == android.content.pm.PackageManager.PERMISSION_GRANTED

    /** For each of [packages], the other installed packages that show the same label. */
    @JvmStatic fun buildPackageMap(allPackages: List<String>, packages: List<String>): Map<String, List<String>> {
        val map = HashMap<String, List<String>>()
        for (pkg in packages) {
            val label = ScanCore.findFakeLabel(pkg) ?: continue
            map[pkg] = allPackages.filter { it != pkg && ScanCore.findFakeLabel(it) == label }
        }
        return map
    }
}
