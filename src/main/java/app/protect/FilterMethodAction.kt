package app.protect

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.scan.AppListView
import app.scan.HashChecker
import kotlinx.coroutines.CoroutineScope

/**
 * Background blocks merged into one class; [kind] picks the step.
 * 0 = user-app signature scan of [HashChecker] (first = checker, second = context);
 * 7 = drop a package from an app list view (first = view, second = package name).
 */
class FilterMethodAction(val first: Any?, val second: Any?, val third: Any?, val kind: Int) :
    suspend (CoroutineScope) -> Unit {

    constructor(checker: HashChecker, context: Context) : this(checker, context, null, 0)
    constructor(view: AppListView, packageName: String, kind: Int) : this(view, packageName, null, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> scanUserApps(first as HashChecker, second as Context)
            // 8 = store the merged rule config (first = rule map, second = store).
            8 -> (second as app.scan.PrefsHolder).saveRuleMap(first as Map<Int, app.model.Rule>)
            7 -> {
                val view = first as AppListView
                view.items.remove(second as String)
                view.update()
            }
        }
    }

    /** Matches each installed non-system app's signing-cert SHA-256 and name against the active signing params. */
    private fun scanUserApps(checker: HashChecker, context: Context) {
        val entries = HashChecker.loadEntries()
            .filter { it.isactive == true && it.hashflag != 2 }
            .distinctBy { it.paramid }
        if (entries.isEmpty()) return
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        }
        for (info in context.packageManager.getInstalledPackages(flags)) {
            val appInfo = info.applicationInfo ?: continue
            if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) continue
            checker.checkUserAppSignature(info.packageName, entries, HashChecker.getSignatureSha256(info))
        }
    }
}
