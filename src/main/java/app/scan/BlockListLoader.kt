/*
 * Builds the list behind one SkipIssueScreen RecyclerView. run() picks a branch by mode, creates a
 * fresh AppListView from the ScanFinding, copies entries from a ScanCore or HashChecker collection
 * into its items, and then attaches it with a vertical LinearLayoutManager. List sources are
 * copied as they are, map sources give only their keys, and modes 6 and 13 parse each entry as
 * JSON and add that object's keys. The ScanFinding is shared state: modes 6 and 13 may store a
 * JSON string in its blockListApp, and mode 8 requires that field to be set.
 */
package app.scan

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import app.context.AppContextHolder
import app.model.ScanFinding
import klo.yui.bnm.NativeInteractor

/**
 * Fills one SkipIssueScreen list view from a scan source and attaches it to the given
 * RecyclerView. Modes 0 to 14 each use their own source and installedAppsView to riskyAppsView; any other mode uses
 * rootApps and rootAppsView. Each run replaces the stored view for its mode with a new AppListView.
 */
class BlockListLoader(
    val response: ScanFinding,
    val recyclerView: RecyclerView,
    val mode: Int
) : Runnable {

    /**
     * run() sets the RecyclerView's layout manager and adapter, so it must run on the thread that
     * owns that view, as Android requires for view changes. Every branch keeps the same order: it
     * creates and stores the view, fills its items, calls AppContextHolder.prepare(), and then
     * sets the layout manager and adapter. The adapter is therefore attached only after its items
     * are in place.
     */
    override fun run() {
        when (mode) {
            0 -> {
                SkipIssueScreen.installedAppsView = AppListView(response)
                // installedApps is iterated as a list whose entries are added as they are. An
                // empty source leaves the new view holding only what its constructor put in items.
                val source = ScanCore.installedApps
                if (source.isNotEmpty()) {
                    // The contains check skips repeats, so a source of [a, b, a] gives items [a,
                    // b] in first-seen order.
                    for (entry in source) {
                        if (!SkipIssueScreen.installedAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.installedAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                // VERTICAL with reverseLayout false shows items top to bottom in the order they
                // were added.
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                // Setting the adapter replaces any adapter the RecyclerView held, so a view built
                // by an earlier run for this mode stops being shown here.
                recyclerView.adapter = SkipIssueScreen.installedAppsView
                SkipIssueScreen.installedAppsView!!.redraw()
            }
            1 -> {
                SkipIssueScreen.baseApkAlertView = AppListView(response)
                // HashChecker, not ScanCore, supplies this list. The copy is otherwise the same as
                // in mode 0.
                val source = HashChecker.baseApkAlertList
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.baseApkAlertView!!.items.contains(entry)) {
                            SkipIssueScreen.baseApkAlertView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.baseApkAlertView
                SkipIssueScreen.baseApkAlertView!!.redraw()
            }
            2 -> {
                SkipIssueScreen.systemAppsView = AppListView(response)
                val source = ScanCore.systemApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.systemAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.systemAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.systemAppsView
                SkipIssueScreen.systemAppsView!!.redraw()
            }
            3 -> {
                SkipIssueScreen.hashMatchesView = AppListView(response)
                val source = ScanCore.hashMatches
                if (source.isNotEmpty()) {
                    // hashMatches is a map, and only its keys become items; its values are not
                    // copied.
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.hashMatchesView!!.items.contains(entry)) {
                            SkipIssueScreen.hashMatchesView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.hashMatchesView
                SkipIssueScreen.hashMatchesView!!.redraw()
            }
            4 -> {
                SkipIssueScreen.updatedAppsView = AppListView(response)
                val source = ScanCore.updatedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.updatedAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.updatedAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.updatedAppsView
                SkipIssueScreen.updatedAppsView!!.redraw()
            }
            5 -> {
                SkipIssueScreen.flaggedAppsView = AppListView(response)
                val source = ScanCore.flaggedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.flaggedAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.flaggedAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.flaggedAppsView
                SkipIssueScreen.flaggedAppsView!!.redraw()
            }
            6 -> {
                SkipIssueScreen.blockedAppsView = AppListView(response)
                // blockedApps holds JSON strings, not names. The items come from the keys of each
                // parsed object.
                val source = ScanCore.blockedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        // Only the first entry is stored, and only when blockListApp was null. A
                        // value already set on this ScanFinding is kept, and its keys are also
                        // added below.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        // Each entry must be a JSON object, which Gson parses into a map through
                        // NativeInteractor.commonTypeObj, and its keys become items, so
                        // {"p":1,"q":2} adds p and q. Malformed JSON makes Gson throw
                        // JsonSyntaxException, which ends run() before the adapter is set.
                        val packageMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (packageName in packageMap.keys) {
                            if (!SkipIssueScreen.blockedAppsView!!.items.contains(packageName)) {
                                SkipIssueScreen.blockedAppsView!!.items.add(packageName!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                // blockListApp is parsed again after the loop. If it came from the first entry,
                // its keys are already present and the contains check skips them; if it was set
                // before this run, its keys are added here. If blockedApps is empty and
                // blockListApp is null, the !! throws NullPointerException.
                val packageMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (packageName in packageMap.keys) {
                    if (!SkipIssueScreen.blockedAppsView!!.items.contains(packageName)) {
                        SkipIssueScreen.blockedAppsView!!.items.add(packageName!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.blockedAppsView
            }
            7 -> {
                SkipIssueScreen.warningAppsView = AppListView(response)
                val source = ScanCore.warningApps
                if (source.isNotEmpty()) {
                    // warningApps is a map, and its keys are the items.
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.warningAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.warningAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.warningAppsView
                SkipIssueScreen.warningAppsView!!.redraw()
            }
            8 -> {
                SkipIssueScreen.blockListView = AppListView(response)
                // blockListApp must be set before this mode runs, for example by a mode 6 or 13
                // run on the same ScanFinding. If it is null, the !! throws before anything is
                // attached.
                SecurityHelper.addToBlockList(response.blockListApp!!)
                if (SkipIssueScreen.extraList.isNotEmpty()) {
                    for (link in SkipIssueScreen.extraList) {
                        // A link from extraList is added only when ScanCore.knownEntries()
                        // contains it and blockListView's items do not. This branch never adds to blockListView's
                        // items, so that check sees only what the new AppListView already holds.
                        if (ScanCore.knownEntries().contains(link)) {
                            if (!SkipIssueScreen.blockListView!!.items.contains(link)) {
                                // Each link that passes both checks goes to
                                // SecurityHelper.addToBlockList, as blockListApp did above. A link
                                // listed twice in extraList is passed twice, because nothing here
                                // records which links were sent.
                                SecurityHelper.addToBlockList(link)
                            }
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.blockListView
            }
            9 -> {
                SkipIssueScreen.trustedAppsView = AppListView(response)
                val source = ScanCore.trustedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.trustedAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.trustedAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.trustedAppsView
                SkipIssueScreen.trustedAppsView!!.redraw()
            }
            10 -> {
                SkipIssueScreen.ignoredAppsView = AppListView(response)
                val source = ScanCore.ignoredApps
                if (source.isNotEmpty()) {
                    // ignoredApps is a map, so only its keys are listed.
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.ignoredAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.ignoredAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.ignoredAppsView
                SkipIssueScreen.ignoredAppsView!!.redraw()
            }
            11 -> {
                SkipIssueScreen.userAppAlertView = AppListView(response)
                // This list comes from HashChecker, like mode 1.
                val source = HashChecker.userAppAlertList
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.userAppAlertView!!.items.contains(entry)) {
                            SkipIssueScreen.userAppAlertView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.userAppAlertView
                SkipIssueScreen.userAppAlertView!!.redraw()
            }
            12 -> {
                SkipIssueScreen.pendingAppsView = AppListView(response)
                val source = ScanCore.pendingApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.pendingAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.pendingAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.pendingAppsView
                SkipIssueScreen.pendingAppsView!!.redraw()
            }
            13 -> {
                SkipIssueScreen.suspiciousAppsView = AppListView(response)
                val source = ScanCore.suspiciousApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        // This branch matches mode 6 but uses suspiciousApps and writes the same
                        // blockListApp field. If mode 6 has already set that field on this
                        // ScanFinding, it is kept, and the first blocked entry's keys also reach
                        // suspiciousAppsView below.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        val packageMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (packageName in packageMap.keys) {
                            if (!SkipIssueScreen.suspiciousAppsView!!.items.contains(packageName)) {
                                SkipIssueScreen.suspiciousAppsView!!.items.add(packageName!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                // As in mode 6, an empty suspiciousApps together with a null blockListApp makes
                // this !! throw.
                val packageMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (packageName in packageMap.keys) {
                    if (!SkipIssueScreen.suspiciousAppsView!!.items.contains(packageName)) {
                        SkipIssueScreen.suspiciousAppsView!!.items.add(packageName!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.suspiciousAppsView
            }
            14 -> {
                SkipIssueScreen.riskyAppsView = AppListView(response)
                val source = ScanCore.riskyApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.riskyAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.riskyAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.riskyAppsView
                SkipIssueScreen.riskyAppsView!!.redraw()
            }
            else -> {
                SkipIssueScreen.rootAppsView = AppListView(response)
                val source = ScanCore.rootApps
                if (source.isNotEmpty()) {
                    // rootApps is a map, and its keys become items.
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.rootAppsView!!.items.contains(entry)) {
                            SkipIssueScreen.rootAppsView!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                // Every mode number above 14 or below 0 shares this one rootAppsView field, so
                // each such run replaces it.
                recyclerView.adapter = SkipIssueScreen.rootAppsView
                SkipIssueScreen.rootAppsView!!.redraw()
            }
        }
    }
}
