/*
 * Runs each device check against a Robolectric MainActivity, first without its condition and then
 * after the test creates the condition. Results are read from shared state. A clean check adds the
 * rule id to ScanHelper.safeRules. A hit sets rule.result, stores the rule in RuleRepository and
 * shows an AlertDialog titled with the rule. Native findings are forced through the
 * app.native.found system property, while packages, settings, networks and locations come from
 * shadows. setUp and tearDown reset the scan's static state. ChecksSessionTest instead starts the
 * real session and checks what the root rule uploads.
 */
package app.scan

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.ProxyInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.ViewGroup
import app.apk.updateRule
import app.constants.ScanConstant
import app.model.Rule
import app.model.ScanFinding
import app.protect.AppState
import app.rules.RuleStore
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import model.AddParam
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

/** J10-J17: each device check on a device with and without its finding; a hit is reported and alerted. */
@RunWith(RobolectricTestRunner::class)
class ChecksTest {
    private lateinit var activity: Activity
    /**
     * Read each time, so each test sees the application Robolectric set up for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        // Cleared before the activity starts so that no native finding is present at startup.
        System.clearProperty("app.native.found")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Created only when missing, so an instance left by an earlier test is reused.
        if (AppState.ruleRepository == null) AppState.ruleRepository = RuleRepository()
        // The scan keeps its progress in static collections and flags. Clearing them stops results
        // from an earlier test from satisfying this test's waits.
        ScanHelper.safeRules.clear()
        SkipIssueScreen.items.clear()
        SkipIssueScreen.skippedCodes.clear()
        ScanCore.stopped = false
        ScanCore.bottomSheetUi = false
        AppState.continuousScan = false
        // Dropping the package cache makes the next check read the package manager again.
        InstalledPackageCache.cachedPackages = null
    }

    @After fun tearDown() {
        System.clearProperty("app.native.found")
        InstalledPackageCache.cachedPackages = null
    }

    /**
     * methodname selects the check, and each param becomes addpar1 of one AddParam. The title
     * "check N" is what alertShown looks for.
     */
    private fun rule(id: Int, method: String, vararg params: String) = Rule().apply {
        ruleid = id; title = "check $id"; msg = "found $id"; ruleaction = "A"; methodname = method
        shortdescription = ""; recommendation = ""; redirecturl = ""
        addparmsList = params.map { p -> AddParam().apply { setAddpar1(p) } }
    }

    /**
     * A hit is recognised by a showing AlertDialog whose title is the rule's title.
     */
    private fun alertShown(rule: Rule) = ShadowDialog.getShownDialogs()
        .any { it is AlertDialog && it.isShowing && shadowOf(it).title == rule.title }

    /** The hit went ScanHelper's report path: result (with the evidence, else with no details) kept with the rule, rule recorded, alert up. */
    private fun awaitReported(rule: Rule, evidence: String? = null) {
        // Polls until the alert shows, because checks report asynchronously.
        waitFor("rule ${rule.ruleid} alert") { alertShown(rule) }
        // A hit with no evidence still sets result to an empty string, which is distinct from the
        // null of an unreported rule.
        if (evidence == null) assertEquals("", rule.result) else assertTrue(rule.result, rule.result!!.contains(evidence))
        // The repository holds this very Rule object under its id.
        assertSame(rule, RuleRepository.getRule(rule.ruleid))
        // A reported rule must not also have been marked safe.
        assertFalse(ScanHelper.safeRules.contains(rule.ruleid))
    }

    private fun assertNotReported(rule: Rule) {
        // Draining the main looper first gives any posted alert a chance to appear before the test
        // asserts that none did.
        ShadowLooper.idleMainLooper()
        assertNull(rule.result)
        assertFalse(alertShown(rule))
    }

    /**
     * Sets the codes that the checks read as native findings. The evidence expected for each code
     * comes from the check's own report.
     */
    private fun found(names: String) = System.setProperty("app.native.found", names)

