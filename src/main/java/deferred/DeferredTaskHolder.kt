package deferred

/** The SDK's holder of deferred work, created once at setup. */
class DeferredTaskHolder {
    companion object {
        @JvmField var instance: DeferredTaskHolder? = null
    }
}
