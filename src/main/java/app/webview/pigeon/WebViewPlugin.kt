package app.webview.pigeon

import js.bridge.PigeonApi
import js.bridge.PigeonRegistrar
import messaging.MessageChannel
import messaging.MessageReceiver
import plugin.FlutterPlugin

/**
 * The WebView plug-in: on attach it makes the Pigeon registrar and answers the Dart side's
 * webview_flutter_android host calls that this app handles.
 */
class WebViewPlugin : FlutterPlugin {
    var dispatcher: PigeonRegistrar? = null

    private fun handlers(api: PigeonApi): Map<String, MessageReceiver?> = mapOf(
        "WebViewClient.pigeon_defaultConstructor" to ChannelMessageRouter(api, 7),
        "JavaScriptChannel.pigeon_defaultConstructor" to ChannelMessageRouter(api, 8),
        "SslError.hasError" to ChannelMessageRouter(api, 9),
        "WebStorage.instance" to ChannelMessageRouter(api, 10),
        "AndroidMessage.sendToTarget" to PigeonMessageHandler(23),
        "Certificate.getEncoded" to PigeonMessageHandler(25),
    )

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val registrar = PigeonRegistrar(binding.binaryMessenger)
        dispatcher = registrar
        for ((name, handler) in handlers(PigeonApi(registrar))) {
            MessageChannel(registrar.binaryMessenger, PREFIX + name, registrar.codec).setMessageHandler(handler)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val registrar = dispatcher ?: return
        for (name in handlers(PigeonApi(registrar)).keys) {
            MessageChannel(registrar.binaryMessenger, PREFIX + name, registrar.codec).setMessageHandler(null)
        }
        dispatcher = null
    }

    companion object {
        const val PREFIX = "dev.flutter.pigeon.webview_flutter_android."
    }
}
