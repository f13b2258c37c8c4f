/*
 * Checks installed apps against a stored rule list by comparing the SHA-256 of each app's first
 * signing certificate (entry field addpar2) and its package name (addpar1), then shows the matches
 * and reports them. Rule entries are read from preferences once and cached in the companion until
 * saveEntries replaces them. Each verify method clears its findings, passes this instance to the
 * scan work it runs on the IO dispatcher, and in its finally block filters what recordHashMatch or
 * checkUserAppSignature collected against active entries before handing the result to
 * showHarmfulAlert. A per-instance running flag makes an overlapping call to the same verify
 * method return early.
 */
package app.scan

import kotlinx.coroutines.Dispatchers

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.os.Build
import app.apk.Logger
import app.protect.AppState
import app.protect.FilterMethodAction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.context.AppContextHolder
import kotlinx.coroutines.withContext
import model.AddParam
import app.model.Rule
import java.security.MessageDigest
import v1.ActivityHolder

class HashChecker(context: Context) {

    /**
     * Each flag is set when its verify method starts and reset at the end of that method's finally
     * block, after the alert has been shown.
     */
    var userScanRunning = false
    var baseScanRunning = false

    val appPrefs = context.getSharedPreferences("enc-app-pref", Context.MODE_PRIVATE)
    /**
     * Keys are the absolute value of a package name's hashCode as a string, for example -5 becomes
     * "5", and each value is the highest entry paramid that the package passed without a match.
     */
    val scanPrefs = context.getSharedPreferences("enc-scan-pref", Context.MODE_PRIVATE)
    val baseHashPrefs: SharedPreferences = context.getSharedPreferences("enc-base-hash-pref", Context.MODE_PRIVATE)
    // base packages: packageName -> sha256 hex
    val baseHashes = HashMap<String, String>()


    companion object {
        // An empty list means "not loaded", so a list that is stored empty is parsed again from
        // preferences on every call.
        var cachedEntries: List<AddParam> = emptyList()
        var statusCode = "0";
        var statusLabel ="Y-S";
        // These three are filled by checkUserAppSignature and cleared at the start of
        // verifyUserAppHashes; being in the companion, they are shared by all instances.
        val hashFlaggedPackages = ArrayList<String>()
        val packageFlaggedNames = ArrayList<String>()
        val flaggedHashes = HashMap<String, String>()
        // Results of the last scan of each kind; the verify methods and showHarmfulAlert clear
        // them.
        val userAppAlertList = ArrayList<String>()
        val baseApkAlertList = ArrayList<String>()
        // Created on first access to the companion, so AppContextHolder must already hold a
        // context by then.
        val ifcPrefs: SharedPreferences =
            AppContextHolder.getAppContext()
                .getSharedPreferences("enc-ifc-pref", Context.MODE_PRIVATE)

        fun loadEntries(): List<AddParam> {
            if (cachedEntries.isEmpty()) {
                // With no stored value the cache stays empty and an empty list is returned.
                val json = ifcPrefs.getString("5640d07617222445b2", null)
                cachedEntries = if (json != null) {
                    val type = object : TypeToken<List<AddParam>>() {}.type
                    Gson().fromJson<List<AddParam>>(json, type)
                } else {
                    emptyList()
                }
            }
            return cachedEntries
        }

        /**
         * Stores the master list (rule params) that loadEntries reads; the cached copy is dropped and
         * the status turns "END", which lets ScanStageRunner verify.
         */
        fun saveEntries(entries: List<AddParam>) {
            ifcPrefs.edit().putString("5640d07617222445b2", Gson().toJson(entries)).apply()
            cachedEntries = emptyList()
            statusLabel = "END"
        }

        // info must be non-null; on API 28 and later the signers come from signingInfo, on older
        // versions from signatures, and a missing or empty signer array gives "".
        fun getSignatureSha256(info: PackageInfo?): String {
            val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info!!.signingInfo?.apkContentsSigners ?: return ""
            } else {
                info!!.signatures ?: return ""
            }

            if (signers.isNotEmpty()) {
                val cert = signers[0]
                val md = MessageDigest.getInstance("SHA-256")
                val digest = md.digest(cert.toByteArray())
                // Each byte becomes two lowercase hex digits (the byte -1 gives "ff"), so the
                // 32-byte digest gives the 64 characters that the length checks elsewhere expect.
                return digest.joinToString("") { "%02x".format(it) }
            }

            return ""
        }


