package c3

import app.scan.DeviceSecurityHelper
import messaging.CallChannel
import plugin.ActivityAware
import plugin.ActivityPluginBinding
import plugin.FlutterPlugin
import java.util.concurrent.atomic.AtomicBoolean

class SharePlusPlugin : FlutterPlugin, ActivityAware {
    private lateinit var methodChannel: CallChannel
    private lateinit var manager: ShareManager
    private lateinit var share: Share

    /**
     * This needs onAttachedToEngine to have run first, since manager and share are lateinit.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.addActivityResultListener(manager)
        share.activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        share.activity = null
    }

    /**
     * The config-change callbacks delegate to the attach and detach ones, so both paths set and clear the activity identically.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setCallHandler(null)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = CallChannel(binding.binaryMessenger, "dev.fluttercommunity.plus/share")
        val context = binding.applicationContext
        manager = ShareManager().apply {
            // Starting as true means results are ignored until consumed is set to false.
            consumed = AtomicBoolean(true)
        }
        share = Share(
            context = context,
            activity = null,
            manager = manager,
        )
        methodChannel.setCallHandler(DeviceSecurityHelper(share, manager))
     }
}
