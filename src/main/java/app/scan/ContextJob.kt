package app.scan

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** A background block of the SDK's setup; 2 = load the installed-package list the scans read. */
class ContextJob(private val context: Context, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            2 -> InstalledPackageCache.fetchInstalledPackages(context)
        }
    }
}
