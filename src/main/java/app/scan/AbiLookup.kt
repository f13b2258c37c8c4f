/*
 * Returns the device's first supported ABI, or "unknown" when none are listed.
 */
package app.scan

import android.os.Build

object AbiLookup : () -> String {
    override fun invoke(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: "unknown"
}
