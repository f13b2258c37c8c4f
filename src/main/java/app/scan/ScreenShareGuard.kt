/*
 * Detects screen capture with a probe display and restyles the system bars. startCaptureProbe
 * shows a red view on a 10x10 virtual display whose frames land in an ImageReader.
 * checkScreenCapture reads the newest frame and reports the rule hit when its corner pixel is red.
 * Both paths of checkScreenCapture also look up an active screen-blocking rule and hide the system
 * bars the first time one appears. uiVisibility is shared: the probe writes its progress there,
 * and reapplyConfig passes it to setSystemUiVisibility before replaying the last config.
 */
package app.scan

import android.app.Activity
import android.app.Presentation
import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ImageReader
import android.os.Build
import android.view.View
import android.view.WindowManager
import app.apk.Logger
import app.constants.ScanConstant
import androidx.core.view.WindowInsetsControllerCompat
import app.model.Rule
import app.security.BarAppearance
import app.ui.StatusBarConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScreenShareGuard(private val activity: Activity) {
    /**
     * Set only by startCaptureProbe; before that, checkScreenCapture fails to read it inside
     * runCatching and returns.
     */
    private lateinit var reader: ImageReader
    /**
     * Null until applyConfig first runs, in which case reapplyConfig only restores the visibility
     * flags.
     */
    private var config: StatusBarConfig? = null
    /**
     * Probe progress: 3 after startCaptureProbe, 5 after a non-red frame; at 6 or more, frames are
     * no longer read.
     */
    var uiVisibility = 0
    /**
     * Null fields of newConfig leave that bar property as it was, so a partial config changes only
     * what it sets.
     */
    fun applyConfig(newConfig: StatusBarConfig): kotlin.Unit
    {
        val decorView = activity.window.decorView
        // The styling backend by API level: 35 and up, then 30 and up, else legacy (the compat
        // controller picks its implementation by API level itself).
        val controller: WindowInsetsControllerCompat = when
        {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> WindowInsetsControllerCompat(activity.window, decorView)

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> WindowInsetsControllerCompat(activity.window, decorView)

            else -> WindowInsetsControllerCompat(activity.window, decorView)
        }
        // Below API 30 the window must draw system bar backgrounds and not be translucent for the
        // bar colors set below to show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            activity.window.clearFlags(flags)
        }
        newConfig.statusAppearance?.let { statusAppearance ->
            when (statusAppearance) {
                // BCT turns the light appearance off, giving light icons; WCT turns it on, giving
                // dark icons.
                BarAppearance.BCT -> controller.setAppearanceLightStatusBars(false)
                BarAppearance.WCT -> controller.setAppearanceLightStatusBars(true)
            }
        }
        newConfig.statusBarColor?.let { activity.window.statusBarColor = it }

        newConfig.statusContrast?.let {
            // Contrast enforcement exists only from API 29; on older devices the value is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.window.isStatusBarContrastEnforced = it
            }
        }
        newConfig.navAppearance?.let { appearance ->
            when (appearance) {
                BarAppearance.BCT -> controller.setAppearanceLightNavigationBars(false)
                BarAppearance.WCT -> controller.setAppearanceLightNavigationBars(true)
            }
        }
        newConfig.navBarColor?.let { activity.window.navigationBarColor = it }

        newConfig.navDividerColor?.let {
            // The divider color exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window.navigationBarDividerColor = it
            }
        }
        newConfig.navContrast?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.window.isNavigationBarContrastEnforced = it
            }
        }
        // Stored after applying so that reapplyConfig can replay it later.
        config = newConfig
    }

    /**
     * Because uiVisibility also holds probe progress, this passes 3 or 5 once the probe has run.
     */
    fun reapplyConfig() {
        activity.window.decorView.setSystemUiVisibility(uiVisibility)
        config?.let {
            applyConfig(it)
        }
    }

    /**
     * Starts the capture probe for [rule] on the UI thread: a red StateAwareView shown on a private
     * 10x10 virtual display whose frames come into [reader]; each frame runs checkScreenCapture.
     */
    fun startCaptureProbe(rule: Rule) {
        // Room for two images; acquireLatestImage below discards older ones, so the buffer does
        // not fill.
        reader = ImageReader.newInstance(10, 10, PixelFormat.RGBA_8888, 2)
        // The main-looper handler makes frame callbacks run on the UI thread.
        reader.setOnImageAvailableListener(RuleImageListener(this, rule), Handler(Looper.getMainLooper()))
        val displayManager = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val display = displayManager.createVirtualDisplay("ScreenSharePrevention", 10, 10, activity.resources.displayMetrics.densityDpi, reader.surface, 0)
        val probe = StateAwareView(activity, this, rule)
        probe.setBackgroundColor(Color.RED)
        Presentation(activity, display.display).apply { setContentView(probe) }.show()
        uiVisibility = 3
    }

    fun checkScreenCapture(rule: Rule) {
        try {
            // Runs on every call, even when frame reading is skipped below.
            GlobalScope.launch(Dispatchers.IO) {
                val blockingRule = DI.persistenceLayer.screenBlockingRule.invoke()?.takeIf { DI.scanHelper.isRuleActive(it) }
                val oldValue = ScanConstant.isSSRuleAvailable
                ScanConstant.isSSRuleAvailable = blockingRule != null
                // The flags are set only when the rule goes from unavailable to available, so
                // repeat checks leave them alone. The window is changed on the UI thread.
                if (blockingRule != null && (!oldValue && ScanConstant.isSSRuleAvailable)) {
                    activity.runOnUiThread { activity.window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE) }
                }
            }
            if (uiVisibility >= 6) return

            // No new frame, or an unset reader, ends the check.
            val latestImage = runCatching { reader.acquireLatestImage() }.getOrNull() ?: return

            // use closes the image so the reader can hand out new frames.
            latestImage.use { image ->
                // Failures while reading the captured frame are ignored
                runCatching {
                    val plane = image.planes[0]
                    val buffer = plane.buffer
                    val pixelStride = plane.pixelStride
                    val rowStride = plane.rowStride
                    // With pixelStride 4 and rowStride 64, padding is 24 bytes and the bitmap is
                    // 24/4+10 = 16 pixels wide, so each buffer row fills one bitmap row for
                    // copyPixelsFromBuffer.
                    val rowPadding = rowStride - pixelStride * 10

                    val bitmap =
                        Bitmap.createBitmap(rowPadding / pixelStride + 10, 10, Bitmap.Config.ARGB_8888)
                    bitmap.copyPixelsFromBuffer(buffer)

                    // Only the top-left pixel is checked; this return leaves checkScreenCapture
                    // itself, since use and runCatching take inline lambdas.
                    if (bitmap.getPixel(0, 0) != Color.RED) {
                        uiVisibility = 5
                        return
                    }

                    // A red frame reports the hit with an empty second argument, then repeats the
                    // blocking-rule check.
                    ScanHelper.reportRuleHit(rule, "")
                    GlobalScope.launch(Dispatchers.IO) {
                        val blockingRule = DI.persistenceLayer.screenBlockingRule.invoke()?.takeIf { DI.scanHelper.isRuleActive(it) }
                        val oldValue = ScanConstant.isSSRuleAvailable
                        ScanConstant.isSSRuleAvailable = blockingRule != null
                        if (blockingRule != null && (!oldValue && ScanConstant.isSSRuleAvailable)) {
                            activity.runOnUiThread { activity.window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE) }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.log("ScreenSharePreventionUtils", ex.message.toString())
        }
    }
}
