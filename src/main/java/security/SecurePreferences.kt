/*
 * Keeps string preferences in one private SharedPreferences file with the names and values hidden.
 * storedName turns each name into the Base64 SHA-256 digest that serves as the real key. encrypt
 * returns Base64 of a fresh IV followed by the AES-GCM ciphertext, and getString reverses this by
 * taking the 12-byte IV off the front. Reads go through SecurePreferences directly. Writes go
 * through the SecureEditor returned by edit(), which hashes names and encrypts values, and nothing
 * reaches the file until apply() is called.
 */
package security

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Shared preferences kept encrypted (EncryptedSharedPreferences): each name is stored as its
 * SHA-256 hash and each value as AES-GCM ciphertext (IV first) under the master key.
 */
class SecurePreferences private constructor(val prefs: SharedPreferences, val key: SecretKey) {

    fun getString(name: String, defValue: String?): String? {
        // The lookup uses the hashed name, so a key stored under its plain name is never found.
        // When nothing is stored, defValue is returned and no cipher is created.
        val stored = prefs.getString(storedName(name), null) ?: return defValue
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first IV_SIZE bytes are the IV and the tag is 128 bits. If the key is wrong or the
        // bytes were altered, doFinal throws instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }

    fun edit(): SecureEditor = SecureEditor(this)

    fun storedName(name: String): String =
        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(name.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    companion object {
        const val FILE_NAME = "secure_prefs"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12

        @JvmStatic
        fun create(context: Context, key: SecretKey): SecurePreferences =
            SecurePreferences(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key)
    }
}

/** Changes to a SecurePreferences, written by apply(). */
class SecureEditor(val preferences: SecurePreferences) {
    private val editor = preferences.prefs.edit()

    fun putString(name: String, value: String?): SecureEditor {
        val storedName = preferences.storedName(name)
        // A null value removes the hashed entry rather than storing an encrypted null.
        if (value == null) editor.remove(storedName) else editor.putString(storedName, preferences.encrypt(value))
        return this
    }

    fun apply() = editor.apply()
}
