package app.scan

import android.hardware.display.DisplayManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.view.Display
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import server.BackendStandIn
import java.nio.file.Path

/** Runs the main looper until [condition] holds; fails after 15 s. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Starts the backend stand-in (with [data] as its data file when given) and lets the app find it
 * afresh: the cached base address and TLS host are cleared, and its public key is the one to use.
 */
fun startBackend(data: Path? = null): BackendStandIn {
    if (data != null) System.setProperty("app.backend.data", data.toString())
    val backend = try {
        BackendStandIn.start()
    } finally {
        System.clearProperty("app.backend.data")
    }
    NativeInteractor.baseUrl = ""
    NativeInteractor.sslEndPoint = ""
    NativeInteractor.getpublickey = backend.publicKey()
    return backend
}

/** Signs in the way AffirmationRequest does for any caller; returns once the token is there. */
fun signIn(caller: String) {
    var signedIn = false
    val listener = object : ResultListener {
        override fun requestToken() { signedIn = true }
        override fun onTokenFailed(errorCode: Int, error: String) = throw AssertionError("sign-in failed $errorCode $error")
    }
    runBlocking { AffirmationRequest(0, caller, listener).invoke(this) }
    waitFor("sign-in") { signedIn }
}

/** Wi-Fi capabilities as the system hands them to a network callback, with the given security type. */
fun wifiCapabilities(securityType: Int): NetworkCapabilities =
    NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .setTransportInfo(WifiInfo.Builder().build().apply { setCurrentSecurityType(securityType) }).build()

/** Adds a second, external display that can show presentations (a cast or mirroring target). */
fun addPresentationDisplay(): Display {
    val id = ShadowDisplayManager.addDisplay("w480dp-h800dp", Display.TYPE_EXTERNAL)
    return RuntimeEnvironment.getApplication().getSystemService(DisplayManager::class.java)!!.getDisplay(id)
        .also { shadowOf(it).setFlags(Display.FLAG_PRESENTATION) }
}
