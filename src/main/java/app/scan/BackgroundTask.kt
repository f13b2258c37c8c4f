/*
 * Runs one of three jobs chosen by taskType, reading its inputs from five untyped fields whose
 * meaning depends on that type. Type 0 stores an application label in a shared Ref holder and
 * opens a CountDownLatch for the waiting caller. The other two types each send a WebView event
 * over a message channel built from the registrar's messenger and codec, with the event's five
 * arguments as a list.
 */
package app.scan

import android.content.pm.PackageInfo
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import messaging.MessageChannel
import app.apk.Logger
import messaging.ByteMessenger
import `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication
import java.util.concurrent.CountDownLatch
import js.bridge.ReplyCallback
import js.bridge.ViewClientFlutterApi
import kotlin.jvm.internal.Ref

/**
 * Callers must pass fields of exactly the types that run casts to for the given taskType, or run
 * throws ClassCastException.
 */
class BackgroundTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val taskType: Int
) : Runnable {

    override fun run() {
        when (taskType) {
            // Resolves the application label of the package, falling back to its package name
            0 -> {

                // run returns nothing, so the label goes back through this mutable holder, and the
                // caller should read it only after the latch opens.
                val appName = first as Ref.ObjectRef<String>
                val context = second as HRMSApplication
                val packageInfo = third as PackageInfo
                val screenNavigator = fourth as ScreenNavigator
                val countDownLatch = fifth as CountDownLatch

                try {
                    // If applicationInfo is null, the !! throws; that exception is caught below,
                    // so the package name is used instead.
                    appName.element = context.packageManager
                        .getApplicationLabel(packageInfo.applicationInfo!!).toString()
                } catch (e: Exception) {
                    Logger.log("AppBlockListing", e.toString())
                    appName.element = packageInfo.packageName
                } finally {
                    // Counting down in finally releases the waiting thread even when the label
                    // lookup fails.
                    countDownLatch.countDown()
                }
            }


            // Forwards a login request to the Flutter side
            1 -> {
                val apiClient = first as ViewClientFlutterApi
                val view = second as WebView
                val realm = third as String
                val account = fourth as String?
                val args = fifth as String

                val api = apiClient.api
                val callback = ReplyCallback(2)
                val registrar = api.registrar
                val messenger = registrar.binaryMessenger as ByteMessenger
                val codec = registrar.codec
                // The five values go in the same order they were cast, so the receiving side must
                // read them by position.
                MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest",
                    codec,
                    null
                ).send(
                    listOf(
                        apiClient,
                        view,
                        realm,
                        account,
                        args
                    ),
                    ReplyAdapter(5, callback)
                )
            }

            // Forwards an HTTP auth request to the Flutter side
            else -> {
                // Every taskType other than 0 or 1 lands here, including negative or unexpected
                // values.
                val apiClient = first as ViewClientFlutterApi
                val webView = second as WebView
                val handler = third as HttpAuthHandler
                val host = fourth as String
                val realm = fifth as String

                val api = apiClient.api
                val callback = ReplyCallback(2)
                val registrar = api.registrar
                val messenger = registrar.binaryMessenger as ByteMessenger
                val codec = registrar.codec
                MessageChannel(
                    messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest",
                    codec,
                    null
                ).send(
                    listOf(
                        apiClient,
                        webView,
                        handler,
                        host,
                        realm
                    ),
                    ReplyAdapter(12, callback)
                )

            }
        }
    }

}
