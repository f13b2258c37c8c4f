package fragments

/** The owner of a FragmentRegistry (a FragmentActivity's host). */
class FragmentHost {
    val manager = FragmentRegistry()
}
