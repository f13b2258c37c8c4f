package app.scan

import android.content.Context
import klo.yui.bnm.NativeInteractor

/** Reads the device trust values that the affirmation sends as hashTrust and testTrust. */
class DeviceInfoProvider {

    /** The two native trust hashes joined by "|". */
    fun readDeviceInfo(context: Context): String =
        NativeInteractor.getHashOne() + "|" + NativeInteractor.getHashTwo()

    companion object {
        @JvmField var instance: DeviceInfoProvider? = null
    }
}
