package app.scan

import android.location.Location
import android.location.LocationListener
import android.os.Build
import android.os.Bundle
import app.model.Rule

/**
 * Gets the GPS and network location updates of the mock-location check (BackgroundTaskRunnable 3):
 * a location from a mock provider is a hit of the rule; a real one marks the rule safe.
 */
class LocationUpdateListener(private val rule: Rule) : LocationListener {

    override fun onLocationChanged(location: Location) {
        @Suppress("DEPRECATION")
        val mocked = if (Build.VERSION.SDK_INT >= 31) location.isMock else location.isFromMockProvider
        if (mocked) {
            ScanHelper.reportRuleHit(rule, location.provider + "|" + location.latitude + "," + location.longitude)
        } else {
            ScanHelper.markRuleSafe(rule.ruleid)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
