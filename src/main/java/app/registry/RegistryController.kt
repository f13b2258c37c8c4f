package app.registry

import androidx.lifecycle.Lifecycle
import app.owner.StateRegistryOwner
import app.state.StateRegistry

/** Creates the owner's StateRegistry and attaches it while the owner is still being set up (a SavedStateRegistryController). */
class RegistryController(val owner: StateRegistryOwner) {
    val registry = StateRegistry()

    fun attach() {
        check(owner.lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        check(!registry.attached) { "SavedStateRegistry was already attached." }
        registry.attached = true
    }
}
