/*
 * Exposes NativeInteractor.shredJWT as a shared no-argument function object.
 */
package app.scan

import klo.yui.bnm.NativeInteractor

class ShredJwtAction : () -> Any? {
    override fun invoke(): Any? = NativeInteractor.shredJWT()

    companion object {
        val instance = ShredJwtAction()
    }
}
