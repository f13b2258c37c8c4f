package app.scan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import plugin.ActivityResultListener
import plugin.RequestPermissionsResultListener
import results.CallResult

/**
 * permission_handler's request state: the current activity, the pending result and the statuses
 * gathered for the running request (codes are permission_handler's, statuses 0 denied, 1 granted).
 */
class PermissionManager : ActivityResultListener, RequestPermissionsResultListener {
    @JvmField var currentActivity: Activity? = null
    @JvmField var pendingResult: CallResult? = null
    @JvmField var statuses: HashMap<Int, Int> = HashMap()
    @JvmField var pendingCount: Int = 0

    /** 1 when every manifest permission of the code is granted, else 0; codes with none give 1. */
    fun checkPermissionStatus(permission: Int): Int {
        val activity = currentActivity ?: return 0
        val names = getManifestNames(activity, permission) ?: return 1
        if (names.isEmpty()) return 0
        return if (names.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) 1 else 0
    }

    /** Whether the calendar pair can be requested: both are declared in the manifest. */
    fun canRequestCalendar(): Boolean {
        val activity = currentActivity ?: return false
        val declared = declared(activity)
        return declared.contains("android.permission.WRITE_CALENDAR") && declared.contains("android.permission.READ_CALENDAR")
    }

    /** Opens the settings screen for the app's package with the request code; it counts as pending until it returns. */
    fun openSettings(requestCode: Int, action: String) {
        val activity = currentActivity ?: return
        val intent = Intent(action)
        if (action != "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS") {
            intent.data = Uri.parse("package:" + activity.packageName)
        }
        activity.startActivityForResult(intent, requestCode)
        pendingCount++
    }

    /** A settings screen opened by openSettings() came back: its permission is read again (1 granted, 0 denied). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val activity = currentActivity ?: return false
        val permission = SETTINGS_CODES[requestCode] ?: return false
        val granted = when (permission) {
            16 -> activity.getSystemService(PowerManager::class.java)!!.isIgnoringBatteryOptimizations(activity.packageName)
            22 -> Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()
            23 -> Settings.canDrawOverlays(activity)
            24 -> activity.packageManager.canRequestPackageInstalls()
            27 -> activity.getSystemService(NotificationManager::class.java)!!.isNotificationPolicyAccessGranted
            else -> Build.VERSION.SDK_INT < 31 || activity.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms()
        }
        statuses[permission] = if (granted) 1 else 0
        answerWhenDone(1)
        return true
    }

    /** The answer to the runtime request (code 24): each code whose names were asked gets its status. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode != 24) return false
        for (name in permissions) {
            for ((code, names) in NAMES) {
                if (names.contains(name) && code != 16 && code != 22 && code != 23 && code != 24 && code != 27 && code != 34) {
                    statuses[code] = checkPermissionStatus(code)
                }
            }
        }
        answerWhenDone(permissions.size)
        return true
    }

    /** Counts [done] answers off pendingCount and, when none is left, answers the request with the statuses. */
    private fun answerWhenDone(done: Int) {
        pendingCount = maxOf(0, pendingCount - done)
        val callback = pendingResult
        if (callback != null && pendingCount == 0) {
            pendingResult = null
            callback.success(statuses)
        }
    }

    companion object {
        /** The permission each settings screen's request code (openSettings()) stands for. */
        private val SETTINGS_CODES = mapOf(209 to 16, 210 to 22, 211 to 23, 212 to 24, 213 to 27, 214 to 34)

        private val NAMES = mapOf(
            1 to listOf("android.permission.CAMERA"),
            2 to listOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"),
            3 to listOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
            4 to listOf("android.permission.ACCESS_BACKGROUND_LOCATION"),
            5 to listOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
            7 to listOf("android.permission.RECORD_AUDIO"),
            8 to listOf("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"),
            9 to listOf("android.permission.READ_MEDIA_IMAGES"),
            12 to listOf("android.permission.BODY_SENSORS"),
            13 to listOf("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS"),
            15 to listOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
            16 to listOf("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"),
            17 to listOf("android.permission.POST_NOTIFICATIONS"),
            19 to listOf("android.permission.ACTIVITY_RECOGNITION"),
            21 to listOf("android.permission.BLUETOOTH"),
            22 to listOf("android.permission.MANAGE_EXTERNAL_STORAGE"),
            23 to listOf("android.permission.SYSTEM_ALERT_WINDOW"),
            24 to listOf("android.permission.REQUEST_INSTALL_PACKAGES"),
            27 to listOf("android.permission.ACCESS_NOTIFICATION_POLICY"),
            28 to listOf("android.permission.BLUETOOTH_SCAN"),
            29 to listOf("android.permission.BLUETOOTH_ADVERTISE"),
            30 to listOf("android.permission.BLUETOOTH_CONNECT"),
            31 to listOf("android.permission.NEARBY_WIFI_DEVICES"),
            32 to listOf("android.permission.READ_MEDIA_VIDEO"),
            33 to listOf("android.permission.READ_MEDIA_AUDIO"),
            34 to listOf("android.permission.SCHEDULE_EXACT_ALARM"),
            0 to listOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
            37 to listOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
        )

        /** The permissions the app's manifest requests. */
        @JvmStatic
        fun declared(activity: Activity): List<String> =
            activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions?.toList() ?: emptyList()

        /** The code's Android permissions that the manifest declares; null for a code with none on Android. */
        @JvmStatic
        fun getManifestNames(activity: Activity?, permission: Int): List<String>? {
            val names = NAMES[permission] ?: return null
            if (activity == null) return names
            val declared = declared(activity)
            return names.filter { declared.contains(it) }
        }
    }
}
