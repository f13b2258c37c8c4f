package app.context

import android.content.Context
import app.protect.AppState

/**
 * The application context for code that has none at hand; the AppContextHolders of the other
 * packages are this object.
 */
object AppContextHolder {
    @JvmStatic fun getContext(): Context = AppState.getContext()
    @JvmStatic fun prepare(): Context = getContext()
    @JvmStatic fun appContext(): Context = getContext()
    @JvmStatic fun context(): Context = getContext()
    @JvmStatic fun getAppContext(): Context = getContext()
    @JvmStatic fun currentContext(): Context = getContext()

    /** The package names of the installed apps. */
    @JvmStatic fun getAllPackages(): List<String> = app.scan.InstalledPackageCache.listInstalledPackages(getContext()).map { it.packageName }
}