    private fun install(pkg: String, label: String? = null, apk: File? = null, updatedAt: Long = 0) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            lastUpdateTime = updatedAt
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; sourceDir = apk?.path }
        })
        // Reset after every install so the next check sees the new package.
        InstalledPackageCache.cachedPackages = null
    }

    @Test fun j10RuntimeChecksReportFindingsAndMarkACleanDeviceSafe() {
        // Each case lists the check method, a step that creates its finding, and text expected in
        // the report.
        val cases = listOf<Triple<String, () -> Unit, String>>(
            Triple("isDeviceRooted", { found("iMP") }, "magisk-mount"),
            Triple("isEmulator", { ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15") }, "fingerprint=generic"),
            Triple("isDebuggable", { found("RDG") }, "ro.debuggable"),
            Triple("isHookingAppInstalled", { install("org.lsposed.manager") }, "org.lsposed.manager"),
            Triple("nativeChecks", { found("PED") }, "PED"),
        )
        cases.forEachIndexed { i, (method, makeFinding, evidence) ->
            val clean = rule(110 + i, method)
            SecurityHelper.executeRule(clean, activity, app)
            // Before the finding exists, the check marks its rule safe.
            waitFor("$method clean") { ScanHelper.safeRules.contains(clean.ruleid) }
            makeFinding()
            val hit = rule(120 + i, method)
            SecurityHelper.executeRule(hit, activity, app)
            awaitReported(hit, evidence)
            // The clean rule was not reported later on account of the new finding.
            assertNotReported(clean)
            // Cleared each round so that one case's native codes do not reach the next case.
            System.clearProperty("app.native.found")
        }
    }

    @Test fun j10FridaRunningIsReportedOnlyWhenTheNativeAnswerDiffers() {
        val clean = rule(130, "detectIsFridaRunning")
        // Run directly with no native finding, the check reports nothing.
        runBlocking { RuleCoroutine(clean, 9).run() }
        assertNotReported(clean)
        found("str1000")
        val hit = rule(131, "detectIsFridaRunning")
        SecurityHelper.executeRule(hit, activity, app)
        // With str1000 set, the report begins with that value followed by the |-| separator.
        awaitReported(hit, "str1000|-|")
    }

    @Test fun j11HarmfulAppNamedByTheRuleIsReportedOnceInstalled() {
        val clean = rule(140, "harmfulapplicationdetectionwarning", "com.evil.app")
        // A rule naming com.evil.app while it is not installed reports nothing and leaves the
        // warning list empty.
        runBlocking { HarmfulAppScanTask(clean, 1).run() }
        assertNotReported(clean)
        assertTrue(ScanCore.harmfulAppWarningList.isEmpty())
        install("com.evil.app")
        // The second named package is absent and does not block the report. Only the installed
        // match appears in the JSON array.
        val hit = rule(141, "harmfulapplicationdetectionwarning", "com.evil.app", "com.other.absent")
        SecurityHelper.executeRule(hit, activity, app)
        awaitReported(hit, "[\"com.evil.app\"]")
        // Matched packages are also kept in ScanCore.harmfulAppWarningList.
        assertEquals(listOf("com.evil.app"), ScanCore.harmfulAppWarningList)
        // A warning rule that names no package drops the earlier matches, and reports nothing.
        val none = rule(142, "harmfulapplicationdetectionwarning")
        runBlocking { HarmfulAppScanTask(none, 1).run() }
        assertTrue(ScanCore.harmfulAppWarningList.isEmpty())
        assertNotReported(none)
    }

    @Test fun j11CleanHarmfulScansOnTheIssueScreenAreMarkedSafeWithNoActivityUp() {
        // Each issue list view starts out holding com.gone.app, which is never installed.
        val held = { AppListView(ScanFinding(0, null, null, null, null)).apply { items.add("com.gone.app") } }
        SkipIssueScreen.blockedAppsView = held(); SkipIssueScreen.warningAppsView = held(); SkipIssueScreen.suspiciousAppsView = held()
        SkipIssueScreen.instance = SkipIssueScreen()
        // With no current activity, this checks that a clean scan is still marked safe.
        AppState.currentActivity = null
        try {
            // block (0), warning (1) and log (2) lists: each clean scan empties its list and is marked safe
            for (case in 0..2) {
                val clean = rule(143 + case, "harmful", "com.gone.app")
                // Each case uses its own rule id, 143 to 145, against the same missing package.
                runBlocking { HarmfulAppScanTask(clean, case).run() }
                assertTrue("case $case", ScanHelper.safeRules.contains(clean.ruleid))
            }
            // After the three clean scans, every list is empty.
            assertTrue(listOf(SkipIssueScreen.blockedAppsView, SkipIssueScreen.warningAppsView, SkipIssueScreen.suspiciousAppsView).all { it!!.items.isEmpty() })
        } finally {
            // The instance and the views are nulled again so that later tests start with no issue
            // screen.
            SkipIssueScreen.instance = null
            SkipIssueScreen.blockedAppsView = null; SkipIssueScreen.warningAppsView = null; SkipIssueScreen.suspiciousAppsView = null
        }
    }

    @Test fun j11FakeAppsAreReportedWithTheirDetailsAndFilteredOnesLeftOut() {
        // Listing every installed package needs QUERY_ALL_PACKAGES on recent API levels.
        shadowOf(app).grantPermissions("android.permission.QUERY_ALL_PACKAGES")
        install("com.fake.pay", "Pay")
        install("com.fake.bank", "MyBank")
        install("com.real.bank", "MyBank") // the genuine app with the same name, listed in addpar2
        // Replaces the params with a single entry carrying "fake" as addpar1 and com.real.bank as
        // addpar2.
        val rule = rule(147, "getFakeAppSignVerifiedList").apply {
            addparmsList = listOf(AddParam().apply { setAddpar1("fake"); setAddpar2("com.real.bank") })
        }
        SecurityHelper.executeRule(rule, activity, app)
        awaitReported(rule, "com.fake.pay")
        // Both com.fake packages end up in ScanCore.fakeApps. The report lists only com.fake.pay,
        // and com.fake.bank, which shares the label MyBank with the addpar2 package, is left out.
        assertEquals(listOf("com.fake.bank", "com.fake.pay"), ScanCore.fakeApps.sorted())
        // The full report for the single reported app, with its fields joined by # and |.
        assertEquals("[Pay#com.fake.pay|fake#UNKNOWN#[]]", rule.result)
    }

    @Test fun j11UpdatedApkIsHashedAgainAndMatched() {
        // The device's digest named by the native side (its stand-in answers "hashThree") is SHA-256.
        java.security.Security.addProvider(object : java.security.Provider("device", "1", "") {
            init {
                // A provider that answers MessageDigest "hashThree" with SHA-256, so the checker's
                // digest of v2 equals v2Hash computed here.
                putService(object : Service(this, "MessageDigest", "hashThree", "", null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = java.security.MessageDigest.getInstance("SHA-256")
                })
            }
        })
        val v1 = File.createTempFile("base-v1", ".apk").apply { writeText("version 1") }
        val v2 = File.createTempFile("base-v2", ".apk").apply { writeText("version 2 with a payload") }
        // Lower-case hex of v2's SHA-256, which is the form saved in the entry.
        val v2Hash = java.security.MessageDigest.getInstance("SHA-256").digest(v2.readBytes()).joinToString("") { "%02x".format(it) }
        // The only saved entry holds v2's digest. v1 hashes differently, so the first scan comes
        // out clean.
        HashChecker.saveEntries(listOf(AddParam().apply { paramid = 1; isactive = true; hashflag = 2; setAddpar2(v2Hash) }))
        val checker = HashChecker(app)
        val rule = rule(148, "malwareBaseApkHashCheck")
        install("com.bank.helper", apk = v1, updatedAt = 1000)
        runBlocking { checker.verifyBaseApkHashes(rule, app) }
        waitFor("clean hash scan safe") { ScanHelper.safeRules.contains(148) }
        assertNotReported(rule)
        // Reinstalling with a later lastUpdateTime and another APK makes the checker hash the file
        // again instead of keeping the first verdict.
        install("com.bank.helper", apk = v2, updatedAt = 2000)
        runBlocking { checker.verifyBaseApkHashes(rule, app) }
        // The report lists the matching packages, then |-|, then the package-to-digest map.
        awaitReported(rule, "[com.bank.helper]|-|{com.bank.helper=$v2Hash}")
    }

    /**
     * Writes a zip in which each entry's bytes are its own name; only the entry names matter to
     * the checks.
     */
    private fun apk(vararg entries: String): File {
        val file = File.createTempFile("base", ".apk")
        ZipOutputStream(file.outputStream()).use { zip ->
            for (name in entries) {
                zip.putNextEntry(ZipEntry(name)); zip.write(name.toByteArray()); zip.closeEntry()
            }
        }
        return file
    }

    /**
     * An Activity whose code and resource paths point at the given file, so the tamper check reads
     * that APK.
     */
    private fun runningFrom(apk: File) = object : Activity() {
        override fun getPackageCodePath() = apk.path
        override fun getPackageResourcePath() = apk.path
    }

    @Test fun j12ApkWithoutSignatureSchemeAndClonedInstallAreReported() {
        val signed = rule(150, "detectApkTampering")
        // The APK with META-INF/CERT.SF is not reported.
        runBlocking { ScanRuleLambda(runningFrom(apk("classes.dex", "META-INF/CERT.SF")), signed, 2)(null) }
        val unsigned = rule(151, "detectApkTampering")
        runBlocking { ScanRuleLambda(runningFrom(apk("classes.dex", "lib/x86/libfree.so")), unsigned, 2)(null) }
        // Without any signature entry, every flag joined in the report is false.
        awaitReported(unsigned, "false|false| false| false| false |false")
        assertNotReported(signed)

        // An entry changed after packing: its bytes no longer match the CRC in the zip (the signed
        // APK above, read the same way, passes).
        val data = "dex\n035".toByteArray()
        val tamperedApk = File.createTempFile("base", ".apk")
        ZipOutputStream(tamperedApk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex").apply { method = ZipEntry.STORED; size = data.size.toLong(); crc = CRC32().apply { update(data) }.value })
            zip.write(data); zip.closeEntry()
        }
        val bytes = tamperedApk.readBytes()
        // Overwrites one byte of the stored entry after its CRC was written. Decoding as
        // ISO-8859-1 keeps character offsets equal to byte offsets, so indexOf gives the byte
        // position.
        bytes[String(bytes, Charsets.ISO_8859_1).indexOf("dex\n035")] = 'D'.code.toByte()
        tamperedApk.writeBytes(bytes)
        val tampered = rule(154, "detectApkTampering")
        runBlocking { ScanRuleLambda(runningFrom(tamperedApk), tampered, 2)(null) }
        awaitReported(tampered, "invalid entry CRC")

        // Clone: the app's data directory belongs to a secondary user (dual-app space).
        val notCloned = rule(152, "clone")
        updateRule(app, notCloned)
        val dataDir = app.applicationInfo.dataDir
        try {
            // A data directory under /data/user/10 belongs to a secondary user, and isRiskDetected
            // counts that as a clone.
            app.applicationInfo.dataDir = "/data/user/10/" + app.packageName
            assertTrue(ScanCore.isRiskDetected(app))
            val cloned = rule(153, "clone")
            updateRule(app, cloned)
            awaitReported(cloned, "|false|false|true")
        } finally {
            // Restored in finally so later tests see the real data directory.
            app.applicationInfo.dataDir = dataDir
        }
        // The clone rule run under the normal data directory was not reported.
        assertNotReported(notCloned)
    }

    @Test fun j13PresentationDisplayIsReportedAsMirroringButNotATv() {
        val clean = rule(160, "detectScreenMirroring")
        SecurityHelper.executeRule(clean, activity, app)
        val display = addPresentationDisplay()
        // A presentation display named like a TV is not reported. The same display renamed to
        // "Wireless display" is.
        shadowOf(display).setName("Living room TV")
        val tv = rule(161, "detectScreenMirroring")
        SecurityHelper.executeRule(tv, activity, app)
        shadowOf(display).setName("Wireless display")
        val hit = rule(162, "detectScreenMirroring")
        SecurityHelper.executeRule(hit, activity, app)
        // The report holds the display's name and its id label.
        awaitReported(hit, "Wireless display|Display id ")
        assertNotReported(clean)
        assertNotReported(tv)
    }

    @Test fun j13ScreenBlockingRuleHidesTheBarsOnTheUiThread() {
        val errors = ArrayList<Throwable>()
        val saved = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread, so an error thrown during the hide shows
        // up in the check below.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        ScanCore.specialRule = rule(243, "screenCapture")
        ScanConstant.isSSRuleAvailable = false
        try {
            val guard = ScreenShareGuard(activity)
            guard.uiVisibility = 6 // no frame to check
            guard.checkScreenCapture(ScanCore.specialRule!!)
            val decor = activity.window.decorView
            // FLAG_FULLSCREEN appears in the decor view's system UI flags once the hide has run on
            // the UI thread.
            waitFor("bars hidden") { decor.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_FULLSCREEN != 0 }
            assertTrue(errors.toString(), errors.isEmpty())
        } finally {
            // Restores the handler and clears the static special rule even when the test fails.
            Thread.setDefaultUncaughtExceptionHandler(saved)
            ScanCore.specialRule = null
        }
    }

    @Test fun j13ObscuredTouchIsReportedAsOverlayAndConsumed() {
        val rule = rule(190, "detectOverlay")
        SecurityHelper.executeRule(rule, activity, app)
        ShadowLooper.idleMainLooper()
        // The touch goes to the first content child, or to the decor view when there is none.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: activity.window.decorView
        // Builds an ACTION_DOWN event with one pointer and the given flags.
        val touch = { flags: Int ->
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, arrayOf(MotionEvent.PointerProperties()),
                arrayOf(MotionEvent.PointerCoords()), 0, 0, 1f, 1f, 0, 0, 0, flags))
        }
        touch(0)
        assertNotReported(rule)
        // An obscured touch is consumed, so dispatch returns true, and it is reported with the
        // rule id as vulnerabilityCode.
        assertTrue(touch(MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED))
        awaitReported(rule, "\"vulnerabilityCode\":190")
    }

    @Test fun j14AdbAndWirelessAdbAreReportedOnlyWithDeveloperOptionsOn() {
        val cr = app.contentResolver
        val rule = rule(46, "wirelessADBEnableCheck")
        // With developer options off, the rule is marked safe at once and the test asserts without
        // waiting.
        Settings.Global.putInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
        SecurityHelper.executeRule(rule, activity, app)
        assertTrue(ScanHelper.safeRules.contains(46))
        // Cleared so that the next safe mark has to come from the following check.
        ScanHelper.safeRules.clear()
        Settings.Global.putInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 0)
        Settings.Global.putInt(cr, "adb_wifi_enabled", 0)
        // With developer options on but both ADB settings off, the check again marks the rule
        // safe.
        AdbEnableChecker.checkWirelessAdb(rule)
        waitFor("adb off marked safe") { ScanHelper.safeRules.contains(46) }
        assertNotReported(rule)
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1)
        AdbEnableChecker.checkWirelessAdb(rule)
        // USB ADB alone reports with the wireless flag false. Turning on adb_wifi_enabled then
        // reports true.
        awaitReported(rule, "wirelessADBEnableflag:-false")
        Settings.Global.putInt(cr, "adb_wifi_enabled", 1)
        AdbEnableChecker.checkWirelessAdb(rule)
        waitFor("wireless adb hit") { rule.result!!.contains("wirelessADBEnableflag:-true") }
    }

    @Test fun j15ProxyOnTheActiveNetworkIsReported() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        // Gives the active network the INTERNET capability and no proxy for the clean run.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val clean = rule(170, "proxy")
        // Each scan runs in GlobalScope and is cancelled once its result has been seen.
        var job = GlobalScope.launch { ProxyScanner(clean, app).scan() }
        waitFor("no proxy marked safe") { ScanHelper.safeRules.contains(170) }
        job.cancel()
        shadowOf(cm).setLinkProperties(network, LinkProperties().apply { httpProxy = ProxyInfo.buildDirectProxy("10.0.0.9", 8080) })
        val hit = rule(171, "proxy")
        job = GlobalScope.launch { ProxyScanner(hit, app).scan() }
        waitFor("proxy alert") { alertShown(hit) }
        job.cancel()
        assertNotReported(clean)
    }

    @Test fun j15ARepeatedNetworkKeepsOneConnectivityTimer() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = InternetChecker.networkCallback
        // A second onAvailable must not start another timer. After onLost the field is null and
        // the first timer was cancelled, which the schedule call below proves.
        callback.onAvailable(cm.activeNetwork!!)
        val first = InternetChecker.timer!!
        callback.onAvailable(cm.activeNetwork!!)
        callback.onLost(cm.activeNetwork!!)
        assertNull(InternetChecker.timer)
        // a cancelled Timer takes no more tasks
        assertThrows(IllegalStateException::class.java) { first.schedule(object : java.util.TimerTask() { override fun run() {} }, 1000) }
    }

    @Test fun j15OpenWifiIsReportedAndProtectedWifiIsSafe() {
        val rule = rule(1022, "detectopenwifi")
        val saved = AppState.ruleList
        // Swapped for a list holding only this rule, and restored in finally.
        AppState.ruleList = arrayListOf(rule)
        try {
            WifiScanTask(app, 4).run()
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Running with 4 leaves exactly one NetworkStateCallback in mode 1 registered, and
            // single() fails otherwise.
            val callback = shadowOf(cm).networkCallbacks.filterIsInstance<NetworkStateCallback>().single { it.mode == 1 }
            // PSK security means the network is protected, so the rule is marked safe.
            callback.onCapabilitiesChanged(cm.activeNetwork!!, wifiCapabilities(WifiInfo.SECURITY_TYPE_PSK))
            waitFor("protected wifi safe") { ScanHelper.safeRules.contains(1022) }
            assertNotReported(rule)
            callback.onCapabilitiesChanged(cm.activeNetwork!!, wifiCapabilities(WifiInfo.SECURITY_TYPE_OPEN))
            // An open network reports capabilities:Open.
            awaitReported(rule, "capabilities:Open")

            // Below API 31 the scan results tell: an open network lists no security, only "[ESS]".
            val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Cafe") })
            val scan = { caps: String -> shadowOf(wifi).setScanResults(listOf(ScanResult().apply { SSID = "Cafe"; capabilities = caps })) }
            scan("[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]")
            // Reset so that the waits below see only the scan-result path.
            rule.result = null
            WifiScanTask(app, 0).run()
            waitFor("protected scan result safe") { ScanHelper.safeRules.contains(1022) }
            assertNull(rule.result)
            scan("[ESS]")
            WifiScanTask(app, 0).run()
            // The report is the quoted SSID, a colon, and the network's capabilities string.
            waitFor("open scan result sent") { rule.result == "\"Cafe\":[ESS]" }
        } finally {
            AppState.ruleList = saved
        }
    }

    @Test fun j16MockLocationIsReportedAndARealOneIsSafe() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Created only when missing, and the location check needs it.
        if (AppIntegrityChecker.instance == null) AppIntegrityChecker.instance = AppIntegrityChecker()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS has to be enabled before the check registers for updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val rule = rule(180, "isMockLocationEnabled")
        // The simulated fixes below arrive through the updates this check registers for.
        runBlocking { MockLocationCheckTask(rule, app, activity).run() }
        val at = { lat: Double, mock: Boolean ->
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 20.0; time = System.currentTimeMillis(); elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos(); isMock = mock }
        }
        // A fix that is not a mock marks the rule safe.
        shadowOf(lm).simulateLocation(at(10.0, false))
        waitFor("real location safe") { ScanHelper.safeRules.contains(180) }
        assertNotReported(rule)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) // updates come at most every 100 ms
        // A mock fix reports its provider followed by latitude and longitude.
        shadowOf(lm).simulateLocation(at(11.0, true))
        awaitReported(rule, "gps|11.0,20.0")
    }

    @Test fun j17TokenWatchdogReports233WhenNoTokenComes() {
        val rule = rule(233, "tokenWatchdog")
        // Placed in RuleStore for the watchdog to report, and removed in finally.
        RuleStore.getInstance().rules[233] = rule
        try {
            AppState.affirmed = false
            // With a non-empty token, nothing is reported.
            AppState.scanToken = "token"
            runBlocking { ScanCoroutine(0, 3).run() }
            assertNotReported(rule)
            AppState.scanToken = ""
            // Reset so that the assertion proves this run tripped the watchdog.
            TokenWatchdog.triggered = false
            runBlocking { ScanCoroutine(0, 3).run() }
            assertTrue(TokenWatchdog.triggered)
            // The watchdog reports 233 with an empty result.
            awaitReported(rule)
        } finally {
            RuleStore.getInstance().rules.remove(233)
            AppState.scanToken = ""
        }
    }

    @Test fun j17SanityAndAffirmationBypassWatchdogs() {
        val sanity = rule(232, "sanity")
        val bypass = rule(1010, "bypass")
        val store = RuleStore.getInstance().rules
        try {
            store[232] = sanity
            store[1010] = bypass
            runBlocking { RuleTestTask(1, "hooked").run() }
            // The sanity report is the text given to the task followed by
            // ScanHelper.resultDetails().
            awaitReported(sanity, "hooked " + ScanHelper.resultDetails())
            AppState.affirmed = true
            // doAffirmation while affirmed, or ruleConfig while not affirmed, reports nothing.
            // doAffirmation while not affirmed reports bypass.
            runBlocking { RuleTestTask(0, "POST doAffirmation").run() }
            AppState.affirmed = false
            runBlocking { RuleTestTask(0, "POST ruleConfig").run() }
            assertNotReported(bypass)
            runBlocking { RuleTestTask(0, "POST doAffirmation").run() }
            awaitReported(bypass)
        } finally {
            // Removes both rules even if an assertion failed.
            store.remove(232); store.remove(1010)
        }
    }
}

