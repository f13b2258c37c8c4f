/*
 * Runs a deferred action chosen by an integer kind, casting owner and payload to the types that
 * kind expects, so a kind paired with arguments of the wrong type fails with a ClassCastException
 * inside run(). The actions include returning a barcode scan to the calling activity as a result
 * intent, delivering replies and list updates, copying streams into processes, handling scan
 * findings, dispatching fragment work, failing on a strict-mode violation and updating digests.
 * The finding actions read and change static state shared through ScanResultUtils, RetryCounters,
 * SkipIssueScreen and AppState. Nothing happens until run() is called.
 */
package app.dispatch

import kotlinx.coroutines.GlobalScope
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers

import scanner.CaptureResult
import scanner.CaptureState

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.util.Log
import androidx.core.content.res.ResourcesCompat

import app.apk.Logger
import java.security.MessageDigest
import fragments.FragmentHost
import app.component.EffectsController
import app.component.FragmentOperation
import androidx.core.util.Consumer
import app.context.AppContextHolder
import app.protect.AppState
import app.scan.AffirmationSender
import app.scan.DeviceSecurityHelper
import app.scan.RetryCounters
import app.scan.RuleRepository
import app.scan.ScanCore
import app.scan.ScanResultUtils
import app.scan.ScreenShareGuard
import app.scan.SecurityHelper
import app.scan.SkipIssueScreen
import messaging.MessageChannel

import capture.CaptureTask


import listing.ListOwner

import relay.ReplyRunnable

import app.model.Rule
import app.model.ScanFinding

import navigation.Dispatcher
import navigation.DispatchTask

import js.bridge.JsMessageBridge
import js.bridge.ReplyCallback
import app.scan.ReplyAdapter

import strictmode.StrictViolation

import klo.yui.bnm.NativeInteractor

import messaging.ByteMessenger

import com.google.zxing.ResultMetadataType

import crypto.Payload

import org.apache.tika.embedder.ExternalEmbedder
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter
import org.apache.tika.pipes.pipesiterator.TotalCountResult

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

