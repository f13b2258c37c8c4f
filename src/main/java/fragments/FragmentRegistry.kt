package fragments

import android.util.Log

/** Runs the pending changes of the screen parts it holds (a FragmentManager). */
class FragmentRegistry {
    private val pending = ArrayList<Runnable>()

    fun enqueue(action: Runnable) {
        synchronized(pending) { pending.add(action) }
    }

    /** Runs every pending change in order; true when there was any. */
    fun runPending(): Boolean {
        val actions = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        actions.forEach { it.run() }
        return actions.isNotEmpty()
    }

    companion object {
        @JvmStatic fun isLoggingEnabled(level: Int): Boolean = Log.isLoggable("FragmentManager", level)
    }
}
