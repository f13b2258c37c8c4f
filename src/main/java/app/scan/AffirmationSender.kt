/*
 * AffirmationSender is a suspend function object that is run as a coroutine block and sends one of
 * two device requests to the backend, chosen by an integer mode. Each request is a ClientRequest
 * filled from DeviceSecurityHelper, AppState channel info and stored preferences, then handed to
 * NetworkClient with listeners that receive the outcome. Any exception while building or sending,
 * including a null hit by a !! operator, is caught and logged with helper.TAG, so nothing is sent
 * and nothing propagates to the caller.
 */
package app.scan

import app.apk.Logger
import model.ClientRequest
import app.protect.AppState
import kotlinx.coroutines.CoroutineScope

/**
 * props is sent as the request's props in calDevProps and is the input to key generation in
 * doAffirmation.
 */
class AffirmationSender(private val helper: DeviceSecurityHelper, private val props: String)
// @what Performs affirmation API call
    : suspend (CoroutineScope) -> Unit {
    /**
     * Stays 0 unless the secondary constructor sets it; any value other than 1 runs calDevProps.
     */
    private var mode = 0

    /** As a coroutine block (a retry or a token callback): mode 1 sends the affirmation. */
    constructor(props: String, unused: Any?, helper: DeviceSecurityHelper, mode: Int) : this(helper, props) {
        this.mode = mode
    }

    override suspend fun invoke(scope: CoroutineScope) {
        // The coroutine scope argument is not used by either branch.
        if (mode == 1) doAffirmation() else calDevProps()
    }

    fun calDevProps() {
        try {
            val request = ClientRequest()
            // If no helper instance exists, this throws and the catch below logs it, so no request
            // is sent.
            request.deviceDetails = DeviceSecurityHelper.instance!!.buildDeviceDetails()
            request.requestInfo =
                if (DeviceSecurityHelper.instance != null) DeviceSecurityHelper.createPaymentRequest() else null
            request.clientInfoHandshake = AppState.channelInfo
            request.props = props
            request.channelId = AppState.channelInfo?.channelId!!

            // The two listeners share the helper and differ only by their numeric code.
            NetworkClient.send(request, ApiResultListener(helper, 6), ApiResultListener(helper, 7))
        } catch (e: Exception) {
            Logger.log(helper.TAG, "calDevProps API: Error: ====::: $e")
        }
    }

    // DoAffirmation
    fun doAffirmation() {
        try {

            // Key generation from props and device-info loading run before any request field is
            // filled; if either throws, the call ends in the logged catch.
            helper.generateAndEncryptKey(props)
            DeviceSecurityHelper.loadDeviceInfo()


            val request = ClientRequest()
            request.deviceDetails = DeviceSecurityHelper.instance!!.buildDeviceDetails()
            request.requestInfo =
                if (DeviceSecurityHelper.instance != null) DeviceSecurityHelper.createPaymentRequest() else null
            request.clientInfoHandshake = AppState.channelInfo
            request.channelId = AppState.channelInfo?.channelId!!

            // The stored value is turned into a string and then an Int. A non-numeric value throws
            // NumberFormatException, and a missing value throws at !!; both are caught at the end.
            request.appVersionCode =
                PrefsHolder.instance?.get(13, "app_protectt_appversioncode")?.toString()?.toInt()!!
            AppState.logTrail = AppState.logTrail + "|Do-C" + ScanHelper.sessionCode()
            // The threat-detection preferences are reset to the online-flow values before the
            // request goes out.
            PrefsHolder.instance!!.threatDetectedId = ""
            PrefsHolder.instance!!.save("online", "app_protectt_threatDetectedFlag")
            PrefsHolder.instance!!.save(
                "this is online flow",
                "app_protectt_threatDetectedReasion"
            )
            request.mobileSessionDetails = ScanHelper.mobileSessionDetails()

            // A missing preference becomes an empty string, both through the default and through
            // the elvis fallback.
            request.lastRuleModify = PrefsHolder.instance?.get(
                "",
                "app_protectt_dateTimeForRuleConfigAPI"
            )?.toString() ?: ""
            // These build metadata values are fixed strings, identical on every call.
            request.lastCommit = "c4bc06f44c489c121808b98f9775678fd01cfd3a"
            request.buildTime = "2025-11-14 10:52:04"
            request.sdkVersion = "4.6(2)"
            request.hashTrust = DeviceSecurityHelper.deviceInfoPart1

            request.installationDetails = DeviceSecurityHelper.instance!!.getInstallInfo()
            request.testTrust = DeviceSecurityHelper.deviceInfoPart2
            request.appVersion = AppState.channelInfo?.appVersionName!!
            request.architecture = RetryCounters.architecture.value




            request.vbsFlag = ScanCore.vbsFlag()
            request.harmfulListLastRuleModify = PrefsHolder.instance?.get(
                "",
                "app_protectt_harmfulListLastRuleModify"
            )?.toString() ?: ""
            // Unlike calDevProps, this uses sendWithError. The success callback keeps the request,
            // and the error listener gets props with mode 1.
            NetworkClient.sendWithError(
                request,
                ApiCallback(2, helper, request),
                ErrorResponseListener(helper, props, 1)
            )

        } catch (e: Exception) {

            Logger.log(helper.TAG, "DoAffirmation ===>>>: $e")

        }
    }

}
