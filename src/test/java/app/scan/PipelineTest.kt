package app.scan

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import app.model.Rule
import app.protect.AppState
import app.rules.RuleStore
import app.webview.pigeon.PigeonMessageHandler
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.gson.JsonParser
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendStandIn
import java.nio.file.Files
import java.nio.file.Path

/** J7 (integrity attestation and its back-off) and J8 (a changed rule action reconciles the alert on screen). */
@RunWith(RobolectricTestRunner::class)
class PipelineTest {

    private var backend: BackendStandIn? = null

    @Before
    fun setUp() {
        // Keeps the delayed SDK init from running its own session meanwhile. It stays set after the
        // test: each test's app schedules that init 3 s after its start, which may fall between two tests.
        AppState.isConstructorCalled = true
        AppState.registerInstance(AppState.instance!!)
        ScanHelper.authInProgress = false
        ScanCore.stopped = false
        ScanCore.bottomSheetUi = false
        ScanCore.integrityCheckDelay = 2000L
        ScanCore.integrityVerdict = ""
        AppState.proNum = ""
        PrefsHolder.instance!!.save(null, "app_protectt_Device_Info")
        NativeInteractor.setSessionToken("")
    }

    @After
    fun tearDown() {
        backend?.stop()
        NativeInteractor.baseUrl = ""
        NativeInteractor.sslEndPoint = ""
        AppState.proNum = ""
        ScanCore.stopped = false
    }

    private fun start(data: Path? = null): BackendStandIn = startBackend(data).also { backend = it }

    @Test
    fun theAttestationStartsWithMonitoringSignsInOn401AndStoresTheVerdict() {
        // J7: InternetChecker.startMonitoring -> ScanCoroutine(2, 4) -> token provider -> IntegrityTokenAction ->
        // requestIntegrityToken -> attestation (401 -> ErrorResponseListener(0) -> sign-in -> TokenCallback(2))
        // -> PigeonMessageHandler(13). No code of the tree sets the cloud project number: the test sets it.
        val backend = start()
        AppState.proNum = "123456789012"
        AppState.instance!!.registerListeners()
        waitFor("the verdict") { ScanCore.integrityVerdict.isNotEmpty() }
        val calls = backend.calls("attestation")
        assertEquals(null, calls[0].token?.takeIf { it.isNotEmpty() })
        assertEquals(NativeInteractor.getSessionToken(), calls.last().token)
        val payload = calls.last().body["safetyNetDTO"].asJsonObject["payLoad"].asString
        assertTrue(payload, Regex("integrity:[A-Za-z0-9_-]{32}:123456789012\\|\\|in\\.co\\.zendalio\\..*").matches(payload))
        assertTrue(ScanCore.integrityVerdict.contains("MEETS_DEVICE_INTEGRITY"))
        assertEquals(ScanCore.integrityVerdict, PrefsHolder.instance!!.read("", "app_protectt_Device_Info").toString())
    }

    @Test
    fun aRetryableTokenFailureRetriesWithGrowingDelayUpToEightSeconds() {
        // J7: PigeonMessageHandler(14).onFailure -> handleIntegrityFailure -> ScanCoroutine(2, 4) after the new delay;
        // the relaunched request takes the stored verdict
        PrefsHolder.instance!!.save("[\"MEETS_DEVICE_INTEGRITY\"]", "app_protectt_Device_Info")
        ScanCore.integrityCheckDelay = 6000L
        PigeonMessageHandler(14).onFailure(ApiException(Status(-3)))
        assertEquals(8000L, ScanCore.integrityCheckDelay)
        waitFor("the integrity check relaunched after 8 s") { ScanCore.integrityVerdict == "[\"MEETS_DEVICE_INTEGRITY\"]" }
        // the back-off ends once the delay is past 6 s
        PigeonMessageHandler(14).onFailure(ApiException(Status(-8)))
        assertEquals(8000L, ScanCore.integrityCheckDelay)
        // not retryable: another status code
        ScanCore.integrityCheckDelay = 2000L
        PigeonMessageHandler(14).onFailure(ApiException(Status(-2)))
        assertEquals(2000L, ScanCore.integrityCheckDelay)
    }

    private fun dialogFor(title: String) = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && shadowOf(it).title == title }

    @Test
    fun aChangedRuleActionFromTheBackendReplacesOrClearsTheAlertOnScreen() {
        // J8: alert on screen -> fetchConfiguration(true) -> RuleConfigLoader -> processRules ->
        // PreScanManager.handleRuleResponse -> BackgroundTaskRunnable(1) -> ResponseTask(4) / removeVulnerability
        val data = JsonParser.parseString(Files.readString(Path.of("stubs/server/rules.json"))).asJsonObject
        for (rule in data.getAsJsonArray("rules")) {
            val r = rule.asJsonObject
            when (r["ruleid"].asInt) {
                43 -> r.addProperty("ruleaction", NativeInteractor.str3())     // silent
                61 -> r.addProperty("ruleaction", NativeInteractor.str36())    // block
            }
        }
        val file = Files.createTempFile("rules", ".json")
        Files.writeString(file, data.toString())
        start(file)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        signIn("PipelineTest")
        AppState.ruleRepository!!.resultsByRuleId.clear()
        RuleRepository.rulesById.clear()
        RuleStore.getInstance().rules.clear()

        // two hits shown as warn alerts (rules the rescan after the fetch does not clear)
        val wifi = Rule().apply { ruleid = 43; title = "Insecure Wi-Fi"; msg = "wep"; ruleaction = NativeInteractor.str37() }
        val mirroring = Rule().apply { ruleid = 61; title = "Screen mirroring"; msg = "cast"; ruleaction = NativeInteractor.str37() }
        ScanHelper.reportRuleHit(wifi, "WEP")
        ScanHelper.reportRuleHit(mirroring, "display 2")
        waitFor("both alerts") { dialogFor(wifi.title!!) != null && dialogFor(mirroring.title!!) != null }
        val before = dialogFor(mirroring.title!!)!!
        assertEquals(setOf(43, 61), AppState.ruleRepository!!.resultsByRuleId.keys)

        runBlocking { AppState.alertSender!!.fetchConfiguration(true) }
        waitFor("the alerts reconciled") { dialogFor(wifi.title!!) == null && dialogFor(mirroring.title!!).let { it != null && it !== before } }
        // the rule turned silent is gone; the one turned block is shown again with the block button
        val after = dialogFor(mirroring.title!!)!!
        assertFalse(before.isShowing)
        assertEquals(View.VISIBLE, after.findViewById<Button>(R.id.ap_dlg_block)!!.visibility)
        assertEquals(View.GONE, after.findViewById<Button>(R.id.ap_dlg_accept)!!.visibility)
        assertEquals(NativeInteractor.str36(), AppState.ruleRepository!!.resultsByRuleId[61]!!.vulnerabilityActionRequired)
        assertFalse(AppState.ruleRepository!!.resultsByRuleId.containsKey(43))
        // a configured rule that never hit gets no alert from the fetch (BackgroundTaskRunnable 2)
        assertEquals(null, dialogFor("Frida server"))
        assertEquals(null, dialogFor("Tampered application"))
        Files.delete(file)
    }
}
