/*
 * Runs the mock-location check for a rule through AppIntegrityChecker's cached holder. It does
 * nothing when no holder is cached, and it logs exceptions from the check instead of propagating
 * them.
 */
package app.scan

import app.apk.Logger

import android.app.Activity
import android.content.Context
import app.model.Rule

internal class MockLocationCheckTask(
    private val rule: Rule,
    private val appContext: Context,
    private val activity: Activity
) {

    suspend fun run() {
        try {
            val cached = AppIntegrityChecker.cachedHolder
            if (cached != null) {
                cached.checkMockLocation(rule, activity, appContext)
            }
        } catch (e: Exception) {
            Logger.logException(">>>>>>>>>>>> isMockLocationEnabled: Error: ", e, "ExCuter")
        }
    }
}
