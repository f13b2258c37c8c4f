/*
 * Finds installed apps whose label ScanCore.findFakeLabel returns and whose package name or label
 * contains a rule parameter. Matching packages go into ScanCore.fakeApps, and a detail string for
 * each goes into allfakeapps. The three caller-supplied lists are first filled from
 * rule.addparmsList without being cleared, so they grow if the caller reuses them. When filtering
 * is on, a PackageMatcher over the addpar2 entries orders the hits and prunes their details. The
 * finally block then updates the list view for the current mode and either marks the rule safe or
 * reports the hits, even when the scan throws.
 */
package app.scan

import v1.ActivityHolder

import app.context.AppContextHolder

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.apk.Logger
import app.model.Rule

suspend fun fakeAppScanCoroutine(context: Context, rule: Rule, addpar1List: java.util.ArrayList<String>, addpar3List:
java.util.ArrayList<String>, allfakeapps: MutableMap<String, String>
, addpar2List: java.util.ArrayList<String>
)
{ var verdict = ""

    try {
        // Clearing makes fakeApps hold only this run's hits, because the finally block reads it to
        // choose the outcome.
        ScanCore.fakeApps.clear()
        val installedPackages = InstalledPackageCache.listInstalledPackages(context)
        if (rule.addparmsList != null) {
            for (addparm in rule.addparmsList!!) {
                // A "-" marks an unused slot and is skipped like null, but duplicate values are
                // kept.
                if (addparm.addpar1 != null && addparm.addpar1 != "-") {
                    addpar1List.add(addparm.addpar1!!)
                }
                if (addparm.addpar2 != null && addparm.addpar2 != "-") {
                        addpar2List.add(addparm.addpar2!!)
                    }
                if (addparm.addpar3 != null && addparm.addpar3 != "-") {

                    addpar3List.add(addparm.addpar3!!)
                }
            }
        }
        for ( installedPackage in installedPackages) {

            // Ignored packages and this app itself are never scanned.
            if(ScanHelper.isIgnoredPackage(installedPackage)
                    || context.packageName == installedPackage.packageName) {

                continue

            }
            // A package removed since the list was read is skipped; the others are still scanned.
            val packageInfo: PackageInfo = try {
                context.packageManager.getPackageInfo(installedPackage.packageName, PackageManager.GET_PERMISSIONS)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }

            val packageName = packageInfo.packageName
            verdict = ScanHelper.getVerdict(packageName)
            // Only a "SAFE" verdict skips the package, and any other verdict is carried into the
            // detail string.
            if(verdict == "SAFE") {
                continue

            }
            val labelApp: String? = ScanCore.findFakeLabel(packageName)
            // Each package is matched once, and only if findFakeLabel gives it a label.
            if (labelApp == null || ScanCore.fakeApps.contains(packageName)) {
                continue
            } else {
                // Package names matching an addpar1 entry
                val packageMatches = java.util.ArrayList<String>()
                for(addpar in addpar1List) {
                    if(packageName.contains(addpar)) packageMatches.add(addpar)
                }
                    // Every match writes the same key, so the last one wins. For example,
                    // addpar1List ["pay","bank"] and package "com.bankpay" leave
                    // label#com.bankpay|bank#verdict, and a label match below overwrites this too.
                    for(addpar in packageMatches) {

                        allfakeapps[packageName] = ("${(labelApp + "#" + packageName + "|" + addpar + "#" + verdict)}")
                    }
                // Labels matching an addpar3 entry
                val labelMatches = java.util.ArrayList<String>()
                for(addpar in addpar3List) {
                    if(labelApp.contains(addpar)) labelMatches.add(addpar)
                }
                for(addpar in labelMatches) {
                    allfakeapps[packageName] = ("${(labelApp + "#" + packageName + "|" + addpar + "#" + verdict)}")
                    }
                // A package counts as fake if its name or its label matched at least one entry.
                if ((!packageMatches.isEmpty()) || (!labelMatches.isEmpty())) {
                    Logger.log("ScanCore", "fakeapp :: $packageName")
                    ScanCore.fakeApps.add(packageName)
                }
            }
        }
        if (ScanHelper.isFilterEnabled()) {
            val packageMap = ScanHelper.buildPackageMap(AppContextHolder.getAllPackages(), ScanCore.fakeApps)



            // The same matcher class is built with true to order fakeApps and with false to test
            // keys for removal.
            ScanCore.fakeApps.sortWith(PackageMatcher(packageMap, addpar2List, true))

            val matcher =
                PackageMatcher(packageMap, addpar2List, false)
            // Only the details are pruned, so those packages stay in fakeApps and in the list view
            // but not in the report.
            allfakeapps.entries.removeIf { entry -> matcher .matches(entry.key) }

            for (key in ScanCore.fakeApps) {

                // Entries the matcher removed stay out of the details.
                val old = allfakeapps[key] ?: continue
                // This appends "#" plus the package's packageMap value, and a key missing from the
                // map adds the text "null".
                allfakeapps[key] =( "$old" + "#" + packageMap[key])
                }
            }

    } catch (e: Exception) {

        // An error stops the scan early, but the finally block still acts on whatever fakeApps
        // holds by then.
        Logger.error("ScanCore", e.message.toString())
    } finally {

        try {

            // With no hits, a non-empty block list view is cleared, RuleActionTask with 28 is
            // posted to the UI thread, and the rule is marked safe.
            if (ScanCore.fakeApps.isEmpty()) {

                if (ScanCore.isBlockListMode()) {

                    val blockListView = BlockListState.activeListView

                    if (blockListView != null && blockListView.items.size != 0) {

                        blockListView.items.clear()
                        ActivityHolder.activity?.runOnUiThread(RuleActionTask(rule, 28))
                    }
                }
                Logger.log("ScanCore", "Fakeapplist is empty")
                ScanHelper.markRuleSafe(rule.ruleid)
            } else {

                if (!ScanCore.isBlockListMode()) {

                    val listView = app.protect.AppState.landingScreen?.appListView

                    if (listView != null) {

                        // The view is rebuilt from fakeApps without duplicates and is refreshed on
                        // the UI thread only while an activity is held.
                        listView.items.clear()
                        for (fakeApp in ScanCore.fakeApps) {

                            if (!listView.items.contains(fakeApp)) {

                                listView.items.add(fakeApp)
                            }
                        }
                        if (ActivityHolder.activity != null) {
                            ActivityHolder.activity!!.runOnUiThread(TaskRunnable(listView, 25))
                        }
                    }
                } else {

                    val listView = BlockListState.activeListView
                    if (listView != null && !ScanCore.fakeApps.isEmpty()) {

                        listView.items.clear()
                        for (fakeApp in ScanCore.fakeApps) {

                            if (!listView.items.contains(fakeApp)) {

                                listView.items.add(fakeApp)
                            }
                        }
                        ActivityHolder.activity?.runOnUiThread(TaskRunnable(listView, 24))
                    }
                }
                Logger.log("ScanCore", "Found as FakeApp is " + ScanCore.fakeApps.size)
                if (ScanCore.fakeApps.size != 0)
                    // The report is the collection's toString, a bracketed, comma-separated list
                    // of the detail strings.
                    ScanHelper.reportRuleHit(rule, allfakeapps.values.toString())
            }
        } catch (e: Exception) {
            // Errors during reporting are logged here so they do not escape the finally block.
            Logger.error("ScanCore", e.toString())
        }
    }

}