/** J10 through the program's own start: the backend is up before the app's session begins (no activity before it). */
@RunWith(RobolectricTestRunner::class)
class ChecksSessionTest {
    @Test fun j10RootFindingOfTheSessionScanReachesTheBackend() {
        // Set before the activity starts, so the session's first scan already sees the root
        // finding.
        System.setProperty("app.native.found", "iMP")
        ScanHelper.safeRules.clear()
        val backend = startBackend()
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // From each recorded ruleResult upload, takes the first ruleConfigDTO entry when its
            // ruleid matches.
            val sent = { id: Int -> backend.calls("ruleResult").map { it.body.getAsJsonArray("ruleConfigDTO")[0].asJsonObject }.filter { it["ruleid"].asInt == id } }
            waitFor("rule 1 upload") { sent(1).isNotEmpty() }
            // Root evidence is uploaded as a bracketed list followed by @@.
            assertTrue(sent(1)[0]["result"].asString.startsWith("[magisk-mount]@@"))
            waitFor("rule 1 alert") { ShadowDialog.getShownDialogs().any { it is AlertDialog && shadowOf(it).title == "Rooted device" } }
            // Emulator, debuggable and hooking rules of the same scan find nothing: marked safe, not sent.
            waitFor("clean rules safe") { ScanHelper.safeRules.containsAll(listOf(2, 3, 5)) }
            // Clean rules are marked safe and never uploaded.
            for (id in listOf(2, 3, 5)) assertTrue(sent(id).isEmpty())
        } finally {
            System.clearProperty("app.native.found")
            // Stopped in finally so the server does not outlive a failed test.
            backend.stop()
        }
    }

}