// Runs one of several deferred actions, selected by kind, on the given owner and payload.
class ActionRunner(
    val kind: Int,
    val owner: Any?,
    val payload: Any?,
) : Runnable {
    /**
     * Kinds 0 to 15 each have their own branch; any other value, negative ones included, falls
     * through to the else branch that posts to the platform channel.
     */
    override fun run() {
        when (kind) {
            0 -> (owner as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            1 -> {
                // Kind 1: the task's target supplies the activity to answer and the flag that
                // decides whether a snapshot of the frame is saved.
                val task = owner as CaptureTask
                val captureResult = payload as CaptureResult
                val captureState = task.target
                val activity = captureState.activity
                // Stays null when no image is requested or writing fails, and then the intent
                // carries no image path.
                var imagePath: String? = null
                if (captureState.saveImage) {
                    val frame = captureResult.frame
                    val rotation = captureResult.rotation
                    val width = frame.dataWidth
                    val height = frame.dataHeight
                    val rect = Rect(0, 0, width, height)
                    val yuvImage = android.graphics.YuvImage(frame.data, frame.imageFormat, width, height, null)
                    val jpegStream = java.io.ByteArrayOutputStream()
                    // The raw frame data is first encoded as a JPEG at quality 90 so BitmapFactory
                    // can decode it into a Bitmap.
                    yuvImage.compressToJpeg(rect, 90, jpegStream)
                    val bytes = jpegStream.toByteArray()
                    // An inSampleSize of 2 halves both sides, so a 1280x720 frame decodes to
                    // 640x360, a quarter of the pixels.
                    val options = BitmapFactory.Options().apply { inSampleSize = 2 }
                    var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                    // Rotation is applied by drawing through a matrix into a new bitmap; a
                    // rotation of 90 swaps width and height, so 640x360 becomes 360x640.
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    try {
                        // The file sits in the activity's cache directory, and createTempFile
                        // gives each call a distinct name, so repeated scans don't overwrite each
                        // other.
                        val file = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val fileOutputStream = java.io.FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                        fileOutputStream.close()
                        imagePath = file.absolutePath
                    } catch (e: IOException) {
                        // An IOException only logs a warning; the scan result is still returned,
                        // just without an image path.
                        Log.w("j", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                // The result intent uses the ZXing scan action and its extra names, so the caller
                // reads it with those keys.
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                intent.putExtra("SCAN_RESULT", captureResult.result.text)
                val result = captureResult.result
                intent.putExtra("SCAN_RESULT_FORMAT", result.barcodeFormat.toString())
                val rawBytes = result.rawBytes
                // Null or empty raw bytes add no extra, so a reader must allow SCAN_RESULT_BYTES
                // to be absent.
                if (rawBytes != null && rawBytes.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = result.resultMetadata
                // Each metadata key is optional, and each adds its extra only when present.
                if (metadata != null) {
                    var segmentIndex = 0
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata[ResultMetadataType.UPC_EAN_EXTENSION]!!.toString())
                    }
                    // Orientation may be stored as any Number and is narrowed to Int before it is
                    // put.
                    val orientation = (metadata[ResultMetadataType.ORIENTATION] as Number?)?.toInt()
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation)
                    }
                    val errorCorrectionLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel)
                    }
                    // Byte segments become numbered extras starting at 0, so two segments give
                    // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1; no count extra
                    // is written.
                    val iterable = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (iterable != null) {
                        val iterator = iterable.iterator()
                        while (iterator.hasNext()) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, iterator.next())
                            segmentIndex++
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
                }
                // setResult comes before finishScan, so the result is already in place when the
                // scan is finished.
                activity.setResult(Activity.RESULT_OK, intent)
                captureState.finishScan()
            }
            2 -> {
                // Kind 2 hands the payload to the holder's consumer through an unchecked cast, so
                // any payload type gets through.
                val holder = owner as ReplyRunnable<*>
                (holder.consumer as Consumer<Any?>).accept(payload)
            }
            3 -> {
                // ExternalEmbedder's stream copy: the command's output goes to the caller's stream;
                // a failed copy is only printed.
                try {
                    (owner as InputStream).copyTo(payload as OutputStream)
                } catch (e: IOException) {
                    println("ERROR: " + e.message)
                }
            }
            4 -> {
                val listOwner = owner as ListOwner
                val items = payload as ArrayList<*>
                // Kind 4 replaces the adapter's items with the payload list as given.
                listOwner.adapter.setItems(items)
            }
            5 -> {
                val response = owner as ScanFinding
                val rule = payload as Rule
                // Kind 5: the finding's required action is compared with a message built from a
                // native string, and only a match takes the logged path that sets isRunning.
                val actionRequired = response.vulnerabilityActionRequired
                if (actionRequired == ScanResultUtils.buildMessage(AppContextHolder.getContext(), NativeInteractor.str307())) {
                    Logger.log("ScanUtils", "Close And Clear App Data  Scautils:" + response.vulnerabilityCode + ":")
                    // isRunning is a shared guard: it is set to true before handling, so the check
                    // below and later runs see it set.
                    if (!ScanResultUtils.isRunning) {
                        ScanResultUtils.isRunning = true
                        val repository = AppState.ruleRepository!!
                        // The repository is marked inactive before the result is handled;
                        // AppState.ruleRepository must be non-null here or the !! throws.
                        repository.active = false
                        ScanResultUtils.handleResult(response, rule)
                    }
                }
                // Reached whether or not the action matched: it handles the finding whenever
                // isRunning is false at this point and does not set the flag itself.
                if (!ScanResultUtils.isRunning) {
                    val repository = AppState.ruleRepository!!
                    repository.active = false
                    ScanResultUtils.handleResult(response, rule)
                }
            }
            6 -> {
                val guard = owner as ScreenShareGuard
                val rule = payload as Rule
                // Kind 6 checks screen capture only when uiVisibility is exactly 4; any other
                // value does nothing.
                if (guard.uiVisibility == 4) {
                    guard.checkScreenCapture(rule)
                }
            }
            // Kind 7 ignores the owner and shows the finding passed as payload.
            7 -> SkipIssueScreen.showIssue(payload as ScanFinding)
            8 -> {
                val deviceSecurityHelper = owner as DeviceSecurityHelper
                val publicKey = payload as String
                // Retries are capped: counts of 0 and 1 pass and are incremented, while a count of
                // 2 or more launches nothing.
                if (RetryCounters.count < 2) {
                    RetryCounters.count++
                    Logger.log("RE-TRYLOG", "DO_AFFIRMATION CALLED:-" + RetryCounters.count)
                    // The affirmation runs on the IO dispatcher in GlobalScope, so run() returns
                    // without waiting for it and no screen's lifecycle cancels it.
                    CoroutineLauncher.launch(GlobalScope, Dispatchers.IO, AffirmationSender(publicKey, null, deviceSecurityHelper, 1), 2)
                }
            }
            9 -> {
                val response = owner as ScanFinding
                val repository = payload as RuleRepository
                // Kind 9: while the scan core is active, the blocked app goes into the issue
                // screen's state; otherwise it goes through the repository's handler.
                if (ScanCore.isActive()) {
                    Logger.report(".........ScanAlerts", response.blockListApp, "NewUiTestApp")
                    val activeScreen = SkipIssueScreen.activeScreen
                    // With no issue screen open, the package is queued in the shared local list,
                    // and duplicates are skipped.
                    if (activeScreen == null) {
                        val localList = SkipIssueScreen.localList
                        Logger.log("NewUUi", "add local list" + localList)
                        if (!localList.contains(response.blockListApp)) {
                            localList.add(response.blockListApp!!)
                        }
                    } else {
                        val packages = activeScreen.packages
                        // With a screen open, an unlisted package is added to the block list and
                        // the screen is refreshed; a package already listed changes nothing.
                        if (!packages.contains(response.blockListApp)) {
                            Logger.log("NewUUi", "rv Packages " + packages)
                            SecurityHelper.addToBlockList(response.blockListApp!!)
                            SkipIssueScreen.activeScreen!!.refresh()
                        }
                    }
                } else {
                    val currentRepository = AppState.ruleRepository!!
                    // With no handler set, the finding is dropped on this path.
                    if (currentRepository.handler != null) {
                        val checkedRepository = AppState.ruleRepository!!
                        if (!checkedRepository.handler!!.packages.contains(response.blockListApp)) {
                            // The package is added through the payload repository, while the
                            // duplicate check and the refresh both use the handler of
                            // AppState.ruleRepository.
                            repository.addBlockedPackage(response.blockListApp!!)
                            val refreshedRepository = AppState.ruleRepository!!
                            refreshedRepository.handler!!.refresh()
                        }
                    }
                }
            }
            10 -> {
                val dispatchOwner = owner as FragmentHost
                val dispatcher = payload as Dispatcher
                // Kind 10 wraps the dispatcher and host in a task queued on the host's manager
                // instead of running it here.
                dispatchOwner.manager.enqueue(DispatchTask(dispatcher, dispatchOwner))
            }
            11 -> {
                val executor = owner as EffectsController
                val operation = payload as FragmentOperation
                // Kind 11 passes the fragment operation to the controller to execute.
                executor.execute(operation)
            }
            12 -> {
                val fragmentName = owner as String?
                val violation = payload as StrictViolation
                // Kind 12 logs the violation with the fragment name, which may be null, then
                // rethrows it, so the thread's uncaught-exception handling takes over.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation)
                throw violation
            }
            13 -> {
                val process = owner as Process
                val stream = payload as InputStream
                // ExternalParser's input step: the document goes to the command's standard input;
                // a failed write is ignored (the command then sees a short input).
                try {
                    // use closes the process's standard input after the copy, which is how the
                    // command sees the end of its input.
                    process.outputStream.use { stream.copyTo(it) }
                } catch (e: IOException) {
                }
            }
            14 -> {
                // AsyncProcessor's counter: starts the total count and polls it every 500 ms until
                // it is no longer NOT_COMPLETED (an interrupt ends the wait).
                owner as AsyncProcessor
                val counter = payload as TotalCounter
                counter.startTotalCount()
                var status = counter.totalCount.status
                try {
                    while (status == TotalCountResult.STATUS.NOT_COMPLETED) {
                        // With a 500 ms sleep, a count that completes after 1.2 s is noticed on
                        // the third check, about 1.5 s in.
                        Thread.sleep(500)
                        status = counter.totalCount.status
                    }
                } catch (e: InterruptedException) {
                }
            }
            15 -> {
                // Kind 15 feeds the payload's bytes into the digest without finishing it, so
                // further updates can follow before the hash is read.
                val source = owner as Payload
                (payload as MessageDigest).update(source.value)
            }
            else -> {
                // Any other kind posts a JavaScript message: the bridge and the text go as a
                // two-element list on the postMessage channel, using the registrar's messenger and
                // codec.
                val bridge = owner as JsMessageBridge
                val message = payload as String
                val api = bridge.api
                val callback = ReplyCallback(0)
                val registrar = api.registrar
                val messenger = registrar.binaryMessenger as ByteMessenger
                val codec = registrar.codec
                MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                    .send(listOf(bridge, message), ReplyAdapter(16, callback))
            }
        }
    }
}
