/*
 * Runs the app's backend session against a local backend started by startBackend: sign-in and
 * affirmation, server-init key pinning, SSL error handling, the wrapped session key, rule fetching
 * and sorting, and the skipped-alert upload. setUp resets the static retry counters, flags, stored
 * SSL key and session token, and routes each ScanFinding result into a thread-safe list. Replies
 * arrive off the test thread, so the tests poll with waitFor and then inspect what the backend
 * recorded for each path, including the request body and bearer token. tearDown stops the backend
 * and clears the endpoints and flags that later tests depend on.
 */
package app.scan

import android.util.Base64
import app.model.Rule
import app.model.ScanFinding
import app.protect.AppState
import app.rules.RuleStore
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import server.BackendStandIn
import java.io.FileInputStream
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.security.spec.MGF1ParameterSpec
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/** The backend session (J3-J6, J8, J9) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Stays null until a test starts a backend, so tearDown stops one only when it exists.
     */
    private var backend: BackendStandIn? = null
    /**
     * A copy-on-write list, because results can be added from network callback threads while the
     * test thread reads the list.
     */
    private val results = CopyOnWriteArrayList<ScanFinding>()
    private lateinit var helper: DeviceSecurityHelper

    @Before
    fun setUp() {
        // Keeps the delayed SDK init (DelayedInitTask) from running its own session meanwhile. It stays set after the
        // test: each test's app schedules that init 3 s after its start, which may fall between two tests.
        AppState.isConstructorCalled = true
        AppState.registerInstance(AppState.instance!!)
        // The session helper under test is the app's own alert sender, so the calls go through the
        // same state the app uses.
        helper = AppState.alertSender!!
        AppState.resultListener = { if (it is ScanFinding) results.add(it) }
        ScanHelper.authInProgress = false
        RetryCounters.count = 0
        RetryCounters.retryCount = 0
        ScanCore.stopped = false
        AppState.affirmationDone = false
        Registry.cachedFlag = false
        // Removes any key pinned by an earlier test, so pinning starts from nothing.
        PrefsHolder.instance!!.save(null, "app_protectt_ssl_pub_key")
        NativeInteractor.setSessionToken("")
    }

    @After
    fun tearDown() {
        AppState.resultListener = null
        backend?.stop()
        NativeInteractor.baseUrl = ""
        NativeInteractor.sslEndPoint = ""
        Registry.cachedFlag = false
        ScanCore.stopped = false
    }

    /**
     * Keeps the backend in the field so tearDown can stop it even when an assertion fails.
     */
    private fun start(data: Path? = null): BackendStandIn = startBackend(data).also { backend = it }

    private fun keyStore(): KeyStore = KeyStore.getInstance("PKCS12").apply {
        // Holds the backend's certificate and private key, opened with the same password the
        // backend uses.
        FileInputStream(System.getProperty("app.backend.keystore")).use { load(it, BackendStandIn.PASSWORD.toCharArray()) }
    }

    private fun rule(id: Int, flag: Int = 0, adaptive: String? = null, config: String? = null, force: String? = null) = Rule().apply {
        ruleid = id; callbackFlag = flag; adaptiveFlag = adaptive; adaptiveConfig = config; forceAccept = force; ruleaction = "A"
    }

    @Test
    fun sessionStartSignsInAndSendsTheTokenAsBearer() {
        // J3: startSession -> AuthCallCoroutine -> AffirmationRequest -> TokenCallback(1) -> AffirmationSender
        val backend = start()
        helper.startSession()
        waitFor("the affirmation") { backend.calls("doAffirmation").isNotEmpty() }
        val signIn = backend.calls("oauth/token").first().body
        // The sign-in client_id is the client's channelId followed by '#' and a fixed suffix.
        assertEquals("${AppState.clientInfo!!.channelId}#a1b2c3d4e5f60718", signIn["client_id"].asString)
        val token = NativeInteractor.getSessionToken()
        assertTrue(token.isNotEmpty())
        assertEquals(token, AppState.scanToken)
        assertEquals(token, backend.calls("doAffirmation")[0].token)
        // J6: the install details of an APK that the package installer installed (SignedPackageManager);
        // AppC is the package's version code, and the manifest declares none
        val details = backend.calls("doAffirmation")[0].body["installationDetails"].asString
        // The details string is also the failure message, so a mismatch shows what was sent.
        assertTrue(details, details.matches(Regex("IS:-com\\.android\\.packageinstaller#Debug:-\\w+#Architecture:-apk#VDevice:-\\w+#BATime:-.*#AppC:0")))
        // J6: the answer is taken (verdict N: no boot verify, the scan goes on)
        waitFor("the affirmation answer") { AppState.affirmationDone }
        assertFalse(ScanCore.stopped)
        assertTrue(results.none { it.vulnerabilityMessage!!.startsWith("bootVerify") })
    }

    @Test
    fun anAffirmationAnswered401SignsInAgainOrReportsTheFailedSignIn() {
        // J3: ErrorResponseListener(1) on 401 -> AffirmationRequest("ID9") -> TokenCallback(0)
        val backend = start()
        val clientInfo = AppState.clientInfo!!
        val password = clientInfo.password
        NativeInteractor.setSessionToken("stale")
        // The stale token gets the affirmation refused with 401, and the empty password makes the
        // renewed sign-in fail. The finally block restores the password so that later sign-ins
        // work.
        clientInfo.password = ""
        try {
            AffirmationSender(helper, backend.publicKey()).doAffirmation()
            waitFor("the failed sign-in") { results.isNotEmpty() }
        } finally {
            clientInfo.password = password
        }
        assertEquals(-9, results[0].vulnerabilityCode)
        assertEquals("F", results[0].vulnerabilityName)
        assertTrue(results[0].vulnerabilityMessage!!.startsWith("callDoAffirmation onTokenFailed Error code: 401||"))
        // (Volley itself sends a call answered 401 once more before giving up)
        val refused = backend.calls("doAffirmation").size
        assertTrue(backend.calls("doAffirmation").all { it.token == "stale" })

        results.clear()
        AffirmationSender(helper, backend.publicKey()).doAffirmation()
        waitFor("the affirmation sent again") { AppState.affirmationDone }
        val calls = backend.calls("doAffirmation")
        assertEquals("stale", calls[refused].token)
        assertNotEquals("stale", calls.last().token)
        assertEquals(NativeInteractor.getSessionToken(), calls.last().token)
        // Only the second round signs in with a non-empty password, so exactly one such sign-in
        // exists.
        assertEquals(1, backend.calls("oauth/token").count { it.body["password"].asString.isNotEmpty() })
        assertTrue(results.none { it.vulnerabilityCode == -9 })
    }

    @Test
    fun anUnansweredAffirmationIsRetriedTwiceAndEachFailureReported() {
        // J3/J6: a non-401 error -> ActionRunner 8 (at most 2 retries) and a -9/"F" result each time
        start()
        // Points at a port that was just released, so nothing listens there. Each call fails
        // without an answer and is reported with error code 0.
        NativeInteractor.baseUrl = "https://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        NativeInteractor.setSessionToken("any")
        AffirmationSender(helper, NativeInteractor.getpublickey).doAffirmation()
        val failure: (ScanFinding) -> Boolean = { it.vulnerabilityMessage!!.startsWith("callDoAffirmation errorcode else  Error code: 0||") }
        waitFor("three failures") { results.count(failure) >= 3 }
        val until = System.currentTimeMillis() + 1500
        // Keeps the looper running for 1.5 s after the third failure, so a fourth would be seen:
        // one call plus at most two retries gives exactly three.
        while (System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertEquals(3, results.count(failure))
        assertTrue(results.all { it.vulnerabilityCode == -9 && it.vulnerabilityName == "F" })
        assertEquals(2, RetryCounters.count)
    }

    @Test
    fun serverInitPinsTheBackendKeyAndTheTrustManagerRefusesAnotherKey() {
        // J4: serverInitCoroutine -> callCustRefId -> ResponseHandler; PinningTrustManager
        val backend = start()
        Registry.loaded = false
        // Clears the load flag and the public key so server init has to fetch and pin the key
        // again.
        NativeInteractor.getpublickey = ""
        runBlocking { serverInitCoroutine(helper, null, null) }
        waitFor("the server init answer") { Registry.loaded }
        assertEquals(AppState.clientInfo!!.channelId, backend.calls("callCustRefId")[0].body["channelId"].asInt)
        assertEquals(backend.publicKey(), NativeInteractor.getSSLKey())
        assertEquals(backend.publicKey(), NativeInteractor.getpublickey)
        assertTrue(Registry.cachedFlag)

        val chain = arrayOf(keyStore().getCertificate("backend") as X509Certificate)
        PinningTrustManager().checkServerTrusted(chain, "RSA")
        // A PEM built from the backend key in 64-character lines has to match the certificate
        // chain.
        val pem = "-----BEGIN PUBLIC KEY-----\n" + backend.publicKey().chunked(64).joinToString("\n") + "\n-----END PUBLIC KEY-----"
        assertTrue(SecurityHelper.matchesPublicKey(chain, pem))
        assertFalse(SecurityHelper.matchesPublicKey(chain, ""))

        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        // Pinning a different RSA key makes the trust manager reject the backend's certificate and
        // report a -9 result.
        PrefsHolder.instance!!.save(Base64.encodeToString(other.encoded, Base64.NO_WRAP), "app_protectt_ssl_pub_key")
        assertThrows(CertificateException::class.java) { PinningTrustManager().checkServerTrusted(chain, "RSA") }
        waitFor("the pinning failure") { results.any { it.vulnerabilityMessage!!.startsWith("SSL pinning failed") } }
        assertEquals(-9, results.last().vulnerabilityCode)
    }

    @Test
    fun anSslErrorRerunsServerInitOnceThenChecksTheCertificate() {
        // J4: SslErrorListener, first error -> server init again, later errors -> certificate check
        val backend = start()
        Registry.loaded = false
        var continued = false
        // The first SSL error counts one retry, runs server init again and then calls the
        // runnable.
        SslErrorListener(helper, null, Runnable { continued = true }).onErrorResponse(null)
        assertEquals(1, RetryCounters.retryCount)
        waitFor("server init run again and continued") { continued && Registry.cachedFlag }
        assertEquals(1, backend.calls("callCustRefId").size)
        assertEquals(backend.publicKey(), NativeInteractor.getSSLKey())

        val chain = arrayOf(keyStore().getCertificate("backend") as X509Certificate)
        // With the backend key still pinned, the chain matches and nothing is reported. Pinning
        // "AAAA" then makes the third call report a mismatch.
        SslErrorListener(helper, chain, Runnable {}).onErrorResponse(null)
        PrefsHolder.instance!!.save("AAAA", "app_protectt_ssl_pub_key")
        SslErrorListener(helper, chain, Runnable {}).onErrorResponse(null)
        waitFor("the certificate mismatch") { results.isNotEmpty() }
        // Waits a little longer, so that any extra result or server-init call would show up before
        // the counts are checked.
        Thread.sleep(200)
        assertEquals(1, results.size)
        assertTrue(results[0].vulnerabilityMessage!!.startsWith("SSL pinning failed"))
        assertEquals(1, backend.calls("callCustRefId").size)
    }

    @Test
    fun theWrappedSessionKeyOpensWithTheBackendsPrivateKey() {
        // J5: generateAndEncryptKey with the backend's public key (RSA-OAEP SHA-256)
        val backend = start()
        // Clearing the log ensures that the last matching line comes from this call.
        ShadowLog.reset()
        helper.generateAndEncryptKey(backend.publicKey())
        val prefix = "#### After setting encryptedAESKey: "
        val wrapped = ShadowLog.getLogs().last { it.msg.startsWith(prefix) }.msg.removePrefix(prefix)
        val store = keyStore()
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, store.getKey("backend", BackendStandIn.PASSWORD.toCharArray()) as PrivateKey,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        // The decrypted text is Base64 of the session key, and its 32 bytes make a 256-bit AES
        // key.
        val key = String(cipher.doFinal(Base64.decode(wrapped, Base64.DEFAULT)))
        assertEquals(32, Base64.decode(key, Base64.DEFAULT).size)
    }

    @Test
    fun aBlocklistedDeviceGetsVerdictYAndTheScanStops() {
        // J6: doAffirmation -> ApiCallback(2) -> handleAffirmation with isblacklisting "Y"
        val data = JsonParser.parseString(Files.readString(Path.of("stubs/server/rules.json"))).asJsonObject
        // A copy of the rules file lists the Robolectric device model as blocked, so the
        // affirmation returns verdict Y.
        data.add("blockedDevices", JsonArray().apply { add("robolectric") })
        val file = Files.createTempFile("rules", ".json")
        Files.writeString(file, data.toString())
        val backend = start(file)
        helper.startSession()
        waitFor("the verdict") { results.any { it.vulnerabilityMessage == "bootVerify:Y" } }
        assertEquals("robolectric", backend.calls("doAffirmation")[0].body["deviceDetails"].asJsonObject["deviceModel"].asString)
        assertEquals("Y", ScanCore.bootVerdict)
        assertTrue(ScanCore.stopped)
        // A Y verdict reports bootVerify:Y, stops the scan and still marks the device as affirmed.
        assertTrue(AppState.affirmed)
        Files.delete(file)
    }

    @Test
    fun fetchedRulesAreStoredSortedAndSplitByCallbackFlag() {
        // J8: fetchConfiguration -> RuleConfigLoader -> RuleStore -> processRules -> RuleFilterLambda
        val backend = start()
        // the rules are reconciled with the activity on screen (PreScanManager) before they are sorted
        Robolectric.buildActivity(MainActivity::class.java).setup()
        signIn("SessionTest")
        // Emptying the store and the listeners and resetting the status makes this a fresh fetch
        // that can be watched until it reaches DONE.
        RuleStore.getInstance().rules.clear()
        Registry.listeners.clear()
        Registry.status = "NOT_YET_START"
        runBlocking { helper.fetchConfiguration(true) }
        waitFor("the rules sorted") { Registry.status == "DONE" }
        assertEquals(1, backend.calls("ruleConfig").size)
        assertEquals("", backend.calls("ruleConfig")[0].body["lastRuleModify"].asString)
        assertEquals(setOf(1, 2, 3, 4, 5, 43, 1022, 61, 70, 80, 46, 10, 62), RuleStore.getInstance().rules.keys)
        // Only rule 43 ends up in the listeners, split off by its callback flag.
        assertEquals(listOf(43), Registry.listeners.map { it.ruleid })
        // the Wi-Fi checks find their rules in the config under either name
        assertEquals(RuleStore.getInstance().rules.keys, AppState.ruleList.map { it.ruleid }.toSet())
    }

    @Test
    fun theRuleFilterSortsEachFlagAndStopsAtAnAdaptiveRuleWithoutConfig() {
        // J8: RuleFilterLambda stage 0 branches
        for (list in listOf(Registry.pendingItems, AppState.forcedRules, AppState.lateRules, Registry.listeners)) list.clear()
        Registry.entries.clear(); Registry.lookup.clear()
        Registry.status = "NOT_YET_START"
        ScanCore.specialRule = null
        // The second argument is callbackFlag. Flag 2 goes to the pending items and becomes the
        // special rule, 4 with force goes to the forced rules, 5 adaptive with config goes to the
        // late rules, and 1 adaptive without config is sent to the listeners.
        val rules = listOf(rule(243, 2), rule(7, 4, force = "Y"), rule(8, 5, adaptive = "Y", config = "cfg"), rule(9, 1, adaptive = "Y"), rule(10, 1))
        runBlocking { RuleFilterLambda(rules, AppState.instance!!, 0).invoke(this as CoroutineScope) }
        assertEquals(listOf(243), Registry.pendingItems.map { it.ruleid })
        assertEquals(243, ScanCore.specialRule!!.ruleid)
        assertEquals(listOf(7), AppState.forcedRules.map { it.ruleid })
        assertEquals(listOf(8), AppState.lateRules.map { it.ruleid })
        assertEquals("Y", Registry.lookup[7])
        assertEquals("cfg", Registry.entries[8])
        // rule 9 (adaptive, no config) ends the sort: 9 itself is listed, 10 is not, stage 1 never starts
        assertEquals(listOf(9), Registry.listeners.map { it.ruleid })
        // The status is still unchanged, which shows that stage 1 never ran.
        assertEquals("NOT_YET_START", Registry.status)
    }

    @Test
    fun skippedAlertsReachTheBackendInOneUpload() {
        // J9: SkipAlertSender -> skipAlert (rule hits: ChecksSessionTest, from the start)
        val backend = start()
        signIn("SessionTest")
        val skipped = arrayListOf(rule(43).apply { postStatus = "N" }, rule(61).apply { postStatus = "N" })
        // An empty list makes no call, so the single recorded upload comes from the second send,
        // which posts both rules and marks each one Y.
        runBlocking { SkipAlertSender(helper, ArrayList()).send() }
        runBlocking { SkipAlertSender(helper, skipped).send() }
        waitFor("the skipped alerts posted") { skipped.all { it.postStatus == "Y" } }
        assertEquals(1, backend.calls("skipAlert").size)
        assertEquals(listOf(43, 61), backend.calls("skipAlert")[0].body["ruleConfigDTO"].asJsonArray.map { it.asJsonObject["ruleid"].asInt })
        assertEquals(NativeInteractor.getSessionToken(), backend.calls("skipAlert")[0].token)
    }
}
