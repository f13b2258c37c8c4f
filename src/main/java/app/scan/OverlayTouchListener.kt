/*
 * Watches touches for the partially-obscured flag, which marks a window drawn over this one, and
 * turns such a touch into a recorded finding. No check runs while the keyboard is accepting text.
 * On a hit, the shared AppState.overlayRule gets session and time data, and a ScanFinding is
 * serialized into its result field. The rule is then either reported and raised as a threat, or,
 * for a silent rule, only recorded and reported. A non-null result stops the check, so later
 * obscured touches skip it while that result stays set.
 */
package app.scan

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.apk.Logger
import app.context.AppContextHolder
import app.model.ScanFinding
import app.protect.AppState
import com.google.gson.Gson
import klo.yui.bnm.NativeInteractor

/**
 * mode decides whether a detecting touch is consumed: 0 returns true once a detection runs, and
 * any other value always returns false, so the touch still reaches the view.
 */
class OverlayTouchListener(val mode: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                try {
                    // While the input method is accepting text, the whole check is skipped, so a
                    // touch made during typing is never treated as an overlay.
                    val inputMethodManager = AppContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (inputMethodManager.isAcceptingText) {
                        Logger.log("ScanUtils", "keyBoard is running")
                    } else {
                        Logger.log("ScanUtils", "keyBoard is Not  running ${event.flags}")
                        Logger.log("ScanUtils", "keyBoard is Not  running 2")
                        // The flags are compared with ==, not masked, so a touch that carries this
                        // flag together with any other flag bit does not match.
                        if (event.flags == MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) {
                            // A null result means no finding has been stored yet; once result is
                            // set below, later obscured touches go to the not-detected log and
                            // return false.
                            if (AppState.overlayRule?.result == null) {
                                val rule = AppState.overlayRule
                                if (rule != null) {
                                    rule.apply {
                                        // A null PrefsHolder instance throws here. The catch
                                        // below logs it and the touch is delivered.
                                        mobileSessionID = PrefsHolder.instance!!.sessionId()
                                        threatDateAndTime = ScanResultUtils.currentDateTime()
                                        threatDetectedFlag = PrefsHolder.instance!!.threatFlag()
                                    }

                                    // shortdescription, recommendation and redirecturl must be
                                    // non-null; a null throws before result is set, so the next
                                    // obscured touch retries the whole step.
                                    val scanResult = ScanFinding(
                                        rule.ruleid,
                                        rule.title,
                                        ScanResultUtils.formatWithKey(AppContextHolder.getContext(), NativeInteractor.str9()),
                                        rule.msg,
                                        rule.ruleaction,
                                        rule.shortdescription!!,
                                        rule.recommendation!!,
                                        rule.redirecturl!!,
                                        rule.forceCloseTime,
                                        rule.clearDataFlag
                                    )
                                    // Storing the JSON here is what stops later checks for every
                                    // listener reading AppState.overlayRule, even when neither
                                    // reporting branch below runs.
                                    rule.result = Gson().toJson(scanResult)
                                    // A non-silent rule is reported and raised only if its code is
                                    // in neither ignoredCodes nor handledCodes; a non-silent rule
                                    // whose code is already handled reaches neither branch and is
                                    // only logged.
                                    if (rule.ruleaction != RetryCounters.silentAction.value && !AppState.ignoredCodes.contains(scanResult.vulnerabilityCode) && !AppState.handledCodes.contains(scanResult.vulnerabilityCode)) {
                                        ScanHelper.reportRuleHit(rule, rule.result ?: "")
                                        AppState.instance?.onThreatDetected(scanResult)
                                    } else if (rule.ruleaction == RetryCounters.silentAction.value) {
                                        // Silent rules are only recorded once, without notifying
                                        val code = scanResult.vulnerabilityCode!!
                                        // The contains check keeps handledCodes free of
                                        // duplicates, and the hit is reported whether or not the
                                        // code was already there.
                                        if (!AppState.handledCodes.contains(code)) {
                                            AppState.handledCodes.add(code)
                                        }
                                        ScanHelper.reportRuleHit(rule, rule.result ?: "")
                                    }
                                    Logger.log("TAG", "====>>: Overlay detected: inside if block")
                                }
                                // This is also reached when overlayRule is null, so with no rule
                                // configured every obscured touch is consumed in this mode.
                                return true
                            }
                        }
                        Logger.log("TAG", "====>>: Overlay Not detected")
                    }
                } catch (e: Exception) {
                    // Any failure, including one from the !! reads, is logged, and the touch falls
                    // through to return false.
                    Logger.log("filterTouchListener", e, "ScanUtils")
                }

                return false

            }
            else -> {
                // Detection here matches mode 0; only the return values differ.
                try {
                    Logger.log("baseAppfilter", "TOUCHCHCHCHC sdk")
                    val inputMethodManager = AppContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (inputMethodManager.isAcceptingText) {
                        Logger.log("ScanUtils", "keyBoard is running")
                    } else {
                        Logger.log("ScanUtils", "keyBoard is Not  running ${event.flags}")
                        Logger.log("ScanUtils", "keyBoard is Not  running 2")
                        if (event.flags == MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) {
                            if (AppState.overlayRule?.result == null) {
                                val rule = AppState.overlayRule
                                if (rule != null) {
                                    rule.apply {
                                        mobileSessionID = PrefsHolder.instance!!.sessionId()
                                        threatDateAndTime = ScanResultUtils.currentDateTime()
                                        threatDetectedFlag = PrefsHolder.instance!!.threatFlag()
                                    }

                                    val scanResult = ScanFinding(
                                        rule.ruleid,
                                        rule.title,
                                        ScanResultUtils.formatWithKey(AppContextHolder.getContext(), NativeInteractor.str9()),
                                        rule.msg,
                                        rule.ruleaction,
                                        rule.shortdescription!!,
                                        rule.recommendation!!,
                                        rule.redirecturl!!,
                                        rule.forceCloseTime,
                                        rule.clearDataFlag
                                    )
                                    rule.result = Gson().toJson(scanResult)
                                    if (rule.ruleaction != RetryCounters.silentAction.value && !AppState.ignoredCodes.contains(scanResult.vulnerabilityCode) && !AppState.handledCodes.contains(scanResult.vulnerabilityCode)) {
                                        ScanHelper.reportRuleHit(rule, rule.result ?: "")
                                        AppState.instance?.onThreatDetected(scanResult)
                                    } else if (rule.ruleaction == RetryCounters.silentAction.value) {
                                        // Silent rules are only recorded once, without notifying
                                        val code = scanResult.vulnerabilityCode!!
                                        if (!AppState.handledCodes.contains(code)) {
                                            AppState.handledCodes.add(code)
                                        }
                                        ScanHelper.reportRuleHit(rule, rule.result ?: "")
                                    }
                                    Logger.log("TAG", "====>>: Overlay detected: inside if block")
                                }
                                // Unlike mode 0, a detection here does not consume the touch.
                                return false
                            }
                        }
                        Logger.log("TAG", "====>>: Overlay Not detected")
                    }
                } catch (e: Exception) {
                    Logger.log("filterTouchListener", e, "ScanUtils")
                }

                return false
            }
        }
    }
}
