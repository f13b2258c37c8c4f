package app.scan

import app.apk.Logger
import app.model.Rule
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.coroutineScope

/** The session calls that DeviceSecurityHelper launches on the IO dispatcher. */
object SessionRepository {

    /** Signs in; the token answer starts the handshake with the native public key. */
    suspend fun startSession(helper: DeviceSecurityHelper) {
        authCallCoroutine(helper.TAG, helper, NativeInteractor.getpublickey)
    }

    /** With no public key to encrypt the session key with, a new session is started to get one. */
    suspend fun postStatus(publicKey: String, helper: DeviceSecurityHelper) {
        Logger.info(helper.TAG, "postStatus: public key empty=" + publicKey.isEmpty() + ", starting session")
        startSession(helper)
    }

    /** The handshake is done already: exchanges the session key and sends the affirmation. */
    suspend fun savePublicKey(flow: String, helper: DeviceSecurityHelper, publicKey: String) {
        Logger.info(helper.TAG, "savePublicKey: $flow")
        AffirmationSender(helper, publicKey).doAffirmation()
    }

    /** Uploads the result of each rule in the list. */
    suspend fun sendRulesData(rules: ArrayList<*>, helper: DeviceSecurityHelper) = coroutineScope {
        for (rule in rules) {
            RuleSubmitLambda((rule as Rule).ruleid, helper).invoke(this)
        }
    }
}
