/*
 * Launches AffirmationRequest 1003 on the IO dispatcher, with a TokenCallback built from the
 * helper and class name.
 */
package app.scan

import app.apk.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun authCallCoroutine(
    tag: String, helper: DeviceSecurityHelper,
    className: String,
) {
    try {
        val callback = TokenCallback(helper, className, 1)
        GlobalScope.launch(
            Dispatchers.IO, block = AffirmationRequest(
                1003, tag, callback
            )
        )
    } catch (e: Exception) {
        // Only failures while building or launching land here, and they log and restart the
        // helper's session.
        Logger.error(helper.TAG, "calloAuthToken: =======>:: Error: $e")
        (helper::startSession)()
    }

}
