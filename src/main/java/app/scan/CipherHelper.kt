/*
 * Encrypts and decrypts text with AES in GCM mode using hex-encoded ciphertext, and recovers an
 * RSA-OAEP protected value kept in preferences. decryptRsa calls loadStoredKey. That method finds
 * the preference name by AES-encrypting a fixed label with a key from NativeInteractor, then reads
 * the Base64 ciphertext stored under that name. decryptRsa decrypts it with a PKCS#8 private key
 * that NativeInteractor also supplies. Instance methods share the mutable keySpec and cipher
 * fields, and each call rebuilds them, so the most recent call decides their state.
 */
package app.scan

import android.util.Base64
import app.apk.Logger
import klo.yui.bnm.NativeInteractor
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import java.security.InvalidAlgorithmParameterException
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

class CipherHelper{

    var keySpec: SecretKeySpec? = null
    var cipher: Cipher? = null

    companion object {
        fun decryptRsa(): String{

            var decryptedText = ""
            // An empty string here, from a missing preference or any read failure, skips
            // decryption and makes the result empty.
            val encryptedText = loadStoredKey()

            val privBytes: ByteArray
            var keyFactory: KeyFactory? = null
            var pvtKey: PrivateKey? = null
            // Expected to be Base64 text of a PKCS#8-encoded RSA private key.
            val privateKey = NativeInteractor.getRSAPvtKey()

            try {
                privBytes = Base64.decode(privateKey, Base64.DEFAULT)
                val keySpec = PKCS8EncodedKeySpec(privBytes)
                keyFactory = KeyFactory.getInstance("RSA")
                pvtKey = keyFactory!!.generatePrivate(keySpec)
            } catch (e: Exception) {
                // an unreadable key leaves pvtKey null, so nothing is decrypted
            }
            // Both checks are needed, because a key that fails to parse leaves pvtKey null.
            if(encryptedText != "" && pvtKey !=null )
                  decryptedText = decryptOaep(encryptedText,pvtKey)

            return decryptedText
        }

        private fun decryptOaep(cipherText: String, pvtKey: PrivateKey?): String {
            var plainText = ""
            val decodedBytes = Base64.decode(cipherText, Base64.DEFAULT)

                // OAEP here hashes with SHA-256 but runs MGF1 with SHA-1, so the encrypting side
                // must use the same pair or doFinal fails.
                val oaepParams = OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
                val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
                cipher.init(Cipher.DECRYPT_MODE, pvtKey, oaepParams)
                // Nothing here or in decryptRsa catches exceptions, so a wrong key or altered
                // ciphertext throws to the caller instead of returning an empty string.
                val plainTextBytes = cipher.doFinal(decodedBytes)
                plainText = String(plainTextBytes)

            return plainText
        }

        var ready = false
        var cachedText: String? = ""

        fun loadStoredKey(): String {
            try {
                val preferences = PrefsHolder.instance!!
                // the value is stored under the encrypted form of its key name
                val storageKey = try {
                    // A fresh instance keeps the companion from touching any caller's cipher
                    // state. The key and the all-zero IV are fixed, so the output is the same each
                    // time while str31 returns the same key, which lets the same preference name
                    // be found on every read.
                    CipherHelper().encryptText("KEY_UUID", NativeInteractor.str31())
                } catch (e: Exception) {
                    Logger.logWarning("TAG", e.toString())
                    ""
                }
                return preferences.getString(storageKey, "")
            } catch (e: Exception) {
                // A null PrefsHolder.instance fails the !! above and lands here as an empty
                // result.
                Logger.log("TAG", e.toString())
                return ""
            }
        }
    }
    fun initEncrypt(hexKey: String?) {
        try {
            // A null or empty key leaves keySpec and cipher as they were.
            if (hexKey != null && hexKey.isNotEmpty()) {
                keySpec = SecretKeySpec(
                    hexKey.hexToBytes(),
                    "AES"
                )
                this.cipher = Cipher.getInstance("AES/GCM/NoPadding")
                // The IV is 16 zero bytes. With IvParameterSpec, GCM appends a 16-byte tag.
                this.cipher?.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(ByteArray(16)))
            }
        } catch (ex: NoSuchMethodError) {
            throw ex
        } catch (ex: NoSuchAlgorithmException) {
            throw NoSuchAlgorithmException("Invalid Java Version")
        } catch (ex: NoSuchPaddingException) {
            throw NoSuchPaddingException("Invalid Key")
        } catch (ex: InvalidAlgorithmParameterException) {
            // This retries on the already created cipher with a 12-byte zero IV.
            if (this.cipher != null) {
                this.cipher?.init(
                    Cipher.ENCRYPT_MODE,
                    keySpec, IvParameterSpec(ByteArray(12))
                )
            }
        } catch (ex: Exception) {
            throw ex
        }
    }
    fun encryptText(text: String, key: String?): String {
        var returnText = ""
        try {
            if (key != null && key.isNotEmpty()) {
                initEncrypt(key)
                // If cipher is null, the !! throws and the catch below returns an empty string. As
                // an example, the 8 bytes of KEY_UUID encrypt to 24 bytes: 8 bytes of ciphertext
                // plus a 16-byte tag.
                returnText = cipher?.doFinal(text.toByteArray()).bytesToHex!!
            }
        } catch (ex: Exception) {
            // any failure yields an empty result
        }
        return returnText
    }
    /*
    This Method decrypts the text
     */
    fun decryptAes(text: String, key: String?): String {
        var returnText = ""
        try {
            if (key != null && key.isNotEmpty()) {
                initDecrypt(key)
                cipher?.let {
                    // Decodes with the platform default charset, matching the text.toByteArray()
                    // used in encryptText.
                    returnText = String(cipher!!.doFinal(text.hexToBytes()))
                }
            }
        } catch (ex: Exception) {
            // any failure yields an empty result
        }
        return returnText
    }

    fun initDecrypt(hexKey: String?) {
        try {
            if (hexKey != null && hexKey.isNotEmpty()) {
                keySpec = SecretKeySpec(hexKey.hexToBytes(), "AES")
                cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher?.init(
                    Cipher.DECRYPT_MODE,
                    keySpec, IvParameterSpec(ByteArray(16))
                )
            }
        } catch (ex: NoSuchAlgorithmException) {
            throw Exception("Invalid Java Version")
        } catch (ex: NoSuchPaddingException) {
            throw Exception("Invalid Key")
        } catch (ex: Exception) {
            throw ex
        }
    }
    fun decryptHex(text:String?, key: String, ivText: String): String {
        var returnText = ""
        try {
            if (text != null && text != "") {
                // The key string's UTF-8 bytes form the AES key, so it needs 16, 24 or 32 ASCII
                // characters.
                keySpec = SecretKeySpec(key.toByteArray(), "AES")
                val iv = ivText.toByteArray(StandardCharsets.UTF_8)
                // The first argument is the tag length in bits, taken from the IV's character
                // count. For example, a 16-character IV gives a 128-bit tag. encryptHex derives it
                // the same way, so both sides must pass the same ivText.
                val ivSpec = GCMParameterSpec(ivText.length.times(8), iv)
                cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher?.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

                val cipherBytes = text.hexToBytesPlain()
                cipher?.let {
                    returnText = String(cipher!!.doFinal(cipherBytes),
                        StandardCharsets.UTF_8)
                }
            }
        } catch (ex: Exception) {
            // Unlike decryptAes, failures here reach the caller.
            throw ex
        }
        return returnText
    }
    fun encryptHex(text: String?, key: String, ivText: String): String {
        var returnText: String?
        if (text != null && text != "") {
            try {
                keySpec = SecretKeySpec(key.toByteArray(), "AES")
                val iv = ivText.toByteArray(StandardCharsets.UTF_8)
                val ivSpec = GCMParameterSpec(ivText.length.times(8), iv)
                cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher?.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            } catch (ex: java.security.NoSuchAlgorithmException) {
                throw java.security.NoSuchAlgorithmException("Invalid Java Version")
            } catch (ex: javax.crypto.NoSuchPaddingException) {
                throw javax.crypto.NoSuchPaddingException("NO SuchPAdding Exception")
            } catch (ex: java.security.InvalidKeyException) {
                throw java.security.InvalidKeyException("Invalid Key")
            } catch (ex: java.security.InvalidAlgorithmParameterException) {
                throw java.security.InvalidAlgorithmParameterException("Invalid Algorithm Parameter Exception")
            }
            // doFinal sits outside the try, so its exceptions reach the caller unchanged.
            val encryptedBytes = cipher?.doFinal(text.toByteArray())
            returnText = encryptedBytes?.bytesToHexPlain()
            return returnText!!
        }
        // Null or empty text returns an empty string without touching keySpec or cipher.
        return ""
    }
}
