package app.scan

import android.hardware.display.DisplayManager

/**
 * The listener ScreenMirroringCheck registers for its one pass over the current displays; it reads
 * the display list itself, so display events need no handling here.
 */
class DisplayListener : DisplayManager.DisplayListener {
    override fun onDisplayAdded(displayId: Int) {}
    override fun onDisplayRemoved(displayId: Int) {}
    override fun onDisplayChanged(displayId: Int) {}
}
