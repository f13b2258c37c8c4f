package app.platform

/**
 * The state of data read from storage (a DataStore State): not read yet, read at a version, a
 * failed read, or closed for good. version orders the reads.
 */
sealed class StoreState(@JvmField val version: Int)

/** Nothing read yet. */
class EmptyState private constructor() : StoreState(-1) {
    companion object {
        @JvmField
        val INSTANCE = EmptyState()
    }
}

/** The value read, with its hash code, at a version. */
class DataState(@JvmField val value: Any?, @JvmField val hashCode: Int, version: Int) : StoreState(version)

/** The read failed; a later read may replace this. */
class ReadFailedState(@JvmField val readException: Throwable, version: Int) : StoreState(version)

/** Closed: no state follows this one. */
class ClosedState(@JvmField val finalException: Throwable) : StoreState(Int.MAX_VALUE)
