package app.scan

import kotlinx.coroutines.CoroutineScope

/**
 * Resends a payload once a token retry is allowed (RetryTask mode 0): the rule results in
 * [payload] go to the backend through [owner].
 */
class ResendRulesTask(
    private val payload: ArrayList<*>,
    private val continuation: Any?,
    private val owner: DeviceSecurityHelper,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = SessionRepository.sendRulesData(payload, owner)
}
