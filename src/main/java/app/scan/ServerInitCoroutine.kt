package app.scan

import app.apk.Logger
import app.protect.AppState
import model.ClientRequest
import java.security.cert.X509Certificate
import kotlinx.coroutines.delay

/**
 * Setup always ends with any failure caught here. When onInitCallback is non-null, the callback is
 * only run once Registry.loaded turns true.
 */
internal suspend fun serverInitCoroutine(
    helper: DeviceSecurityHelper,
    onInitCallback: Runnable?,
    certs: Array<X509Certificate>?
) {
    try {
        val request = ClientRequest()
        request.channelId = AppState.channelInfo?.channelId!!
        request.deviceDetails = DeviceSecurityHelper.instance!!.buildDeviceDetails()
        request.requestInfo = if (DeviceSecurityHelper.instance == null) null else DeviceSecurityHelper.createPaymentRequest()
        request.clientInfoHandshake = AppState.channelInfo
        NetworkClient.sendRequest(
            request,
            ResponseHandler(0, helper, certs),
            SslErrorListener(helper, certs, onInitCallback ?: Runnable {})
        )
    } catch (e: Exception) {
        // A failure in building or sending the request, including a null channelInfo, still marks
        // setup loaded, so the polling below can run the callback.
        Registry.loaded = true
        Logger.debug(helper.TAG, "callCustRefId API: Error: ====::: $e")
    }
    if (onInitCallback == null) {
        return
    }
    delay(2000)
    // Polls until the server setup is done, giving up once the shared retry count passes 5
    while (true) {
        // RetryCounters.count is shared and not reset here, so later calls may poll fewer times.
        if (RetryCounters.count > 5) {
            return
        }
        RetryCounters.count++
        if (Registry.loaded) {
            Logger.info(helper.TAG, "fetchServer inside initApi is called now")
            onInitCallback.run()
            return
        }
        delay(2000)
    }
}
