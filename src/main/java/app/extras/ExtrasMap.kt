package app.extras

/** Values handed to a view-model factory, by key (MutableCreationExtras); the keys used are below. */
class ExtrasMap(initialCapacity: Int) {
    val map = LinkedHashMap<String, Any?>(initialCapacity)

    fun put(key: String, value: Any?) {
        map[key] = value
    }

    operator fun get(key: String): Any? = map[key]

    companion object {
        const val APPLICATION_KEY = "ViewModelProvider.APPLICATION_KEY"
        const val SAVED_STATE_REGISTRY_OWNER_KEY = "SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY"
        const val VIEW_MODEL_STORE_OWNER_KEY = "SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY"
        const val DEFAULT_ARGS_KEY = "SavedStateHandleSupport.DEFAULT_ARGS_KEY"
    }
}
