/*
 * Runs one security check for a single Rule, with the check chosen by the integer code given at
 * construction. run() either does the check inline or wraps the rule in a RuleActionTask with a
 * fixed action number and passes it to ScanCore.runAction. Inline checks cover SSL and URL
 * verification, Frida detection, clock manipulation and installed packages. Findings go to
 * ScanHelper.reportRuleHit and clean results to ScanHelper.markRuleSafe. Codes 1 and 9 wait three
 * seconds per pass and relaunch themselves on GlobalScope while AppState.continuousScan is true,
 * forming a repeating poll that stops once that flag turns false.
 */
package app.scan

import android.content.pm.PackageInfo
import android.util.Log
import app.model.Rule
import app.apk.Logger
import v1.ActivityHolder
import app.context.AppContextHolder
import app.protect.AppState
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "ScanCore"

/**
 * The code value is not validated: 0 to 9 select dedicated branches, and any other value falls
 * through to the else branch, which runs action 0.
 */
class RuleCoroutine(val rule: Rule, val code: Int) {
    suspend fun run() {
        when (code) {
            0 -> {
                try {
                    Logger.info(TAG, "Running security checks on app launch...")
                    // The native result is a '#'-joined string; "a#b" becomes ["a", "b"], while a
                    // string without '#' becomes the one-element list ["a"].
                    val joinedSslUrls =
                        NativeInteractor.getSSLKey()
                    val sslUrls = if (joinedSslUrls.contains("#")) {
                        joinedSslUrls.split("#")
                    } else {
                        java.util.ArrayList<String>().apply {
                            add(
                                joinedSslUrls
                            )
                        }
                    }
                    val sslUrlArray = sslUrls.toTypedArray()
                    // The SSL values are checked against the statuscheck endpoint under
                    // NativeInteractor.baseUrl. The returned array is read positionally: index 0
                    // is the SSL result and index 1 is the URL bypass result, with 1 meaning
                    // success as the log text shows.
                    val urlListFlag = NativeInteractor.urlVerification(
                        "${NativeInteractor.baseUrl}statuscheck",
                        sslUrlArray
                    )
                    if (urlListFlag != null && urlListFlag.isNotEmpty()) {
                        Logger.info(
                            TAG,
                            "SSL Check (0): ${urlListFlag[0]} (${if (urlListFlag[0] == 1) "SUCCESS" else "FAILED"})"
                        )
                        Logger.info(
                            TAG,
                            "URL Bypass Check (1): ${urlListFlag[1]} (${if (urlListFlag[1] == 1) "SUCCESS" else "FAILED"})"
                        )
                        // The two results are reported independently, so if both are not 1 the
                        // same rule gets two hits with different reasons.
                        if (urlListFlag[0] != 1) {
                            ScanHelper.reportRuleHit(
                                rule,
                                "SSL Check mismatched"
                            )
                        }
                        if (urlListFlag[1] != 1) {
                            // The bypass status from ScanCore is appended to the reason text so
                            // the report says which bypass was seen.
                            val urlBypass = ScanCore.getUrlBypassStatus()
                            ScanHelper.reportRuleHit(rule, "URL Bypassed - $urlBypass")
                        }
                    } else {
                        Logger.error(TAG, "Security checks returned null or empty results")
                    }
                } catch (e: Exception) {
                    Logger.logError("Error running security checks: ", e.message, TAG)
                }
            }
            1 -> {
                // This delay starts every pass, including relaunched ones, so repeated passes run
                // about three seconds apart.
                delay(3000)
                try {
                    val soLoadFlag = NativeInteractor.getFridaSoLoadedFlag()
                    Logger.info(TAG, "So-load:-${soLoadFlag}")
                    // Only the exact flag "G" skips the name comparison; any other value is
                    // searched for known library names.
                    if (soLoadFlag != "G") {
                        val libNames = ActivityLogger.getFridaLibNames()
                        if (libNames != null) {
                            for (libName in libNames) {
                                // Empty names are skipped because Kotlin's contains("") is true
                                // for every string and would match every flag. Each matching name
                                // launches its own RuleResultTask, so a flag containing two listed
                                // names produces two results.
                                if (libName.length > 0 && soLoadFlag.contains(libName)) {
                                    val task = RuleResultTask(
                                        rule,
                                        "${soLoadFlag}|${ScanHelper.getExtraInfo()}"
                                    )
                                    GlobalScope.launch(Dispatchers.Default) {
                                        task.run()
                                    }
                                }
                            }
                        }
                    }
                    // Schedule this check again while continuous scanning is enabled
                    if (AppState.continuousScan) {
                        // The next pass's Job replaces the one held in ScanCore.soLoadJob, so that
                        // field always refers to the most recently scheduled pass.
                        ScanCore.soLoadJob = GlobalScope.launch(Dispatchers.Default) {
                            RuleCoroutine(rule, 1).run()
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }
            // Codes 2 to 5 and 8 differ only in the action number given to RuleActionTask and in
            // whether ViewHelper.update() runs first. Codes 3 and 4 call it before the action.
            2 -> {
                try {
                    val task = RuleActionTask(
                        rule, 10
                    )
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }
            3 -> {
                try {
                    val task = RuleActionTask(
                        rule, 11
                    )
                    ViewHelper.update()
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.logError("Exception :: ", e.message, TAG)
                }
            }
            4 -> {
                try {
                    Log.i(TAG, "Sanity_test..1")
                    val task = RuleActionTask(
                        rule, 12
                    )
                    ViewHelper.update()
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }
            5 -> {
                try {
                    val task = RuleActionTask(
                        rule, 24
                    )
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }
            6 -> {
                try {
                    // The check is called by method name with the current activity and the server
                    // timestamp. If no activity is held, the !! throws, and the catch below logs
                    // the exception instead of reporting.
                    val result =
                        MethodInvoker.callFunction(
                            "isTimeDateManipulated",
                            ActivityHolder.currentActivity!!,
                            AppState.serverTimestamp,
                            ""
                        )
                    // Only the exact string "SAFE" counts as clean, and it marks the fixed rule id
                    // 41. Any other result, including null turned into "null", is reported against
                    // this rule.
                    if (result == "SAFE") {
                        ScanHelper.markRuleSafe(41)
                    } else {
                        ScanHelper.reportRuleHit(rule, result.toString())
                    }

                } catch (ex: Exception) {
                    Logger.logException(">>>>>>>>>>>> detectTimeManipulation: Error: ", ex, "ScanUtils")
                }

            }
            7 -> {
                try {
                    // The shared ScanCore.unsecuredApps list is cleared and refilled in place, so
                    // other readers of it see only the latest scan's matches.
                    val blockAppsList = ScanCore.unsecuredApps
                    blockAppsList.clear()
                    val installedApps: List<PackageInfo> =
                        InstalledPackageCache.listInstalledPackages(AppContextHolder.getAppContext())
                    // Each installed package is compared with every native known package, and
                    // duplicates are skipped. For example, installed [a, b, c] and known [b, x]
                    // give [b].
                    installedApps.forEach { app ->
                        val knownPackages =
                            NativeInteractor.knownUnsecuredAppsPackages()
                        for (everyPackage in knownPackages) {
                            if (everyPackage == app.packageName) {
                                if (!blockAppsList.contains(everyPackage))
                                    blockAppsList.add(everyPackage)
                            }
                        }
                    }
                    if (blockAppsList.isNotEmpty()) {
                        ScanCore.notifyUnsecuredApps()
                        // When the main view is active, the block-list view is refreshed;
                        // otherwise the list view on AppState.mainView is. Both UI updates run
                        // before reportRuleHit, so an exception here skips the report; a missing
                        // current activity or landing screen only skips the refresh.
                        if (ScanCore.isMainViewActive()) {
                            BlockListState.activeListView?.let { listView ->
                                if (blockAppsList.isNotEmpty()) {
                                    // Items are replaced wholesale from blockAppsList rather than
                                    // merged. TaskRunnable with action 22 is then posted to the UI
                                    // thread, because the list was changed off the main thread.
                                    listView.items.clear()
                                    blockAppsList.forEach { pkg ->
                                        if (!listView.items.contains(pkg))
                                            listView.items.add(pkg)
                                    }
                                    ActivityHolder.currentActivity?.runOnUiThread(
                                        TaskRunnable(
                                            listView, 22
                                        )
                                    )
                                }
                            }
                        } else {
                            AppState.landingScreen?.appListView.let { listView ->
                                if (listView != null) {
                                    listView.items.clear()
                                    blockAppsList.forEach { pkg ->
                                        if (!listView.items.contains(pkg))
                                            listView.items.add(pkg)
                                    }
                                    ActivityHolder.currentActivity?.runOnUiThread(
                                        TaskRunnable(
                                            listView, 23
                                        )
                                    )
                                }
                            }
                        }
                        // The reason text is the list's toString form, such as "[com.a, com.b]".
                        ScanHelper.reportRuleHit(rule, (blockAppsList.toString()))
                    } else {
                        // When nothing matched, the view is cleared only if it still shows
                        // entries, and action 25 is posted to the UI thread to redraw it. Unlike
                        // code 6, the rule is marked safe under its own ruleid.
                        blockAppsList.clear()
                        if (ScanCore.isMainViewActive()) {
                            BlockListState.activeListView?.let { listView ->
                                if (listView.items.size != 0) {
                                    listView.items.clear()
                                    ActivityHolder.currentActivity?.runOnUiThread(
                                        RuleActionTask(
                                            rule, 25
                                        )
                                    )
                                }
                            }
                        }
                        ScanHelper.markRuleSafe(rule.ruleid)
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e.message.toString())
                }
            }
            8 -> {
                try {
                    val task = RuleActionTask(
                        rule, 27
                    )
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }
            9 -> {

                delay(3000)
                try {
                    // Any result different from getStrF1() counts as a hit. The reason text calls
                    // getDetectIsFridaRunning() again and joins it to the extra info with "|-|".
                    if (NativeInteractor.getDetectIsFridaRunning() != NativeInteractor.getStrF1()){
                        ScanHelper.reportRuleHit(
                            rule,
                            "${NativeInteractor.getDetectIsFridaRunning()}|-|${ScanHelper.getExtraInfo()}"
                        )
                    }
                    // Schedule this check again while continuous scanning is enabled
                    if (AppState.continuousScan) {
                        GlobalScope.launch(Dispatchers.Default) {
                            RuleCoroutine(rule, 9).run()
                        }
                    }
                } catch (me: UnsatisfiedLinkError) {
                    Logger.error("ScanUtils", ">>>>>>>>>>>> loadFridalib: Error: $me")
                } catch (e: Exception) {
                    Logger.logException(">>>>>>>>>>>> loadFridalib: Error: ", e, "ScanUtils")
                }
            }
            else -> {
                // Any unrecognised code reaches this branch, which refreshes the view and then
                // runs action 0.
                try {
                    Log.i(TAG, "Sanity_test..200")
                    val task = RuleActionTask(
                        rule, 0
                    )
                    ViewHelper.update()
                    ScanCore.runAction(task)
                } catch (e: Exception) {
                    Logger.error(TAG, e.toString())
                }
            }

        }
    }
}
