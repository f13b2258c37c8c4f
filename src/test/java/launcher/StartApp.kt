package launcher

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.ProxyInfo
import android.net.wifi.WifiInfo
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import app.protect.AppState
import app.scan.InstalledPackageCache
import app.scan.NetworkStateCallback
import app.scan.ScanCore
import app.scan.addPresentationDisplay
import app.scan.wifiCapabilities
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import messaging.CallChannel
import messaging.JsonCallCodec
import messaging.MessageChannel
import messaging.StandardCallCodec
import messaging.StandardMessageCodec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import results.CallResult
import server.BackendStandIn
import java.io.File

/**
 * The start command (see README): the backend stand-in starts on 127.0.0.1, Robolectric creates
 * HRMSApplication and MainActivity from the manifest, the app runs for app.run.seconds (default 20)
 * and its log goes to the console. Not one of the tests.
 *
 * Optional: app.device lists the device's findings (adb, proxy, openwifi, mocklocation, display, app:<package>),
 * set and answered as the system would; app.send lists channel messages sent as the Dart side would
 * ("<channel> <method> <JSON arguments>", separated by '|'); app.screens names a folder for a PNG of
 * each window on screen at the end; app.issue.screen=sheet shows hits on the issue screen instead of alerts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val findings = System.getProperty("app.device", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
    private val app get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)!!
    private val location get() = app.getSystemService(LocationManager::class.java)!!

    @Test
    fun start() {
        val backend = BackendStandIn.start()
        setUpDevice()
        // The issue screen style (bottom sheet) that a host selects; the app's own start shows alert dialogs.
        if (System.getProperty("app.issue.screen") == "sheet") ScanCore.bottomSheetUi = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = ArrayList<Activity>()
        val seconds = System.getProperty("app.run.seconds", "20").toInt()
        val answered = HashSet<NetworkStateCallback>()
        var networkChanged = false
        for (tick in 0 until seconds * 10) {
            ShadowLooper.idleMainLooper()
            // The system's answers to what the app registered: the Wi-Fi's capabilities, a network
            // change once the rules are there (a proxy set), a GPS fix each second (a mock one).
            for (callback in shadowOf(connectivity).networkCallbacks.filterIsInstance<NetworkStateCallback>()) {
                if (callback.mode == 1 && answered.add(callback)) callback.onCapabilitiesChanged(connectivity.activeNetwork!!, wifi())
                if (callback.mode == 0 && "proxy" in findings && AppState.rulesData != null && !networkChanged) {
                    networkChanged = true
                    callback.onAvailable(connectivity.activeNetwork!!)
                }
            }
            if ("mocklocation" in findings && tick % 10 == 0) shadowOf(location).simulateLocation(mockFix(tick / 10))
            // The system starts the app's own screens that the app asks for (the issue screen).
            shadowOf(app).nextStartedActivity?.let { intent -> screenOf(intent)?.let { opened.add(Robolectric.buildActivity(it, intent).setup().get()) } }
            Thread.sleep(100)
        }
        sendMessages(activity)
        System.getProperty("app.screens")?.let { saveScreens(File(it), listOf(activity) + opened) }
        for (path in listOf("oauth/token", "callCustRefId", "doAffirmation", "attestation", "ruleConfig", "ruleResult", "skipAlert")) {
            println("[backend stand-in] holds ${backend.calls(path).size} call(s) on $path")
        }
        backend.stop()
    }

    private fun setUpDevice() {
        for (finding in findings) when {
            finding == "adb" -> {
                Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
                Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
            }
            finding == "proxy" -> {
                val network = connectivity.activeNetwork!!
                shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
                    shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                })
                shadowOf(connectivity).setLinkProperties(network, LinkProperties().apply { httpProxy = ProxyInfo.buildDirectProxy("10.0.0.9", 8080) })
            }
            finding == "display" -> shadowOf(addPresentationDisplay()).setName("Wireless display")
            finding == "mocklocation" -> {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            }
            finding.startsWith("app:") -> shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = finding.removePrefix("app:")
                applicationInfo = ApplicationInfo().apply { packageName = finding.removePrefix("app:") }
            }).also { InstalledPackageCache.cachedPackages = null } // installed before the app first looks
            finding != "openwifi" -> println("[start] unknown device finding: $finding")
        }
    }

    private fun wifi() = wifiCapabilities(if ("openwifi" in findings) WifiInfo.SECURITY_TYPE_OPEN else WifiInfo.SECURITY_TYPE_PSK)

    /** A fix 1 km further north each second, from a mock location app. */
    private fun mockFix(second: Int) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 10.0 + second * 0.01; longitude = 20.0; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos(); isMock = true
    }

    /** Sends each app.send message on MainActivity's engine and prints the handler's reply. */
    private fun sendMessages(activity: MainActivity) {
        val messages = System.getProperty("app.send", "").split('|').map { it.trim() }.filter { it.isNotEmpty() }
        for (message in messages) {
            val parts = message.split(' ', limit = 3)
            val (channel, method) = parts
            val json = JSONTokener(parts.getOrElse(2) { "null" }).nextValue()
            // Pigeon's channels (the WebView's) and the accessibility channel take plain messages, no method.
            val pigeon = channel.startsWith("dev.flutter.pigeon.")
            if (pigeon || channel == "flutter/accessibility") {
                MessageChannel(activity.flutterEngine.dartExecutor.dartSide, channel, StandardMessageCodec.INSTANCE)
                    .send(plain(json, longs = pigeon)) { println("[channel] $channel -> reply: $it") }
                ShadowLooper.idleMainLooper()
                continue
            }
            val codec = if (channel in JSON_CHANNELS) JsonCallCodec.INSTANCE else StandardCallCodec.INSTANCE
            val args = if (codec === JsonCallCodec.INSTANCE) json else plain(json)
            CallChannel(activity.flutterEngine.dartExecutor.dartSide, channel, codec).invokeMethod(method, args, object : CallResult {
                override fun success(result: Any?) = println("[channel] $channel $method -> success: $result")
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                    println("[channel] $channel $method -> error: $errorCode $errorMessage")
                override fun notImplemented() = println("[channel] $channel $method -> not implemented")
            })
            ShadowLooper.idleMainLooper()
        }
    }

    /** JSON as the standard codec's values: objects as maps, arrays as lists; Pigeon's Dart side sends whole numbers as 64-bit. */
    private fun plain(json: Any?, longs: Boolean = false): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { plain(json.get(it), longs) }
        is JSONArray -> (0 until json.length()).map { plain(json.get(it), longs) }
        JSONObject.NULL -> null
        is Int -> if (longs) json.toLong() else json
        else -> json
    }

    /** An activity class of this app that the intent names, if any. */
    @Suppress("UNCHECKED_CAST")
    private fun screenOf(intent: Intent): Class<out Activity>? = intent.component?.takeIf { it.packageName == app.packageName }
        ?.let { runCatching { Class.forName(it.className) as Class<out Activity> }.getOrNull() }

    /** A PNG of each window on screen: the activities and each dialog showing. */
    private fun saveScreens(folder: File, activities: List<Activity>) {
        folder.mkdirs()
        val windows = activities.mapIndexed { i, a -> "activity-$i-${a.javaClass.simpleName}" to a.window.decorView } +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.mapIndexed { i, d: Dialog -> "dialog-$i" to d.window!!.decorView }
        for ((name, view) in windows) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(folder, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[start] saved ${File(folder, "$name.png")} (${describe(view)})")
        }
    }

    private fun describe(view: View): String = if (view is android.view.ViewGroup)
        (0 until view.childCount).map { describe(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
    else (view as? android.widget.TextView)?.text?.toString()?.takeIf { it.isNotEmpty() && view.isShown } ?: ""

    private companion object {
        /** Flutter's text input, localization and platform channels use the JSON method codec, the others the standard one. */
        val JSON_CHANNELS = setOf("flutter/textinput", "flutter/localization", "flutter/platform", "flutter/navigation")
    }
}
