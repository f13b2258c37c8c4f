/*
 * Runs as a suspend block on a coroutine scope: it logs the request's and response's root status
 * and the block-list flag, then passes the helper, request and response to
 * DeviceSecurityHelper.handleAffirmation, logging any exception instead of rethrowing it.
 */
package app.scan

import app.apk.Logger
import model.ClientRequest
import model.ScanResponse
import kotlinx.coroutines.CoroutineScope

class AffirmationLambda(
    private val helper: DeviceSecurityHelper,
    private val request: ClientRequest,
    private val response: ScanResponse
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val logTag = helper.TAG
        try {
            // deviceDetails!! throws when the request has no details, and the catch then skips
            // handleAffirmation entirely.
            Logger.debug (
                logTag,
                "DoAffirmation =>>>>> 1: ${request.deviceDetails!!.rootStatus} ${response.rootStatus}" +
                        "blocklist${response.isblacklisting}"
            )
            DeviceSecurityHelper.handleAffirmation(helper, request, response)
        } catch (e: Exception) {
            Logger.error(logTag, e.toString())
        }
    }
}
