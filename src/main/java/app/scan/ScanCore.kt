package app.scan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.util.UUID
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Job

/** The scan module's shared state. */
object ScanCore {

    /** Set when the scan is stopped; no alert is raised after that. */
    @JvmField var stopped = false

    @JvmStatic fun isStoped(): Boolean = stopped

    /**
     * True when the app runs from a cloned install: its files lie outside its own data directory,
     * or the data directory belongs to another user than the device owner (dual-app spaces).
     */
    @JvmStatic fun isRiskDetected(context: Context): Boolean {
        val dataDir = context.applicationInfo.dataDir ?: return false
        val filesDir = context.filesDir.absolutePath
        return !filesDir.startsWith(dataDir) || (dataDir.contains("/user/") && !dataDir.contains("/user/0/"))
    }

    /** Packages the harmful-app checks found (rule params matched against installed packages). */
    @JvmField val harmfulAppLogList = ArrayList<String>()
    @JvmField val harmfulAppBlockList = ArrayList<String>()
    @JvmField val harmfulAppWarningList = ArrayList<String>()

    /** Installed packages that are on the native known-unsecured list (RuleCoroutine 7). */
    @JvmField val unsecuredApps = ArrayList<String>()

    /** The newest pass of the repeating Frida .so-load check (RuleCoroutine 1). */
    @JvmField var soLoadJob: Job? = null

    /** The issue screen lists the block-listed and harmful apps; these are true while it is open. */
    @JvmStatic fun isSkipIssueScreenOpen(): Boolean = SkipIssueScreen.instance != null
    @JvmStatic fun isBlockListMode(): Boolean = isSkipIssueScreenOpen()
    @JvmStatic fun isMainViewActive(): Boolean = isSkipIssueScreenOpen()

    /** The status URL whose check failed, sent with a URL-bypass hit. */
    @JvmStatic fun getUrlBypassStatus(): String = "${NativeInteractor.baseUrl}statuscheck"

    /** Redraws the issue screen's lists after the unsecured-app list changed. */
    @JvmStatic fun notifyUnsecuredApps() {
        runAction { SkipIssueScreen.instance?.refresh() }
    }

    /** Runs a UI task on the main thread. */
    @JvmStatic fun runAction(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    /** The device id: ANDROID_ID, or a random id where the device has none. */
    @JvmStatic fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString()

    /** Starts a scan session: not stopped, and no results left from an earlier session. */
    @JvmStatic fun setup() {
        stopped = false
        harmfulAppLogList.clear()
        harmfulAppBlockList.clear()
        harmfulAppWarningList.clear()
        unsecuredApps.clear()
    }
}
