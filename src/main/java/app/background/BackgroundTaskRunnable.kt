/*
 * Runs one of several deferred tasks, chosen by kind, on whatever thread executes it, reading its
 * three captured arguments through casts that throw if they do not match that kind. Kind 0 starts
 * an EmojiCompat font load. Kinds 1 and 2 react to an updated scan rule by changing static alert
 * state in AppState and SkipIssueScreen and posting UI work to ActivityHolder.activity. Kind 3
 * registers location updates, kind 4 checks APK paths, and kind 5 finishes a view transition. Kind
 * 6 turns external parser output into metadata, and kind 7 and the default case forward WebView
 * client events over a message channel.
 */
package app.background

import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
import messaging.MessageChannel
import app.component.EffectsInfo
import androidx.emoji2.text.DefaultEmojiCompatConfig
import app.loader.BackgroundFontLoader
import app.apk.Logger
import messaging.ByteMessenger
import app.model.Rule
import app.model.ScanFinding
import app.protect.AppState
import app.protect.ResponseTask
import app.protect.ScanTask
import app.scan.AppIntegrityChecker
import app.scan.LocationUpdateListener
import app.scan.PreScanManager
import app.scan.ReplyAdapter
import app.scan.RetryCounters
import app.scan.RuleActionTask
import app.scan.ScanCore
import app.scan.ScanResultUtils
import app.scan.ScreenNavigator
import app.scan.SecurityHelper
import app.scan.SkipIssueScreen
import v1.ActivityHolder
import js.bridge.ReplyCallback
import js.bridge.ViewClientFlutterApi
import klo.yui.bnm.NativeInteractor
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser
import java.io.InputStream
import java.util.Arrays
import java.util.concurrent.ThreadPoolExecutor

/**
 * Holds one task's inputs until run is called; firstArg, secondArg and thirdArg mean different
 * things per kind, and any kind outside 0 to 7 takes the requestLoading branch.
 */
