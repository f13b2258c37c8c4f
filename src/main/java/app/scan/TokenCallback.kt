/*
 * Implements ResultListener for a DeviceSecurityHelper session and chooses by mode how to request
 * a token and how to react when a request fails. Modes 0 and 1 both hand an AffirmationSender for
 * the public key to CoroutineLauncher with GlobalScope and Dispatchers.IO, while other modes ask
 * the session for an integrity token directly. On failure, mode 0 reports a ScanFinding with code
 * -9, mode 1 reports only error 503 and otherwise calls startSession(), and other modes only log
 * the error.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.GlobalScope

import app.coroutines.CoroutineLauncher

import app.apk.Logger
import app.protect.AppState
import app.model.ScanFinding

class TokenCallback(
    val session: DeviceSecurityHelper,
    val publicKey: String,
    val mode: Int
) : ResultListener {

    override fun requestToken() {
        when (mode) {
            0 -> CoroutineLauncher.launch(
                GlobalScope,
                Dispatchers.IO,
                AffirmationSender(publicKey, null, session, 1),
                2
            )
            1 -> CoroutineLauncher.launch(
                GlobalScope,
                Dispatchers.IO,
                AffirmationSender(publicKey, null, session, 1),
                2
            )
            else -> {
                session.requestIntegrityToken(publicKey)
            }
        }
    }

    override fun onTokenFailed(errorCode: Int, error: String) {
        when (mode) {
            // The session's AppState (or the registered one) gets the result. Code and text are joined by
            // "||", so code 7 with "x" ends the message in "7||x".
            0 -> (session.primary as? AppState ?: AppState.instance!!).onResult(
                ScanFinding(
                    -9,
                    "F",
                    "callDoAffirmation onTokenFailed Error code: $errorCode||$error"
                )
            )
            // For any code other than 503, such as 401, nothing is reported, and the session's
            // startSession() is called instead.
            1 -> {
                if (errorCode == 503) {
                    (session.primary as? AppState ?: AppState.instance!!).onResult(
                        ScanFinding(
                            -9,
                            "F",
                            "calloAuthToken onTokenFailed::Error code: $errorCode||$error"
                        )
                    )
                } else {
                    session.startSession()
                }
            }
            else -> {
                // Only the error text is logged under the session's TAG; the code is dropped.
                Logger.log(session.TAG, error)
            }
        }
    }
}
