/*
 * Registers handlers for Flutter platform channels in two stages tied to the plug-in lifecycle.
 * Engine attach stores the messenger and application context and sets the handlers that need no
 * view. Activity attach reuses the stored messenger and builds the view-bound handlers on the
 * activity's decor view. Each detach removes its own stage's handlers by setting a null handler
 * under their channel names, and a configuration change runs the activity detach and attach again.
 * The activity stage depends on the engine stage having run first, since it stops when no
 * messenger is stored.
 */
package app.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import app.scan.DeviceSecurityHelper
import engine.AccessibilityChannel
import io.flutter.view.AccessibilityBridge
import helpers.CallHelper
import messaging.ByteMessenger
import messaging.CallChannel
import messaging.JsonCallCodec
import org.json.JSONArray
import org.json.JSONObject
import plugin.ActivityAware
import plugin.ActivityPluginBinding
import plugin.FlutterPlugin
import textinput.EditingState
import textinput.InputConfiguration
import textinput.PlatformChannel
import textinput.TextInputPlugin

/**
 * Puts the PlatformHandler roles on their channels: connectivity "check", Wi-Fi info, keyboard and
 * localization when attached to the engine; mouse cursor, accessibility and text input, which need the activity's
 * view, when attached to an activity.
 */
class PlatformPlugin : FlutterPlugin, ActivityAware {
    /**
     * Set on engine attach and reset on engine detach. The activity callbacks return early while
     * it is null.
     */
    private var messenger: ByteMessenger? = null
    private var context: Context? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        this.messenger = messenger
        this.context = context
        // This is a shared slot on PlatformHandler, so each engine attach overwrites it with this
        // engine's application context.
        PlatformHandler.appContext = context
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        CallChannel(messenger, CONNECTIVITY).setCallHandler(PlatformHandler(PlatformHandler(connectivity, TYPE_CONNECTIVITY), TYPE_CONNECTIVITY))
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        CallChannel(messenger, NETWORK_INFO).setCallHandler(PlatformHandler(DeviceSecurityHelper(wifi, connectivity)))
        PlatformHandler(messenger)
        // The JSON codec delivers arguments as org.json values. The PlatformChannel gets a null
        // view because no activity is attached at this stage.
        CallChannel(messenger, LOCALIZATION, JsonCallCodec.INSTANCE)
            .setCallHandler(PlatformHandler(CallHelper(PlatformChannel(context, null)), TYPE_LOCALIZATION))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        for (name in listOf(CONNECTIVITY, NETWORK_INFO, KEYBOARD, LOCALIZATION)) {
            messenger.setHandler(name, null)
        }
        // Only the messenger is reset, because it is the field the activity stage checks.
        this.messenger = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val messenger = messenger ?: return
        val view: View = binding.activity.window.decorView
        val cursorChannel = PlatformChannel(view.context, view)
        cursorChannel.handler = PlatformChannel(view.context, view)
        CallChannel(messenger, MOUSE_CURSOR).setCallHandler(PlatformHandler(cursorChannel, TYPE_MOUSE_CURSOR))
        val accessibility = AccessibilityChannel(messenger)
        accessibility.handler = AccessibilityBridge(view).handler
        // Unlike the other channels, accessibility gets a message handler set on its channel
        // object rather than a call handler.
        accessibility.channel.setMessageHandler(PlatformHandler(accessibility, TYPE_ACCESSIBILITY))
        val textInput = PlatformHandler(TextInputPlugin(view, messenger), TYPE_TEXT_INPUT)
        CallChannel(messenger, TEXT_INPUT, JsonCallCodec.INSTANCE).setCallHandler { call, result ->
            // A malformed message is answered with an error (as Flutter's TextInputChannel does), not thrown.
            try { when (call.method) {
                "TextInput.setClient" -> {
                    // setClient sends a two-item array: the client id as an int, then the
                    // configuration object, e.g. [3, {...}].
                    val args = call.arguments as JSONArray
                    textInput.setClient(args.getInt(0), InputConfiguration.fromJson(args.getJSONObject(1)))
                    result.success(null)
                }
                "TextInput.setEditingState" -> {
                    textInput.setEditingState(EditingState.fromJson(call.arguments as JSONObject))
                    result.success(null)
                }
                "TextInput.setEditableSizeAndTransform" -> {
                    val args = call.arguments as JSONObject
                    val transform = args.getJSONArray("transform")
                    // The transform is read as exactly 16 doubles in the order sent. A shorter
                    // array makes getDouble throw JSONException, which the catch below turns into
                    // an error reply.
                    textInput.updateRectFromTransform(args.getDouble("width"), args.getDouble("height"), DoubleArray(16) { transform.getDouble(it) })
                    result.success(null)
                }
                "TextInput.clearClient" -> {
                    (textInput.delegate as TextInputPlugin).clearTextInputClient()
                    result.success(null)
                }
                else -> result.notImplemented()
            } } catch (e: org.json.JSONException) { result.error("error", e.message, null) }
        }
    }

    /**
     * A configuration change goes through the normal detach and attach, so the three view-bound
     * channels are cleared and then registered again on the new window's decor view.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        val messenger = messenger ?: return
        for (name in listOf(MOUSE_CURSOR, ACCESSIBILITY, TEXT_INPUT)) {
            messenger.setHandler(name, null)
        }
    }

    companion object {
        const val CONNECTIVITY = "dev.fluttercommunity.plus/connectivity"
        const val NETWORK_INFO = "dev.fluttercommunity.plus/network_info"
        const val KEYBOARD = "flutter/keyboard"
        const val LOCALIZATION = "flutter/localization"
        const val MOUSE_CURSOR = "flutter/mousecursor"
        const val TEXT_INPUT = "flutter/textinput"
        const val ACCESSIBILITY = "flutter/accessibility"

        // Role numbers of the PlatformHandlers made here (PlatformHandler.onCall branches on them).
        const val TYPE_CONNECTIVITY = 2
        const val TYPE_LOCALIZATION = 28
        const val TYPE_MOUSE_CURSOR = 30
        const val TYPE_ACCESSIBILITY = 31
        const val TYPE_TEXT_INPUT = 32
    }
}
