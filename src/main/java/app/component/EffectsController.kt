package app.component

import android.view.ViewGroup

/** The operations waiting and running on a container's screen parts (a SpecialEffectsController). */
class EffectsController(val container: ViewGroup) {
    val pendingOperations = ArrayList<FragmentOperation>()
    val runningOperations = ArrayList<FragmentOperation>()

    /** Puts the operation's view in its final state in the container. */
    fun execute(operation: FragmentOperation) {
        operation.callback.onApply(operation.fragment.mView, container)
    }

    /** The operation's effect has ended: it is neither pending nor running any more. */
    fun complete(operation: FragmentOperation) {
        pendingOperations.remove(operation)
        runningOperations.remove(operation)
    }
}
