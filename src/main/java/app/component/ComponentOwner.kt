package app.component

import app.extras.ExtrasMap
import app.owner.StateRegistryOwner
import app.registry.RegistryController
import app.state.StateRegistry
import app.plugin.DeferredTask
import android.app.Application
import android.content.ContextWrapper

/**
 * Acts as lifecycle, saved-state and view-model-store owner for the fragment. Its state is created
 * lazily on first access.
 */
class ComponentOwner(
    @JvmField val fragment: ScreenCaptureTask,
    val viewModelStore: androidx.lifecycle.Y_2,
    val fullyDrawnReporter: DeferredTask
) : androidx.lifecycle.i_2, StateRegistryOwner, androidx.lifecycle.Z_2 {

    var lifecycleRegistry: androidx.lifecycle.v_2? = null
    var savedStateRegistryController: RegistryController? = null

    override fun getStateRegistry(): StateRegistry {
        ensureInitialized()
        return savedStateRegistryController!!.registry as StateRegistry
    }

    fun handleLifecycleEvent(event: androidx.lifecycle.m_2) {
        lifecycleRegistry!!.e(event)
    }

    /**
     * A null lifecycleRegistry marks the owner as not yet set up. It is assigned before the
     * controller is attached, so a call back into this method during attach returns at once.
     * fullyDrawnReporter therefore runs only once.
     */
    fun ensureInitialized() {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = androidx.lifecycle.v_2(this)
            val registry = RegistryController(this)
            savedStateRegistryController = registry
            registry.attach()
            fullyDrawnReporter.run()
        }
    }

    /**
     * The Application entry is added only if one is found, and arguments only when the fragment
     * has them.
     */
    override fun f(): ExtrasMap {
        var app: Application? = null
        var context = fragment.requireActivity().applicationContext
        // Unwrap context wrappers until the Application is found
        while (true) {
            // Application is itself a ContextWrapper, so it is checked inside this branch. Any
            // other non-wrapper context ends the loop with app left null.
            if (context is ContextWrapper) {
                if (context is Application) {
                    app = context
                    break
                }
                context = context.baseContext
            } else {
                break
            }
        }
        val creationExtras = ExtrasMap(0)
        if (app != null) {
            creationExtras.put(androidx.lifecycle.V_2.d, app)
        }
        creationExtras.put(androidx.lifecycle.N_2.a, fragment)
        creationExtras.put(androidx.lifecycle.N_2.b, this)
        val args = fragment.arguments
        if (args != null) {
            creationExtras.put(androidx.lifecycle.N_2.c, args)
        }
        return creationExtras
    }

    override fun j(): androidx.lifecycle.Y_2 {
        ensureInitialized()
        return viewModelStore
    }

    override fun k(): androidx.lifecycle.v_2 {
        ensureInitialized()
        return lifecycleRegistry!!
    }
}
