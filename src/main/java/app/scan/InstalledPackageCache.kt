/*
 * Caches the installed-package list after the first successful PackageManager query, so later
 * calls of either accessor return the same list. The suspend accessor serializes on mutex and the
 * blocking one on the object's monitor.
 */
package app.scan

import android.content.Context
import android.content.pm.PackageInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

object InstalledPackageCache {
    val mutex = Mutex()
    var cachedPackages: List<PackageInfo>? = null

    suspend fun fetchInstalledPackages(context: Context): List<PackageInfo> {
        mutex.lock()
        try {
            cachedPackages?.let { return it }

            // A failed query is retried once after 100 ms; a second failure propagates and leaves
            // the cache unset.
            return try {
                context.packageManager.getInstalledPackages(0).also {
                    cachedPackages = it
                }
            } catch (e: Exception) {
                delay(100L)
                context.packageManager.getInstalledPackages(0).also {
                    cachedPackages = it
                }
            }
        } finally {
            mutex.unlock()
        }
    }

    fun listInstalledPackages(context: Context): List<PackageInfo> {
        return synchronized(this) {
            cachedPackages?.let { return it }

            try {
                context.packageManager.getInstalledPackages(0).also {
                    cachedPackages = it
                }
            } catch (e: Exception) {
                // Blocks the calling thread for the retry delay, unlike the suspending delay
                // above.
                Thread.sleep(100)
                context.packageManager.getInstalledPackages(0).also {
                    cachedPackages = it
                }
            }
        }
    }
}
