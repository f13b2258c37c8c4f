package callbacks

import app.protect.AppState

/** A callback of the SDK's start; 8 = server init is done, so the start goes on (the handshake). */
class ServerInitCallback(private val interactor: AppState, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            8 -> AppState.continueInit(interactor, "INIT-SSL")
        }
    }
}
