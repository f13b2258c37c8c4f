package app.scan

import kotlinx.coroutines.CoroutineScope

/**
 * A session call made once the sign-in token is there: it sends the client info with its custRefId
 * to the backend (the callCustRefId server init, whose answer carries the SSL key to pin). Task 1
 * is the same call made for the rules configuration.
 */
class SessionUpdateTask(
    private val taskId: Int,
    private val helper: DeviceSecurityHelper,
    private val onDone: Runnable?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        serverInitCoroutine(helper, if (taskId == 0) null else onDone, emptyArray())
    }
}
