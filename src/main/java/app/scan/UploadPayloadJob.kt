/*
 * Serializes the payload to JSON, encrypts the key with the session id, and submits both through
 * PostResultJob on an IO coroutine.
 */
package app.scan

import app.apk.Logger
import app.model.BlackListAppInfo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadPayloadJob(
    private val payload: BlackListAppInfo,
    private val session: EncryptedPrefs,
    private val key: String
) {
    fun upload() {
        try {
            val json = Gson().toJson(payload)
            val encrypted = session.crypto.encryptText(key, session.sessionId())
            // Errors inside the coroutine don't reach the catch below, which only covers
            // serialization and encryption.
            GlobalScope.launch(Dispatchers.IO) {
                PostResultJob(session, encrypted, json).submit()
            }
        } catch (err: Exception) {
            Logger.error(session.tag, err.toString())
        }
    }
}
