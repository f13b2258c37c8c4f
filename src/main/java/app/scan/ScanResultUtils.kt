package app.scan

import android.app.ActivityManager
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/** Helpers over scan results and the app's state. */
object ScanResultUtils {

    /** True while this app's process is in the foreground. */
    @JvmStatic
    fun isAppInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    /** A new id for this app session. */
    @JvmStatic fun generateSessionId(): String = UUID.randomUUID().toString()

    /**
     * True when a stored date (epoch ms, or "yyyy-MM-dd HH:mm:ss") is missing, unreadable or more
     * than a day old.
     */
    @JvmStatic fun isExpired(date: String): Boolean {
        val time = date.toLongOrNull()
            ?: try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)?.time } catch (e: Exception) { null }
            ?: return true
        return System.currentTimeMillis() - time > 24 * 60 * 60 * 1000L
    }

    /** Details sent with a rule result raised from the issue screen: the device (maker, model, SDK). */
    @JvmStatic fun resultInfo(): String = ScanHelper.getExtraInfo()

    /** Now, as the results carry it. */
    @JvmStatic fun currentDateTime(): String =
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())

    /** The threat's "detected at" text: the app string named by [key], else the app's label. */
    @JvmStatic fun formatWithKey(context: Context, key: String): String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    @JvmStatic fun combine(context: Context, key: String): String = formatWithKey(context, key)

    /** A fresh bearer token (a new sign-in) for the call with this request id. */
    @JvmStatic fun getJwtToken(requestId: Int) {
        app.apk.Logger.debug("ScanResultUtils", "new token for request $requestId")
        app.protect.AppState.deviceSecurityHelper?.startSession()
    }

    @JvmStatic fun resultSuffix(): String = currentDateTime()

    /** A path report (installer|details|files) against the rule. */
    @JvmStatic fun reportPaths(rule: app.model.Rule, info: String) = ScanHelper.reportRuleHit(rule, info)

    /** The app string named by [key] (a rule-action label's text), else the key itself. */
    @JvmStatic fun buildMessage(context: Context, key: String): String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else key
    }

    /** Set once a "close and clear data" alert is being handled; no other alert is raised after it. */
    @JvmField var isRunning: Boolean = false

    /** Raises a scan alert (ActionRunner 5): the code is recorded as shown and the issue is shown. */
    @JvmStatic fun handleResult(result: app.model.ScanFinding, rule: app.model.Rule) {
        val codes = app.protect.AppState.vulnerabilityCodes
        if (!codes.contains(result.vulnerabilityCode)) codes.add(result.vulnerabilityCode)
        if (rule.ruleaction == klo.yui.bnm.NativeInteractor.str36() && !app.protect.AppState.blockedCodes.contains(result.vulnerabilityCode)) {
            app.protect.AppState.blockedCodes.add(result.vulnerabilityCode)
        }
        SkipIssueScreen.showIssue(result)
    }

    /** True once the SDK has a session whose results may be reset. */
    @JvmField var isActive: Boolean = false

    /** Drops this session's results: the detected rules and the codes on screen. */
    @JvmStatic fun performReset() {
        RuleRepository.rulesById.clear()
        app.constants.ScanConstant.detectedRuleIds.clear()
        app.protect.AppState.vulnerabilityCodes.clear()
        isActive = false
    }
}
