package app.scan

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * Digests of the app's own signing certificates and of strings (the nonce answer).
 */
class AppIntegrityChecker {

    /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
    fun sha256Hex(text: String): String? =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        @JvmField var instance: AppIntegrityChecker? = null
        @JvmField var context: Context? = null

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
