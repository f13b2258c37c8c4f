package strictmode

/** A breach of the screen-part strict mode policy (a fragment strictmode Violation). */
open class StrictViolation(val fragment: Any?, message: String?) : RuntimeException(message)
