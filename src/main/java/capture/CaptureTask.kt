package capture

import app.dispatch.ActionRunner
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import scanner.CaptureResult
import scanner.CaptureState

/** The scan's callback: stops the camera, beeps, and posts the result step (ActionRunner 1). */
class CaptureTask(val target: CaptureState) : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult) {
        target.barcodeView.pause()
        target.beepManager.playBeepSoundAndVibrate()
        val rotation = target.barcodeView.barcodeView.cameraInstance?.cameraRotation ?: 0
        target.handler.post(ActionRunner(1, this, CaptureResult(result, rotation)))
    }
}
