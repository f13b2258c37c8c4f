package app.scan

import android.os.Build
import klo.yui.bnm.NativeInteractor

/**
 * Retry counters of the session calls and the SDK's constant values; the hidden ones come from the
 * native part on first use.
 */
object RetryCounters {
    @JvmField var count = 0
    @JvmField var tokenRetries = 0
    @JvmField var jsonTokenRetries = 0
    @JvmField var retryCount = 0

    @JvmField val osName: String = Build.VERSION.RELEASE
    @JvmField val deviceModel: String = Build.MODEL
    @JvmField val tag: String = "AppProtectt"

    /** The preference key under which the bearer token is kept. */
    @JvmField val bearerTokenKey: Lazy<Any> = lazy { NativeInteractor.shredJWT() }

    /** The rule actions that raise no alert: a silent report, and one that only records the hit. */
    @JvmField val silentAction: Lazy<String> = lazy { NativeInteractor.str3() }
    @JvmField val noAlertAction: Lazy<String> = lazy { NativeInteractor.str4() }

    @JvmField val architecture: Lazy<String> = lazy { Build.SUPPORTED_ABIS.joinToString(",") }

    /** Rules whose result text is carried with their hit. */
    @JvmField val resultRuleIds: ArrayList<Int> = ArrayList()
}
