package app.scan

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Debug
import app.model.Rule
import app.protect.AppState
import klo.yui.bnm.NativeInteractor
import java.io.File

/**
 * A UI-thread task over one rule, picked by [kind]:
 * - 7, 8, 9, 25, 26, 28: the rule came up clean, so its issue and its alert are taken down;
 * - 10 root, 11 emulator, 12 debuggable, 24 hooking, 27 native checks (the hand-offs of
 *   RuleCoroutine 2, 3, 4, 5 and 8): the device is checked; a hit is reported (and shown), else
 *   the rule is marked safe;
 * - any other kind (0, the alert refreshes 1 to 6): the rule's issue is shown with its action.
 */
class RuleActionTask(private val rule: Rule, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            7, 8, 9, 25, 26, 28 -> clearIssue(rule.ruleid)
            10 -> report(rootEvidence())
            11 -> report(emulatorEvidence())
            12 -> report(debugEvidence())
            24 -> report(hookingEvidence())
            27 -> report(nativeEvidence())
            else -> showIssue(rule)
        }
    }

    private fun report(evidence: List<String>) {
        if (evidence.isEmpty()) ScanHelper.markRuleSafe(rule.ruleid) else ScanHelper.reportRuleHit(rule, evidence.toString())
    }

    /** su binaries at the native list's paths, a Magisk mount, or a build signed with test keys. */
    private fun rootEvidence(): List<String> {
        val found = ArrayList<String>()
        for (path in NativeInteractor.suPaths()) if (File(path).exists()) found.add(path)
        if (NativeInteractor.isMagiskMountPathIdentify()) found.add("magisk-mount")
        if (Build.TAGS?.contains("test-keys") == true) found.add("test-keys")
        return found
    }

    /** Build values that only emulators report. */
    private fun emulatorEvidence(): List<String> {
        val found = ArrayList<String>()
        val fingerprint = Build.FINGERPRINT ?: ""
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")) found.add("fingerprint=$fingerprint")
        val model = Build.MODEL ?: ""
        if (model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")) found.add("model=$model")
        val hardware = Build.HARDWARE ?: ""
        if (hardware == "goldfish" || hardware == "ranchu" || hardware.contains("vbox")) found.add("hardware=$hardware")
        val product = Build.PRODUCT ?: ""
        if (product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")) found.add("product=$product")
        if (Build.MANUFACTURER?.contains("Genymotion") == true) found.add("manufacturer=" + Build.MANUFACTURER)
        return found
    }

    /** This app built debuggable, a debugger attached, or the system debuggable (ro / persist). */
    private fun debugEvidence(): List<String> {
        val found = ArrayList<String>()
        val context = ScanHelper.getContext()
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) found.add("app-debuggable")
        if (Debug.isDebuggerConnected()) found.add("debugger-connected")
        if (NativeInteractor.debuggableRo() == 1) found.add("ro.debuggable")
        if (NativeInteractor.persistDebuggable() == 1) found.add("persist.debuggable")
        return found
    }

    /** Installed hooking frameworks, or the Xposed bridge loaded in this process. */
    private fun hookingEvidence(): List<String> {
        val found = ArrayList<String>()
        val hookPackages = listOf("de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate", "io.va.exposed")
        for (info in InstalledPackageCache.listInstalledPackages(ScanHelper.getContext())) {
            if (hookPackages.contains(info.packageName)) found.add(info.packageName)
        }
        try {
            Class.forName("de.robv.android.xposed.XposedBridge")
            found.add("XposedBridge")
        } catch (e: ClassNotFoundException) {
        }
        return found
    }

    /** The native side's own checks. */
    private fun nativeEvidence(): List<String> {
        val found = ArrayList<String>()
        if (NativeInteractor.getAFTD() == 1) found.add("AFTD")
        if (NativeInteractor.getPED() == 1) found.add("PED")
        if (NativeInteractor.getJitCount() > 0) found.add("JIT")
        return found
    }

    companion object {
        /** Shows the rule's issue (replacing one shown with another action); silent rules show nothing. */
        @JvmStatic fun showIssue(rule: Rule) {
            if (rule.ruleaction == RetryCounters.silentAction.value) return
            val repository = AppState.ruleRepository ?: return
            SkipIssueScreen.items.removeAll { it.vulnerabilityCode == rule.ruleid && it.vulnerabilityActionRequired != rule.ruleaction }
            SkipIssueScreen.showIssue(repository.toResult(rule))
        }

        /** Takes down the issue and the alert shown for a code. */
        @JvmStatic fun clearIssue(code: Int) {
            SkipIssueScreen.items.removeAll { it.vulnerabilityCode == code }
            SkipIssueScreen.instance?.refresh()
            AppState.ruleRepository?.removeVulnerability(code)
        }
    }
}
