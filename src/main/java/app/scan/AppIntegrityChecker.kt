package app.scan

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import app.background.BackgroundTaskRunnable
import app.model.Rule
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * Digests of the app's own signing certificates and of strings (the nonce answer).
 */
class AppIntegrityChecker {

    /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
    fun sha256Hex(text: String): String? =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Mock-location check: the rule's LocationUpdateListener gets GPS and network updates,
     * requested on the UI thread (BackgroundTaskRunnable 3).
     */
    fun checkMockLocation(rule: Rule, activity: Activity, context: Context) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        activity.runOnUiThread(BackgroundTaskRunnable(this, rule, locationManager, 3))
    }

    companion object {
        @JvmField var instance: AppIntegrityChecker? = null

        /** Keeps a blocklisted app's record (label, version, hashes) under its package name. */
        @JvmStatic
        fun saveAppInfo(packageName: String, info: app.model.BlackListAppInfo) {
            app.protect.AppState.appInfoStore!!.edit().putString(packageName, com.google.gson.Gson().toJson(info)).apply()
        }

        /** The instance the mock-location task uses. */
        @JvmStatic val cachedHolder: AppIntegrityChecker? get() = instance
        @JvmField var context: Context? = null

        /** A zip entry's time as the APK check compares it (yyyy-MM-dd HH:mm:ss). */
        @JvmStatic
        fun formatTimestamp(millis: Long): String =
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(millis))

        /** The instance that AppProtecttTask creates at setup, under the name readers use. */
        @JvmStatic val sharedInstance: AppIntegrityChecker? get() = instance

        /** SHA-256 (upper-case hex, colon separated) of each certificate the package is signed with. */
        @JvmStatic
        fun getSignatureHashes(packageManager: PackageManager, packageName: String): List<String>? {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            val signers = info.signingInfo?.apkContentsSigners ?: info.signatures ?: return null
            return signers.map { signature ->
                MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString(":") { "%02X".format(it) }
            }
        }

        @JvmStatic
        fun getSignatures(packageManager: PackageManager, packageName: String): List<String>? =
            getSignatureHashes(packageManager, packageName)
    }
}
