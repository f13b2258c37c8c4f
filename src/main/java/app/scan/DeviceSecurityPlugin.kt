/*
 * Registers two method-call handlers when the engine attaches and clears them by channel name on
 * detach. It also ties the shared PermissionManager to the current activity. Attaching to an
 * activity stores the binding so that detaching can remove the same listeners. A configuration
 * change reuses the plain detach and attach paths, so the manager drops the old activity before
 * the new one is set.
 */
package app.scan

import messaging.CallChannel
import plugin.ActivityAware
import plugin.ActivityPluginBinding
import plugin.FlutterPlugin

/**
 * Puts DeviceSecurityHelper's Flutter roles on their channels: the toast (kind 2) and the
 * permission handler (kind 22), whose PermissionManager follows the current activity and gets its
 * settings-screen and runtime-request results.
 */
class DeviceSecurityPlugin : FlutterPlugin, ActivityAware {
    /**
     * One instance serves both the channel handler and the activity listeners, so statuses
     * gathered from results reach the same pending result.
     */
    private val permissionManager = PermissionManager()
    /**
     * Kept only so that onDetachedFromActivity can remove the listeners it added.
     */
    private var binding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext
        CallChannel(messenger, TOAST).setCallHandler(DeviceSecurityHelper(2, context, null))
        CallChannel(messenger, PERMISSIONS).setCallHandler(DeviceSecurityHelper(context, permissionManager))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.binaryMessenger.setHandler(TOAST, null)
        binding.binaryMessenger.setHandler(PERMISSIONS, null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
        permissionManager.currentActivity = binding.activity
        binding.addActivityResultListener(permissionManager)
        binding.addRequestPermissionsResultListener(permissionManager)
    }

    override fun onDetachedFromActivity() {
        // binding is null if no activity was attached, so nothing is removed then.
        binding?.removeActivityResultListener(permissionManager)
        binding?.removeRequestPermissionsResultListener(permissionManager)
        binding = null
        // Cleared so PermissionManager's checks return 0 or false and no longer use the departed
        // activity.
        permissionManager.currentActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    companion object {
        const val TOAST = "PonnamKarthik/fluttertoast"
        const val PERMISSIONS = "flutter.baseflow.com/permissions/methods"
    }
}
