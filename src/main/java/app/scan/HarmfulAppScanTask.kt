/*
 * Matches the package names listed in a rule against the installed packages and puts the matches
 * into a shared ScanCore list, a JSON report and a screen view. For caseIndex values other than 0
 * to 2, it instead runs two native-named methods and reports their results. Each of the three
 * package checks follows the same path. It collects addpar1 from the rule's params, drops packages
 * that ScanHelper.isIgnoredPackage rejects, and replaces its own ScanCore list with the
 * de-duplicated matches. It then reports them, fills either a BlockListState view or a landing
 * screen view depending on ScanCore.isBlockListMode, and posts a TaskRunnable to the current
 * activity's UI thread. Every method catches Exception and only logs it, so a failure partway
 * through can leave the shared list updated while the view is not.
 */
package app.scan

import android.content.Context
import android.util.Log
import app.apk.Logger
import v1.ActivityHolder
import app.protect.AppState
import model.AddParam
import app.model.Rule
import app.context.AppContextHolder
import com.google.gson.Gson
import klo.yui.bnm.NativeInteractor

/**
 * caseIndex picks the check that run() performs. context may be null and is read only by
 * checkDexAnti, which passes it to ActivityLogger.initialize when that logger has no client yet.
 */
class HarmfulAppScanTask(val rule: Rule, val caseIndex: Int, val context: Context? = null) {

    // Runs the check selected by caseIndex
    suspend fun run() {
        // 0 runs the block check, 1 the warning check and 2 the log-list scan; any other value,
        // including a negative one, falls through to checkDexAnti.
        when (caseIndex) {
            0 -> runBlockCheck()
            1 -> runWarningCheck()
            2 -> scanInstalledPackages()
            else -> checkDexAnti()
        }
    }

