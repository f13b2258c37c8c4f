package app.scan

import android.content.SharedPreferences
import app.apk.Logger

suspend fun savePrefCoroutine(
    iv: MessageCodecHolder,
    key: String,
    value: String,
) {
    try{
        // Stores the encrypted value asynchronously; any failure is only logged, and the stored
        // value is left unchanged.
        val apiEncrpt=iv.crypto.encryptText(
            value,
            iv.encryptionKey()
        )
        (iv.editor as SharedPreferences.Editor).putString(key, apiEncrpt)
        (iv.editor as SharedPreferences.Editor).apply()
    }catch (e:Exception){
        Logger.error(iv.tag as String,e.toString())
    }

}
