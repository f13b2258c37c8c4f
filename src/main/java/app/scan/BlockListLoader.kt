package app.scan

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import app.context.AppContextHolder
import app.model.ScanResult2
import klo.yui.bnm.NativeInteractor

/**
 * Fills one SkipIssueScreen list view from a scan source and attaches it to the given
 * RecyclerView. Modes 0 to 14 each use their own source and view0 to view14; any other mode uses
 * rootApps and view15. Each run replaces the stored view for its mode with a new AppListView.
 */
class BlockListLoader(
    val response: ScanResult2,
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
                val justList = ScanCore.installedApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        // Entries are copied in source order and a value already in items is
                        // skipped, so items never holds repeats: a source of [a, b, a] ends as [a,
                        // b]. Every mode follows this rule.
                        if (!SkipIssueScreen.view0!!.items.contains(entry)) {
                            SkipIssueScreen.view0!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view0
                SkipIssueScreen.view0!!.c()
            }
            1 -> {
                SkipIssueScreen.view1 = AppListView(response)
                val justList = HashChecker.shownAlertList
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view1!!.items.contains(entry)) {
                            SkipIssueScreen.view1!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view1
                SkipIssueScreen.view1!!.c()
            }
            2 -> {
                SkipIssueScreen.view2 = AppListView(response)
                val justList = ScanCore.systemApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view2!!.items.contains(entry)) {
                            SkipIssueScreen.view2!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view2
                SkipIssueScreen.view2!!.c()
            }
            3 -> {
                SkipIssueScreen.view3 = AppListView(response)
                val justList = ScanCore.hashMatches
                if (justList.isNotEmpty()) {
                    // The source is a map, so only its keys become list items. Modes 7, 10 and the
                    // default branch do the same.
                    for (entry in justList.keys) {
                        if (!SkipIssueScreen.view3!!.items.contains(entry)) {
                            SkipIssueScreen.view3!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view3
                SkipIssueScreen.view3!!.c()
            }
            4 -> {
                SkipIssueScreen.view4 = AppListView(response)
                val justList = ScanCore.updatedApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view4!!.items.contains(entry)) {
                            SkipIssueScreen.view4!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view4
                SkipIssueScreen.view4!!.c()
            }
            5 -> {
                SkipIssueScreen.view5 = AppListView(response)
                val justList = ScanCore.flaggedApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view5!!.items.contains(entry)) {
                            SkipIssueScreen.view5!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view5
                SkipIssueScreen.view5!!.c()
            }
            6 -> {
                SkipIssueScreen.view6 = AppListView(response)
                val justList = ScanCore.blockedApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        // The first entry is stored in response.blockListApp only when it is still
                        // null, so an existing value is never overwritten.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        // Each entry is a JSON object string and only its keys are listed. With
                        // entries {"a":1,"b":2} and {"b":3,"c":4}, items become a, b, c. A string
                        // that is not valid JSON makes Gson throw, which ends the run.
                        val pgMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (pg in pgMap.keys) {
                            if (!SkipIssueScreen.view6!!.items.contains(pg)) {
                                SkipIssueScreen.view6!!.items.add(pg!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                // Keys of the stored blockListApp are merged in as well, which covers a value set
                // before this run; duplicates are skipped. If the source list is empty and
                // blockListApp is still null, the !! throws NullPointerException.
                val pgMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (pg in pgMap.keys) {
                    if (!SkipIssueScreen.view6!!.items.contains(pg)) {
                        SkipIssueScreen.view6!!.items.add(pg!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view6
            }
            7 -> {
                SkipIssueScreen.view7 = AppListView(response)
                val justList = ScanCore.warningApps
                if (justList.isNotEmpty()) {
                    for (entry in justList.keys) {
                        if (!SkipIssueScreen.view7!!.items.contains(entry)) {
                            SkipIssueScreen.view7!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view7
                SkipIssueScreen.view7!!.c()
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
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view8
            }
            9 -> {
                SkipIssueScreen.view9 = AppListView(response)
                val justList = ScanCore.trustedApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view9!!.items.contains(entry)) {
                            SkipIssueScreen.view9!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view9
                SkipIssueScreen.view9!!.c()
            }
            10 -> {
                SkipIssueScreen.view10 = AppListView(response)
                val justList = ScanCore.ignoredApps
                if (justList.isNotEmpty()) {
                    for (entry in justList.keys) {
                        if (!SkipIssueScreen.view10!!.items.contains(entry)) {
                            SkipIssueScreen.view10!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view10
                SkipIssueScreen.view10!!.c()
            }
            11 -> {
                SkipIssueScreen.view11 = AppListView(response)
                val justList = HashChecker.baseAlertList
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view11!!.items.contains(entry)) {
                            SkipIssueScreen.view11!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view11
                SkipIssueScreen.view11!!.c()
            }
            12 -> {
                SkipIssueScreen.view12 = AppListView(response)
                val justList = ScanCore.pendingApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view12!!.items.contains(entry)) {
                            SkipIssueScreen.view12!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view12
                SkipIssueScreen.view12!!.c()
            }
            13 -> {
                SkipIssueScreen.view13 = AppListView(response)
                val justList = ScanCore.suspiciousApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        // Same handling as mode 6, with suspiciousApps as the source.
                        if (response.blockListApp == null) {
                            response.blockListApp = entry
                        }
                        val pgMap: HashMap<String?, Any?> = Gson().fromJson(entry, NativeInteractor.commonTypeObj)
                        for (pg in pgMap.keys) {
                            if (!SkipIssueScreen.view13!!.items.contains(pg)) {
                                SkipIssueScreen.view13!!.items.add(pg!!)
                            }
                        }
                    }
                }
                val gson = Gson()
                val pgMap: HashMap<String?, Any?> = gson.fromJson(response.blockListApp!!, NativeInteractor.commonTypeObj)
                for (pg in pgMap.keys) {
                    if (!SkipIssueScreen.view13!!.items.contains(pg)) {
                        SkipIssueScreen.view13!!.items.add(pg!!)
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view13
            }
            14 -> {
                SkipIssueScreen.view14 = AppListView(response)
                val justList = ScanCore.riskyApps
                if (justList.isNotEmpty()) {
                    for (entry in justList) {
                        if (!SkipIssueScreen.view14!!.items.contains(entry)) {
                            SkipIssueScreen.view14!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view14
                SkipIssueScreen.view14!!.c()
            }
            else -> {
                SkipIssueScreen.view15 = AppListView(response)
                val justList = ScanCore.rootApps
                if (justList.isNotEmpty()) {
                    for (entry in justList.keys) {
                        if (!SkipIssueScreen.view15!!.items.contains(entry)) {
                            SkipIssueScreen.view15!!.items.add(entry)
                        }
                    }
                }
                AppContextHolder.prepare()
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, 1, false)
                recyclerView.adapter = SkipIssueScreen.view15
                SkipIssueScreen.view15!!.c()
            }
        }
    }
}
