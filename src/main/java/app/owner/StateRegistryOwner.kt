package app.owner

import androidx.lifecycle.LifecycleOwner
import app.state.StateRegistry

/** A lifecycle owner that keeps saved state (a SavedStateRegistryOwner). */
interface StateRegistryOwner : LifecycleOwner {
    fun getStateRegistry(): StateRegistry
}
