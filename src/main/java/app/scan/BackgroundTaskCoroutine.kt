package app.scan

import app.apk.Logger
import app.context.AppContextHolder
import app.model.Rule
import app.protect.AppState
import app.rules.RuleStore
import klo.yui.bnm.NativeInteractor

/**
 * Only taskId 0 returns something other than Unit: the started netstat Process.
 */
internal fun backgroundTaskCoroutine(taskId: Int): Any {
    when (taskId) {
        0 -> {
            return Runtime.getRuntime().exec("netstat -a")
        }

        1 -> {
            try {
                // Cases 1, 2 and 5 share this body. A load failure is logged with the context and
                // rethrown as NullPointerException.
                if (!NativeInteractor.islibLoad) {
                    System.loadLibrary("oxkmjvrh")
                }
            } catch (e: UnsatisfiedLinkError) {
                Logger.logContext(AppContextHolder.getContext())
                throw NullPointerException()
            }

        }

        2 -> {
            try {
                if (!NativeInteractor.islibLoad) {
                    System.loadLibrary("oxkmjvrh")
                }
            } catch (e: UnsatisfiedLinkError) {
                Logger.logContext(AppContextHolder.getContext())
                throw NullPointerException()
            }
        }

        3 -> {
            try {
                if (RuleStore.instance == null) {
                    // The store is created only when absent, so later calls reuse it.
                    RuleStore.instance = RuleStore(16)
                }
                // Each stored rule is scanned with source "DB". Any exception stops the remaining
                // rules and is reported under "JsonFileLoader".
                val ruleList = RuleStore.instance!!.loadRules()
                if (!ruleList.isEmpty()) {
                    val iterator: Iterator<*> = ruleList.iterator()
                    while (iterator.hasNext()) {
                        PreScanManager.INSTANCE!!
                            .runRuleScan(iterator.next() as Rule, "DB")
                    }
                }
            } catch (e: java.lang.Exception) {
                Logger.report(
                    "Exception :: ",
                    e.message,
                    "JsonFileLoader"
                )
            }

        }

        4 -> {
            try {
                ScanCore.initScan()
                // While scanning is disabled, the scan is marked pending rather than dropped.
                if (!AppState.scanEnabled) {
                    ScanCore.pendingScan = true
                }
            } catch (e: java.lang.Exception) {
                Logger.debug("ScanCore", e.toString())
            }
        }

        5 -> {
            try {
                if (!NativeInteractor.islibLoad) {
                    System.loadLibrary("oxkmjvrh")
                }
            } catch (e: UnsatisfiedLinkError) {
                Logger.logContext(AppContextHolder.getContext())
                throw NullPointerException()
            }

        }

        else -> {
            // Any other taskId resets results only when active and channel info exists.
            if (ScanResultUtils.isActive && AppState.channelInfo != null) {
                ScanResultUtils.performReset()
            }
        }
    }
    return Unit
}