    /**
     * Fills ScanCore.harmfulAppLogList and the harmfulAppLogView of whichever screen is active. It
     * posts TaskRunnable codes 26 to 29 and RuleActionTask code 8.
     */
    suspend fun scanInstalledPackages() {
        try {
            val packageNames = ArrayList<String>()
            val localList = ArrayList<String>()
            val ruleParams = rule.addparmsList
            // A null or empty addparmsList becomes an empty list, so no names are collected and
            // nothing can match.
            val addparmsList = if (ruleParams.isNullOrEmpty()) {
                emptyList<AddParam>()
            } else {
                ruleParams
            }
            for (addParams in addparmsList) {
                // addpar1 is asserted non-null. A param without it throws, and the catch block
                // then ends the whole check before the shared list or any view is changed.
                val addpar = addParams.addpar1!!
                packageNames.add(addpar)
            }
            // The installed packages are fetched even when packageNames is empty; in that case the
            // result is not read.
            val packages = InstalledPackageCache.fetchInstalledPackages(AppContextHolder.getContext())
            if (packageNames.isNotEmpty()) {
                for (pInfo in packages) {
                    if (!ScanHelper.isIgnoredPackage(pInfo)) {
                        val pkgName = pInfo.packageName
                        // The localList check keeps each name once even if the fetched list
                        // repeats a package. For example, rule names [a, b] against installed [a,
                        // c, a] give localList [a].
                        if (packageNames.contains(pkgName) && !localList.contains(pkgName)) {
                            localList.add(pkgName)
                        }
                    }
                }
            } else {
                Logger.log("ScanUtils", "HarmFullAppLog localList is empty")
            }
            val sharedList = ScanCore.harmfulAppLogList
            // Clearing before addAll means the list holds only this run's matches, so a package
            // that has since been removed drops out.
            sharedList.clear()
            sharedList.addAll(localList);
            if (sharedList.isNotEmpty()) {
                val gson = Gson()
                // localList is serialized rather than sharedList, but at this point both hold the
                // same names. For example, Gson turns [a] into the JSON array ["a"].
                val jsonList = gson.toJson(localList)
                ScanHelper.reportResult(rule, jsonList)
            } else {
                Logger.log("ScanUtils", "HarmFullAppLog tempHarmFullAppLogList is empty")
            }
            // Post results to UI on main thread
            if (sharedList.isNotEmpty()) {
                // The mode decides which holder gets the matches: the view kept in BlockListState,
                // or the view on the landing screen held in AppState.
                if (ScanCore.isBlockListMode()) {
                    // Path for BlockListState holder
                    val blockView = BlockListState.harmfulAppLogView
                    if (blockView != null) {
                        val uiList = blockView.items
                        var needsUpdate = false
                        if (sharedList.isNotEmpty()) {
                            // The view's items are rebuilt from scratch, so the view shows exactly
                            // the current matches, with duplicates skipped by the contains check.
                            uiList.clear()
                            for (item: String in sharedList) {
                                if (!uiList.contains(item)) uiList.add(item)
                            }
                            needsUpdate = true
                        }
                        if (needsUpdate) {
                            // Here currentActivity is asserted non-null. Without an activity the
                            // view's items are already replaced, but the refresh is never posted
                            // and the exception goes to the catch block.
                            val act = ActivityHolder.currentActivity!!
                            act.runOnUiThread(TaskRunnable(blockView, 26))
                        }
                    }
                } else {
                    // Path for the landing screen
                    val landingScreen = app.protect.AppState.landingScreen!!
                    // In this mode AppState.landingScreen must be set; if it is null, the
                    // assertion just above throws and the check ends in the catch block.
                    val landingView = landingScreen.harmfulAppLogView
                    if (landingView != null) {
                        val uiList = landingView.items
                        landingView.items.clear()
                        for (item: String in sharedList) {
                            if (!uiList.contains(item)) {
                                landingView.items.add(item)
                            }
                        }
                        // Unlike the block-list path, a missing activity here only skips the
                        // refresh, through the safe call.
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 27))
                    }
                }
            } else {
                // No threats found — clear UI
                sharedList.clear()
                // Nothing matched, so the active view is emptied and the rule is reported clean.
                if (ScanCore.isBlockListMode()) {
                    val blockView = BlockListState.harmfulAppLogView
                    if (blockView != null) {
                        val uiList = blockView.items
                        // RuleActionTask 8 is posted only when the view still held items, and only
                        // with a current activity. The refresh below is posted whenever the view exists.
                        if (uiList.size != 0) {
                            uiList.clear()
                            ActivityHolder.currentActivity?.runOnUiThread(RuleActionTask(rule, 8))
                        }
                    }
                    val viewToRefresh = BlockListState.harmfulAppLogView
                    if (viewToRefresh != null) {
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(viewToRefresh, 28))
                    }
                    // In block-list mode reportClean runs whether or not the view exists. On the
                    // landing path it runs only when the landing view is not null.
                    ScanHelper.reportClean(rule.ruleid)
                } else {
                    // Path for the landing screen
                    val landingScreen = app.protect.AppState.landingScreen!!
                    val landingView = landingScreen.harmfulAppLogView
                    // A null landing view means neither the refresh nor reportClean happens for
                    // this run.
                    if (landingView != null) {
                        landingView.items.clear()
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 29))
                        ScanHelper.reportClean(rule.ruleid)
                    }
                }
            }
        } catch (ex: Exception) {
            // Logged with its class, so an exception without a message is seen as well.
            Logger.log("ScanUtils", ex.toString())
        }
    }
    /**
     * Same flow as scanInstalledPackages, but for ScanCore.harmfulAppBlockList and the
     * harmfulAppBlockView holders. It posts TaskRunnable codes 2 to 5 and RuleActionTask code 7.
     */
    suspend fun runBlockCheck() {
        try {
            val packageNames = ArrayList<String>()
            val localList = ArrayList<String>()
            val ruleParams = rule.addparmsList
            val addparmsList = if (ruleParams.isNullOrEmpty()) {
                emptyList<AddParam>()
            } else {
                ruleParams
            }
            val addParmsIter = addparmsList.iterator()
            while (addParmsIter.hasNext()) {
                // Any param with a null addpar1 throws here and stops the check before the shared
                // block list is changed.
                val name = addParmsIter.next().addpar1!!
                packageNames.add(name)
            }
            val packages = InstalledPackageCache.fetchInstalledPackages(AppContextHolder.getContext())
            if (packageNames.isNotEmpty()) {
                for (pInfo in packages) {
                    // Ignored packages are skipped before name matching, so a listed package that
                    // isIgnoredPackage rejects is never reported.
                    if (ScanHelper.isIgnoredPackage(pInfo)) continue
                    val pkgName = pInfo.packageName
                    if (packageNames.contains(pkgName) && !localList.contains(pkgName)) {
                        localList.add(pkgName)
                    }
                }
            } else {
                Logger.log("HarmFullAppBlock", "localList is empty")
            }
            // Replacing the list's contents keeps only this run's matches for other readers of
            // ScanCore.harmfulAppBlockList.
            val sharedList = ScanCore.harmfulAppBlockList
            sharedList.clear()
            sharedList.addAll(localList)
            if (sharedList.isNotEmpty()) {
                val gson = Gson()
                val jsonStr = gson.toJson(localList)
                // The report carries the matched names as a JSON array of strings.
                ScanHelper.reportResult(rule, jsonStr)
            } else {
                Logger.log("ScanUtils", "HarmFullAppBlock tempHarmFullAppBlockList is empty")
            }

            if (sharedList.isNotEmpty()) {
                if (ScanCore.isBlockListMode()) {
                    Logger.log("ScanCore", "package removed")
                    val blockView = BlockListState.harmfulAppBlockView
                    if (blockView != null) {
                        val uiList = blockView.items
                        var dirty = false
                        if (sharedList.isNotEmpty()) {
                            uiList.clear()
                            for (item in sharedList) {
                                if (!uiList.contains(item)) uiList.add(item)
                            }
                            dirty = true
                        }
                        if (dirty) {
                            // This throws when there is no current activity. The block view's
                            // items stay updated, but no refresh is posted.
                            val act = ActivityHolder.currentActivity!!
                            act.runOnUiThread(TaskRunnable(blockView, 2))
                        }
                    }
                } else {
                    val landingScreen = app.protect.AppState.landingScreen!!
                    val landingView = landingScreen.harmfulAppBlockView
                    // When the landing screen exists but has no block view, the matches stay only
                    // in the shared list and the report.
                    if (landingView != null) {
                        landingView.items.clear()
                        for (item in sharedList) {
                            if (!landingView.items.contains(item)) {
                                landingView.items.add(item)
                            }
                        }
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 3))
                    }
                }
            } else {
                sharedList.clear()
                if (ScanCore.isBlockListMode()) {
                    val blockView = BlockListState.harmfulAppBlockView
                    if (blockView != null) {
                        val uiList = blockView.items
                        if (uiList.size != 0) {
                            uiList.clear()
                            // This is posted only when the block view held items before it was
                            // cleared, and a current activity is there to run it.
                            ActivityHolder.currentActivity?.runOnUiThread(RuleActionTask(rule, 7))
                        }
                    }
                    val viewToRefresh = BlockListState.harmfulAppBlockView
                    if (viewToRefresh != null) {
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(viewToRefresh, 4))
                    }
                    // The block-list mode path reports clean even when BlockListState has no block
                    // view.
                    ScanHelper.reportClean(rule.ruleid)
                } else {
                    val landingScreen = app.protect.AppState.landingScreen!!
                    val landingView = landingScreen.harmfulAppBlockView
                    if (landingView != null) {
                        landingView.items.clear()
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 5))
                        ScanHelper.reportClean(rule.ruleid)
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.log("ScanUtils", ex.toString())
        }
    }

    /**
     * Same flow for ScanCore.harmfulAppWarningList and the harmfulAppWarningView holders, with
     * TaskRunnable codes 8 to 11 and RuleActionTask code 9. The difference is that the shared list
     * is refilled inside the name check instead of after it.
     */
    suspend fun runWarningCheck() {
        try {
            val packageNames = ArrayList<String>()
            val localList = ArrayList<String>()
            val ruleParams = rule.addparmsList
            val addparmsList = if (ruleParams.isNullOrEmpty()) {
                emptyList<AddParam>()
            } else {
                ruleParams
            }
            val addIter = addparmsList.iterator()
            while (addIter.hasNext()) {
                val next = addIter.next().addpar1!!
                packageNames.add(next)
            }
            val packages = InstalledPackageCache.fetchInstalledPackages(AppContextHolder.getContext())
            if (packageNames.isNotEmpty()) {
                for (pInfo in packages) {
                    if (ScanHelper.isIgnoredPackage(pInfo)) continue
                    val pkgName = pInfo.packageName
                    if (packageNames.contains(pkgName) && !localList.contains(pkgName)) {
                        localList.add(pkgName)
                    }
                }
                // The list is replaced only after matching finishes, so an exception during
                // matching leaves the previous matches in place.
                ScanCore.harmfulAppWarningList.clear()
                ScanCore.harmfulAppWarningList.addAll(localList)
            } else {
                // No package names: nothing can match, so earlier matches are dropped.
                ScanCore.harmfulAppWarningList.clear()
                Logger.log("ScanUtils", "HarmFullAppWarning localList is empty")
            }

            val sharedList = ScanCore.harmfulAppWarningList
            if (sharedList.isNotEmpty()) {
                val gson = Gson()
                // localList and the shared warning list hold the same names here, because the list
                // was just refilled from localList.
                val jsonStr = gson.toJson(localList)
                ScanHelper.reportResult(rule, jsonStr)
            } else {
                Logger.log("ScanUtils", "HarmFullAppWarning tempHarmFullAppWarningList is empty")
            }

            if (sharedList.isNotEmpty()) {
                if (ScanCore.isBlockListMode()) {
                    val blockView = BlockListState.harmfulAppWarningView
                    if (blockView != null) {
                        val uiList = blockView.items
                        var dirty = false
                        if (sharedList.isNotEmpty()) {
                            uiList.clear()
                            for (item in sharedList) {
                                if (!uiList.contains(item)) uiList.add(item)
                            }
                            dirty = true
                        }
                        if (dirty) {
                            // A null current activity throws here and skips the refresh, after the
                            // warning view's items are already rebuilt.
                            val act = ActivityHolder.currentActivity!!
                            act.runOnUiThread(TaskRunnable(blockView, 8))
                        }
                    }
                } else {
                    val landingScreen = app.protect.AppState.landingScreen!!
                    val landingView = landingScreen.harmfulAppWarningView
                    if (landingView != null) {
                        landingView.items.clear()
                        for (item in sharedList) {
                            if (!landingView.items.contains(item)) {
                                landingView.items.add(item)
                            }
                        }
                        // A missing activity skips this refresh without raising an error.
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 9))
                    }
                }
            } else {
                sharedList.clear()
                if (ScanCore.isBlockListMode()) {
                    val blockView = BlockListState.harmfulAppWarningView
                    if (blockView != null) {
                        val uiList = blockView.items
                        if (uiList.size != 0) {
                            uiList.clear()
                            // This is posted only when the warning view held items before it was
                            // cleared, and a current activity is there to run it.
                            ActivityHolder.currentActivity?.runOnUiThread(RuleActionTask(rule, 9))
                        }
                    }
                    val viewToRefresh = BlockListState.harmfulAppWarningView
                    if (viewToRefresh != null) {
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(viewToRefresh, 10))
                    }
                    // The rule is reported clean in block-list mode whether or not the warning
                    // view exists.
                    ScanHelper.reportClean(rule.ruleid)
                } else {
                    val landingScreen = app.protect.AppState.landingScreen!!
                    val landingView = landingScreen.harmfulAppWarningView
                    if (landingView != null) {
                        landingView.items.clear()
                        ActivityHolder.currentActivity?.runOnUiThread(TaskRunnable(landingView, 11))
                        // reportClean runs only when the landing screen has a warning view.
                        ScanHelper.reportClean(rule.ruleid)
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.log("ScanUtils", ex.toString())
        }
    }

    /**
     * Runs two methods whose names come from NativeInteractor, through MethodInvoker. It reports
     * the rule only when either result differs from an expected value.
     */
    suspend fun checkDexAnti(): Unit {
        try {
            val sessionId = AppState.sessionId
            // Without a session id, nothing is invoked or reported; only an error line is written
            // to the Android log.
            if (sessionId.isNullOrEmpty()) {
                Log.e("ScanCore", "error.01")
            } else {
                // The logger is set up lazily, using the task's context, which may be null.
                if (ActivityLogger.client == null) {
                    ActivityLogger.initialize(context)
                }
                val invoker = MethodInvoker.instance
                // Both calls take three arguments: the current activity, true, and an identifier
                // string.
                val firstArgs = arrayOfNulls<Any>(3)
                firstArgs[0] = ActivityHolder.currentActivity!!
                firstArgs[1] = true
                // The first call gets the session id and the app identifier joined by "||". For
                // example, "s1" and "id" give "s1||id".
                firstArgs[2] = sessionId + "||" + v1.ActivityHolder.appIdentifier
                val firstMethod = NativeInteractor.str44()
                val firstResult = invoker.invokeMethod(firstMethod, firstArgs)
                val secondArgs = arrayOfNulls<Any>(3)
                // The current activity is asserted again. A null activity throws, and the
                // exception is sent to logError in the catch block.
                secondArgs[0] = ActivityHolder.currentActivity!!
                secondArgs[1] = true
                secondArgs[2] = v1.ActivityHolder.appIdentifier
                val secondMethod = NativeInteractor.str41()
                val secondResult = invoker.invokeMethod(secondMethod, secondArgs)
                Logger.log("ScanCore", "Dex Anti Total Res:-" + firstResult + ":" + secondResult)
                // Both results must equal the decoded value for the run to count as passing. If
                // either differs, both are sent together. For example, results x and y give
                // "A:-x#y".
                if (firstResult.toString() != NativeInteractor.decodeCpp("U0FGRQ==") || secondResult.toString() != NativeInteractor.decodeCpp("U0FGRQ==")) {
                    val combined = "A:-" + firstResult.toString() + "#" + secondResult.toString()
                    ScanHelper.reportResult(rule, combined)
                } else {
                    Logger.log("ScanCore", "Dex Anti  Res:-" + firstResult.toString())
                }
            }
        } catch (exception: Exception) {
            // Failures from reflection, the native calls or a missing activity all end here, and
            // nothing is reported.
            Logger.logError(">>>>>>>>>>>> appDebugging: Error: ", exception, "TAG")
        }
    }
}
