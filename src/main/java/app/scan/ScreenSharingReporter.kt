/*
 * Stamps a Rule with session, time and detection-flag values, builds a ScanFinding from it, and
 * routes it by the rule's action and by the codes already held in AppState. Non-silent rules whose
 * code is neither ignored nor pending are reported and handed to AppState's threat handler. Silent
 * rules only record their code as pending and are reported. Any exception is logged and swallowed.
 */
package app.scan

import app.platform.PlatformHandler
import app.apk.Logger
import app.protect.AppState
import app.model.Rule
import app.model.ScanFinding
import app.context.AppContextHolder
import klo.yui.bnm.NativeInteractor
import kotlin.jvm.internal.Ref

/**
 * The result is read from the Ref when report() runs, so it holds whatever value was set by then,
 * not at construction.
 */
class ScreenSharingReporter(
    private val rule: Rule,
    private val result: Ref.ObjectRef<out String?>,
    private val handler: PlatformHandler
) {

    fun report() {
        try {
            rule.apply {
                // A null PrefsHolder instance throws here, which jumps to the catch, so no finding
                // is built or sent.
                mobileSessionID = PrefsHolder.instance!!.getMobileSessionId()
                threatDateAndTime = ScanResultUtils.currentDateTime()
                threatDetectedFlag = PrefsHolder.instance!!.getThreatDetectedFlag()
                this.result = this@ScreenSharingReporter.result.element
            }

            // Below API 30 the finding keeps the current process name; from API 30 on the name is
            // cleared and left out of the finding.
            val appMessage = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {

                Logger.log("ScreenSharingDetection", "Android 10 and below")

                ScanFinding(
                    vulnerabilityCode = rule.ruleid,
                    threatType = rule.title,
                    threatDetectedAt = ScanResultUtils.combine(
                        AppContextHolder.context(), NativeInteractor.str9()
                    ),
                    threatDetails = rule.msg,
                    riskSeverity = rule.ruleaction,
                    processName = PlatformHandler.currentName,
                    description = rule.shortdescription,
                    advice = rule.recommendation,
                    url = rule.redirecturl!!,
                    backgroundtime = rule.forceCloseTime,
                    clearDataFlag = rule.clearDataFlag
                )

            } else {

                Logger.log("ScreenSharingDetection", "Android 11 and above")

                PlatformHandler.currentName = null

                ScanFinding(
                    vulnerabilityCode = rule.ruleid,
                    threatType = rule.title,
                    threatDetectedAt = ScanResultUtils.combine(
                        AppContextHolder.context(), NativeInteractor.str9()
                    ),
                    threatDetails = rule.msg,
                    riskSeverity = rule.ruleaction,
                    description = rule.shortdescription,
                    advice = rule.recommendation,
                    url = rule.redirecturl!!,
                    backgroundtime = rule.forceCloseTime,
                    clearDataFlag = rule.clearDataFlag
                )
            }

            // A non-silent rule whose code is ignored or already pending matches neither branch,
            // so nothing is reported or handled.
            if (rule.ruleaction != RetryCounters.silentAction.value &&
                appMessage.vulnerabilityCode !in AppState.ignoredCodes &&
                appMessage.vulnerabilityCode !in AppState.pendingCodes
            ) {
                ScanHelper.reportRuleHit(rule, rule.result ?: "")
                AppState.instance?.onThreatDetected(appMessage)
            } else if (rule.ruleaction == RetryCounters.silentAction.value) {
                // Report-only rules: remember the code and dispatch the rule without handling the message
                val code = appMessage.vulnerabilityCode!!
                // The membership check keeps each code in pendingCodes once, even when the same
                // silent rule fires repeatedly.
                if (code !in AppState.pendingCodes) AppState.pendingCodes.add(code)
                ScanHelper.reportRuleHit(rule, rule.result ?: "")
            }
        } catch (e: Exception) {
            // A null redirect URL or vulnerability code fails its !! assertion, and that exception
            // is also caught here.
            Logger.logError(">>>>>>>>>>>> isFridaServerRunning: Error: ", e, "ScreenSharingDetection")
        }
    }
}
