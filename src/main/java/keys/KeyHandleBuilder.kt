package keys

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Builds the master key of the encrypted preferences (a MasterKey.Builder): an AES-256 GCM key kept
 * in the Android Keystore under alias, made on first use.
 */
class KeyHandleBuilder {
    var alias: String = "_androidx_security_master_key_"
    var keySize: Int = 0

    /** Selects the AES-256 GCM scheme. */
    fun applyScheme() {
        keySize = 256
    }

    fun build(): SecretKey? {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (!keyStore.containsAlias(alias)) {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(keySize)
                    .build()
            )
            generator.generateKey()
        }
        return keyStore.getKey(alias, null) as SecretKey?
    }
}
