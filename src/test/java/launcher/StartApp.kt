package launcher

import `in`.co.zendalio.cris.hrmsMobileApplication.free.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import server.BackendStandIn

/**
 * The start command (see README): the backend stand-in starts on 127.0.0.1, Robolectric creates
 * HRMSApplication and MainActivity from the manifest, the app runs for app.run.seconds (default 20)
 * and its log goes to the console. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = BackendStandIn.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val seconds = System.getProperty("app.run.seconds", "20").toInt()
        repeat(seconds * 10) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(100)
        }
        for (path in listOf("oauth/token", "callCustRefId", "doAffirmation", "attestation", "ruleConfig", "ruleResult", "skipAlert")) {
            println("[backend stand-in] holds ${backend.calls(path).size} call(s) on $path")
        }
        backend.stop()
    }
}
