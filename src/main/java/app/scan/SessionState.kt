package app.scan

/** Times of the current session that the installation details report. */
object SessionState {
    /** When the app's background activity began (the process start), in milliseconds. */
    @JvmField var baTime: Long = System.currentTimeMillis()
}
