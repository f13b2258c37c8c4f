/*
 * Forwards the token from an integrity token result to the registered device security helper. The
 * token is not read when no helper is set. A null token while a helper is set throws, and the
 * exception is caught and logged.
 */
package app.scan

import app.apk.Logger
import app.integrity.IntegrityTokenResult
import app.protect.AppState

internal object IntegrityTokenAction : Function1<IntegrityTokenResult, Unit> {

    override fun invoke(integrityTokenResponse: IntegrityTokenResult) {
        try {
            val token: String? = integrityTokenResponse.token
            // The token is only required when a handler is registered
            AppState.deviceSecurityHelper?.requestIntegrityToken(token!!)
        } catch (e: Exception) {
            Logger.error("ScanCore", e.toString())
        }
    }
}
