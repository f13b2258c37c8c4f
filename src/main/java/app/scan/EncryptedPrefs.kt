package app.scan

import android.content.Context
import android.content.SharedPreferences
import klo.yui.bnm.NativeInteractor

/**
 * The SDK's encrypted preferences: values are encrypted with the session's AES key before they are
 * stored, and uploads carry their key encrypted with the mobile session id.
 */
class EncryptedPrefs(context: Context, val tag: String) {
    val crypto = CipherHelper()
    val editor: SharedPreferences.Editor =
        context.getSharedPreferences(PrefsHolder.FILE_NAME, Context.MODE_PRIVATE).edit()

    fun encryptionKey(): String? = NativeInteractor.getAESKey()

    fun sessionId(): String = PrefsHolder.instance!!.sessionId()
}
