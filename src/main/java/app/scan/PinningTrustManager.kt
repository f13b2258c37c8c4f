/*
 * Pins TLS certificate chains to a public key from NativeInteractor while Registry.cachedFlag is
 * on. On a mismatch it records the current thread's URL, reports the chain on a detached IO
 * coroutine and throws CertificateException to abort the handshake. With pinning off, server
 * chains fall back to platform validation and client chains pass unchecked.
 */
package app.scan

import app.apk.Logger
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PinningTrustManager : X509TrustManager {

    // Platform trust store, still enforced while pinning is disabled
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trust anchors.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String?) {
        // Only a false flag skips pinning. Any other value runs the key match.
        if(false==Registry.cachedFlag){
            Logger.debug("NetworkCallSingleton", "Disable Pinning Check")
        }else {
            if (!SecurityHelper.matchesPublicKey(certs, NativeInteractor.getSSLKey())) {
                SecurityHelper.lastApiName = ThreadLocalHolder.threadLocal.get() ?: "Unknown URL"
                GlobalScope.launch(Dispatchers.IO, block = SecurityHelperLambda(certs))
                throw CertificateException("checkServerTrusted None of the TrustManagers trust this certificate chain")
            }
        }
    }

    override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String?) {
        if(false==Registry.cachedFlag){
            Logger.debug("NetworkCallSingleton", "Disable Pinning Check")
            defaultTrustManager.checkServerTrusted(certs, authType)
        }else {
            val pinningFlag = SecurityHelper.matchesPublicKey(certs, NativeInteractor.getSSLKey())
            Logger.debug("server", "pinning checked flag is:-$pinningFlag")
            if (!pinningFlag) {
                // The URL comes from ThreadLocalHolder for the thread doing the handshake, or
                // "Unknown URL" if none is set.
                SecurityHelper.lastApiName = ThreadLocalHolder.threadLocal.get() ?: "Unknown URL"
                // Reporting runs detached, so the throw below is not delayed.
                GlobalScope.launch(Dispatchers.IO, block = SecurityHelperLambda(certs))
                throw CertificateException("checkServerTrusted None of the TrustManagers trust this certificate chain")
            }
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}
