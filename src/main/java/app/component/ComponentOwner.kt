/*
 * Lazily builds a lifecycle registry and a saved-state registry controller for an owner tied to a
 * fragment, and builds the default extras used to create view models. ensureInitialized creates
 * both objects on first use. getStateRegistry, initializedViewModelStore,
 * initializedLifecycleRegistry and the lifecycle getter all call it before returning.
 * handleLifecycleEvent does not call it, so some other entry point must run first.
 */
package app.component

import app.extras.ExtrasMap
import app.owner.StateRegistryOwner
import app.registry.RegistryController
import app.state.StateRegistry
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import android.app.Application
import android.content.ContextWrapper

class ComponentOwner(
    @JvmField val fragment: Fragment,
    val viewModelStore: ViewModelStore,
    val fullyDrawnReporter: Runnable
) : StateRegistryOwner {

    /**
     * Stays null until ensureInitialized runs, and also serves as the "already initialized" flag
     * for both fields.
     */
    var lifecycleRegistry: LifecycleRegistry? = null
    var savedStateRegistryController: RegistryController? = null

    override fun getStateRegistry(): StateRegistry {
        ensureInitialized()
        return savedStateRegistryController!!.registry
    }

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        lifecycleRegistry!!.handleLifecycleEvent(event)
    }

    fun ensureInitialized() {
        // Only lifecycleRegistry is checked, so the controller, attach and the fullyDrawnReporter
        // callback each happen once per owner.
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
            val registry = RegistryController(this)
            savedStateRegistryController = registry
            // The controller field is assigned before attach, so a getStateRegistry call made
            // during attach finds it set.
            registry.attach()
            fullyDrawnReporter.run()
        }
    }

    fun defaultViewModelCreationExtras(): ExtrasMap {
        var app: Application? = null
        var context = fragment.requireActivity().applicationContext
        // Unwrap context wrappers until the Application is found
        while (true) {
            // Each wrapper is peeled through baseContext until an Application appears. If the
            // chain ends in a context that is not a wrapper, app stays null and APPLICATION_KEY is
            // omitted.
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
            creationExtras.put(ExtrasMap.APPLICATION_KEY, app)
        }
        // The fragment is registered as the saved-state owner, while this object is registered as
        // the view-model store owner.
        creationExtras.put(ExtrasMap.SAVED_STATE_REGISTRY_OWNER_KEY, fragment)
        creationExtras.put(ExtrasMap.VIEW_MODEL_STORE_OWNER_KEY, this)
        val args = fragment.arguments
        // DEFAULT_ARGS_KEY is added only when the fragment has arguments.
        if (args != null) {
            creationExtras.put(ExtrasMap.DEFAULT_ARGS_KEY, args)
        }
        return creationExtras
    }

    fun initializedViewModelStore(): ViewModelStore {
        ensureInitialized()
        return viewModelStore
    }

    fun initializedLifecycleRegistry(): LifecycleRegistry {
        ensureInitialized()
        return lifecycleRegistry!!
    }

    override val lifecycle: Lifecycle
        get() = initializedLifecycleRegistry()
}
