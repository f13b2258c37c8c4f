/*
 * Performs one of two steps on a fragment operation, chosen by mode. In mode 0, it applies the
 * operation's callback to the fragment's view and the controller's container, but only while the
 * operation is still pending. Any other mode removes the operation from both the pending and
 * running collections.
 */
package app.component

class PendingOperationRunnable(
    val controller: EffectsController,
    val operation: FragmentOperation,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                if (controller.pendingOperations.contains(operation)) {
                    val callback = operation.callback
                    val view = operation.fragment.mView
                    callback.onApply(view, controller.container)
                }
            }
            else -> {
                controller.pendingOperations.remove(operation)
                controller.runningOperations.remove(operation)
            }
        }
    }
}
