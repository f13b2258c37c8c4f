package app.scan

import android.app.ActivityManager
import android.content.Context

/** Helpers over scan results and the app's state. */
object ScanResultUtils {

    /** True while this app's process is in the foreground. */
    @JvmStatic
    fun isValid(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
