package app.scan

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import app.context.AppContextHolder
import app.model.ScanFinding
import klo.yui.bnm.NativeInteractor

/**
 * Fills one SkipIssueScreen list view from a scan source and attaches it to the given
 * RecyclerView. Modes 0 to 14 each use their own source and view0 to view14; any other mode uses
 * rootApps and view15. Each run replaces the stored view for its mode with a new AppListView.
 */
class BlockListLoader(
    val response: ScanFinding,
    val recyclerView: RecyclerView,
    val mode: Int
) : Runnable {

    /**
     * This sets the RecyclerView's layout manager and adapter, so it must run on the thread that
     * owns that view, normally the UI thread.
     */
    override fun run() {
        when (mode) {
            0 -> {
                SkipIssueScreen.view0 = AppListView(response)
                val source = ScanCore.installedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        // Entries are copied in source order and a value already in items is
                        // skipped, so items never holds repeats: a source of [a, b, a] ends as [a,
                        // b]. Every mode follows this rule.
                        if (!SkipIssueScreen.view0!!.items.contains(entry)) {
                            SkipIssueScreen.view0!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view0
                SkipIssueScreen.view0!!.redraw()
            }
            1 -> {
                SkipIssueScreen.view1 = AppListView(response)
                val source = HashChecker.baseApkAlertList
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view1!!.items.contains(entry)) {
                            SkipIssueScreen.view1!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view1
                SkipIssueScreen.view1!!.redraw()
            }
            2 -> {
                SkipIssueScreen.view2 = AppListView(response)
                val source = ScanCore.systemApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view2!!.items.contains(entry)) {
                            SkipIssueScreen.view2!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view2
                SkipIssueScreen.view2!!.redraw()
            }
            3 -> {
                SkipIssueScreen.view3 = AppListView(response)
                val source = ScanCore.hashMatches
                if (source.isNotEmpty()) {
                    // The source is a map, so only its keys become list items. Modes 7, 10 and the
                    // default branch do the same.
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.view3!!.items.contains(entry)) {
                            SkipIssueScreen.view3!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view3
                SkipIssueScreen.view3!!.redraw()
            }
            4 -> {
                SkipIssueScreen.view4 = AppListView(response)
                val source = ScanCore.updatedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view4!!.items.contains(entry)) {
                            SkipIssueScreen.view4!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view4
                SkipIssueScreen.view4!!.redraw()
            }
            5 -> {
                SkipIssueScreen.view5 = AppListView(response)
                val source = ScanCore.flaggedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view5!!.items.contains(entry)) {
                            SkipIssueScreen.view5!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view5
                SkipIssueScreen.view5!!.redraw()
            }
            6 -> {
                SkipIssueScreen.view6 = AppListView(response)
                val source = ScanCore.blockedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        // The first entry is stored in response.blockListApp only when it is still
                        // null, so an existing value is never overwritten.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        // Each entry is a JSON object string and only its keys are listed. With
                        // entries {"a":1,"b":2} and {"b":3,"c":4}, items become a, b, c. A string
                        // that is not valid JSON makes Gson throw, which ends the run.
                        val packageMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (packageName in packageMap.keys) {
                            if (!SkipIssueScreen.view6!!.items.contains(packageName)) {
                                SkipIssueScreen.view6!!.items.add(packageName!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                // Keys of the stored blockListApp are merged in as well, which covers a value set
                // before this run; duplicates are skipped. If the source list is empty and
                // blockListApp is still null, the !! throws NullPointerException.
                val packageMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (packageName in packageMap.keys) {
                    if (!SkipIssueScreen.view6!!.items.contains(packageName)) {
                        SkipIssueScreen.view6!!.items.add(packageName!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view6
            }
            7 -> {
                SkipIssueScreen.view7 = AppListView(response)
                val source = ScanCore.warningApps
                if (source.isNotEmpty()) {
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.view7!!.items.contains(entry)) {
                            SkipIssueScreen.view7!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view7
                SkipIssueScreen.view7!!.redraw()
            }
            8 -> {
                SkipIssueScreen.view8 = AppListView(response)
                // response.blockListApp must be non-null here or the !! throws. It goes to the
                // block list before any extra link.
                SecurityHelper.addToBlockList(response.blockListApp!!)
                if (SkipIssueScreen.extraList.isNotEmpty()) {
                    for (link in SkipIssueScreen.extraList) {
                        // A link from extraList is added only when ScanCore.knownEntries()
                        // contains it and view8's items do not. This branch never adds to view8's
                        // items, so that check sees only what the new AppListView already holds.
                        if (ScanCore.knownEntries().contains(link)) {
                            if (!SkipIssueScreen.view8!!.items.contains(link)) {
                                SecurityHelper.addToBlockList(link)
                            }
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view8
            }
            9 -> {
                SkipIssueScreen.view9 = AppListView(response)
                val source = ScanCore.trustedApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view9!!.items.contains(entry)) {
                            SkipIssueScreen.view9!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view9
                SkipIssueScreen.view9!!.redraw()
            }
            10 -> {
                SkipIssueScreen.view10 = AppListView(response)
                val source = ScanCore.ignoredApps
                if (source.isNotEmpty()) {
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.view10!!.items.contains(entry)) {
                            SkipIssueScreen.view10!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view10
                SkipIssueScreen.view10!!.redraw()
            }
            11 -> {
                SkipIssueScreen.view11 = AppListView(response)
                val source = HashChecker.userAppAlertList
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view11!!.items.contains(entry)) {
                            SkipIssueScreen.view11!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view11
                SkipIssueScreen.view11!!.redraw()
            }
            12 -> {
                SkipIssueScreen.view12 = AppListView(response)
                val source = ScanCore.pendingApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view12!!.items.contains(entry)) {
                            SkipIssueScreen.view12!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view12
                SkipIssueScreen.view12!!.redraw()
            }
            13 -> {
                SkipIssueScreen.view13 = AppListView(response)
                val source = ScanCore.suspiciousApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        // Same handling as mode 6, with suspiciousApps as the source.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        val packageMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (packageName in packageMap.keys) {
                            if (!SkipIssueScreen.view13!!.items.contains(packageName)) {
                                SkipIssueScreen.view13!!.items.add(packageName!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                val packageMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (packageName in packageMap.keys) {
                    if (!SkipIssueScreen.view13!!.items.contains(packageName)) {
                        SkipIssueScreen.view13!!.items.add(packageName!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view13
            }
            14 -> {
                SkipIssueScreen.view14 = AppListView(response)
                val source = ScanCore.riskyApps
                if (source.isNotEmpty()) {
                    for (entry in source) {
                        if (!SkipIssueScreen.view14!!.items.contains(entry)) {
                            SkipIssueScreen.view14!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view14
                SkipIssueScreen.view14!!.redraw()
            }
            else -> {
                SkipIssueScreen.view15 = AppListView(response)
                val source = ScanCore.rootApps
                if (source.isNotEmpty()) {
                    for (entry in source.keys) {
                        if (!SkipIssueScreen.view15!!.items.contains(entry)) {
                            SkipIssueScreen.view15!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = SkipIssueScreen.view15
                SkipIssueScreen.view15!!.redraw()
            }
        }
    }
}
