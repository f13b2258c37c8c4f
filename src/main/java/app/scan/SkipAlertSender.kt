/*
 * Sends the given rules to NetworkClient.callSkipAlertApi in one ClientRequest. The request
 * carries device details, request info, the client handshake and the channel id, with RuleCallback
 * kinds 2 and 3 as response and error listeners. Any exception while building or sending is logged
 * under the owner's tag and not rethrown.
 */
package app.scan

import app.apk.Logger
import app.protect.AppState
import model.ClientRequest
import app.model.ClientInfoModel
import app.model.Rule

class SkipAlertSender(
    private val owner: DeviceSecurityHelper,
    private val ruleList: ArrayList<Rule>,
) {
    suspend fun send() {
        // The tag cast happens before the try, so a failure there is not caught.
        val tag = owner.secondary as String
        try {
            // An empty rule list sends nothing.
            if (!ruleList.isEmpty()) {
                val request = ClientRequest()
                // A null DeviceSecurityHelper.instance throws here and is caught below, so
                // createPaymentRequest is only reached with an instance present.
                request.setDeviceDetails(DeviceSecurityHelper.instance!!.buildDeviceDetails())
                val current = DeviceSecurityHelper.instance
                request.setRequestInfo(if (current != null) DeviceSecurityHelper.createPaymentRequest() else null)
                request.setClientInfoHandshake(AppState.clientInfo)
                request.setRuleConfigDTO(ruleList)
                Logger.log(tag, "callSkipAlertApi Resp size ==>>>INPUT: " + ruleList.size)
                val channelInfo: ClientInfoModel? = AppState.clientInfo
                // A null AppState.clientInfo or channel id throws here, so the API is not called.
                request.setChannelId(channelInfo?.getChannelId()!!)
                val responseListener = RuleCallback(
                    owner,
                    ruleList,
                    2
                )
                val errorListener = RuleCallback(
                    owner,
                    ruleList,
                    3
                )
                NetworkClient.callSkipAlertApi(
                    request, responseListener, errorListener
                )
            }
        } catch (e: Exception) {
            Logger.error(tag, e.toString())
        }
    }
}
