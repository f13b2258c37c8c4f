/*
 * Drives the app's Flutter plugins through a Robolectric MainActivity by sending method-channel
 * calls from the engine's Dart side and recording each reply in an Answer. Each test then checks
 * the platform effects (started intents, toasts, permission requests, network shadows) alongside
 * the replies. WebView Pigeon messages go through MessageChannel with a codec that reads host
 * objects as their identifiers. The later tests call lower layers directly: the DataStore
 * delegate, ASN.1 DER writing and parsing, polynomial arithmetic modulo 929, and salted chunk
 * hashing. The activity is built lazily, so tests that never touch it do not start the engine.
 */
package app.platform

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.scan.ConstructedSequence
import app.scan.DerBitString
import app.scan.DerOctetString
import app.scan.DeviceSecurityHelper
import app.scan.ModulusGF
import app.scan.Asn1Object
import app.scan.Asn1ObjectSource
import app.scan.Asn1StreamSource
import app.webview.pigeon.WebViewPlugin
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import app.worker.BackgroundTask
import app.worker.HashConfig
import c0.SharedPreferencesDelegate
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import js.bridge.JsMessageBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import messaging.CallChannel
import messaging.CallCodec
import messaging.JsonCallCodec
import messaging.MessageChannel
import messaging.StandardCallCodec
import messaging.StandardMessageCodec
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import parsing.ParserContext
import results.CallResult
import textinput.EditingState
import textinput.InputConfiguration
import textinput.TextInputPlugin
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.Phaser