class BackgroundTaskRunnable(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        // kind selects which of the bundled deferred tasks runs with the three captured arguments
        when (kind) {
            0 -> {
                // A null loader is allowed by the cast but fails at the !! below. That failure is
                // caught and reported like any other.
                val loader = firstArg as BackgroundFontLoader?
                val fontLoadCallback = secondArg as MetadataRepoLoaderCallback
                // These three casts sit outside the try, so wrongly typed arguments throw out of
                // run rather than reaching onFailed.
                val executor = thirdArg as ThreadPoolExecutor
                try {
                    val config = DefaultEmojiCompatConfig.create(loader!!.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    // The config hands the executor to its font loader under the loader's own lock,
                    // so the loader sees it before loading starts.
                    config.setLoadingExecutor(executor)
                    // The load is given a FontResultCallback wrapping both the caller's callback
                    // and the executor, so the result and the executor travel together past this
                    // point.
                    BackgroundFontLoader.loaderOf(config).load(FontResultCallback(fontLoadCallback, executor))
                } catch (throwable: Throwable) {
                    // Any failure, including a missing provider or a null loader, goes to the
                    // callback, and the executor is shut down so its threads do not linger. On
                    // success the executor is left running for the load.
                    fontLoadCallback.onFailed(throwable)
                    executor.shutdown()
                }
            }
            1 -> {
                // Kind 1: shownRules maps rule ids to the ScanFinding already on screen, and
                // newRule is the updated rule for one of them.
                val preScanManager = firstArg as PreScanManager
                val shownRules = secondArg as HashMap<Any?, Any?>
                val newRule = thirdArg as Rule
                if (ScanCore.useBottomSheet()) {
                    Logger.debug("AlertReFresh", "This is BottomSheet Alert")
                    // The !! requires an entry for newRule.ruleid; callers must only queue kind 1
                    // for rules already shown, or run throws a NullPointerException.
                    val shownResult = shownRules[newRule.ruleid]!! as ScanFinding
                    Logger.debug("567teups", "older" + shownResult.vulnerabilityActionRequired + "new " + newRule.ruleaction + " " + newRule.ruleid)
                    // The action stored on the shown finding picks the branch, and the new rule's
                    // action then picks what to post; a new action matching neither compared value
                    // posts nothing.
                    if (shownResult.vulnerabilityActionRequired == NativeInteractor.str37()) {
                        // The shown finding is updated against warnedResults and its code is
                        // dropped from warnedCodes before any new UI task is posted, so the UI
                        // task runs on the cleared state.
                        SecurityHelper.updateResults(shownResult, SkipIssueScreen.warnedResults)
                        val warnedCodes = SkipIssueScreen.warnedCodes
                        if (warnedCodes.contains(shownResult.vulnerabilityCode)) {
                            warnedCodes.remove(shownResult.vulnerabilityCode)
                        }
                        if (newRule.ruleaction == NativeInteractor.str36()) {
                            Logger.debug("AlertReFresh", "come into block")
                            val activity = ActivityHolder.activity
                            activity!!.runOnUiThread(RuleActionTask(newRule, 1))
                        } else if (newRule.ruleaction == NativeInteractor.str308()) {
                            Logger.debug("AlertReFresh", "come into Close")
                            val activity = ActivityHolder.activity
                            activity!!.runOnUiThread(RuleActionTask(newRule, 2))
                        }
                    } else if (shownResult.vulnerabilityActionRequired == NativeInteractor.str36()) {
                        // Clearing showWarn and removing the code from blockedCodes happen here on
                        // the calling thread; ResponseTask(5) is posted before the new action is
                        // handled, so it runs first on the UI thread.
                        AppState.showWarn = false
                        val blockedCodes = AppState.blockedCodes
                        if (blockedCodes.contains(shownResult.vulnerabilityCode)) {
                            blockedCodes.remove(shownResult.vulnerabilityCode)
                        }
                        val activity = ActivityHolder.activity
                        activity!!.runOnUiThread(ResponseTask(5, shownResult))
                        if (newRule.ruleaction == NativeInteractor.str37()) {
                            Logger.debug("AlertReFresh", "come into Warn")
                            // Rule 215 is routed to ScreenNavigator with the repository's copy of
                            // rule 215 and the "SecondScreen" target instead of being added to
                            // SkipIssueScreen.
                            if (newRule.ruleid == 215) {
                                val screenNavigator = ScreenNavigator.instance
                                screenNavigator!!.navigate(AppState.ruleRepository!!.getRule(215)!!, "SecondScreen")
                            } else {
                                val skipIssueScreen = SkipIssueScreen.instance
                                // addResult runs on this thread and only afterwards is ScanTask(9)
                                // posted, so that task sees the added result.
                                skipIssueScreen!!.addResult(AppState.ruleRepository!!.toResult(newRule))
                                val uiActivity = ActivityHolder.activity
                                uiActivity!!.runOnUiThread(ScanTask(9))
                            }
                        } else if (newRule.ruleaction == NativeInteractor.str308()) {
                            Logger.debug("AlertReFresh", "come into Close")
                            val uiActivity = ActivityHolder.activity
                            uiActivity!!.runOnUiThread(RuleActionTask(newRule, 3))
                        }
                    }
                } else {
                    Logger.debug("AlertReFresh", "This is AlertDialog")
                    // This path also needs an entry for newRule.ruleid, and it removes the shown
                    // vulnerability code from the repository whatever the new action is.
                    val shownResult = shownRules[newRule.ruleid]!! as ScanFinding
                    val ruleRepository = AppState.ruleRepository
                    ruleRepository!!.removeVulnerability(shownResult.vulnerabilityCode!!)
                    // The cast requires silentAction.value to be a non-null String. A new action
                    // equal to it removes the alert without posting a replacement.
                    if (newRule.ruleaction != RetryCounters.silentAction.value as String) {
                        Logger.debug("AlertReFresh", "This is AlertDialog:-come into this" + shownResult.vulnerabilityActionRequired + " " + newRule.ruleaction)
                        val newResult = AppState.ruleRepository!!.toResult(newRule)
                        val activity = ActivityHolder.activity
                        activity!!.runOnUiThread(ResponseTask(4, newResult))
                    }
                }
            }
            2 -> {
                // Kind 2: shownRules holds rules already on screen, and scannedRules lists rule
                // ids found by the scan.
                val shownRules = firstArg as HashMap<Any?, Any?>
                val newRule = secondArg as Rule
                val scannedRules = thirdArg as List<Any?>
                if (ScanCore.useBottomSheet()) {
                    // Only a rule that is not yet shown but was found by the scan is acted on. For
                    // example, with ruleid 12 absent from shownRules, 12 present in scannedRules
                    // and an action equal to str37(), RuleActionTask mode 4 is posted.
                    if (!shownRules.containsKey(newRule.ruleid)) {
                        if (scannedRules.contains(newRule.ruleid)) {
                            Logger.debug("AlertReFresh", "Log .. come into warn" + newRule.ruleid + newRule.ruleaction)
                            if (newRule.ruleaction == NativeInteractor.str37()) {
                                Logger.debug("AlertReFresh", "Log .. come into warn")
                                val activity = ActivityHolder.activity
                                activity!!.runOnUiThread(RuleActionTask(newRule, 4))
                            } else if (newRule.ruleaction == NativeInteractor.str36()) {
                                Logger.debug("AlertReFresh", "Log .. come into block")
                                val activity = ActivityHolder.activity
                                activity!!.runOnUiThread(RuleActionTask(newRule, 5))
                            } else if (newRule.ruleaction == NativeInteractor.str308()) {
                                Logger.debug("AlertReFresh", "Log .. come into close")
                                val activity = ActivityHolder.activity
                                activity!!.runOnUiThread(RuleActionTask(newRule, 6))
                            }
                        }
                    }
                } else {
                    if (!shownRules.containsKey(newRule.ruleid)) {
                        if (scannedRules.contains(newRule.ruleid)) {
                            // As in kind 1, a silent action posts nothing. Any other action is
                            // converted to a result and shown through ResponseTask(3).
                            if (newRule.ruleaction != RetryCounters.silentAction.value as String) {
                                Logger.debug("AlertReFresh", "This is AlertDialog:-Log .. come into warn" + newRule.ruleid + newRule.ruleaction)
                                val newResult = AppState.ruleRepository!!.toResult(newRule)
                                val activity = ActivityHolder.activity
                                activity!!.runOnUiThread(ResponseTask(3, newResult))
                            }
                        }
                    }
                }
            }
            3 -> {
                val appIntegrityChecker = firstArg as AppIntegrityChecker
                val rule = secondArg as Rule
                val locationManager = thirdArg as LocationManager
                // One listener instance is registered for every provider, so updates from GPS and
                // network both reach the same rule.
                val locationUpdateListener = LocationUpdateListener(rule)
                // Providers are tried in the order gps then network, and only those present in
                // allProviders; if neither exists nothing is registered.
                val providers = listOf("gps", "network").filter { locationManager.allProviders.contains(it) }
                for (provider in providers) {
                    try {
                        // Updates are requested at most every 100 ms and 500 m. A missing
                        // permission (SecurityException) or a calling thread without a Looper
                        // makes this overload throw, which is logged per provider, so the other
                        // provider is still attempted.
                        locationManager.requestLocationUpdates(provider, 100L, 500.0f, locationUpdateListener)
                    } catch (e: Exception) {
                        Logger.error("IsMockDetected", "Failed to request updates for " + provider + ": " + e)
                    }
                }
            }
            4 -> {
                // Kind 4: firstArg and secondArg are the two String inputs to the native check,
                // and thirdArg is the rule the report is filed under.
                val rule = thirdArg as Rule
                // A null or empty result means nothing to report. Entries that are null, empty or
                // contain "split_config" are skipped; the first other entry triggers one report
                // carrying the whole array.
                val paths = NativeInteractor.checkApkIntegrity(firstArg as String, secondArg as String)
                if (paths != null) {
                    if (paths.size != 0) {
                        for (path in paths) {
                            if (path != null && path.length != 0 && !path.contains("split_config")) {
                                Logger.debug("PathChecker", Arrays.toString(paths))
                                // For example, [null, "a/split_config.x.apk", "a/b.apk"] skips the
                                // first two entries, and the third triggers a single report of all
                                // three.
                                ScanResultUtils.reportPaths(rule, Arrays.toString(paths))
                                break
                            }
                        }
                    }
                }
            }
            5 -> {
                val viewGroup = firstArg as ViewGroup
                val view = secondArg as View?
                val effectsInfo = thirdArg as EffectsInfo
                // The transition is ended before the operation is completed, so the controller
                // sees the view already detached or settled; view may be null.
                viewGroup.endViewTransition(view)
                effectsInfo.controller.complete(effectsInfo.operation)
            }
            6 -> {
                // ExternalParser's metadata extraction: each output line matching a pattern adds
                // its group to the metadata (under the pattern's name, else group 1 names group 2);
                // other lines go to the ignored-line consumer.
                val parser = firstArg as ExternalParser
                val metadata = thirdArg as Metadata
                // use closes the reader and the underlying stream even if a pattern or the
                // ignored-line consumer throws.
                val reader = (secondArg as InputStream).bufferedReader()
                reader.use {
                    for (line in it.lineSequence()) {
                        var consumed = false
                        // Every pattern is tried on every line, so one line can add several
                        // metadata entries; only a line matching none is passed on as ignored.
                        for ((pattern, name) in parser.metadataExtractionPatterns) {
                            val matcher = pattern.matcher(line)
                            if (matcher.find()) {
                                consumed = true
                                // For example, an unnamed pattern (\w+)=(\d+) matching "width=640"
                                // adds width with value 640, while a pattern named "title"
                                // matching adds group 1 under "title".
                                if (name != null && name != "") metadata.add(name, matcher.group(1)) else metadata.add(matcher.group(1), matcher.group(2))
                            }
                        }
                        if (!consumed) parser.ignoredLineConsumer.consume(line)
                    }
                }
            }
            7 -> {
                // The list order of wrapper, WebView and request is what the receiving side
                // decodes positionally, so it must not change.
                val args = arrayOfNulls<Any>(3)
                val viewClientFlutterApi = firstArg as ViewClientFlutterApi
                val webView = secondArg as WebView
                val clientCertRequest = thirdArg as ClientCertRequest
                val api = viewClientFlutterApi.api
                args[0] = viewClientFlutterApi
                args[1] = webView
                args[2] = clientCertRequest
                // The reply to this message goes to ReplyAdapter mode 7 wrapping ReplyCallback(2).
                // The channel uses the registrar's messenger and codec so values encode the same
                // way as other calls.
                val replyCallback = ReplyCallback(2)
                val registrar = api.registrar
                val messenger = registrar.binaryMessenger as ByteMessenger
                val codec = registrar.codec
                // The channel name must match the Dart side exactly; a mismatch means the message
                // gets no handler.
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)
                    .send(listOf(*args), ReplyAdapter(7, replyCallback))
            }
            else -> {
                // Default kind: the same three-element message as kind 7, built from a
                // WebResourceRequest and sent on the requestLoading channel.
                val args = arrayOfNulls<Any>(3)
                val viewClientFlutterApi = firstArg as ViewClientFlutterApi
                val webView = secondArg as WebView
                val webResourceRequest = thirdArg as WebResourceRequest
                val api = viewClientFlutterApi.api
                args[0] = viewClientFlutterApi
                args[1] = webView
                args[2] = webResourceRequest
                val replyCallback = ReplyCallback(2)
                val registrar = api.registrar
                val messenger = registrar.binaryMessenger as ByteMessenger
                val codec = registrar.codec
                // Replies here go to ReplyAdapter mode 8, keeping them apart from the certificate
                // request's mode 7.
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                    .send(listOf(*args), ReplyAdapter(8, replyCallback))
            }
        }
    }
}
