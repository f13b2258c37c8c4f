package messages

/** Texts of the SDK's own failures. */
object Messages {
    @JvmStatic fun fatalMessage(): String = "Security library could not be loaded"
}
