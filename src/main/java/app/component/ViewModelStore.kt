package app.component

/** The view models kept for a screen part, by key; clear() drops them all. */
class ViewModelStore {
    private val map = LinkedHashMap<String, Any>()

    fun put(key: String, viewModel: Any) {
        map[key] = viewModel
    }

    fun get(key: String): Any? = map[key]

    fun clear() = map.clear()
}
