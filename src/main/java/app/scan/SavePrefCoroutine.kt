/*
 * Encrypts the value with the store's key and saves it under the given key through the store's
 * editor. Any error is only logged.
 */
package app.scan

import app.apk.Logger

suspend fun savePrefCoroutine(
    store: EncryptedPrefs,
    key: String,
    value: String,
) {
    try{
        val encrypted=store.crypto.encryptText(
            value,
            store.encryptionKey()
        )
        store.editor.putString(key, encrypted)
        store.editor.apply()
    }catch (e:Exception){
        Logger.error(store.tag,e.toString())
    }

}
