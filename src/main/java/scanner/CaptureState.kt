package scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import capture.CaptureTask
import com.google.zxing.client.android.BeepManager
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The scan screen's CaptureManager with what the result step (ActionRunner 1) reads, which the
 * library keeps private: the activity, whether the intent asked for the barcode image, the view.
 */
open class CaptureState(val activity: Activity, val barcodeView: DecoratedBarcodeView) : CaptureManager(activity, barcodeView) {

    /** The intent asked for the barcode image's path (BARCODE_IMAGE_ENABLED). */
    var saveImage = false
    val handler = Handler(Looper.getMainLooper())
    val beepManager = BeepManager(activity)

    override fun initializeFromIntent(intent: Intent?, savedInstanceState: Bundle?) {
        super.initializeFromIntent(intent, savedInstanceState)
        saveImage = intent?.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false) == true
    }

    /** One scan; its result goes through CaptureTask to ActionRunner 1. */
    override fun decode() {
        barcodeView.decodeSingle(CaptureTask(this))
    }

    /** Ends the scan screen once the result is set. */
    fun finishScan() = closeAndFinish()
}
