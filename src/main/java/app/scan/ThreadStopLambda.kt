/*
 * A lambda that calls Thread.stop on whichever thread invokes it; instance holds the zero-arity
 * singleton.
 */
package app.scan

import kotlin.jvm.internal.Lambda

class ThreadStopLambda(arity: Int) : Lambda<Unit>(arity), () -> Unit {
    override fun invoke() {
        Thread.currentThread().stop()
    }

    companion object {
        val instance = ThreadStopLambda(0)
    }
}