/** J20-J23 through channel messages sent as Dart would on MainActivity's engine; J25 and J26 directly. */
@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    /**
     * Records whichever of the three callbacks fires. done stays false while a plugin holds on to
     * the reply, which is how the share and permission tests see a pending call.
     */
    private class Answer : CallResult {
        var done = false
        var value: Any? = null
        var code: String? = null
        var message: String? = null
        var notImplemented = false
        override fun success(result: Any?) { done = true; value = result }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { done = true; code = errorCode; message = errorMessage }
        override fun notImplemented() { done = true; notImplemented = true }
    }

    /** How Dart sees the WebView Pigeon values: host instances arrive as their identifiers. */
    private object DartPigeonCodec : StandardMessageCodec() {
        /**
         * Type 128 carries a reference to a host object. Reading the value that follows yields its
         * numeric identifier instead of an instance, and that identifier is what the assertions
         * compare. Every other type falls back to the standard codec.
         */
        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type == 128.toByte()) readValue(buffer) else super.readValueOfType(type, buffer)
    }

    /**
     * setup() takes the activity through create, start and resume, so its engine has registered
     * the plugins before any channel is used.
     */
    private val activity: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * This is the Dart-facing messenger. Messages sent here reach the host handlers as if Dart had
     * sent them, and handlers set here receive what the host sends to Dart.
     */
    private val dart get() = activity.flutterEngine.dartExecutor.dartSide

    /**
     * Sends one call and returns its Answer at once. A handler that replies synchronously has
     * already filled it in; one that defers leaves done false.
     */
    private fun call(channel: String, method: String, args: Any?, codec: CallCodec = StandardCallCodec.INSTANCE) =
        Answer().also { CallChannel(dart, channel, codec).invokeMethod(method, args, it) }

    @Test
    fun shareStartsTheChooserAndAnswersWithTheChosenAppAfterTheResult() {
        // Cleared so that a value left from an earlier run is not read as a chosen app.
        SharePlusPendingIntent.result = ""
        val first = call(SHARE, "share", mapOf("text" to "hello", "subject" to "greeting"))
        // The share call stays unanswered until the chooser's result comes back.
        assertFalse(first.done)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The plugin matches its chooser result by this request code.
        assertEquals(22643, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("greeting", send.getStringExtra(Intent.EXTRA_SUBJECT))

        // A second share while the first is pending: the first is told the share sheet is unavailable.
        val second = call(SHARE, "share", mapOf("text" to "again"))
        // Starting a second share completes the first with the unavailable marker as a success
        // value, not as an error. The second call then becomes the pending one.
        assertEquals("dev.fluttercommunity.plus/share/unavailable", first.value)
        assertFalse(second.done)

        // The user picks an app: the chooser's callback reaches SharePlusPendingIntent, then the result arrives.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val picked = ComponentName("com.chat", "com.chat.Send")
        // The chooser carries the callback (CHOSEN_COMPONENT_ or, on API 35, CHOOSER_RESULT_INTENT_SENDER).
        assertTrue(chooser.intent.extras!!.keySet().any { it.endsWith("INTENT_SENDER") })
        // With FLAG_NO_CREATE, an existing PendingIntent is returned and no new one is created, so
        // the !! also asserts that one exists. Sending it with EXTRA_CHOSEN_COMPONENT imitates the
        // system reporting the user's pick.
        PendingIntent.getBroadcast(activity, 0, Intent(activity, SharePlusPendingIntent::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
            .send(activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked))
        // The broadcast is delivered on the main looper. It has to run before the activity result
        // arrives, so that the pick is known when the reply is built.
        ShadowLooper.idleMainLooper()
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        // The reply is the chosen component flattened as package/class.
        assertEquals(picked.flattenToString(), second.value)
    }

    @Test
    fun shareRejectsBadArguments() {
        // An argument that is not a map is rejected before any intent is built.
        val notMap = call(SHARE, "share", "hello")
        assertEquals("error", notMap.code)
        assertEquals("Map arguments expected", notMap.message)
        // The app answers "Share failed" with the exception as details; the engine stand-in's codec cannot
        // encode a Throwable (Flutter's sends its stack trace), so only "an error" is checked here.
        val noText = call(SHARE, "share", mapOf("subject" to "s"))
        // Missing text gives an error with some code, and neither bad call started a chooser.
        assertTrue(noText.done && noText.code != null)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun toastIsShownWithItsTextPlacementAndStyle() {
        // "long" maps to LENGTH_LONG and "top" to Gravity.TOP with yOffset 100. The reply is true
        // once the toast is shown.
        val plain = call(TOAST, "showToast", mapOf("msg" to "Saved", "length" to "long", "gravity" to "top"))
        assertEquals(true, plain.value)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val toast = ShadowToast.getLatestToast()
        assertEquals(Toast.LENGTH_LONG, toast.duration)
        assertEquals(Gravity.TOP, toast.gravity)
        assertEquals(100, toast.yOffset)

        // Supplying colours and a font size switches to a custom view whose TextView carries the
        // text and its colour. "center" gravity leaves yOffset at 0.
        val styled = call(TOAST, "showToast", mapOf("msg" to "Styled", "length" to "short", "gravity" to "center",
            "bgcolor" to 0xFF00FF00.toInt(), "textcolor" to 0xFFFFFFFF.toInt(), "fontSize" to 18.0))
        assertEquals(true, styled.value)
        val custom = ShadowToast.getLatestToast()
        assertEquals(Gravity.CENTER, custom.gravity)
        assertEquals(0, custom.yOffset)
        val text = custom.view!!.findViewById<TextView>(0x7f0a0218)!!
        assertEquals("Styled", text.text.toString())
        assertEquals(0xFFFFFFFF.toInt(), text.currentTextColor)
        // An unknown method answers notImplemented rather than an error.
        assertTrue(call(TOAST, "nope", null).notImplemented)
    }

    @Test
    fun permissionStatusesAndRequests() {
        // CAMERA (1) is not in the manifest: denied; 6 has no Android permission: granted.
        assertEquals(0, call(PERMISSIONS, "checkPermissionStatus", 1).value)
        assertEquals(1, call(PERMISSIONS, "checkPermissionStatus", 6).value)
        // A batch request returns one status per permission code and is answered immediately while
        // CAMERA is undeclared.
        assertEquals(mapOf(1 to 0, 6 to 1), call(PERMISSIONS, "requestPermissions", listOf(1, 6)).value)

        // Once declared, CAMERA is asked from the system and answered when the user grants it.
        val app = RuntimeEnvironment.getApplication()
        // Once CAMERA is declared in the package info, the next request goes to the system instead
        // of being answered as denied.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions =
            arrayOf(Manifest.permission.CAMERA)
        val request = call(PERMISSIONS, "requestPermissions", listOf(1))
        assertFalse(request.done)
        val asked = shadowOf(activity).lastRequestedPermission
        // The permission result below must carry this same code for the pending request to be
        // answered.
        assertEquals(24, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        // A request made while another is pending fails at once with this code and leaves the
        // first one waiting.
        val overlapping = call(PERMISSIONS, "requestPermissions", listOf(1))
        assertEquals("PermissionHandler.PermissionManager", overlapping.code)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Calling the activity's callback directly imitates the system dialog returning
        // PERMISSION_GRANTED (0). The pending request then answers status 1, and later checks read
        // 1 as well.
        activity.onRequestPermissionsResult(24, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertEquals(mapOf(1 to 1), request.value)
        assertEquals(1, call(PERMISSIONS, "checkPermissionStatus", 1).value)
    }

    @Test
    fun javaScriptChannelMessageReachesDart() {
        // The dispatcher's instance manager maps Dart identifiers to host objects.
        val dispatcher = (activity.flutterEngine.plugins.get(WebViewPlugin::class.java) as WebViewPlugin).dispatcher!!
        val constructor = MessageChannel(dart, PIGEON + "JavaScriptChannel.pigeon_defaultConstructor", DartPigeonCodec)
        var created: Any? = "none"
        // Dart asks the host to create a JavaScriptChannel with identifier 7 and name Bridge. A
        // success reply is a one-element list holding null.
        constructor.send(listOf(7L, "Bridge")) { created = it }
        assertEquals(listOf(null), created)
        constructor.send(listOf(7L, "Again")) { created = it }
        // Reusing identifier 7 fails, and the error reply starts with the exception's class name.
        assertEquals("IllegalArgumentException", (created as List<*>)[0])

        val received = ArrayList<Any?>()
        MessageChannel(dart, PIGEON + "JavaScriptChannel.postMessage", DartPigeonCodec)
            .setMessageHandler { message, reply -> received.add(message); reply.reply(listOf(null)) }
        val bridge = dispatcher.instanceManager.getInstance<JsMessageBridge>(7)
        assertEquals("Bridge", bridge.channel)
        // Imitates page JavaScript posting a message on the bridge registered as 7.
        bridge.postMessage("{\"ok\":1}")
        assertTrue(received.isEmpty()) // handed to the main thread, not run on the JavaScript thread
        // Draining the main looper runs the forwarded message, after which Dart has received the
        // list of identifier and message.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(listOf(7L, "{\"ok\":1}")), received)

        // A host object new to Dart is announced with pigeon_newInstance; Dart's error reply reaches the sender's callback.
        MessageChannel(dart, PIGEON + "AndroidMessage.pigeon_newInstance", DartPigeonCodec)
            .setMessageHandler { _, reply -> reply.reply(listOf("no-instance", "not created", null)) }
        // Encoding a host object that the instance manager has not yet seen makes it get announced
        // through pigeon_newInstance. The handler above answers that announcement with an error
        // list of code, message and details.
        dispatcher.codec.encodeMessage(listOf(android.os.Message.obtain()))
        ShadowLooper.idleMainLooper()
        // The failure is only logged under this tag, and the log line carries the message from
        // Dart's error reply.
        assertTrue(ShadowLog.getLogsForTag("WebViewFlutterApi").any { it.msg == "Message 1 to Dart failed: not created" })
    }

    @Test
    fun qrScanOfAListedFormatReachesDartWithItsCodeAndType() {
        // J24: the QR view's barcode callback (DeviceSecurityHelper 12) on the view's channel
        val received = ArrayList<Pair<String, Any?>>()
        // Records each call the host sends on the QR view's channel and acknowledges it.
        CallChannel(dart, "qrview_0").setCallHandler { call, result -> received.add(call.method to call.arguments); result.success(null) }
        // QR_CODE is the view's only allowed format. The view also gets the same engine's host
        // messenger, so its calls arrive at the handler above.
        val view = DeviceSecurityHelper(12, listOf(BarcodeFormat.QR_CODE), CallChannel(activity.flutterEngine.dartExecutor, "qrview_0"))
        // The EAN-13 result is outside the allowed list and sends nothing, so only the QR result
        // produces onRecognizeQR.
        view.barcodeResult(BarcodeResult(Result("4006381333931", byteArrayOf(1), arrayOf(), BarcodeFormat.EAN_13), null))
        view.barcodeResult(BarcodeResult(Result("hello", byteArrayOf(104), arrayOf(), BarcodeFormat.QR_CODE), null))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("onRecognizeQR"), received.map { it.first })
        val args = received[0].second as Map<*, *>
        assertEquals("hello", args["code"])
        assertEquals("QR_CODE", args["type"])
        // rawBytes passes the result's raw bytes through unchanged.
        assertArrayEquals(byteArrayOf(104), args["rawBytes"] as ByteArray)
    }

    @Test
    fun connectivityReflectsTheActiveNetwork() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // With INTERNET present, each transport of the active network is reported by name, wifi
        // before vpn.
        assertEquals(listOf("wifi", "vpn"), call(CONNECTIVITY, "check", null).value)
        val noInternet = ShadowNetworkCapabilities.newInstance()
        shadowOf(noInternet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, noInternet)
        // Without NET_CAPABILITY_INTERNET the answer is none, even though a Wi-Fi transport is
        // present.
        assertEquals(listOf("none"), call(CONNECTIVITY, "check", null).value)
    }

    @Test
    fun wifiInfoMethods() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        val links = LinkProperties()
        // The IPv6 link-local address is added first, yet wifiIPAddress answers with the IPv4
        // address.
        links.addLinkAddress(LinkAddress("fe80::1/64"))
        links.addLinkAddress(LinkAddress("192.168.1.23/24"))
        links.dhcpServerAddress = InetAddress.getByName("192.168.1.1") as Inet4Address
        shadowOf(cm).setLinkProperties(cm.activeNetwork, links)
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("Office")
        shadowOf(info).setBSSID("02:00:00:00:00:01")
        shadowOf(activity.getSystemService(WifiManager::class.java)).setConnectionInfo(info)

        assertEquals("192.168.1.23", call(NETWORK_INFO, "wifiIPAddress", null).value)
        assertEquals("192.168.1.1", call(NETWORK_INFO, "wifiGatewayAddress", null).value)
        // The SSID comes back with surrounding quotes, as WifiInfo reports it.
        assertEquals("\"Office\"", call(NETWORK_INFO, "wifiName", null).value)
        assertEquals("02:00:00:00:00:01", call(NETWORK_INFO, "wifiBSSID", null).value)
        // A method name outside the known set answers notImplemented.
        assertTrue(call(NETWORK_INFO, "wifiSomething", null).notImplemented)
    }

    @Test
    fun localizationCursorAndTextInput() {
        val json = JsonCallCodec.INSTANCE
        // On the JSON codec, an empty argument object answers with an error.
        assertEquals("error", call(LOCALIZATION, "Localization.getStringResource", JSONObject(), json).code)
        // The cursor channel uses the standard codec and answers true for kind click.
        assertEquals(true, call("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "click")).value)

        // The text-input role (as PlatformPlugin puts it on flutter/textinput) keeps Dart's client and editing state.
        val plugin = TextInputPlugin(activity.window.decorView, activity.flutterEngine.dartExecutor)
        // Wraps the plugin as the TYPE_TEXT_INPUT role, which receives Dart's setClient and
        // setEditingState.
        val textInput = PlatformHandler(plugin, PlatformPlugin.TYPE_TEXT_INPUT)
        textInput.setClient(3, InputConfiguration.fromJson(JSONObject()))
        // After setClient, the input target holds kind 2 and the client id 3 passed in the call.
        assertEquals(listOf(2, 3), listOf(plugin.inputTarget.kind, plugin.inputTarget.id))
        val state = JSONObject().put("text", "hi").put("selectionBase", 2).put("selectionExtent", 2)
            .put("composingBase", -1).put("composingExtent", -1)
        textInput.setEditingState(EditingState.fromJson(state))
        // Base and extent of 2 give a collapsed cursor after "hi", and composing -1 means there is
        // no composing region.
        assertEquals(listOf("hi", 2, 2), plugin.editable.state.let { listOf(it.text, it.selectionStart, it.selectionEnd) })
        // The very same state object is kept as the last framework state.
        assertSame(plugin.editable.state, plugin.lastKnownFrameworkTextEditingState)
        // On the channel, an argument holding only text answers with an error. TextInput.show is
        // not handled here and answers notImplemented.
        assertEquals("error", call(TEXT_INPUT, "TextInput.setEditingState", JSONObject().put("text", "x"), json).code)
        assertTrue(call(TEXT_INPUT, "TextInput.show", null, json).notImplemented)
    }

    /**
     * Exists only so that ::storeProperty gives the delegate a property reference; its value is
     * never read.
     */
    private val storeProperty = 0

    @Test
    fun dataStoreDelegateKeepsOneStoreAndPersistsEdits() {
        val app = RuntimeEnvironment.getApplication()
        // The store's own scope, cancelled in finally so that no DataStore coroutine outlives the
        // test.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val key = stringPreferencesKey("user")
        val migrated = stringPreferencesKey("migrated")
        val migration = object : DataMigration<Preferences> {
            // The migration applies only while the migrated key is absent, and it sets that key to
            // "yes".
            override suspend fun shouldMigrate(currentData: Preferences) = currentData[migrated] == null
            override suspend fun migrate(currentData: Preferences) =
                currentData.toMutablePreferences().apply { this[migrated] = "yes" }
            override suspend fun cleanUp() {}
        }
        var migrationContext: Any? = null
        // The factory records the context it receives, so the test can check that the delegate
        // passes the application and not the wrapper.
        val delegate = SharedPreferencesDelegate("channels_test", { migrationContext = it; listOf(migration) }, scope)
        try {
            val store = delegate.getValue(ContextWrapper(app), ::storeProperty)
            // Asking again, this time with the application itself, returns the same store, so the
            // delegate builds it only once.
            assertSame(store, delegate.getValue(app, ::storeProperty))
            // The ContextWrapper given on the first call was unwrapped to the application before
            // the migrations were built.
            assertSame(app, migrationContext)
            runBlocking {
                store.edit { it[key] = "asha" }
                val data = store.data.first()
                assertEquals("asha", data[key])
                // The migration ran before the first read completed.
                assertEquals("yes", data[migrated])
            }
            // Edits are written to datastore/<name>.preferences_pb under the files directory.
            assertTrue(File(app.filesDir, "datastore/channels_test.preferences_pb").length() > 0)
        } finally {
            // Cancelling the scope stops the store's work even when an assertion fails.
            scope.cancel()
        }
    }

    @Test
    fun asn1SetIsWrittenInDerAndParsedBack() {
        val octets = DerOctetString(byteArrayOf(1, 2, 3))
        // The second argument, 4, is the unused-bit count. Encoding clears the low four bits of
        // 0xFF, which gives 0xF0.
        val bits = DerBitString(byteArrayOf(0xFF.toByte()), 4)
        val set = ConstructedSequence(Asn1ObjectSource().apply { add(octets); add(bits) })
        // The encoding is tag 0x31 (SET), content length 9, then the two elements.
        val der = set.encoded
        // Elements in DER order (the bit string's encoding sorts first), unused bits cleared.
        assertArrayEquals(bytes(0x31, 9, 3, 2, 4, 0xF0, 4, 3, 1, 2, 3), der)

        val input = ByteArrayInputStream(der)
        assertEquals(0x31, input.read())
        val length = input.read()
        // Tag and length are read off by hand, so the parser starts at the first element, bounded
        // by the total size.
        val parser = ParserContext(Asn1StreamSource(input, length, der.size), der.size)
        // The bit string reads back as 03 02 04 F0: length 2, four unused bits, content F0.
        assertEquals(DerBitString(byteArrayOf(0xF0.toByte()), 4), parser.readObject()!!.toPrimitive())
        assertEquals(octets, parser.readObject()!!.toPrimitive())
        // A null from readObject marks the end of the contents.
        assertNull(parser.readObject())

        // Long lengths take the 0x82 form; an indefinite-length constructed string is read back whole.
        val long = DerOctetString(ByteArray(300) { it.toByte() })
        // 300 is 0x012C, which needs two length bytes, so the 0x82 marker is followed by 01 2C.
        assertArrayEquals(bytes(4, 0x82, 1, 0x2C), long.encoded.copyOf(4))
        val out = ByteArrayOutputStream()
        // Writes both octet strings under the constructed tag 0x24 into one stream.
        PlatformHandler(out, 7).writeMessages(true, 0x24, arrayOf<Asn1Object>(DerOctetString("ab".toByteArray()), long))
        val parsed = ParserContext(ByteArrayInputStream(out.toByteArray()), 1000).readObject()!!.toPrimitive()
        // The constructed string reads back as a single octet string: the two bytes of "ab"
        // followed by the 300 bytes.
        assertEquals(DerOctetString("ab".toByteArray() + long.data), parsed)
    }

    @Test
    fun gf929PolynomialMath() {
        val gf = ModulusGF(929, 3)
        // 100·20 = 2000, and 2000 − 2·929 = 142.
        assertEquals(2000 % 929, gf.multiply(100, 20))
        val a = DeviceSecurityHelper(gf, intArrayOf(1, 2)) // x + 2
        // Coefficients run from the highest degree down, so [1, 2] is x + 2. Dropping the leading
        // 0 leaves degree 1.
        val b = DeviceSecurityHelper(gf, intArrayOf(0, 1, 3)) // x + 3, leading zero stripped
        assertEquals(1, b.degree)
        // (x + 2)(x + 3) = x² + 5x + 6, giving coefficients [1, 5, 6].
        val product = a.multiply(b)
        assertArrayEquals(intArrayOf(1, 5, 6), product.secondary as IntArray)
        // 927 is −2 mod 929, a root of x + 2, so the product is 0 there. At 1 it is 1 + 5 + 6 =
        // 12, and at 0 it is the constant 6.
        assertEquals(0, product.evaluateAt(929 - 2))
        assertEquals(12, product.evaluateAt(1))
        assertEquals(6, product.evaluateAt(0))
        // (x² + 5x + 6) - x·(x + 3) = 2x + 6
        val rest = product.subtract(b.multiply(DeviceSecurityHelper(gf, intArrayOf(1, 0))))
        assertArrayEquals(intArrayOf(2, 6), rest.secondary as IntArray)
        assertTrue(product.subtract(product).isZero)
        // 928 is −1 mod 929, so the coefficients become 928 and −2 ≡ 927.
        assertArrayEquals(intArrayOf(928, 927), a.scale(928).secondary as IntArray) // -(x + 2)
    }

    @Test
    fun chunkHashingDigestsEachSaltedChunk() {
        // 10000 bytes in 4096-byte chunks gives 4096, 4096 and 1808.
        val data = ByteArray(10000) { (it * 7).toByte() }
        val salt = byteArrayOf(9, 9)
        val chunks = arrayOfNulls<ByteArray>(4)
        // Two parties, the worker and the test thread. The test thread waits at
        // arriveAndAwaitAdvance until the worker arrives as well.
        val phaser = Phaser(2)
        Thread(BackgroundTask(HashConfig(salt), ByteBuffer.wrap(data), 1, chunks, phaser, 0)).start()
        phaser.arriveAndAwaitAdvance()
        // The digests land from slot 1 on and slot 0 stays null.
        assertNull(chunks[0])
        for (i in 0 until 3) {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(salt)
            // Each expected digest is SHA-256 of the salt followed by that chunk. minOf trims the
            // last chunk to its 1808 bytes.
            digest.update(data, i * 4096, minOf(4096, data.size - i * 4096))
            assertArrayEquals(digest.digest(), chunks[i + 1])
        }
    }

    /**
     * Lets bytes above 127, such as 0xF0, be written as Int literals.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /**
     * The channel names that call() sends to.
     */
    companion object {
        const val SHARE = "dev.fluttercommunity.plus/share"
        const val TOAST = "PonnamKarthik/fluttertoast"
        const val PERMISSIONS = "flutter.baseflow.com/permissions/methods"
        const val CONNECTIVITY = "dev.fluttercommunity.plus/connectivity"
        const val NETWORK_INFO = "dev.fluttercommunity.plus/network_info"
        const val LOCALIZATION = "flutter/localization"
        const val TEXT_INPUT = "flutter/textinput"
        const val PIGEON = "dev.flutter.pigeon.webview_flutter_android."
    }
}
