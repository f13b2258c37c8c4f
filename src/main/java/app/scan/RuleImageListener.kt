/*
 * Forwards each image-available callback from an ImageReader to
 * ScreenShareGuard.checkScreenCapture for its rule.
 */
package app.scan

import android.media.ImageReader
import app.model.Rule

class RuleImageListener
    (private val owner: ScreenShareGuard, private val rule: Rule) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        owner.checkScreenCapture(rule)
    }
}
