/*
 * Runs one background step for an AppState instance, chosen by taskIndex, as a suspend function
 * taking a CoroutineScope. Step 2 is the main setup: behind the AppState.isConstructorCalled guard
 * it sets up shared singletons, preferences and a session id. It then launches steps 7 and 6 and
 * an InteractorJob on Dispatchers.IO through GlobalScope without waiting for them. Step 3 launches
 * step 1, which deletes a fixed list of databases; step 0 chooses between starting a session and
 * saving a public key; step 4 uses the stored SSL date to choose whether to restart server init.
 * Most steps catch exceptions and only log them.
 */
package app.scan

import android.os.Build
import android.util.Log
import callbacks.ServerInitCallback
import app.protect.AppState
import core.InteractorJob
import deferred.DeferredTaskHolder
import app.scan.ScanHelper
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.apk.Logger
import security.LogReporter
import app.platform.PlatformHandler
import app.rules.RuleStore
import security.AppSecurityState

/** Background steps of [AppState]; [taskIndex] selects which one runs. */
class AppProtecttTask(val interactor: AppState, val taskIndex: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (taskIndex) {
            0 -> {
                try {
                    val handshakeDone =
                        PrefsHolder.instance?.read(false, "app_protectt_handshake")?.toString()
                            ?.toBoolean()
                    // If the handshake flag was never stored, the chain yields null and the !!
                    // throws. The catch below only logs it, so neither branch runs.
                    if (!handshakeDone!!) {
                        AppState.alertSender!!.startSession()
                    } else {
                        AppState.alertSender!!.savePublicKey(NativeInteractor.getpublickey, "networkConnected")
                    }
                } catch (e: Exception) {
                    Logger.logError("AppProtecttInteractor", e.toString())
                }
            }

            1 -> {
                try {
                    // Both the plain and the _v2 names are listed, so either one is removed if it
                    // is present.
                    val dbList = arrayOf(
                        "AdaptiveDB",
                        "RuleConfigDB_v2",
                        "RuleConfigDB",
                        "VulnerabilityFoundDB_v2",
                        "VulnerabilityFoundDB",
                        "AppListDB_v2",
                        "AppListDB",
                        "AddParamDB_v2",
                        "AddParamDB",
                        "SkipRuleDB"
                    )
                    for (dbName in dbList) {
                        // The existence check skips names that have no database file, so
                        // deleteDatabase is only called on files that are there.
                        if (ScanHelper.getContext().getDatabasePath(dbName).exists()) {
                            ScanHelper.getContext().deleteDatabase(dbName)
                        }
                    }
                } catch (e: Exception) {
                    Logger.logError("AppProtecttInteractor", "" + e)
                }
            }

            2 -> {
                val context = interactor.application
                try {
                    val initStartTime = System.currentTimeMillis()
                    Logger.logDebug(
                        "AppProtecttInteractor",
                        "=======>>> isConstructorCalled: 1: " + AppState.isConstructorCalled
                    )
                    // The flag is set before any setup work. A second call while it is true skips
                    // this whole block but still runs the listener and launch steps after it. The
                    // catch at the end sets the flag back to false, so a failed setup is redone on
                    // the next call.
                    if (!AppState.isConstructorCalled) {
                        AppState.isConstructorCalled = true
                        Logger.logDebug(
                            "AppProtecttInteractor",
                            "=======>>> isConstructorCalled: 2: " + true
                        )
                        AppState.app = context
                        ViewHelper.init()
                        AppState.registerInstance(interactor)
                        PrefsHolder.instance!!.init(context)

                        val generatedId =
                            PrefsHolder.instance?.read("", "app_protectt_d_id")?.toString()
                        // A device id is written only when none is stored or it is empty, so the
                        // first one generated stays the same on later runs.
                        if (generatedId.isNullOrEmpty()) {
                            PrefsHolder.instance?.write(
                                ScanCore.getDeviceId(ScanHelper.getContext()),
                                "app_protectt_d_id"
                            )
                        }
                        Logger.logDebug("AppProtecttInteractor", "CommonCallK:-" + AppState.commonCall)
                        // Each module step below checks commonCall on its own. None of them runs
                        // unless module init is enabled and commonCall is non-null.
                        if (AppState.isModuleInitEnabled) {
                            if (AppState.commonCall != null) {
                                // ContextJob is launched and not awaited. It may still be running
                                // while the steps below build DeviceSecurityHelper and the other
                                // stores.
                                GlobalScope.launch(Dispatchers.IO, block = ContextJob(context, 2))
                                DeviceSecurityHelper.instance = DeviceSecurityHelper(context)
                            }
                            if (AppState.commonCall != null) {
                                // Reading the field loads the class that holds the lazy store
                                SkipRuleStore.lazyInstance
                                ViewHelper.refresh()
                            }
                            if (AppState.commonCall != null) {
                                val appContext = ScanHelper.getContext()
                                if (RuleStore.contextInstance == null) {
                                    RuleStore.contextInstance = RuleStore(appContext, 17)
                                }
                            }
                            if (AppState.commonCall != null) {
                                val appContext = ScanHelper.getContext()
                                if (AppSecurityState.instance == null) {
                                    AppSecurityState.instance = AppSecurityState(appContext)
                                }
                            }
                            if (AppState.commonCall != null) {
                                if (DeferredTaskHolder.instance == null) {
                                    DeferredTaskHolder.instance = DeferredTaskHolder()
                                }
                            }
                        }
                        val sdkInt = Build.VERSION.SDK_INT
                        BlockListState.instance = BlockListState()
                        ScreenNavigator.instance = ScreenNavigator(context)
                        PackageChangeReceiver.register(context)
                        PlatformHandler.defaultInstance = PlatformHandler(6, false)

                        // The in-memory sessionId is cleared and a fresh id is stored under its
                        // key. If generateSessionId returns null, the !! throws into the outer
                        // catch, which resets the init state.
                        val sessId = ScanResultUtils.generateSessionId()
                        val store = PrefsHolder.instance!!
                        store.sessionId = ""
                        store.write(sessId!!, "app_protectt_uniqueMobileSessionID")
                        RuleHandler.context = context
                        if (RuleHandler.instance == null) {
                            RuleHandler.instance = RuleHandler()
                        }
                        val applicationContext = context.applicationContext
                        AppIntegrityChecker.context = applicationContext
                        if (AppIntegrityChecker.instance == null) {
                            AppIntegrityChecker.instance = AppIntegrityChecker()
                        }
                        // Step 7 builds RuleStore(16) and loads its params on IO, concurrently
                        // with ScanCore.setup. Nothing here waits for it to finish.
                        GlobalScope.launch(Dispatchers.IO, block = AppProtecttTask(interactor, 7))
                        ScanCore.setup()

                        val appContext = ScanHelper.getContext()
                        // On API 31 and above, the result comes from canHideOverlayWindows, and an
                        // exception counts as false. Below 31 the result is always false.
                        val checkResult = if (sdkInt >= 31) {
                            try {
                                ViewHelper.canHideOverlayWindows(appContext)
                            } catch (e: Exception) {
                                Logger.logError("TRCS", e.toString())
                                false
                            }
                        } else {
                            false
                        }
                        AppState.sdkCheckResult = checkResult
                        // The initialized mark is set last, after every setup step above has
                        // finished without throwing.
                        interactor.setInitialized(true)
                    }

                    // This and the two launches run on every call, including calls where the
                    // one-time block was skipped.
                    interactor.registerListeners()

                    GlobalScope.launch(Dispatchers.IO, block = InteractorJob(interactor, 1))
                    GlobalScope.launch(Dispatchers.IO, block = AppProtecttTask(interactor, 6))

                    Logger.logDebug("initMethodEnd", "${System.currentTimeMillis() - initStartTime}")
                } catch (e: Exception) {
                    Logger.logError(">>>>>>>>>>>> init Error: ", e, "AppProtecttInteractor")
                    Log.e("AppProtecttInteractor", "initializeAppProtectt: Init Error", e)
                    // Clearing the flag and resetting interactor state lets a later step-2 run try
                    // the full setup again.
                    AppState.isConstructorCalled = false
                    interactor.resetState()
                }
            }

            3 -> {
                try {
                    // The catch covers only the launch call. Errors inside step 1 are caught and
                    // logged by step 1 itself.
                    GlobalScope.launch(Dispatchers.IO, block = AppProtecttTask(interactor, 1))
                } catch (e: Exception) {
                    Logger.logError("AppProtecttInteractor", "" + e)
                }
            }

            4 -> {
                try {
                    // A missing date is read as the empty string, which is passed to isExpired as
                    // it is.
                    val isOldSsl = ScanResultUtils.isExpired(
                        PrefsHolder.instance!!.read(
                            "",
                            "app_protectt_ssl_pub_date"
                        ).toString()
                    )
                    if (isOldSsl) {
                        val alertSender = AppState.alertSender
                        // When alertSender is null, an expired date leads to nothing: there is no
                        // server init and no continueInit.
                        if (alertSender != null) {
                            // The callback carries index 8 and receives the result of the
                            // relaunched server init.
                            val callback = ServerInitCallback(interactor, 8)
                            GlobalScope.launch(Dispatchers.IO) { serverInitCoroutine(alertSender, callback, emptyArray()) }
                        }
                    } else {
                        AppState.continueInit(interactor, "INIT-ELSE")
                    }
                } catch (exception: Exception) {
                    Logger.logError("AppProtecttInteractor", "" + exception)
                }
            }

            5 -> {
                // This step has no try/catch, so any exception from update reaches the caller of
                // invoke.
                interactor.update()
            }

            6 -> {
                try {
                    LogReporter.report(ScanHelper.getContext(), null)
                } catch (e: Exception) {
                    Logger.logError("AppProtecttInteractor", "" + e)
                }
            }

            7 -> {
                try {
                    if (RuleStore.instance == null) {
                        RuleStore.instance = RuleStore(16)
                    }
                    // The returned params are not used here; this step only ensures the store
                    // exists and runs the load.
                    RuleStore.instance!!.loadParams()
                } catch (e: Exception) {
                    Logger.logError("AppProtecttInteractor", "" + e)
                }
            }

            else -> {
                // This branch handles every index not matched above, for example 8. Unlike step 7,
                // it applies the loaded params.
                try {
                    if (RuleStore.instance == null) {
                        RuleStore.instance = RuleStore(16)
                    }
                    val ruleStore = RuleStore.instance!!
                    val params = ruleStore.loadParams()
                    // An empty list returns early, so applyParams is never called with nothing to
                    // apply.
                    if (params.isEmpty()) {
                        return
                    }
                    val sortedParams = params.sortedWith(ParamComparator(2))
                    interactor.applyParams(sortedParams)
                } catch (e: Exception) {
                    // Failures in this branch are logged at debug level, not as errors.
                    Logger.logDebug("AppProtecttInteractor", "" + e)
                }
            }
        }
    }
}
