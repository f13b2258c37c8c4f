package app.scan

/**
 * The scan results shown outside the issue screen (the landing screen): one app list per check.
 * A host screen that shows them sets AppState.landingScreen; while none does, the checks only report.
 */
class ScanScreen {
    @JvmField var harmfulAppLogView: AppListView? = null
    @JvmField var harmfulAppBlockView: AppListView? = null
    @JvmField var harmfulAppWarningView: AppListView? = null
    /** The known-unsecured apps list. */
    @JvmField var appListView: AppListView? = null
    /** Base-APK hash hits (rule 1082) and signing-hash hits (rule 1081). */
    @JvmField var baseApkList: AppListView? = null
    @JvmField var userAppList: AppListView? = null
}