        /**
         * LIST SHOWING LOGIC
         */

        fun showHarmfulAlert(
            rule: Rule,
            itemList: ArrayList<String>,
            baseApps: AppListView?,
            scannedApps: AppListView?,
            hashesByPackage: HashMap<String, String>
        ) {
            // Non-empty findings replace the contents of the skip-issue screen list when that
            // screen is open, otherwise of the landing list, then refresh it on the UI thread and
            // report them. Empty findings clear the stored alerts instead.
            try {
                if (itemList.isNotEmpty()) {

                    if (ScanCore.isSkipIssueScreenOpen()) {
                        if (scannedApps != null) {
                            val list = scannedApps.items

                            if (itemList.isNotEmpty()) {

                                // The visible list is emptied first so that it shows only this
                                // scan's findings; items are then copied once each.
                                list.clear()

                                for (item in itemList) {
                                    if (!list.contains(item)) {
                                        list.add(item)
                                    }
                                }

                                ActivityHolder.currentActivity!!.runOnUiThread {
                                    scannedApps.update()
                                }

                            }

                        }

                    } else {
                        if (baseApps != null) {
                            val list = baseApps.items

                            list.clear()

                            for (item in itemList) {
                                if (!list.contains(item)) {
                                    list.add(item)
                                }
                            }

                            ActivityHolder.currentActivity?.runOnUiThread {
                                if (baseApps != null) {
                                    baseApps.update()
                                }
                            }
                        }
                    }

                    // Example payload: "[com.a.b]|-|{com.a.b=<64 hex chars>}"; the whole map
                    // passed in is appended, and it can hold packages that are not in the list.
                    ScanHelper.reportHarmfulApps(rule, itemList.toString()+"|-|"+hashesByPackage.toString())

                } else {

                    // Rule id 1081 clears the user-app alert list and 1082 the base-APK list; any
                    // other id clears neither.
                    if(rule.ruleid==1081){
                        userAppAlertList.clear()
                    }
                    else if(rule.ruleid==1082){
                        baseApkAlertList.clear()
                    }


                    // Agar scan ke baad list empty hai aur item show nahi karna hai
                    // toh past scan ka alert remove karna hoga.

                    if (ScanCore.isSkipIssueScreenOpen()) {
                        if (scannedApps != null) {
                            val list = scannedApps.items
                            if (list.size != 0) {
                                list.clear()
                                // The task is posted only when stale items were actually removed,
                                // so an already empty screen list triggers nothing.
                                ActivityHolder.currentActivity!!.runOnUiThread(RuleActionTask(rule,26))
                            }
                        }

                    }

                    ScanHelper.clearHarmfulApps(rule.ruleid)
                }
            } catch (e: Exception) {
               // Errors are logged and swallowed, which lets the callers' finally blocks go on to
               // reset their running flags.
               Logger.logError("showAlertOfHarmfull error",e,"MalwareAppScan")
            }
        }


    }

    /**
     * BASE APK SIGNATURE VERIFICATION
     */

    suspend fun verifyBaseApkHashes(rule: Rule, context: Context) {
       // The base hashes are collected by InstalledAppScan on the IO dispatcher; the filtering and
       // display run in finally, so they still happen if that scan throws, and the exception then
       // propagates.
       Logger.debug("MalwareAppScan","baseApkHashVerification called....................****")
       if(!baseScanRunning){
           baseScanRunning = true;
       }else{
           Logger.debug("MalwareAppScan","Already running, skipping call")
           return
       }
        try {
            // Recordings from the previous run are dropped so only this run's matches are counted.
            baseHashes.clear()

            // Base installed apps list wala logic yahan call hoga
            withContext(Dispatchers.IO) { InstalledAppScan(this@HashChecker, context, rule).run() }

        }finally{
            Logger.debug("MalwareAppScan","Final show list"+baseHashes.keys)

            //CLEAR OLD ALERT LIST BEFORE NEW IDIVIDUAL SCAN
            baseApkAlertList.clear()
            val matchedPackages = ArrayList<String>()


            // Only active entries count here, whereas recordHashMatch accepted any entry; if no
            // entry is active, nothing is flagged.
            val masterList =
                loadEntries().filter { it.isactive == true }.map { it.addpar2 }.toSet().toList()
            for (pkg in baseHashes.keys) {
                // Safety check
                if (pkg.isEmpty()) continue

                if (masterList.isNotEmpty()) {
                    // Find Match
                    val storedHash = baseHashes[pkg]
                    val trimmedHash = storedHash?.trim()
                    // Extra safety: Only process valid SHA-256 hashes (must be 64 characters)
                    if (trimmedHash != null && trimmedHash.length == 64 && storedHash in masterList) {

                        // Add to Flag Map
                        matchedPackages.add(pkg)
                    }

                }
            }

            // Update UI List with Unique Items
            for (item in matchedPackages.toList().distinct()) {
                if (!baseApkAlertList.contains(item)) {
                    baseApkAlertList.add(item)
                }
            }
            // baseHashes goes into the report, so every recorded package and its hash is sent
            // along with the flagged list.
            showHarmfulAlert(rule,baseApkAlertList, AppState.landingScreen?.baseApkList,SkipIssueScreen.baseApkList,baseHashes)
            baseScanRunning = false
            Logger.debug("MalwareAppScan","baseApkHashVerification completed..............****")

        }
    }

    // jab signature match ho, record karo
    fun recordHashMatch(
        packageName: String,
        sha256Hex: String,
scanList : List<AddParam>
    ) {
        // A package is recorded only if its hash equals some entry's addpar2 and its name is
        // non-empty, is not the text "null" and is longer than three characters ("a.bc" passes,
        // "abc" does not).
        try {
            val hashes = scanList
            if (hashes.isEmpty()||scanList.isEmpty()) return
            if (hashes.none { it.addpar2 == sha256Hex }) return
            if(sha256Hex.trim().length == 64 && packageName.isNotEmpty() && packageName!="null" && packageName.length>3 ){

                baseHashes[packageName] = sha256Hex
                Logger.debug("MalwareAppScan","❌ Issue: Hash found"+packageName+sha256Hex)
            }

        } catch (e: Exception) {
           Logger.error("MalwareAppScan",e.toString())
        }
    }

    // installed app ka hash ya package name match karo, warna verified mark karo
    fun checkUserAppSignature(
        packageName: String,
        entries: List<AddParam>,
        sha256Hex: String
    ) {
        // The check is skipped when the package already passed against a list with the same
        // highest paramid; adding an entry with a higher paramid forces every package to be
        // checked again.
        try {
            if (entries.isNotEmpty()) {
                // The highest paramid acts as the version of the entry list stored per package in
                // scanPrefs.
                val maxParamId = entries.maxOfOrNull { it.paramid }
                val allEntries = scanPrefs.all
                val key = Math.abs(packageName.hashCode()).toString()
                if (allEntries.keys.contains(key)) {
                    // The stored Int is read back through its string form.
                    val storedParamId = allEntries.getValue(key).toString().toInt()
                    if (maxParamId != null && storedParamId == maxParamId) {
                        Logger.debug("MalwareAppScan","already-verified packagename is "+packageName)
                        return
                    }
                }

                // These compare against all entries, active or not; the active filter is applied
                // later in verifyUserAppHashes.
                val hashMatched = entries.any { it.addpar2 == sha256Hex }
                val packageMatched = entries.any { it.addpar1 == packageName }

                // A hash match takes precedence, and a package match is tested only when no hash
                // matched. A match that fails the name or length guards records nothing and is not
                // marked verified.
                if (hashMatched) {
                    if (sha256Hex.trim().length == 64 && packageName.isNotEmpty() && packageName!="null" && packageName.length>3) {
                        hashFlaggedPackages.add(packageName)
                        flaggedHashes[packageName] = sha256Hex
                        Logger.debug("MalwareAppScan","❌ Issue: Hash found"+packageName+sha256Hex)
                        return
                    }
                } else if (packageMatched) {
                    if (packageName.isNotEmpty() && packageName!="null" && packageName.length>3) {
                        packageFlaggedNames.add(packageName)
                        Logger.debug("MalwareAppScan","❌ Issue: Package found"+packageName)
                        return
                    }
                } else {
                    Logger.debug("MalwareAppScan","✅ Good: No match found==>"+packageName+"===>"+maxParamId)
                    // Only packages that match nothing are stored as verified, so flagged packages
                    // are checked again on every scan.
                    scanPrefs.edit().putInt(key, maxParamId!!).apply()
                }
            }
        } catch (e: Exception) {
            Logger.error("MalwareAppScan",e.toString())
        }
    }

    /**
     * USER APP SIGNATURE VERIFICATION
     */

    suspend fun verifyUserAppHashes(rule: Rule, context: Context) {
        // The per-app checks run on the IO dispatcher through FilterMethodAction with this
        // instance; afterwards, in finally, the flagged names and hashes are filtered against the
        // active entries and shown.
        Logger.debug("MalwareAppScan", "getUserAppSignaturesSHA256 called....................****")
        if (!userScanRunning) {
            userScanRunning = true
        } else {
            Logger.debug("MalwareAppScan", "Already running, skipping call")
            return
        }
        try {
            // Shared findings from the previous run are cleared before the new scan fills them.
            packageFlaggedNames.clear()
            hashFlaggedPackages.clear()
            flaggedHashes.clear()
            // Installed apps list wala logic yahan call hoga
            withContext(Dispatchers.IO, FilterMethodAction(this,context))

        } finally {

            Logger.debug(
                "MalwareAppScan",
                "Final show list" + packageFlaggedNames + hashFlaggedPackages
            )

            //CLEAR OLD ALERT LIST BEFORE NEW IDIVIDUAL SCAN
            userAppAlertList.clear()
            val matchedPackages = ArrayList<String>()

            // Package names and hashes of active entries, deduplicated, used to confirm the
            // findings.
            val masterPackagesList =
                loadEntries().filter { it.isactive == true }.map { it.addpar1 }.distinct()
            val masterList =
                loadEntries().filter { it.isactive == true }.map { it.addpar2 }.distinct()

            // A package flagged by name is kept only if an active entry still has that name.
            for (pkg in packageFlaggedNames) {
                // Safety check
                if (pkg.isEmpty()) continue
                if (masterPackagesList.isNotEmpty()) {

                    if (masterPackagesList.contains(pkg)) {
                        // Add to Flag Map
                        matchedPackages.add(pkg)
                    }
                }
            }

            // A package flagged by hash is kept only if its recorded hash is 64 characters long
            // after trimming and belongs to an active entry.
            for (pkg in hashFlaggedPackages) {
                // Safety check
                if (pkg.isEmpty()) continue
                if (masterList.isNotEmpty()) {
                    // Find Match
                    val storedHash = flaggedHashes[pkg]
                    val trimmedHash = storedHash?.trim()
                    // Extra safety: Only process valid SHA-256 hashes (must be 64 characters)
                    if (trimmedHash != null && trimmedHash.length == 64 && storedHash in masterList) {
                        // Add to Flag Map
                        matchedPackages.add(pkg)
                    }
                }
            }


            // Update UI List with Unique Items
            for (item in matchedPackages.toList().distinct()) {
                if (!userAppAlertList.contains(item)) {
                    userAppAlertList.add(item)
                }
            }

            // flaggedHashes supplies the report's hash map, which holds the hash-flagged packages
            // only.
            showHarmfulAlert(rule,userAppAlertList, AppState.landingScreen?.userAppList,SkipIssueScreen.userAppList,flaggedHashes)

            // The flag is reset last, so a new call is accepted only after the alert has been
            // shown.
            userScanRunning = false
            Logger.debug("MalwareAppScan", "getUserAppSignaturesSHA256 completed..............****")

        }
    }


}
