package app.scan

/**
 * The block-list (issue) screen's state as the scans see it. Its harmful-app lists are the issue
 * screen's app lists for those codes (SkipIssueScreen's list modes 7, 6 and 13).
 */
class BlockListState {
    companion object {
        @JvmField var instance: BlockListState? = null

        /** Harmful-app log (1031/1074), block (1032/1075) and warning (1033/1076) lists. */
        val harmfulAppLogView: AppListView? get() = SkipIssueScreen.warningAppsView
        val harmfulAppBlockView: AppListView? get() = SkipIssueScreen.blockedAppsView
        val harmfulAppWarningView: AppListView? get() = SkipIssueScreen.suspiciousAppsView

        /** The list that shows the known-unsecured apps, set by the screen that shows it. */
        @JvmField var activeListView: AppListView? = null
    }
}
