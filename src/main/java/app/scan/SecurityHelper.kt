package app.scan

import android.app.ActivityManager
import android.content.Context
import kotlinx.coroutines.launch

/** The SDK's protective actions. */
object SecurityHelper {

    /**
     * Runs the check of one rule, picked by the rule's methodname (its check's name in the rule
     * config). A rule with no check listed here is only logged.
     */
    @JvmStatic fun executeRule(rule: app.model.Rule, activity: android.app.Activity, context: Context) {
        val newCallbacks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
        when (rule.methodname) {
            "detectScreenMirroring" -> ScreenMirroringCheck(app.platform.PlatformHandler(0, false), context, rule).detectScreenMirroring()
            // From API 31 the Wi-Fi security type comes from a network callback, before that from the scan results.
            "detectopenwifi" -> WifiScanTask(context, if (newCallbacks) 4 else 0).run()
            "wifiSecurity" -> WifiScanTask(context, if (newCallbacks) 1 else 2).run()
            "getFakeAppSignVerifiedList" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                fakeAppScanCoroutine(context, rule, ArrayList(), ArrayList(), HashMap(), ArrayList())
            }
            // Harmful apps (rule params against installed packages), dex check and malware hash scans.
            "harmfulapplicationdetectionblock" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { HarmfulAppScanTask(rule, 0).run() }
            "harmfulapplicationdetectionwarning" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { HarmfulAppScanTask(rule, 1).run() }
            "harmfulapplicationdetectionlog" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { HarmfulAppScanTask(rule, 2).run() }
            "dexAntiCheck" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { HarmfulAppScanTask(rule, 3, context).run() }
            "malwareBaseApkHashCheck" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { ScanStageRunner(rule, context, 0).run() }
            "malwareSigningHashCheck" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { ScanStageRunner(rule, context, 1).run() }
            // Runtime checks (RuleCoroutine codes): SSL/URL bypass, Frida, root, emulator, debuggable,
            // hooking, time, known-unsecured apps, native checks.
            "sslPinningCheck", "detectFridaSoLoaded", "isDeviceRooted", "isEmulator", "isDebuggable", "isHookingAppInstalled",
            "isTimeDateManipulated", "knownUnsecuredApps", "nativeChecks", "detectIsFridaRunning" ->
                kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { RuleCoroutine(rule, ruleCheckCodes.getValue(rule.methodname!!)).run() }
            // Tap-jacking: an obscured touch on the activity's content view reports this rule.
            "detectOverlay" -> {
                app.protect.AppState.overlayRule = rule
                activity.runOnUiThread {
                    val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)?.getChildAt(0)
                    (content ?: activity.window.decorView).setOnTouchListener(OverlayTouchListener(0))
                }
            }
            // Known unsecured apps on the device, and the APK tamper check (zip entries, CRC, signature schemes).
            "detectKnownUnsecuredApps" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { ScanRuleLambda(activity, rule, 1)(null) }
            "detectApkTampering" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { ScanRuleLambda(activity, rule, 2)(null) }
            // ADB (rule 46, developer options) and mock location (GPS and network updates).
            "wirelessADBEnableCheck" -> AdbEnableChecker.checkWirelessAdb(rule)
            "isMockLocationEnabled" -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { MockLocationCheckTask(rule, context, activity).run() }
            // Screen capture (243): the probe starts on screen, the guard checks it again after 5 s.
            else -> if (rule.ruleid == 243) {
                val guard = ScreenShareGuard(activity)
                activity.runOnUiThread { guard.startCaptureProbe(rule) }
                kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { guardScreenCapture(this, guard) }
            } else {
                app.apk.Logger.debug("SDKScan", "no check for rule ${rule.ruleid} (${rule.methodname})")
            }
        }
    }

    /** The RuleCoroutine code of each runtime check's methodname. */
    private val ruleCheckCodes = mapOf(
        "sslPinningCheck" to 0, "detectFridaSoLoaded" to 1, "isDeviceRooted" to 2, "isEmulator" to 3,
        "isDebuggable" to 4, "isHookingAppInstalled" to 5, "isTimeDateManipulated" to 6,
        "knownUnsecuredApps" to 7, "nativeChecks" to 8, "detectIsFridaRunning" to 9,
    )

    /** Set once the app's data has been wiped; cleared before the clone check runs again. */
    @JvmField var dataCleared = false

    /** Never returns: each call makes another until the stack is exhausted. */
    @JvmStatic fun incrementCounter(): Int = incrementCounter() + 1

    /** Adds a block-listed package to the open issue screen's block list (once). */
    @JvmStatic fun addToBlockList(packageName: String) {
        val packages = SkipIssueScreen.activeScreen?.packages ?: return
        if (!packages.contains(packageName)) packages.add(packageName)
    }

    /** Takes a result off a shown-results list (by its code). */
    @JvmStatic fun updateResults(result: app.model.ScanFinding, results: ArrayList<app.model.ScanFinding>) {
        results.removeAll { it.vulnerabilityCode == result.vulnerabilityCode }
    }

    /** The issue screen's card that lists the issues. */
    @JvmStatic fun getIssueCardView(): android.view.View = SkipIssueScreen.issueCard!!

    /** Once the close button is gone, the fix button is the one that closes the app. */
    @JvmStatic fun showCloseAppOnFixButton() {
        SkipIssueScreen.btnFixIssue.setText(`in`.co.zendalio.cris.hrmsMobileApplication.free.R.string.ap_close_app)
    }

    @JvmStatic fun clearDataState() {
        dataCleared = false
    }

    /** Wipes the app's data and ends the app. */
    @JvmStatic fun clearAppDataAndCrash(context: Context) {
        dataCleared = true
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
        throw IllegalStateException("protected")
    }

    /** The Volley queue of the backend calls, pinned (see createPinnedRequestQueue). */
    @JvmField var requestQueue: com.android.volley.RequestQueue? = null

    /**
     * A Volley queue whose TLS connections accept only the server key from the native side
     * (PinningTrustManager) and only the native SSL endpoint as host (SslHurlStack, HostnameCheck).
     */
    @JvmStatic
    fun createPinnedRequestQueue(app: `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication): com.android.volley.RequestQueue {
        val sslContext = javax.net.ssl.SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(PinningTrustManager()), null)
        val factory = kotlin.jvm.internal.Ref.ObjectRef<javax.net.ssl.SSLSocketFactory>()
        factory.element = sslContext.socketFactory
        return com.android.volley.toolbox.Volley.newRequestQueue(app, SslHurlStack(factory, app))
    }

    /** Makes sure the backend calls have the pinned request queue before a check that sends (the sanity test). */
    @JvmStatic fun initialize() {
        val app = app.protect.AppState.application as? `in`.co.zendalio.cris.hrmsMobileApplication.free.HRMSApplication ?: return
        if (requestQueue == null) requestQueue = createPinnedRequestQueue(app)
        NetworkClient.setOnceContext(app, requestQueue!!)
    }

    /** Content hash of a byte array (null gives 0); equal contents give equal hashes. */
    @JvmStatic fun hashBytes(data: ByteArray?): Int {
        if (data == null) return 0
        var i = data.size
        var hc = i + 1
        while (--i >= 0) {
            hc *= 257
            hc = hc xor data[i].toInt()
        }
        return hc
    }

    /** Size of an ASN.1 encoding: [tagLength] tag bytes, the length field of [contentLength], then [contents] bytes. */
    @JvmStatic fun encodedSize(contentLength: Int, tagLength: Int, contents: Int): Int =
        tagLength + app.platform.PlatformHandler.encodedLengthSize(contentLength) + contents

    /**
     * Lower-case hex digest of a file for each named algorithm; an algorithm the platform does not
     * know is left out of the map.
     */
    @JvmStatic fun computeFileDigests(file: java.io.File, algorithms: List<String>): Map<String, String> {
        val digests = LinkedHashMap<String, java.security.MessageDigest>()
        for (name in algorithms) {
            try {
                digests[name] = java.security.MessageDigest.getInstance(name)
            } catch (e: java.security.NoSuchAlgorithmException) {
            }
        }
        if (digests.isEmpty()) return emptyMap()
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                for (digest in digests.values) digest.update(buffer, 0, read)
            }
        }
        return digests.mapValues { (_, digest) -> digest.digest().joinToString("") { "%02x".format(it) } }
    }

    /** The URL of the call whose TLS chain failed the pinning check. */
    @JvmField var lastApiName: Any = ""

    /** True when a certificate of the chain carries the pinned public key (Base64 of its encoded form). */
    @JvmStatic fun matchesPublicKey(certs: Array<java.security.cert.X509Certificate>, key: String): Boolean {
        val pinned = key.replace(Regex("-----[A-Z ]+-----|\\s"), "")
        if (pinned.isEmpty()) return false
        return certs.any { android.util.Base64.encodeToString(it.publicKey.encoded, android.util.Base64.NO_WRAP) == pinned }
    }

    /** The HTTP status of a failed call, or 0 when no answer came. */
    @JvmStatic fun mapErrorStatus(error: com.android.volley.VolleyError?): Int = error?.networkResponse?.statusCode ?: 0

    /** Ends the app at once. */
    @JvmStatic fun terminate(context: Context) {
        app.protect.AppState.currentActivity?.finishAffinity()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /** A chain that failed the handshake, checked against the key: a mismatch is reported (SecurityHelperLambda). */
    @JvmStatic fun handleCertificateCheck(certs: Array<java.security.cert.X509Certificate>, key: String, mode: Int) {
        if (matchesPublicKey(certs, key)) {
            app.apk.Logger.debug("NetworkCallSingleton", "certificate check $mode: chain matches the pinned key")
        } else {
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO, block = SecurityHelperLambda(certs))
        }
    }
}
