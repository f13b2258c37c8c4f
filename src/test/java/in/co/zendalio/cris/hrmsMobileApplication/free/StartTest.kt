/*
 * Checks the app's start in two stages: Robolectric's creation of the application must leave the
 * shared AppState filled in, with the client's reference id taken from the device's ANDROID_ID and
 * also stored in preferences; then building MainActivity must register the plug-ins on its engine
 * and make it the current activity.
 */
package `in`.co.zendalio.cris.hrmsMobileApplication.free

import android.provider.Settings
import app.protect.AppState
import app.scan.PrefsHolder
import c3.SharePlusPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsAndMainActivityRegistersThePlugins() {
        // J1: HRMSApplication.onCreate, run by Robolectric from the manifest
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is HRMSApplication)
        // The `!!` fails the test with an exception if the application's start left no client
        // info.
        val clientInfo = AppState.clientInfo!!
        assertNotNull(AppState.instance)
        assertSame(AppState.instance, AppState.current)
        // Whatever the settings return for ANDROID_ID, the client info and the stored preference
        // must carry that same value.
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
        assertEquals(androidId, clientInfo.custRefId)
        assertEquals(androidId, PrefsHolder.instance!!.get(null, "app_protectt_custRefIdAPI"))
        assertFalse(AppState.custRefIdPending)

        // J2: MainActivity configures its engine and registers the plug-ins
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.flutterEngine.plugins.has(SharePlusPlugin::class.java))
        // By the end of setup() the activity must be the one AppState holds.
        assertSame(activity, AppState.currentActivity)
    }
}
