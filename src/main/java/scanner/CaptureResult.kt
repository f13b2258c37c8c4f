package scanner

import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.SourceData

/**
 * A scan result with its camera frame (the library keeps the frame protected) and the camera's
 * rotation, which the frame was taken at.
 */
class CaptureResult(raw: BarcodeResult, val rotation: Int) : BarcodeResult(raw.result, frameOf(raw)) {

    val frame: SourceData get() = sourceData

    private companion object {
        fun frameOf(raw: BarcodeResult): SourceData =
            BarcodeResult::class.java.getDeclaredField("sourceData").apply { isAccessible = true }.get(raw) as SourceData
    }
}
