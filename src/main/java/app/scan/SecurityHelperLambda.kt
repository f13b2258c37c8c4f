package app.scan

import app.apk.Logger
import app.model.ScanFinding
import app.protect.AppState
import kotlinx.coroutines.CoroutineScope
import java.security.cert.X509Certificate

/**
 * The report of a TLS chain that failed the pinning check: the call's URL and the chain's subjects
 * are logged and a failure result (-9, "F") goes to the host app.
 */
class SecurityHelperLambda(private val certs: Array<X509Certificate>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val chain = certs.joinToString(",") { it.subjectX500Principal.name }
        val details = "SSL pinning failed for " + SecurityHelper.lastApiName + " chain " + chain
        Logger.error("NetworkCallSingleton", details)
        AppState.dispatchResult(ScanFinding(-9, "F", details))
    }
}
