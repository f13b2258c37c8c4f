package navigation

import fragments.FragmentHost

/** Applies one pending change to its host when the host's queue runs it. */
class DispatchTask(private val dispatcher: Dispatcher, private val host: FragmentHost) : Runnable {
    override fun run() {
        dispatcher.dispatch(host)
    }
}
