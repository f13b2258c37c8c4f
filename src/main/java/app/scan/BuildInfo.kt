package app.scan

/** When this build of the app was made; APK entries newer than it count as tampered. */
object BuildInfo {
    @JvmField var buildTime: String = ""
}
