package app.scan

/**
 * Callback of a token request (AffirmationRequest): requestToken runs once the access token is
 * there, onTokenFailed with the error code and text otherwise. Also called TokenListener.
 */
interface ResultListener {
    fun requestToken()
    fun onTokenFailed(errorCode: Int, error: String)
}
