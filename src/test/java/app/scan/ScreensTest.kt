/*
 * Drives the app's alert dialog, issue screen and block-list screen under Robolectric, raising
 * detected rules the way the scan does and checking what the user sees and what each button
 * records. Each test starts from setUp, which registers a fresh AppState, builds MainActivity and
 * clears the static lists and flags on SkipIssueScreen, ScanCore and AppState, because these live
 * as long as the JVM and would carry one test's skips into the next. The rule helper builds a Rule
 * and also registers it in RuleRepository.rulesById. The raise helper passes the rule to
 * ActionRunner 5 on the UI thread and drains the main looper. The openScreen helper turns the
 * intent that MainActivity started into a live SkipIssueScreen. Timed behaviour such as block
 * countdowns is driven by advancing the paused main looper.
 */
package app.scan

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ActionRunner
import app.model.Rule
import app.protect.AppState
import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import java.time.Duration
import klo.yui.bnm.NativeInteractor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J18 the alert dialog and the issue screen, J19 the block-list screen, as the app shows them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Replaced within a test by a newly built MainActivity once an alert has finished the previous
     * one, so that later alerts have a live activity to show on.
     */
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Throws if no repository exists; setUp guarantees one by creating it after MainActivity is
     * built, but only when the activity's start did not already set one.
     */
    private val repository get() = AppState.ruleRepository!!

    @Before fun setUp() {
        AppState.isConstructorCalled = true // keeps the delayed SDK init from starting a session meanwhile
        AppState.registerInstance(AppState(app)) // this test's application (the start sets it once per JVM)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (AppState.ruleRepository == null) AppState.ruleRepository = RuleRepository()
        // Every collection that records raised, skipped, blocked or handled codes is emptied here.
        // A code accepted in an earlier test would otherwise suppress its alert, because an
        // accepted code is not alerted again.
        for (list in listOf(SkipIssueScreen.items, SkipIssueScreen.skippedCodes, SkipIssueScreen.localList, ScanCore.unsecuredApps,
            AppState.vulnerabilityCodes, AppState.blockedCodes, AppState.handledCodes)) list.clear()
        RuleRepository.rulesById.clear()
        SkipIssueScreen.instance = null // a screen of an earlier test
        SkipIssueScreen.activeScreen = null
        ScanResultUtils.isRunning = false
        ScanCore.stopped = false
        ScanCore.bottomSheetUi = false
    }

    @After fun tearDown() {
        NativeInteractor.baseUrl = ""
        NativeInteractor.sslEndPoint = ""
    }

    /** A detected rule, kept as the scan keeps it. */
    private fun rule(id: Int, action: String = "A", closeAfter: Long = 0, clearData: Boolean = false) = Rule().apply {
        // The title and message carry the id, so for example rule(43) shows "title 43" and
        // "message 43", which the assertions match against the dialog and the list rows.
        ruleid = id; title = "title $id"; msg = "message $id"; ruleaction = action
        // closeAfter is the block countdown in milliseconds, and the default of 0 is used for
        // rules that need no countdown.
        forceCloseTime = closeAfter; clearDataFlag = clearData
        shortdescription = ""; recommendation = ""; redirecturl = ""
    }.also { RuleRepository.rulesById[id] = it }

    /** The scan's alert hand-off (BackgroundTaskLambda): ActionRunner 5 on the UI thread. */
    private fun raise(rule: Rule) {
        // The result and the rule go together into ActionRunner 5. Draining the main looper
        // afterwards runs the posted work, so the dialog or the started screen exists when the
        // caller looks for it.
        activity.runOnUiThread(ActionRunner(5, repository.toResult(rule), rule))
        ShadowLooper.idleMainLooper()
    }

    private fun raiseDialog(rule: Rule): AlertDialog {
        raise(rule)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checking the title confirms that the latest dialog is the one for this rule and not one
        // shown earlier in the same test.
        assertEquals(rule.title, shadowOf(dialog).title)
        return dialog
    }

    /**
     * The non-null assertion makes a missing view id fail the test at once instead of failing
     * later on a null view.
     */
    private fun <T : View> AlertDialog.view(id: Int): T = findViewById<T>(id)!!

    /**
     * Runs every main-looper task that falls due within the given milliseconds and moves the clock
     * forward, which is how the countdown timers advance.
     */
    private fun advance(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** Opens the issue screen the app asked for (MainActivity's started intent). */
    private fun openScreen(): SkipIssueScreen {
        // nextStartedActivity consumes the oldest recorded intent, so the first one has to be the
        // issue screen.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SkipIssueScreen::class.java.name, started.component!!.className)
        // Each call consumes one intent, so the empty loop drains the queue. Later checks of
        // nextStartedActivity, such as the settings intent, then see only intents started after
        // this point.
        while (shadowOf(activity).nextStartedActivity != null) { /* a second result asked for the same screen */ }
        // Building the screen from the recorded intent hands it the same extras the app sent.
        return Robolectric.buildActivity(SkipIssueScreen::class.java, started).setup().get()
    }

    /** The texts the rows of a list show, after a layout pass. */
    private fun rows(list: RecyclerView, textId: Int): List<String> {
        ShadowLooper.idleMainLooper()
        // A RecyclerView creates row views only after measure and layout. The height of up to 4000
        // px is enough for every row these tests add, so childCount covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId)!!.text.toString() }
    }

    /**
     * Registers a resolver for the action so the package manager finds a handler. Without it the
     * settings button treats the intent as unhandled and hides itself.
     */
    private fun resolvable(action: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings\$$action" } })

    /**
     * Becomes true once the app asks the activity manager to clear its user data.
     */
    private fun dataCleared() = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isApplicationUserDataCleared

    @Test
    fun j18AlertAcceptNeedsTheTickedBoxThenTheSkipIsRecorded() {
        val dialog = raiseDialog(rule(43))
        val message = dialog.view<TextView>(R.id.ap_dlg_msg)
        assertEquals("message 43", message.text.toString())
        // Raising an alert records its code as a vulnerability even before the user answers.
        assertTrue(AppState.vulnerabilityCodes.contains(43))
        // laid out as the user sees it: the title and message have a size
        val title = dialog.window!!.decorView.findViewById<TextView>(app.resources.getIdentifier("alertTitle", "id", "android"))!!
        // Width and height are both non-zero only after the dialog has been laid out, and the
        // failure message includes the text and its size.
        for (text in listOf(message, title)) assertTrue("${text.text} ${text.width}x${text.height}", text.width > 0 && text.height > 0)

        val accept = dialog.view<Button>(R.id.ap_dlg_accept)
        accept.performClick()
        // Lets the toast posted by the click appear before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.ap_accept_needed), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(SkipIssueScreen.skippedCodes.contains(43))

        dialog.view<CheckBox>(R.id.ap_dlg_checkbox).isChecked = true
        accept.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SkipIssueScreen.skippedCodes.contains(43))

        // an accepted code is not alerted again
        val shown = ShadowDialog.getShownDialogs().size
        raise(rule(43))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test fun j18AlertSettingsCloseAndBlockCountdown() {
        // settings opens the screen for the code when one handles it, else the button goes away
        resolvable("android.settings.VPN_SETTINGS")
        raiseDialog(rule(24)).view<Button>(R.id.ap_dlg_settings).performClick()
        // Rule 24's settings button starts the VPN settings action registered just above.
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        val dialog = raiseDialog(rule(41))
        val settings = dialog.view<Button>(R.id.ap_dlg_settings)
        settings.performClick()
        // No resolver is registered for rule 41's settings intent, so nothing starts and the
        // button hides itself.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, settings.visibility)
        // close ends the app
        dialog.view<Button>(R.id.ap_dlg_close).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)

        // a block rule allows no accept: its button counts down, then the app closes
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a 3000 ms countdown, the label reads block (2) at 1200 ms and the button stays
        // disabled. By 3200 ms the close has run and the activity is finishing.
        val block = raiseDialog(rule(5, NativeInteractor.str36(), closeAfter = 3000))
        assertEquals(View.GONE, block.view<Button>(R.id.ap_dlg_accept).visibility)
        assertEquals(View.GONE, block.view<CheckBox>(R.id.ap_dlg_checkbox).visibility)
        val button = block.view<Button>(R.id.ap_dlg_block)
        advance(1200)
        assertEquals(app.getString(R.string.ap_block) + " (2)", button.text.toString())
        assertFalse(button.isEnabled)
        assertFalse(activity.isFinishing)
        advance(2000)
        assertTrue(activity.isFinishing)

        // with clearDataFlag the countdown clears the app's data instead
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With clearDataFlag and a 1000 ms countdown, the data is cleared by 1500 ms while the
        // activity stays open.
        raiseDialog(rule(6, NativeInteractor.str308(), closeAfter = 1000, clearData = true))
        assertFalse(dataCleared())
        advance(1500)
        assertTrue(dataCleared())
        assertFalse(activity.isFinishing)

        // once a close-and-clear alert is handled no other alert is raised
        raiseDialog(rule(7, NativeInteractor.str307()))
        // The dialog count is taken after the close-and-clear alert, so an unchanged count shows
        // that rule 8 raised nothing.
        val shown = ShadowDialog.getShownDialogs().size
        raise(rule(8))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test fun j18IssueScreenListsIssuesSelectsSkipsAndSkipsAll() {
        // With the bottom-sheet UI, a raised rule starts the issue screen instead of showing a
        // dialog, and openScreen depends on that.
        ScanCore.bottomSheetUi = true
        raise(rule(43))
        val screen = openScreen()
        // a result handed over while the screen shows (DelayedScanTask: ActionRunner 7) joins the list and is shown
        screen.runOnUiThread(ActionRunner(7, screen, repository.toResult(rule(61))))
        val issues = screen.findViewById<RecyclerView>(R.id.ap_rv_issues)!!
        assertEquals(listOf("title 43", "title 61"), rows(issues, R.id.ap_item_title))
        // The result that joined last becomes the selected issue, so its message and title fill
        // the detail views.
        assertEquals("message 61", SkipIssueScreen.tv_threatDesc.text.toString())
        assertEquals("title 61", SkipIssueScreen.b_msg.text.toString())
        SkipIssueScreen.tv_threatDesc.performClick()
        // Clicking the description lifts the line limit.
        assertEquals(Int.MAX_VALUE, SkipIssueScreen.tv_threatDesc.maxLines)

        // a row selects its issue; "No" offers skip (the bottom sheet's buttons), which needs the ticked box
        issues.getChildAt(0).performClick()
        assertEquals("message 43", SkipIssueScreen.tv_threatDesc.text.toString())
        SkipIssueScreen.radioButtonNo.isChecked = true
        assertEquals(View.VISIBLE, SkipIssueScreen.checkbox_skip.visibility)
        assertEquals(View.VISIBLE, SkipIssueScreen.b_skip_btn.visibility)
        SkipIssueScreen.b_skip_btn.performClick()
        // Without the ticked box the skip click removes nothing, and both issues stay.
        assertEquals(2, SkipIssueScreen.items.size)
        SkipIssueScreen.checkbox_skip.isChecked = true
        SkipIssueScreen.b_skip_btn.performClick()
        assertEquals(listOf("title 61"), rows(issues, R.id.ap_item_title))
        assertTrue(SkipIssueScreen.skippedCodes.contains(43))
        // After 43 is skipped, the selection moves to the remaining issue, 61.
        assertEquals("message 61", SkipIssueScreen.tv_threatDesc.text.toString())
        // "Yes" offers close instead
        SkipIssueScreen.radioButtonYes.isChecked = true
        assertEquals(View.VISIBLE, SkipIssueScreen.b_blk_btn.visibility)
        assertEquals(View.GONE, SkipIssueScreen.b_skip_btn.visibility)
        assertEquals(View.GONE, SkipIssueScreen.checkbox_skip.visibility)

        // skip all takes every issue off and the empty screen closes
        assertEquals(View.GONE, SkipIssueScreen.btnSkipAll.visibility)
        SkipIssueScreen.cbSkipAll.isChecked = true
        assertEquals(View.VISIBLE, SkipIssueScreen.btnSkipAll.visibility)
        SkipIssueScreen.btnSkipAll.performClick()
        // Runs the posted work that empties the list and finishes the screen.
        ShadowLooper.idleMainLooper()
        assertTrue(SkipIssueScreen.items.isEmpty())
        assertTrue(SkipIssueScreen.skippedCodes.containsAll(listOf(43, 61)))
        assertTrue(screen.isFinishing)
    }

    @Test fun j18IssueScreenBlockOpensSettingsThenCountsDownToClearingData() {
        ScanCore.bottomSheetUi = true
        val block = rule(5, NativeInteractor.str36(), closeAfter = 2000, clearData = true)
        // Hands the result straight to ScanResultUtils, and a block rule is recorded in
        // blockedCodes.
        ScanResultUtils.handleResult(repository.toResult(block), block)
        assertTrue(AppState.blockedCodes.contains(5))
        val screen = openScreen()
        // For a block issue the screen hides the yes/no choice and skip-all, and offers only the
        // close button with its countdown.
        assertEquals(View.GONE, SkipIssueScreen.radioGroupContainer.visibility)
        assertEquals(View.GONE, SkipIssueScreen.cbSkipAll.visibility)
        assertEquals(View.VISIBLE, SkipIssueScreen.c_blk_btn.visibility)

        resolvable(Settings.ACTION_SECURITY_SETTINGS)
        SkipIssueScreen.goSetButton.performClick()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).nextStartedActivity.action)

        advance(500)
        // With a 2000 ms countdown, the label reads block (2) at 500 ms, and the data is cleared
        // by 2500 ms.
        assertEquals(app.getString(R.string.ap_block) + " (2)", SkipIssueScreen.c_blk_btn.text.toString())
        assertFalse(SkipIssueScreen.c_blk_btn.isEnabled)
        assertFalse(dataCleared())
        advance(2000)
        assertTrue(dataCleared())
    }

    @Test fun j19BlockListScreenListsBlockedAppsAndRefreshesWhenOneIsAdded() {
        for ((pkg, label) in listOf("com.bad.one" to "Bad One", "com.bad.two" to "Bad Two", "com.bad.three" to "Bad Three", "com.bad.four" to "Bad Four")) {
            // Installs labelled packages so the list rows can show the app labels instead of the
            // package names.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
        }
        val blockList = rule(215)
        fun added(pkg: String) {
            // ActionRunner 9 carries the package in blockListApp, and idling the looper lets an
            // open screen refresh its list.
            ScanCore.runAction(ActionRunner(9, repository.toResult(blockList).apply { blockListApp = pkg }, repository))
            ShadowLooper.idleMainLooper()
        }
        // found by the scan, and added while no screen is open
        ScanCore.unsecuredApps.add("com.bad.one")
        added("com.bad.two")
        // Navigating with "SecondScreen" for the block-list rule starts the issue screen in
        // block-list mode.
        ScreenNavigator(activity).navigate(blockList, "SecondScreen")
        val screen = openScreen()
        val apps = screen.findViewById<RecyclerView>(R.id.ap_rv_apps)!!
        assertEquals(View.VISIBLE, apps.visibility)
        // The app added through ActionRunner 9 is listed ahead of the one the scan found.
        assertEquals(listOf("Bad Two", "Bad One"), rows(apps, R.id.item_text_view))
        // added while the screen shows, during the scan and after it
        added("com.bad.three")
        assertEquals(listOf("Bad Two", "Bad One", "Bad Three"), rows(apps, R.id.item_text_view))
        ScanCore.stopped = true
        added("com.bad.four")
        // Adding the same package a second time still leaves it in a single row.
        added("com.bad.four")
        assertEquals(listOf("Bad Two", "Bad One", "Bad Three", "Bad Four"), rows(apps, R.id.item_text_view))
    }
}
