package app.scan

import klo.yui.bnm.NativeInteractor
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
