/*
 * Builds a client request reporting one rule's result and submits it through NetworkClient, run as
 * a suspend block. Device details come from RetryCounters, the Android ID and this app's first
 * signature hash. The rule is looked up by id in RuleRepository.rulesById and copied into a new
 * Rule whose result is extended. The submit call gets an ApiCallback and an ApiResultListener
 * built on the same helper. Any exception is logged with the helper's tag and nothing is sent.
 */
package app.scan

import android.provider.Settings
import app.context.AppContextHolder
import model.ClientRequest
import model.DeviceDetails
import app.protect.AppState
import app.model.Rule
import kotlinx.coroutines.CoroutineScope
import app.apk.Logger

class RuleSubmitLambda(
    private val thisRuleId: Int,
    private val interactor: DeviceSecurityHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            ClientRequest().apply {
                val details = DeviceDetails().apply {
                    os = RetryCounters.osName
                    osVersion = RetryCounters.osName
                    osCategory = "A"
                    wifiMac = "02:00:00:00:00:00"
                    appGenId = "1"
                    deviceModel = RetryCounters.deviceModel
                    deviceId = Settings.Secure.getString(
                        AppContextHolder.appContext().contentResolver,
                        Settings.Secure.ANDROID_ID
                    )

                    val pm = AppContextHolder.appContext().packageManager
                    val pkgName = AppContextHolder.appContext().packageName

                    // The hash list is force-unwrapped and its first element is taken, so a null
                    // or empty result throws into the catch below.
                    val certificateHashes = AppIntegrityChecker.getSignatureHashes(
                        pm,
                        pkgName
                    )
                    trust = certificateHashes!![0]
                }

                deviceDetails = details
                clientInfoHandshake = AppState.clientInfo
                // getValue throws when the id is missing, which ends the run in the catch without
                // submitting.
                val selectedRule = RuleRepository.rulesById.getValue(thisRuleId)

                // This compares the stored rule's own id with the key used to fetch it, and a
                // mismatch only logs.
                if (selectedRule.ruleid == thisRuleId) {
                    // Only the fields listed here are copied; every other field keeps its Rule()
                    // default.
                    val processedRule = Rule().apply {
                        ruleid = selectedRule.ruleid
                        ruleaction = selectedRule.ruleaction
                        mdyDate = selectedRule.mdyDate
                        postStatus = selectedRule.postStatus
                        // The original result is kept with "@@" as a separator, e.g. "x" becomes
                        // "x@@" followed by the suffix; a null result stays null.
                        result = selectedRule.result?.let { it + "@@" + ScanResultUtils.resultSuffix() }
                        mobileSessionID = selectedRule.mobileSessionID
                        threatDetectedFlag = selectedRule.threatDetectedFlag
                        threatDateAndTime = selectedRule.threatDateAndTime
                    }
                    ruleConfigDTO = mutableListOf(processedRule)
                    // The !! throws if clientInfo or its channelId is null, and that happens
                    // before submit is reached.
                    channelId = AppState.clientInfo?.channelId!!

                    // this is the ClientRequest receiver of apply, now holding the details,
                    // handshake, rule list and channel id.
                    NetworkClient.submit(this, ApiCallback(1, interactor, processedRule), ApiResultListener(interactor, 10))
                } else {
                    Logger.debug(interactor.TAG, "rule illa")
                }
            }

        } catch (e: Exception) {
            Logger.error(interactor.TAG, e.toString())
        }
    }
}
