package app.state

import android.os.Bundle

/** The parts of saved state, each given by a named provider when the state is saved (a SavedStateRegistry). */
class StateRegistry {
    val providers = LinkedHashMap<String, () -> Bundle>()
    var attached = false

    fun registerSavedStateProvider(key: String, provider: () -> Bundle) {
        require(providers.put(key, provider) == null) { "SavedStateProvider with the given key is already registered" }
    }

    fun performSave(outBundle: Bundle) {
        for ((key, provider) in providers) {
            outBundle.putBundle(key, provider())
        }
    }
}
