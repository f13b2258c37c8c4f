/*
 * Looks for a secondary display that is mirroring or casting the screen, and reports it under the
 * given Rule. It first walks every display except id 0, taking the word after "owner " in each
 * display's text form, storing it in PlatformHandler.currentName and resolving it through
 * ScanHelper. If any such display exists, it checks the default media route's presentation
 * display. When the selected live-audio route is the phone itself and that display isn't a TV,
 * built-in, off or 16 by 16 screen, it hands the text to ScreenSharingReporter on an IO coroutine.
 * Any exception ends the check and is logged.
 */
package app.scan

import app.scan.RetryCounters

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import app.apk.Logger
import app.model.Rule
import app.platform.PlatformHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScreenMirroringCheck(
    private val detector: PlatformHandler,
    private val context: Context,
    private val rule: Rule
) {

    fun detectScreenMirroring() {
        var ownerName: String? = null
        try {
            val displayListener: DisplayListener = DisplayListener()
            // The DisplayManager is kept on the shared detector, and the code below reaches it
            // only through that field.
            detector.delegate = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            (detector.delegate as DisplayManager).registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))
            val displayList: MutableList<String?> = ArrayList()
            val displays = (detector.delegate as DisplayManager?)?.displays
            // A null display array makes the !! throw, and the catch below logs it and ends the
            // check.
            for (i in displays!!.indices) {
                // Id 0 is the default built-in display, so only extra displays are counted.
                if (displays[i] != null && displays[i]?.displayId != 0) {
                    Logger.debug(
                        "ScreenSharingDetection",
                        "Display Info : " + displays.get(i).toString().substringAfter("owner ")
                            .substringBefore(" ")
                    )
                    // For a display whose text holds "owner abc uid" this takes "abc", and text
                    // without "owner " is kept whole. With several extra displays, the static
                    // field and ownerName end up holding the last one.
                    PlatformHandler.currentName = displays.get(i).toString().substringAfter("owner ")
                        .substringBefore(" ")
                    ownerName = ScanHelper.resolveName(
                            context,
                            displays.get(i).toString().substringAfter("owner ")
                                .substringBefore(" ")
                        )
                    displayList.add(ownerName)
                }
            }
            (detector.delegate as DisplayManager?)?.unregisterDisplayListener(displayListener)
            if (displayList.size > 0) {
                // The steps below read the route, not the listed display, so they run once.
                for (item in displayList.take(1)) {
                    var presentationDisplay: Display?
                    val mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
                    presentationDisplay = mediaRouter.defaultRoute.presentationDisplay
                    if (presentationDisplay != null) {
                        val reportText = Ref.ObjectRef<String>()
                        reportText.element = mediaRouter.defaultRoute.presentationDisplay.name
                        val mediaRouterInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
                        // The display check goes on only when the selected live-audio route's name
                        // contains "Phone"; any other route is just logged.
                        if (mediaRouterInfo.name.contains("Phone")) {
                            when {
                                // ownerName holds the last resolved name, and a null one becomes
                                // the text "null" below.
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                                    Logger.debug(
                                        "ScreenSharingDetection",
                                        RetryCounters.tag + "::" + mediaRouterInfo.name + "\n" + reportText.element
                                    )
                                    // Below API 30 the last resolved display owner name is reported instead
                                    reportText.element = ownerName.toString()
                                }
                                else -> {
                                    Logger.debug(
                                        "ScreenSharingDetection",
                                        " " + RetryCounters.tag + "::" + reportText.element
                                    )
                                }
                            }
                            // The flag is set when the lower-cased name contains "tv" or "built-in
                            // screen", so "Living Room TV" gives true.
                            var isTVorBuiltInScreen = false
                            //Check if device is TV
                            if (reportText.element.lowercase().contains("tv")) {
                                isTVorBuiltInScreen = true
                            }

                            // checking build in screen
                            if (reportText.element.lowercase().contains("built-in screen")) {
                                isTVorBuiltInScreen = true
                            }
                            val state = presentationDisplay.state
                            val isOff = state == Display.STATE_OFF
                            val physicalHeight =
                                presentationDisplay.mode.physicalHeight
                            val physicalWidth =
                                presentationDisplay.mode.physicalWidth
                            // A physical mode of exactly 16 by 16 pixels excludes the display, the
                            // same as an off or invalid state.
                            val isInvalidMode = physicalHeight == 16 && physicalWidth == 16
                            // Off and invalid states are tested both through the API and through
                            // the display's text form. Any one of them, or the TV or built-in
                            // flag, excludes the display.
                            val excluded =
                                isTVorBuiltInScreen || presentationDisplay.toString()
                                    .contains("state OFF")
                                        || presentationDisplay.toString()
                                    .contains("isValid=false") || isOff || isInvalidMode
                            if (!excluded && presentationDisplay.isValid) {
                                Logger.debug("ScreenSharingDetection", "presinfo:$presentationDisplay")
                                // The report text becomes the name, a "|" and the full display
                                // text. The reporter receives the Ref holder itself, not a copy of
                                // its text.
                                reportText.element =
                                    reportText.element + "|" + presentationDisplay
                                // Reporting runs on an IO coroutine, so this method returns before
                                // the report finishes.
                                GlobalScope.launch(Dispatchers.IO) { ScreenSharingReporter(rule, reportText, detector).report() }
                            } else {
                                Logger.debug(
                                    "ScreenSharingDetection",
                                    "presentationDisplayInfo is TV or Built-in Screen or presinfo state is off" + presentationDisplay
                                )
                            }
                        } else {
                            Logger.debug(
                                "ScreenSharingDetection",
                                "mediaRouterInfo is TV,Blutooth,etc..." + mediaRouterInfo.name + "\n" + mediaRouterInfo.description
                            )
                        }
                    } else {
                        Logger.debug("ScreenSharingDetection", "presentationDisplayInfo is Null")
                    }
                }
            }
        } catch (err: Exception) {
            Logger.logError(
                ">>>>>>>>>>>> detectScreenMirroring: Error: ",
                err,
                "ScreenSharingDetection"
            )
        }
    }
}
