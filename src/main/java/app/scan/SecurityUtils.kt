package app.scan

import android.util.Base64
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/** Session-key and checksum helpers for the key exchange and the device details. */
object SecurityUtils {

    @JvmStatic
    fun getInstance(): SecurityUtils = this

    /** A new random 256-bit AES key, Base64 encoded without line breaks. */
    @JvmStatic
    fun generateAesKey(): String {
        val generator = KeyGenerator.getInstance("AES")
        generator.init(256)
        return Base64.encodeToString(generator.generateKey().encoded, Base64.NO_WRAP)
    }

    /** The RSA public key from its Base64 X.509 form. */
    @JvmStatic
    fun decodePublicKey(publicKey: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))

    /** The key wrapped with RSA-OAEP (SHA-256), Base64 encoded, as the server's counterpart expects. */
    @JvmStatic
    fun encryptKey(publicKey: PublicKey, key: String): String {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        return Base64.encodeToString(cipher.doFinal(key.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** The file's digest for each algorithm, as lower-case hex keyed by the algorithm name. */
    @JvmStatic
    fun computeChecksums(file: File, algorithms: List<String>): Map<String, String> {
        val digests = algorithms.associateWith { MessageDigest.getInstance(it) }
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                for (digest in digests.values) digest.update(buffer, 0, read)
            }
        }
        return digests.mapValues { (_, digest) -> digest.digest().joinToString("") { "%02x".format(it) } }
    }
}
