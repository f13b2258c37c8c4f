package scan

/** Play Integrity error codes that are worth another try after a pause (transient failures). */
object IntegrityErrorCodes {
    /** NETWORK_ERROR, TOO_MANY_REQUESTS, GOOGLE_SERVER_UNAVAILABLE, CLIENT_TRANSIENT_ERROR, INTERNAL_ERROR. */
    @JvmField
    val retryableStatusCodes: Set<Int> = setOf(-3, -8, -12, -18, -100)
}
