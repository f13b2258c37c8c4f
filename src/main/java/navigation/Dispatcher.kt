package navigation

import fragments.FragmentHost

/** A pending change to a host's screen parts (a FragmentManager OpGenerator). */
fun interface Dispatcher {
    fun dispatch(host: FragmentHost)
}
