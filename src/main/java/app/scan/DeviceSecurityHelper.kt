/*
 * Gathers many unrelated helpers in one class. Each constructor fixes an integer kind and fills
 * primary and secondary with that kind's state, and the shared interface methods (onCall,
 * barcodeResult, possibleResultPoints, collect, toString) branch on kind. Most instance methods
 * cast primary or secondary straight to the type their constructor stored, so calling a method
 * meant for another kind ends in ClassCastException or a null error. Kind 11 forms polynomials
 * over a ModulusGF field with coefficients from highest degree to constant, and the BitMatrix and
 * bounding-box kinds serve barcode image scanning. The device-checking methods read AppState,
 * PrefsHolder and the companion instance, send repository or network work to coroutines on
 * Dispatchers.IO and return before that work runs.
 */
package app.scan


import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.Xml
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import app.webview.pigeon.ChannelMessageRouter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.internal.ViewUtils
import com.google.zxing.NotFoundException
import com.google.zxing.ResultPoint
import com.google.zxing.ResultPointCallback
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.detector.MathUtils
import com.google.zxing.common.detector.WhiteRectangleDetector
import com.google.zxing.qrcode.detector.AlignmentPattern
import com.google.zxing.qrcode.detector.FinderPattern
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import androidx.core.app.ActivityCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import helpers.CallHelper
import messaging.CallChannel
import messaging.CallHandler
import results.CallResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile
import app.webview.pigeon.PigeonMessageHandler
import androidx.core.provider.FontsContractCompat
import app.integrity.IntegrityServiceManager
import embedding.KeyboardManager
import app.platform.PlatformHandler
import embedding.MotionEventId
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiSpan
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.constraintlayout.widget.ConstraintSet
import com.google.zxing.qrcode.detector.Detector
import engine.FlutterLoader
import engine.KeyEventChannel
import java.util.concurrent.Executor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import app.protect.AppState
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import model.ScanResponse
import model.ClientRequest
import model.DeviceDetails
import dto.PspRequest
import dto.SafetyNetDTO
import dto.TokenRequest
import app.model.Rule
import `in`.co.zendalio.cris.hrmsMobileApplication.free.R
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.apk.Logger
import org.xmlpull.v1.XmlPullParserException
import app.context.AppContextHolder
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.PriorityQueue
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Shared helper whose behaviour is selected by [kind]; [primary] and [secondary] hold the
 * state that the selected behaviour works on.
 */
class DeviceSecurityHelper : CallHandler, Flow<Any?>, BarcodeCallback, OnApplyWindowInsetsListener, OnCompleteListener<Any?>,
    KeyboardManager.Responder {

    /**
     * Main state for the chosen kind, such as the ModulusGF field for polynomials, the BitMatrix
     * for image kinds, the Context for toasts, the KeyEventChannel for key events, or the callback
     * that barcode results are forwarded to. Only constructors assign it.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second piece of state for the chosen kind, such as the coefficient array, the codeword
     * table, a device id or log tag String, or a manager object. Unlike primary it changes after
     * construction: the toast branch of onCall stores the current Toast here and sets it back to
     * null on cancel or, on API 30 and up, when the toast hides.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Chosen once by the constructor and never changed. onCall, barcodeResult,
     * possibleResultPoints, collect and toString switch on it, and the kind-only and BitMatrix
     * constructors use it to decide which state to build.
     */
    @JvmField
    val kind: Int

    /** The log tag, the same text the SDK-interactor constructor keeps in secondary. */
    val TAG: String = DeviceSecurityHelper::class.java.simpleName

    /**
     * Stores the three values as given, with no check that primary and secondary have the types
     * that the branches for kind cast them to; a mismatch shows up as ClassCastException on first
     * use rather than here.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 27 keeps the Application in primary and the Settings.Secure android_id text in
     * secondary. That String is what buildDeviceDetails copies into deviceId and what
     * buildTokenRequest reads from the companion instance, so the helper stored in instance needs
     * a String there. getString throws if the resource is missing.
     */
    constructor(application: Application) {
        this.kind = 27
        this.primary = application
        val wifiManager =
            application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        this.secondary = Settings.Secure.getString(application.contentResolver, "android_id")
        application.packageName
        val windowManager =
            application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val activityManager =
            application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val connectivityManager = application
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val apnKey = application.getString(R.string.RSA_APN_KEY_PWD)

    }

    constructor(application: Application, callback: Any) {
        kind = 13
        primary = application
        secondary = callback
    }

    /**
     * Kind 23 serves the share channel: onCall sends every kind other than 2 and 22 to its last
     * branch, which casts primary to the share object and secondary to its manager.
     */
    constructor(share: c3.Share, manager: c3.ShareManager) {
        this.kind = 23
        this.primary = share
        this.secondary = manager
    }

    /**
     * Kind 21 serves wifiIpAddress, which uses the ConnectivityManager on API 31 and up and the
     * WifiManager below it; a null ConnectivityManager makes the newer path return null.
     */
    constructor(
        wifiManager: WifiManager,
        connectivityManager: ConnectivityManager?
    ) {
        kind = 21
        primary = wifiManager
        secondary = connectivityManager
    }

    /**
     * Kind 22 answers permission channel calls in onCall. The Context may be null:
     * checkServiceStatus and openAppSettings then reply with an error, while requestPermissions
     * and the rationale check only need the manager's current Activity.
     */
    constructor(context: Context?, permissionManager: PermissionManager?) {
        this.kind = 22
        this.primary = context
        this.secondary = permissionManager
    }


    /**
     * Sets only kind; primary and secondary stay null, so a method that casts them to a non-null
     * type fails on first use.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 28 turns key events into channel messages in handleEvent. The combiner is made once
     * here and reused by every handleEvent call, so whatever state it keeps carries over from one
     * key event to the next.
     */
    constructor(keyEventChannel: KeyEventChannel) {
        kind = 28
        secondary = KeyboardManager.CharacterCombiner()
        primary = keyEventChannel
    }

    /**
     * Kind 11 polynomial. The array is read highest degree first, so {3, 4} means 3x + 4. An empty
     * array throws IllegalArgumentException. When no trimming is needed the caller's array itself
     * is stored, so later writes to that array change this polynomial.
     */
    constructor(field: ModulusGF, coefficients: IntArray) {
        kind = 11
        if (coefficients.size == 0) {
            throw IllegalArgumentException()
        }
        primary = field
        val length = coefficients.size
        var firstNonZero = 1
        // Leading zero coefficients are stripped; an all-zero polynomial becomes {0}.
        if (length > 1 && coefficients[0] == 0) {
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == length) {
                secondary = intArrayOf(0)
            } else {
                // With {0, 0, 3, 4} the scan stops at firstNonZero = 2, so 2 entries are copied
                // and the stored array is {3, 4}.
                val trimmedLength = length - firstNonZero
                val trimmed = IntArray(trimmedLength)
                secondary = trimmed
                System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmedLength)
            }
        } else {
            secondary = coefficients
        }
    }

    /**
     * Kind 0 keeps the AppState and uses the class's simple name as the log tag in secondary;
     * handleAffirmation and the key, integrity and SSL methods cast secondary to String for their
     * log calls.
     */
    constructor(appState: AppState) {
        kind = 0
        primary = appState
        secondary = DeviceSecurityHelper::class.java.simpleName
    }


    constructor(boundingBox: BoundingBox) {
        kind = 10
        primary = BoundingBox(boundingBox)
        // There is one slot per image row from minY to maxY inclusive. For example, minY = 5 and
        // maxY = 14 give 10 slots.
        secondary = arrayOfNulls<Codeword>(boundingBox.maxY - boundingBox.minY + 1)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 26 builds a hex digit table, kind 29 a motion event store, and every other kind a
        // lock with an insertion-ordered map, which is what the tracker constructor uses for its
        // kind 4 token store.
        when (kind) {
            26 -> {
                // Hex digit table plus a reverse lookup that accepts upper and lower case.
                primary = byteArrayOf(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102)
                // Reverse table with one slot for each value from 0 to 127; -1 marks a value that
                // is not a hex digit. Looking up a value of 128 or more goes past the end of the
                // array.
                secondary = ByteArray(128)
                val lookup = secondary as ByteArray
                for (i in lookup.indices) {
                    lookup[i] = -1
                }
                val digits = primary as ByteArray
                // Each digit's slot gets that digit's position in the table, 0 to 15, so the
                // lookup turns a digit character back into its numeric value.
                for (i in digits.indices) {
                    (secondary as ByteArray)[digits[i].toInt()] = i.toByte()
                }
                val table = secondary as ByteArray
                table[65] = table[97]
                table[66] = table[98]
                table[67] = table[99]
                table[68] = table[100]
                table[69] = table[101]
                table[70] = table[102]
            }
            29 -> {
                // popMotionEvent keeps the events in primary keyed by id and their ids in this
                // priority queue, whose natural order hands out the smallest id first.
                primary = LongSparseArray<MotionEvent>()
                secondary = PriorityQueue<Long>()
            }
            else -> {
                primary = ReentrantLock()
                secondary = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 14 keeps only the image. Every other kind also builds a WhiteRectangleDetector over it,
     * and that constructor can throw the declared NotFoundException.
     */
    @Throws(NotFoundException::class)
    constructor(image: BitMatrix, kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> primary = image
            else -> {
                primary = image
                secondary = WhiteRectangleDetector(image)
            }
        }
    }

    /**
     * Kind 5 keeps the tracker in primary and, in secondary, a new kind 4 helper holding a
     * ReentrantLock and an insertion-ordered map.
     */
    constructor(tracker: Any) {
        kind = 5
        val tokens = DeviceSecurityHelper(4)
        primary = tracker
        secondary = tokens
    }

    /**
     * Kind 17 passes scan results on: barcodeResult forwards each one to the callback in primary,
     * and possibleResultPoints adds each point to the viewfinder of the view in secondary.
     */
    constructor(barcodeView: DecoratedBarcodeView, callback: BarcodeCallback) {
        kind = 17
        secondary = barcodeView
        primary = callback
    }

    /**
     * Kind 24 keeps the span factory and the glyph checker; hasGlyph casts secondary to the
     * checker type it needs.
     */
    constructor(spanFactory: EmojiCompat.SpanFactory, metadataRepo: MetadataRepo?, glyphChecker: EmojiCompat.GlyphChecker) {
        kind = 24
        primary = spanFactory
        secondary = glyphChecker
    }

    /**
     * On API 31 and up, walks the link addresses of the active network and returns the first whose
     * text contains a dot, as IPv4 text does. It returns null when the ConnectivityManager, the
     * link properties or such an address is missing. Below API 31 it reads the Wi-Fi connection's
     * integer address instead.
     */
    fun wifiIpAddress(): String? {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {

                val connectivityManager = secondary as ConnectivityManager?
                val netLinkProperties = connectivityManager?.getLinkProperties(connectivityManager.activeNetwork)
                val ipAddressesList: List<LinkAddress>? = netLinkProperties?.linkAddresses
                ipAddressesList?.forEach {
                    val ipAddress: String? = it.address.hostAddress
                    if (ipAddress != null && ipAddress.contains('.')) {
                        return it.address.hostAddress
                    }
                }
            }
            else -> {
                @Suppress("DEPRECATION")
                val ipAddress = (primary as WifiManager).connectionInfo.ipAddress
                // An integer address of 0 means the Wi-Fi info has no address, so null is returned
                // rather than the text 0.0.0.0.
                if (ipAddress != 0) {
                    return ipToString(ipAddress)
                }
            }
        }
        return null
    }

    /**
     * The degree is one less than the array length, so the trimmed {0} of the zero polynomial has
     * degree 0.
     */
    val degree: Int
        get() = (secondary as IntArray).size - 1

    /**
     * The index counts from the highest-degree end: for {3, 4}, getCoefficient(0) is 4 and
     * getCoefficient(1) is 3. A degree above the polynomial's degree gives a negative index and
     * throws ArrayIndexOutOfBoundsException.
     */
    fun getCoefficient(degree: Int): Int {
        return (secondary as IntArray)[(secondary as IntArray).size - 1 - degree]
    }

    /**
     * Multiplies every coefficient by scalar in the field. Scalar 0 returns the field's zero
     * polynomial and 1 returns this same object; any other value builds a new polynomial through
     * the trimming constructor.
     */
    fun scale(scalar: Int): DeviceSecurityHelper {
        val coefficients = secondary as IntArray
        val field = primary as ModulusGF
        when (scalar) {
            0 -> return field.zero
            1 -> return this
            else -> {
                val nCoefficients = coefficients.size
                val product = IntArray(nCoefficients)
                for (i in 0 until nCoefficients) product[i] = field.multiply(coefficients[i], scalar)
                return DeviceSecurityHelper(field, product)
            }
        }
    }

    fun multiply(other: DeviceSecurityHelper): DeviceSecurityHelper {
        val field = primary as ModulusGF
        if (field != (other.primary as ModulusGF)) throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        // A zero operand skips the loop and returns field.zero.
        if (isZero || other.isZero) return field.zero
        val aCoefficients = secondary as IntArray
        val aLength = aCoefficients.size
        val bCoefficients = other.secondary as IntArray
        val bLength = bCoefficients.size
        // The product of 2 and 3 coefficients has 4 entries, degree 1 + 2 = 3. Terms whose degrees
        // sum alike land on the same index i + j and are combined with field.add.
        val product = IntArray(aLength + bLength - 1)
        // Every pair of coefficients is visited once, so the work grows with aLength times
        // bLength.
        for (i in 0 until aLength) {
            val aCoeff = aCoefficients[i]
            for (j in 0 until bLength) product[i + j] = field.add(product[i + j], field.multiply(aCoeff, bCoefficients[j]))
        }
        return DeviceSecurityHelper(field, product)
    }

    /**
     * Subtraction adds the negated polynomial. A coefficient c becomes (929 - c) % 929, so 5
     * becomes 924 and 0 stays 0 rather than becoming 929. A zero subtrahend returns this object
     * unchanged.
     */
    fun subtract(other: DeviceSecurityHelper): DeviceSecurityHelper {
        if (primary as ModulusGF != other.primary as ModulusGF) throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        if (other.isZero) return this
        val field = other.primary as ModulusGF
        val otherCoefficients = other.secondary as IntArray
        val negativeCoefficients = IntArray(otherCoefficients.size)
        for (i in negativeCoefficients.indices) {
            val coefficient = otherCoefficients[i]
            negativeCoefficients[i] = (929 - coefficient) % 929
        }
        return add(DeviceSecurityHelper(field, negativeCoefficients))
    }

    /**
     * Lines the two arrays up at their constant ends, since the lower-degree one is shorter. With
     * lengths 4 and 2, lengthDiff is 2: the first two high-degree coefficients are copied from the
     * longer array and the last two are field sums. A zero operand returns the other polynomial
     * object itself.
     */
    fun add(other: DeviceSecurityHelper): DeviceSecurityHelper {
        val field = primary as ModulusGF
        if (field != other.primary as ModulusGF) throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        if (isZero) return other
        if (other.isZero) return this
        var smallerCoefficients = secondary as IntArray
        var largerCoefficients = other.secondary as IntArray
        if (smallerCoefficients.size > largerCoefficients.size) {
            val temp = smallerCoefficients
            smallerCoefficients = largerCoefficients
            largerCoefficients = temp
        }
        val sum = IntArray(largerCoefficients.size)
        val lengthDiff = largerCoefficients.size - smallerCoefficients.size
        System.arraycopy(largerCoefficients, 0, sum, 0, lengthDiff)
        // Index i in the longer array pairs with i - lengthDiff in the shorter one, which is the
        // same power of x.
        for (i in lengthDiff until largerCoefficients.size) sum[i] = field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i])
        return DeviceSecurityHelper(field, sum)
    }

    /**
     * Only the first entry is checked. That is enough because the constructor strips leading
     * zeros, so the only stored array that starts with 0 is the single {0}.
     */
    val isZero: Boolean
        get() = (secondary as IntArray)[0] == 0

    fun isInBounds(point: ResultPoint): Boolean {
        return point.x >= 0f && point.x <= (primary as BitMatrix).width - 1 && point.y > 0f && point.y <= (primary as BitMatrix).height - 1
    }

    companion object {

        /**
         * Text before the first | of the device info that loadDeviceInfo reads; it stays empty
         * until that call gets this far.
         */
        @JvmField
        var deviceInfoPart1: String = ""
        /**
         * Text between the first and second |. If the info has no |, loadDeviceInfo sets
         * deviceInfoPart1 and then fails on this index, so this field keeps its earlier value.
         */
        @JvmField
        var deviceInfoPart2: String = ""

        /**
         * The helper whose secondary String buildTokenRequest uses as the device id and whose
         * buildDeviceDetails requestIntegrityToken calls; both use !!, so it must be set before
         * they run.
         */
        @JvmField
        var instance: DeviceSecurityHelper? = null
        @JvmField
        var sharedInstance: DeviceSecurityHelper? = null

        /**
         * For each rule, stores the result of RuleRepository.copyRule, marked with postStatus Y,
         * in RuleRepository.rulesById. Each store runs in its own IO coroutine, so the method
         * returns before the map changes and the stores may finish in any order. An element that
         * is not a Rule throws ClassCastException in the loop.
         */
        @JvmStatic
        fun syncRules(helper: DeviceSecurityHelper, rules: ArrayList<*>) {

            for (i in rules.indices) {

                val currentRule = rules[i] as Rule
                SecurityUtils.getInstance()
                val updatedRule: Rule = RuleRepository.copyRule(currentRule)
                updatedRule.postStatus = "Y"

                GlobalScope.launch(Dispatchers.IO) {
                    RuleRepository.rulesById[updatedRule.ruleid] = updatedRule
                }
            }
        }

        @JvmStatic
        fun buildTokenRequest(): TokenRequest {
            // Builds the token request from the client info and the device id: client_id joins
            // channel id and device id with #, so 7 and abc give 7#abc. It throws
            // NullPointerException when AppState.clientInfo, its channelId or password, the
            // companion instance or its device id is null, and also when PrefsHolder.instance is
            // null, since clientSecret then stays null.
            val request = TokenRequest()
            request.username = AppState.clientInfo?.channelId!!.toString()
            request.password = AppState.clientInfo?.password!!.toString()
            val channelId = AppState.clientInfo?.channelId!!
            val deviceId = instance?.secondary as String?
            request.client_id = channelId.toString() + "#" + deviceId!!
            val prefs = PrefsHolder.instance
            var clientSecret: String? = null
            if (prefs != null) {
                // The client secret is read from preferences once and cached afterwards.
                if (prefs.clientSecret.length == 0) {
                    prefs.clientSecret = prefs.get("", "client_secret").toString()
                }
                clientSecret = prefs.clientSecret
            }
            request.client_secret = clientSecret!!
            return request
        }

        /** Moves the point one pixel away from the given coordinates on both axes. */
        @JvmStatic
        fun shiftPoint(point: ResultPoint, x: Float, y: Float): ResultPoint {
            val pointX = point.x
            val pointY = point.y
            // Each coordinate moves away from the reference, and a tie moves it up by one: point
            // (10, 10) with x = 20 and y = 5 becomes (9, 11), and x = 10 would give 11 for the
            // first coordinate.
            val shiftedX = if (pointX < x) pointX - 1.0f else pointX + 1.0f
            val shiftedY = if (pointY < y) pointY - 1.0f else pointY + 1.0f
            return ResultPoint(shiftedX, shiftedY)
        }

        /** Returns the point a 1/(div + 1) step from [from] towards [to]. */
        @JvmStatic
        fun stepTowards(from: ResultPoint, to: ResultPoint, div: Int): ResultPoint {
            val toX = to.x
            val fromX = from.x
            // Divides the gap into div + 1 steps: div = 3 from (0, 0) to (8, 4) gives (2, 1). div
            // = -1 divides by zero, which in float arithmetic gives infinite or NaN coordinates
            // rather than an exception.
            val steps = (div + 1).toFloat()
            val toY = to.y
            val fromY = from.y
            return ResultPoint(fromX + (toX - fromX) / steps, fromY + (toY - fromY) / steps)
        }

        /** Deletes a whole emoji span when the cursor touches or sits inside it. */
        @JvmStatic
        fun handleDeleteKey(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            // Any meta key held, such as Shift or Alt, leaves the key to default handling and
            // returns false.
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // Only a collapsed cursor is handled; a selected range, or no selection at -1,
                // falls through to false.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
                    if (spans != null && spans.size > 0) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // Takes the first span that the cursor touches in the delete direction
                            // or sits strictly inside. For a span from 3 to 5, backspace at 5,
                            // forward delete at 3 and either key at 4 delete characters 3 to 5;
                            // backspace at 3 does not.
                            if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                editable.delete(spanStart, spanEnd)
                                // Returns true after the first deletion, so later spans at the
                                // same cursor are not checked.
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun createPaymentRequest(): PspRequest {
            val request = PspRequest()
            request.pspId = "1"
            val uuid = UUID.randomUUID().toString()
            val compactUuid = uuid.replace("-", "").uppercase(Locale.ROOT)
            // A UUID has 32 hex digits once its four hyphens are removed, so REAL plus the
            // uppercased digits is 36 characters; substring keeps the first 30, that is REAL and
            // 26 digits. Each call makes a new random reference number.
            request.pspRefNo = ("REAL" + compactUuid).substring(0, 30)
            return request
        }

        @JvmStatic
        fun loadDeviceInfo() {
            try {
                // The shared provider is created on first use and reused afterwards.
                if (DeviceInfoProvider.instance == null) {
                    DeviceInfoProvider.instance = DeviceInfoProvider()
                }
                val provider = DeviceInfoProvider.instance!!
                val info = provider.readDeviceInfo(AppContextHolder.getAppContext())
                deviceInfoPart1 = info.split("|")[0]
                deviceInfoPart2 = info.split("|")[1]
            } catch (e: Exception) {
                // A read or split failure is logged, not thrown; the device info fields keep
                // whatever was set before the failure.
                Logger.logMessage("Exception :: ", e.message, "DeviceDetailsSingleton")
            }
        }

        @JvmStatic
        fun ipToString(addr: Int): String {
            // Reads the lowest byte first, so the integer 0x0100A8C0 becomes 192.168.0.1. Masking
            // each shifted value with 0xff keeps it in 0 to 255 even when the top bit makes the
            // integer negative.
            return String.format("%d.%d.%d.%d", addr and 0xff, addr shr 8 and 0xff, addr shr 16 and 0xff, addr shr 24 and 0xff)
        }

        @JvmStatic
        fun handleAffirmation(helper: DeviceSecurityHelper, request: ClientRequest, response: ScanResponse) {
            // The helper must have been built with a String in secondary, as the AppState
            // constructor does.
            val tag = helper.secondary as String
            // deviceDetails must be set on the request, or !! throws before any check runs. The
            // three checks below are independent, so one response can start bootVerify twice and
            // also apply the dev rules.
            val deviceDetails = request.deviceDetails!!
            val rootStatus = deviceDetails.rootStatus
            // The first boot verification runs only when the request reported the value from
            // NativeInteractor.strRSafe() and the response brings a different, non-empty root
            // status; that response status is what bootVerify receives.
            if (rootStatus == NativeInteractor.strRSafe()) {
                val responseRootStatus = response.rootStatus
                if (responseRootStatus != null && responseRootStatus.length != 0
                    && response.rootStatus != NativeInteractor.strRSafe()
                ) {
                    Logger.info(tag, "DoAffirmation =>>>>> 1:Boot Verify Called")
                    val res = response.rootStatus!!
                    GlobalScope.launch(Dispatchers.IO) {
                        ScanCore.bootVerify(res)
                    }
                }
            }
            // A blacklisting flag of Y starts bootVerify with that flag on an IO coroutine and
            // calls handleBlacklisted on the current thread, so handleBlacklisted may run before
            // bootVerify starts.
            if (response.isblacklisting == "Y") {
                Logger.info(tag, "DoAffirmation =>>>>> 1:Boot Verify Called")
                val res = response.isblacklisting!!
                GlobalScope.launch(Dispatchers.IO) {
                    ScanCore.bootVerify(res)
                }
                ScanCore.handleBlacklisted()
            }
            // With dev rules configured they are applied on an IO coroutine and the method returns
            // without writing the final log line.
            if (ScanCore.isDevRuleConfigured) {
                GlobalScope.launch(Dispatchers.IO) {
                    ScanCore.applyDevRules()
                }
                return
            }
            Logger.info(tag, "Dev rule not config or it already done")
        }
    }

    /**
     * Returns at once; SessionRepository.startSession runs later on an IO thread with this helper.
     */
    fun startSession() {
        GlobalScope.launch(Dispatchers.IO) {
            SessionRepository.startSession(this@DeviceSecurityHelper)
        }
    }

    /**
     * Steps run in a fixed order: a fresh AES key goes to NativeInteractor, is encrypted with the
     * decoded public key, and the encrypted form goes to NativeInteractor too. Any exception is
     * logged with secondary as the tag, so secondary must be a String.
     */
    fun generateAndEncryptKey(publicKey: String) {
        try {
            val aesKey = SecurityUtils.generateAesKey()
            NativeInteractor.setAESKey(aesKey)
            val encryptedKey: String = SecurityUtils.encryptKey(SecurityUtils.decodePublicKey(publicKey), aesKey)

            NativeInteractor.setEncryptedAESKey(encryptedKey)
            Logger.info(secondary as String, "#### After setting encryptedAESKey: $encryptedKey")

            if (TextUtils.isEmpty(publicKey)) {
                GlobalScope.launch(Dispatchers.IO) {
                    SessionRepository.postStatus(publicKey, this@DeviceSecurityHelper)
                }
                return
            }
            Logger.info(secondary as String, "#### generateAndEncryptKey: calling startSession")


        } catch (e: Exception) {
            Logger.error(secondary as String, "#### generateAndEncryptKey exception: $e")
        }
    }

    fun requestIntegrityToken(integrityToken: String) {
        try {
            // Builds the attestation request. The payload is the token, then ||, then
            // ScanCore.payloadSuffix, so a token abc gives abc|| followed by the suffix. The
            // companion instance and AppState.clientInfo must be set, or !! throws and the error
            // is only logged with secondary as the tag.
            val request = ClientRequest()
            val safetyNet = SafetyNetDTO()
            safetyNet.payLoad = integrityToken + "||" + ScanCore.payloadSuffix(AppContextHolder.getAppContext())
            // When bootInfo or its attestation info is null, toString on the null value gives the
            // text null rather than throwing.
            safetyNet.attestationstate = AppState.bootInfo?.attestationResInfo.toString()
            request.deviceDetails = instance!!.buildDeviceDetails()
            request.clientInfoHandshake = AppState.clientInfo
            request.safetyNetDTO = safetyNet
            request.channelId = AppState.clientInfo?.channelId!!
            // The ErrorResponseListener keeps this helper and the original token alongside the
            // PigeonMessageHandler made with 13.
            NetworkClient.sendAttestation(request, PigeonMessageHandler(13), ErrorResponseListener(this, integrityToken, 0))
        } catch (e: Exception) {
            Logger.error(secondary as String, "callPlayIntegrity API: Error: ===>:: $e")
        }
    }

    /**
     * Returns at once; the save runs on an IO coroutine, called with the flow, this helper and the
     * key in that order.
     */
    fun savePublicKey(publicKey: String, flow: String) {
        GlobalScope.launch(Dispatchers.IO) {
            SessionRepository.savePublicKey(flow, this@DeviceSecurityHelper, publicKey)
        }
    }

    /**
     * Returns at once; the rules are sent from an IO coroutine together with this helper.
     */
    fun sendData(rules: ArrayList<*>) {
        GlobalScope.launch(Dispatchers.IO) {
            SessionRepository.sendRulesData(rules, this@DeviceSecurityHelper)
        }
    }

    /**
     * Fills a DeviceDetails field by field; primary must be a Context and secondary the device id
     * String. Any exception, such as non-numeric stored version text or an empty signature list,
     * is logged and the details filled so far are returned, with the later fields left at their
     * defaults.
     */
    fun buildDeviceDetails(): DeviceDetails {
        val defaultVersionCode = 13
        val details = DeviceDetails()
        try {
            details.geoCode = "10.0000 ,20.0000"
            details.deviceType = "MOB"
            val os = RetryCounters.osName
            details.os = os
            details.osVersion = os
            details.osCategory = "A"
            details.wifiMac = "02:00:00:00:00:00"
            details.appGenId = "1"
            // With no PrefsHolder instance this is null; otherwise the stored value, or the
            // default 13, is turned into text and parsed, which throws on non-numeric text.
            details.appVersionCode = PrefsHolder.instance?.let {
                it.get(defaultVersionCode, "app_protectt_appversioncode").toString().toInt()
            }
            // Date.toString formats the fixed millisecond value in the device's default time zone,
            // so the text differs between time zones.
            details.buildDateTime = Date(1763117524224L).toString()
            val connectivity = (primary as Context).getSystemService(ConnectivityManager::class.java)!!
            details.connectedNetWork = PlatformHandler.getTransportTypes(connectivity.getNetworkCapabilities(connectivity.activeNetwork)).joinToString(",")
            // Same preference as appVersionCode but kept as text; with no PrefsHolder instance the
            // null becomes the text null.
            details.sdkVersionCode = PrefsHolder.instance?.let {
                it.get(defaultVersionCode, "app_protectt_appversioncode").toString().toInt()
            }.toString()
            details.deviceModel = RetryCounters.deviceModel
            details.deviceId = secondary as String?
            val packageManager = AppContextHolder.getAppContext().packageManager
            val packageName = AppContextHolder.getAppContext().packageName
            val signatures = AppIntegrityChecker.getSignatures(packageManager, packageName)!!
            // Only the first signature is kept; an empty result throws and ends the fill early
            // through the catch.
            details.trust = signatures[0]
            // SHA-512 checksum of the installed APK file at sourceDir, taken from the map that
            // computeChecksums returns.
            details.checkSum = SecurityUtils.computeChecksums(
                File(AppContextHolder.getAppContext().applicationInfo.sourceDir),
                listOf("SHA-512")
            )["SHA-512"]
            details.rootStatus = "safe"
            details.storedDeviceID = PrefsHolder.instance?.let { it.get("", "app_protectt_d_id").toString() }
            return details
        } catch (e: Exception) {
            Logger.logError("Error: ", e, "DeviceDetailsSingleton")
            return details
        }
    }

    /**
     * Result code 0 means success: the typeface is handed to the callback on the executor, and a
     * null typeface then throws on the executor's thread, not here. Any other code is passed to
     * the failure callback unchanged.
     */
    fun deliverTypefaceResult(typeface: Typeface?, resultCode: Int) {
        val executor = secondary as Executor
        val callback = primary as FontsContractCompat.FontRequestCallback
        if (resultCode == 0) {
            executor.execute { callback.onTypefaceRetrieved(typeface!!) }
            return
        }
        executor.execute { callback.onTypefaceRequestFailed(resultCode) }
    }

    /** Reads the constraint set whose id attribute is on [parser] and stores it under that id. */
    fun parseConstraintSet(context: Context, parser: XmlResourceParser) {
        val constraintSet = ConstraintSet()
        val attributeCount = parser.attributeCount
        for (i in 0 until attributeCount) {
            if ("id" == parser.getAttributeName(i)) {
                val attributeValue = parser.getAttributeValue(i)
                var identifier: Int
                // A value such as @+id/name keeps the text after the first slash and looks it up
                // as an id in the app package; getIdentifier returns 0 for an unknown name, and 0
                // is then used as the key.
                if (attributeValue.contains("/")) {
                    val idName = attributeValue.substring(attributeValue.indexOf('/') + 1)
                    identifier = context.resources.getIdentifier(idName, "id", context.packageName)
                } else {
                    identifier = -1
                }
                // A value without "/" drops its first character and parses the rest as a number,
                // so "@12" gives 12. Non-numeric text throws NumberFormatException.
                if (identifier == -1) {
                    if (attributeValue.length > 1) {
                        identifier = attributeValue.substring(1).toInt()
                    } else {
                        // A one-character value is only logged; the set is still loaded and stored
                        // under -1.
                        Log.e("ConstraintLayoutStates", "error in parsing id")
                    }
                }
                // ConstraintSet reads the tags up to the ConstraintSet end tag (Constraint,
                // Guideline, Barrier and their PropertySet, Transform, Layout, Motion and
                // CustomAttribute children); its per-tag readers are private to the library. After
                // a pull-parser or I/O error, which it prints, whatever was parsed so far is still
                // stored below.
                constraintSet.load(context, parser)
                (secondary as SparseArray<ConstraintSet>).put(identifier, constraintSet)
                // Only the first id attribute is used. With no id attribute nothing is loaded or
                // stored and the parser is not advanced here.
                return
            }
        }
    }

    /** Drops events older than the tracking id and returns the event stored for it. */
    fun popMotionEvent(trackingId: MotionEventId): MotionEvent? {
        val id = trackingId.id
        val events = primary as LongSparseArray<MotionEvent>
        val pendingIds = secondary as PriorityQueue<Long>
        // Ids come out smallest first, so every stored event older than the requested one is
        // dropped. With queued ids 3, 5 and 8 and a request for 5, event 3 is removed, 5 leaves
        // the queue and its event is returned, and 8 stays.
        while (!pendingIds.isEmpty() && pendingIds.peek() < id) {
            events.remove(pendingIds.poll())
        }
        if (!pendingIds.isEmpty() && pendingIds.peek() == id) {
            pendingIds.poll()
        }
        // LongSparseArray.get returns null for an id that was never stored, and the remove then
        // does nothing.
        val event = events.get(id)
        events.remove(id)
        return event
    }

    /** Walks a line and returns the length of a black-white-black run along it, or NaN. */
    fun sizeOfBlackWhiteBlackRun(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        // On a steep line the axes are swapped, so the loop steps one pixel at a time along the
        // longer axis and y moves by at most one per step.
        val steep = abs(toY - fromY) > abs(toX - fromX)
        val startX: Int
        val startY: Int
        val endX: Int
        val endY: Int
        if (steep) {
            startX = fromY
            startY = fromX
            endX = toY
            endY = toX
        } else {
            startX = fromX
            startY = fromY
            endX = toX
            endY = toY
        }
        val dx = abs(endX - startX)
        val dy = abs(endY - startY)
        // Bresenham error term; starting at -dx/2 rounds y to the nearest row. From (0, 0) to (4,
        // 2) it visits (0, 0), (1, 0), (2, 1), (3, 1) and (4, 2).
        var error = -dx / 2
        var ystep = -1
        val xstep = if (startX < endX) 1 else -1
        if (startY < endY) {
            ystep = 1
        }
        // The limit is one past endX, so the end pixel itself is tested.
        val xLimit = endX + xstep
        var y = startY
        var state = 0
        var x = startX
        while (x != xLimit) {
            // Pixels are read in real image coordinates, swapping back on a steep line.
            val realX = if (steep) y else x
            val realY = if (steep) x else y
            // States 0 and 2 advance on a pixel where get is false, and state 1 on a pixel where it
            // is true. The third change ends the run.
            if ((state == 1) == (primary as BitMatrix).get(realX, realY)) {
                if (state == 2) {
                    // The distance in swapped coordinates equals the real distance, since swapping
                    // the axes of both points keeps it.
                    return MathUtils.distance(x, y, startX, startY)
                }
                state++
            }
            error += dy
            if (error > 0) {
                // When y has already reached the last row and would move again, the walk stops
                // early.
                if (y == endY) {
                    break
                }
                y += ystep
                error -= dx
            }
            x += xstep
        }
        // Reaching the end while still in the second black run counts the run up to one step past
        // the end.
        if (state == 2) {
            return MathUtils.distance(xLimit, endY, startX, startY)
        }
        // Fewer than two colour changes along the whole line gives NaN, which
        // calculateModuleSizeOneWay tests for.
        return Float.NaN
    }

    /** Measures the run in both directions from the start point, clipped to the image. */
    fun sizeOfBlackWhiteBlackRunBothWays(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        val image = primary as BitMatrix
        val result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY)
        // The second measurement runs from the start away from the first end, mirrored through the
        // start: from x 10 toward 30 it aims at -10. When that passes the left or right edge,
        // scaleX is the share that stays inside; here 10 / 20 = 0.5 and the end is clamped to
        // column 0.
        var otherToX = fromX - (toX - fromX)
        var otherToY = 0
        val scaleX: Float
        if (otherToX < 0) {
            scaleX = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else {
            val width = image.width
            if (otherToX >= width) {
                scaleX = (width - 1 - fromX).toFloat() / (otherToX - fromX)
                otherToX = width - 1
            } else {
                scaleX = 1.0f
            }
        }
        val fromYFloat = fromY.toFloat()
        // The mirrored row is shrunk by scaleX so the clipped line keeps its direction: from y 50
        // toward 60 with scaleX 0.5 the estimate is 45.
        val estimatedToY = (fromYFloat - (toY - fromY) * scaleX).toInt()
        val scaleY: Float
        if (estimatedToY < 0) {
            // Clipping at the top leaves otherToY at its starting 0, and clipping at the bottom
            // sets it to the last row; scaleY then shortens the x extent to match.
            scaleY = fromYFloat / (fromY - estimatedToY)
        } else {
            val height = image.height
            if (estimatedToY >= height) {
                scaleY = (height - 1 - fromY).toFloat() / (estimatedToY - fromY)
                otherToY = height - 1
            } else {
                otherToY = estimatedToY
                scaleY = 1.0f
            }
        }
        // Both walks begin on the start pixel, so 1 is subtracted to count it once. If either walk
        // gives NaN the sum is NaN.
        return sizeOfBlackWhiteBlackRun(fromX, fromY, ((otherToX - fromX) * scaleY + fromX).toInt(), otherToY) + result - 1.0f
    }

    /** Counts black/white transitions on the line between two points. */
    fun transitionsBetween(from: ResultPoint, to: ResultPoint): Int {
        var fromX = from.x.toInt()
        var fromY = from.y.toInt()
        var toX = to.x.toInt()
        val image = primary as BitMatrix
        val height = image.height
        // Only the row end is clamped to height - 1. The column end must already be inside the image.
        var toY = min(height - 1, to.y.toInt())
        val steep = abs(toY - fromY) > abs(toX - fromX)
        if (steep) {
            val swapX = fromX
            fromX = fromY
            fromY = swapX
            val swapToX = toX
            toX = toY
            toY = swapToX
        }
        val dx = abs(toX - fromX)
        val dy = abs(toY - fromY)
        var error = -dx / 2
        val ystep = if (fromY < toY) 1 else -1
        val xstep = if (fromX >= toX) -1 else 1
        var transitions = 0
        // The starting colour comes from the first pixel, so the start never counts as a
        // transition and each later change of colour counts once; a line that crosses one black
        // module on white gives 2.
        var inBlack = image.get(if (steep) fromY else fromX, if (steep) fromX else fromY)
        var x = fromX
        var y = fromY
        // The column toX itself is never sampled, and the walk also stops once y has reached toY
        // and would step again.
        while (x != toX) {
            val isBlack = image.get(if (steep) y else x, if (steep) x else y)
            if (isBlack != inBlack) {
                transitions++
                inBlack = isBlack
            }
            error += dy
            if (error > 0) {
                if (y == toY) {
                    return transitions
                }
                y += ystep
                error -= dx
            }
            x += xstep
        }
        return transitions
    }

    /**
     * Builds a #-separated text: IS:- installer, Debug:- flag, Architecture:- aab or apk,
     * VDevice:- virtual device flag, BATime:- SessionState.baTime and AppC: version code. Any
     * exception is logged and gives the empty string.
     */
    fun getInstallInfo(): String {
        val context: Context = primary as Context
        try {
            // API 30 and up ask the install source info, older versions the older installer call;
            // a null installer name becomes the text null.
            val installer = (if (Build.VERSION.SDK_INT >= 30)
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            else
                context.packageManager.getInstallerPackageName(context.packageName)).toString()
            val debug = AppState.isDebug
            val virtualDevice = ScanCore.isVirtualDevice()
            // A missing package gives a null version code, which shows as null in the text.
            val versionCode = getAppVersionCode().toString()
            val sourceDir = context.applicationInfo.sourceDir
            // sourceDir normally ends in base.apk, leaving its folder; a path without that suffix
            // stays a file path, listFiles then gives null, and the text reports apk.
            val apkDir = sourceDir.removeSuffix("base.apk")
            val files = File(apkDir).listFiles()
            // Split APKs next to base.apk mean the app was installed from a bundle.
            val isSplitInstall: Boolean?
            if (files != null) {
                var found = false
                for (file in files) {
                    if (file.name.startsWith("split")) {
                        if (file.name.endsWith(".apk")) {
                            found = true
                            break
                        }
                    }
                }
                isSplitInstall = found
            } else {
                isSplitInstall = null
            }
            return "IS:-" + installer + "#Debug:-" + debug + "#Architecture:-" +
                (if (isSplitInstall != null && isSplitInstall) "aab" else "apk") +
                "#VDevice:-" + virtualDevice + "#BATime:-" + SessionState.baTime + "#AppC:" + versionCode
        } catch (e: Exception) {
            Logger.info("DeviceDetailsSingleton", e.toString())
            return ""
        }
    }

    /**
     * On API 33 and up the flags-object form of getPackageInfo is used. From API 28 the long
     * version code is returned, below it the int code widened to Long. A missing package is logged
     * and gives null; other exceptions propagate.
     */
    fun getAppVersionCode(): Long? {
        val context: Context = primary as Context
        try {
            val sdkInt = Build.VERSION.SDK_INT
            val packageInfo: PackageInfo = if (sdkInt >= 33) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            return if (sdkInt >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("DeviceDetailsSingleton", e.toString())
            return null
        }
    }

    fun checkSslPinning() {
        try {
            // Both listeners keep this helper, one with code 8 and one with 9. An exception raised
            // while starting the check is logged with secondary as the tag, so secondary must be a
            // String.
            NetworkClient.checkSslPinning(ApiResultListener(this, 8), ApiResultListener(this, 9))
        } catch (e: Exception) {
            Logger.error(secondary as String, "isSSLPinningIdentify: =======>:: Error: $e")
        }
    }

    /**
     * Runs when the tracked task finishes, whether it succeeded, failed or was cancelled, and
     * drops this source from the manager's pending set.
     */
    override fun onComplete(task: Task<Any?>) {
        val registry = primary as IntegrityServiceManager
        val source = secondary as TaskCompletionSource<*>
        // Removal holds registry.lock, so it never interleaves with other code synchronizing on the
        // same object.
        synchronized(registry.lock) {
            registry.pendingSources.remove(source)
        }
    }

    /**
     * Kind 2 answers toast calls, kind 22 permission calls, and any other kind share calls.
     */
    override fun onCall(call: CallHelper, result: CallResult) {
        var view: View? = null
        when (kind) {
            2 -> {
                val context = primary as Context
                val method = call.method
                if (method == "showToast") {
                    // Missing text arguments become the string null through toString, so an absent
                    // gravity falls to the 80 branch and an absent length gives the short
                    // duration. The colour and size arguments must be numbers or absent; other
                    // types throw ClassCastException.
                    val msg = call.argument<Any?>("msg").toString()
                    val length = call.argument<Any?>("length").toString()
                    val gravity = call.argument<Any?>("gravity").toString()
                    val bgColor = call.argument<Any?>("bgcolor") as Number?
                    val textColor = call.argument<Any?>("textcolor") as Number?
                    val fontSize = call.argument<Any?>("fontSize") as Number?
                    val fontAsset = call.argument<Any?>("fontAsset") as String?
                    val toastGravity = if (gravity == "top") {
                        48
                    } else if (gravity == "center") {
                        17
                    } else {
                        80
                    }
                    // long gives duration 1 and any other text 0.
                    val duration = if (length == "long") 1 else 0
                    // A background colour selects the custom layout: its text view gets the
                    // message and a background drawable tinted with the colour through SRC_IN,
                    // with size, text colour and font asset applied when given.
                    if (bgColor != null) {
                        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val layout = inflater.inflate(2131558550, null)
                        val text = layout.findViewById<TextView>(2131362328)!!
                        text.text = msg
                        val drawable = context.getDrawable(2131230853)!!
                        drawable.setColorFilter(bgColor.toInt(), PorterDuff.Mode.SRC_IN)
                        text.background = drawable
                        if (fontSize != null) {
                            text.textSize = fontSize.toFloat()
                        }
                        if (textColor != null) {
                            text.setTextColor(textColor.toInt())
                        }
                        val toast = Toast(context)
                        // The current toast is kept in secondary so a later cancel call and the
                        // hide callback can reach it; a new showToast overwrites the earlier
                        // reference.
                        secondary = toast
                        toast.duration = duration
                        if (fontAsset != null) {
                            val assets = context.assets
                            val lookupKey = FlutterLoader.getLookupKeyForAsset(fontAsset)
                            text.typeface = Typeface.createFromAsset(assets, lookupKey)
                        }
                        (secondary as Toast?)?.view = layout
                    } else {
                        Log.d("ALEX", "showToast: $bgColor $textColor $fontSize $fontAsset")
                        val toast = Toast.makeText(context, msg, duration)
                        secondary = toast
                        // From API 30 on the default toast's view is left alone, so size, colour
                        // and font asset take effect there only when a background colour is given.
                        if (Build.VERSION.SDK_INT < 30) {
                            view = toast.view
                            val text = view!!.findViewById<View>(android.R.id.message) as TextView
                            if (fontSize != null) {
                                text.textSize = fontSize.toFloat()
                            }
                            if (textColor != null) {
                                text.setTextColor(textColor.toInt())
                            }
                            if (fontAsset != null) {
                                val assets = context.assets
                                val lookupKey = FlutterLoader.getLookupKeyForAsset(fontAsset)
                                text.typeface = Typeface.createFromAsset(assets, lookupKey)
                            }
                        }
                    }
                    // Center gets no offset, while top and bottom are moved 100 pixels along y.
                    // Errors from setGravity are ignored so the toast is still shown.
                    try {
                        if (toastGravity != 17) {
                            if (toastGravity != 48) {
                                (secondary as Toast?)?.setGravity(toastGravity, 0, 100)
                            } else {
                                (secondary as Toast?)?.setGravity(toastGravity, 0, 100)
                            }
                        } else {
                            (secondary as Toast?)?.setGravity(toastGravity, 0, 0)
                        }
                    } catch (e: Exception) {
                    }
                    // From an Activity the toast is shown on its UI thread; with any other context
                    // it is shown on the calling thread.
                    if (context is Activity) {
                        context.runOnUiThread { (secondary as Toast?)?.show() }
                    } else {
                        (secondary as Toast?)?.show()
                    }
                    // On API 30 and up the hide callback clears secondary; on older versions the
                    // last toast stays there until a cancel call.
                    if (Build.VERSION.SDK_INT >= 30) {
                        (secondary as Toast?)?.addCallback(object : Toast.Callback() {
                            override fun onToastHidden() {
                                super.onToastHidden()
                                secondary = null
                            }
                        })
                    }
                    // The call reports success as soon as showing is requested, not when the toast
                    // appears.
                    result.success(true)
                } else if (method == "cancel") {
                    // Cancel replies true even when there is no toast to cancel.
                    val toast = secondary as Toast?
                    if (toast != null) {
                        toast.cancel()
                        secondary = null
                    }
                    result.success(true)
                } else {
                    result.notImplemented()
                }
            }
            22 -> {
                val context = primary as Context?
                val permissionManager = secondary as PermissionManager
                val method = call.method
                val arguments = call.arguments
                when (method) {
                    "checkServiceStatus" -> {
                        // The argument is turned into text and parsed as a permission code; a
                        // missing argument throws. Replies use 1 and 0 for a service that is on or
                        // off, and 2 where the code has no service to check or the device lacks
                        // it.
                        val permission = arguments!!.toString().toInt()
                        if (context == null) {
                            Log.d("permissions_handler", "Context cannot be null.")
                            result.error("PermissionHandler.ServiceManager", "Android context cannot be null.", null)
                        } else if (permission != 3 && permission != 4 && permission != 5) {
                            if (permission == 21) {
                                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                                result.success(if (bluetoothManager.adapter.isEnabled) 1 else 0)
                            } else if (permission == 8) {
                                val packageManager = context.packageManager
                                // The phone reports 2 without telephony hardware, with no phone
                                // type, or when no activity can handle a call intent; otherwise 0
                                // while the SIM is not ready and 1 once it is.
                                if (!packageManager.hasSystemFeature("android.hardware.telephony")) {
                                    result.success(2)
                                } else {
                                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                                    if (telephonyManager != null && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                                        val intent = Intent("android.intent.action.CALL")
                                        intent.data = Uri.parse("tel:123123")
                                        val callActivities = if (Build.VERSION.SDK_INT >= 33) {
                                            packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
                                        } else {
                                            packageManager.queryIntentActivities(intent, 0)
                                        }
                                        if (callActivities.isEmpty()) {
                                            result.success(2)
                                        } else if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
                                            result.success(0)
                                        } else {
                                            result.success(1)
                                        }
                                    } else {
                                        result.success(2)
                                    }
                                }
                            } else if (permission == 16) {
                                result.success(1)
                            } else {
                                result.success(2)
                            }
                        } else {
                            val locationEnabled: Int
                            // API 28 and up ask LocationManager; older versions read the
                            // location_mode setting, where any non-zero mode counts as enabled and
                            // a missing setting as disabled.
                            if (Build.VERSION.SDK_INT >= 28) {
                                val locationManager = context.getSystemService(LocationManager::class.java)
                                locationEnabled = if (locationManager != null) {
                                    if (locationManager.isLocationEnabled) 1 else 0
                                } else {
                                    0
                                }
                            } else {
                                locationEnabled = try {
                                    if (Settings.Secure.getInt(context.contentResolver, "location_mode") != 0) 1 else 0
                                } catch (e: Settings.SettingNotFoundException) {
                                    e.printStackTrace()
                                    0
                                }
                            }
                            result.success(locationEnabled)
                        }
                    }
                    "shouldShowRequestPermissionRationale" -> {
                        val permission = arguments!!.toString().toInt()
                        // Only the first manifest name decides the answer. A null name list and an
                        // empty one both reply false, and a missing current Activity replies with
                        // an error.
                        val activity = permissionManager.currentActivity
                        if (activity == null) {
                            Log.d("permissions_handler", "Unable to detect current Activity.")
                            result.error("PermissionHandler.PermissionManager", "Unable to detect current Android Activity.", null)
                        } else {
                            val names = PermissionManager.getManifestNames(activity, permission)
                            if (names == null) {
                                Log.d("permissions_handler", "No android specific permissions needed for: $permission")
                                result.success(false)
                            } else if (names.isEmpty()) {
                                Log.d(
                                    "permissions_handler",
                                    "No permissions found in manifest for: " + permission + " no need to show request rationale"
                                )
                                result.success(false)
                            } else {
                                result.success(ActivityCompat.shouldShowRequestPermissionRationale(activity, names[0]))
                            }
                        }
                    }
                    "checkPermissionStatus" -> result.success(permissionManager.checkPermissionStatus(arguments!!.toString().toInt()))
                    "openAppSettings" -> {
                        if (context == null) {
                            Log.d("permissions_handler", "Context cannot be null.")
                            result.error("PermissionHandler.AppSettingsManager", "Android context cannot be null.", null)
                        } else {
                            try {
                                // Opens this app's details screen in a new task that keeps no
                                // history and stays out of recents; true means startActivity
                                // returned, and any exception replies false.
                                val intent = Intent()
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.addCategory("android.intent.category.DEFAULT")
                                intent.data = Uri.parse("package:" + context.packageName)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                context.startActivity(intent)
                                result.success(true)
                            } catch (e: Exception) {
                                result.success(false)
                            }
                        }
                    }
                    "requestPermissions" -> {
                        val permissions = arguments as List<*>
                        val permissionCallback = result
                        // Only one request may run at a time: a positive pending count means an
                        // earlier request is still waiting for its answers.
                        if (permissionManager.pendingCount > 0) {
                            result.error("PermissionHandler.PermissionManager", "A request for permissions is already running, please wait for it to finish before doing another request (note that you can request multiple permissions at the same time).", null)
                        } else if (permissionManager.currentActivity == null) {
                            Log.d("permissions_handler", "Unable to detect current Activity.")
                            result.error("PermissionHandler.PermissionManager", "Unable to detect current Android Activity.", null)
                        } else {
                            // The reply, status map and count are reset before the loop, so
                            // statuses from an earlier request are dropped.
                            permissionManager.pendingResult = permissionCallback
                            permissionManager.statuses = HashMap()
                            permissionManager.pendingCount = 0
                            val permissionsToRequest = ArrayList<String>()
                            for (entry in permissions) {
                                // Each entry must be an Int, or the cast throws before the system
                                // request is made.
                                val permission = entry as Int
                                // Permissions that permissionManager.checkPermissionStatus already reports as 1 are
                                // recorded as 1 without asking. If an entry repeats in the list,
                                // the first recorded status is kept.
                                if (permissionManager.checkPermissionStatus(permission) == 1) {
                                    if (!permissionManager.statuses.containsKey(permission)) {
                                        permissionManager.statuses.put(permission, 1)
                                    }
                                    continue
                                }
                                val names = PermissionManager.getManifestNames(permissionManager.currentActivity, permission)
                                if (names != null && !names.isEmpty()) {
                                    val sdkInt = Build.VERSION.SDK_INT
                                    // Codes 16, 22 (on API 30 and up), 23, 24, 27 and 34 (on API
                                    // 31 and up) open a settings screen with their own request
                                    // code from 209 to 214; e() counts each in i until it returns.
                                    if (permission == 16) {
                                        permissionManager.openSettings(209, "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                                        continue
                                    }
                                    if (sdkInt >= 30 && permission == 22) {
                                        permissionManager.openSettings(210, "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                                        continue
                                    }
                                    if (permission == 23) {
                                        permissionManager.openSettings(211, "android.settings.action.MANAGE_OVERLAY_PERMISSION")
                                        continue
                                    }
                                    if (permission == 24) {
                                        permissionManager.openSettings(212, "android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                                        continue
                                    }
                                    if (permission == 27) {
                                        permissionManager.openSettings(213, "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
                                        continue
                                    }
                                    if (sdkInt >= 31 && permission == 34) {
                                        permissionManager.openSettings(214, "android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
                                        continue
                                    }
                                    if (permission != 37 && permission != 0) {
                                        // Ordinary permissions add all their manifest names and
                                        // raise the pending count by that many, so two names raise
                                        // it by 2. The same name coming from two entries is added
                                        // twice.
                                        permissionsToRequest.addAll(names)
                                        val pending = permissionManager.pendingCount
                                        permissionManager.pendingCount = names.size + pending
                                        continue
                                    }
                                    // Codes 37 and 0 request the write and read calendar
                                    // permissions as a pair, counting 2, when
                                    // permissionManager.canRequestCalendar() allows it. Otherwise they are recorded
                                    // as 0.
                                    if (permissionManager.canRequestCalendar()) {
                                        permissionsToRequest.add("android.permission.WRITE_CALENDAR")
                                        permissionsToRequest.add("android.permission.READ_CALENDAR")
                                        permissionManager.pendingCount += 2
                                        continue
                                    }
                                    permissionManager.statuses.put(permission, 0)
                                    continue
                                }
                                // A permission with no manifest names that is not yet recorded
                                // gets 0, except code 22 below API 30, which gets 2.
                                if (!permissionManager.statuses.containsKey(permission)) {
                                    permissionManager.statuses.put(permission, 0)
                                    if (permission == 22 && Build.VERSION.SDK_INT < 30) {
                                        permissionManager.statuses.put(permission, 2)
                                        continue
                                    }
                                    permissionManager.statuses.put(permission, 0)
                                }
                            }
                            // All collected names go to the system in one request with request
                            // code 24.
                            if (permissionsToRequest.size > 0) {
                                ActivityCompat.requestPermissions(permissionManager.currentActivity!!, permissionsToRequest.toTypedArray(), 24)
                            }
                            val pendingCallback = permissionManager.pendingResult
                            // When nothing is pending, as when every entry was already reported as
                            // 1 or settled without a dialog, the statuses are sent at once;
                            // otherwise the reply stays in pendingResult and is not sent here.
                            if (pendingCallback != null && permissionManager.pendingCount == 0) {
                                pendingCallback.success(permissionManager.statuses)
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                val manager = secondary as c3.ShareManager
                // Non-map arguments throw out of onCall instead of replying through result.
                if (call.arguments !is Map<*, *>) {
                    throw IllegalArgumentException("Map arguments expected")
                }
                val available = manager.consumed
                // Only one share may be pending; an earlier caller is told it is unavailable.
                if (available.compareAndSet(true, false)) {
                    SharePlusPendingIntent.result = ""
                    available.set(false)
                    manager.callback = result
                } else {
                    manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")
                    SharePlusPendingIntent.result = ""
                    available.set(false)
                    manager.callback = result
                }
                try {
                    if (call.method == "share") {
                        val share = primary as c3.Share
                        val arguments = call.arguments!! as Map<*, *>
                        // text must be a String, or the cast throws and the catch replies with an
                        // error; subject may be absent.
                        share.share(arguments["text"] as String, arguments["subject"] as String?, true)
                    } else {
                        result.notImplemented()
                    }
                } catch (e: Throwable) {
                    // After a failure the manager is reset to available with no stored reply, so
                    // the next share call starts fresh.
                    manager.consumed.set(true)
                    manager.callback = null
                    result.error("Share failed", e.message, e)
                }
            }
        }
    }

    /**
     * Applies system bar and gesture insets to the bottom sheet's padding and margins: the bottom
     * sheet's own listener does the work on a copy of the initial padding, so repeated inset
     * dispatches do not accumulate. The insets are returned unconsumed, so children still receive
     * them.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val listener = primary as ViewUtils.OnApplyWindowInsetsListener
        val initialPadding = secondary as ViewUtils.RelativePadding
        return listener.onApplyWindowInsets(view, insets, ViewUtils.RelativePadding(initialPadding))
    }

    /** Sends a key down or up event with its details over the key event channel. */
    override fun handleEvent(event: KeyEvent, callback: KeyboardManager.Responder.OnKeyEventHandledCallback) {
        val action = event.action
        // Actions other than down and up are reported as unhandled at once, without a message
        // being sent.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }
        val character = (secondary as KeyboardManager.CharacterCombiner).applyCombiningCharacterToBaseCharacter(event.unicodeChar)
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val keyEventChannel = primary as KeyEventChannel
        val reply = ChannelMessageRouter(callback, 3)
        val messageChannel = keyEventChannel.channel
        val message = HashMap<String, Any>()
        message["type"] = if (isKeyUp) "keyup" else "keydown"
        message["keymap"] = "android"
        message["flags"] = event.flags
        // plainCodePoint is the character with no meta keys applied and codePoint the one with the
        // event's meta state, so Shift with a gives different values in the two fields.
        message["plainCodePoint"] = event.getUnicodeChar(0)
        message["codePoint"] = event.unicodeChar
        message["keyCode"] = event.keyCode
        message["scanCode"] = event.scanCode
        message["metaState"] = event.metaState
        message["character"] = character.toString()
        message["source"] = event.source
        message["deviceId"] = event.deviceId
        message["repeatCount"] = event.repeatCount
        messageChannel.send(message, ChannelMessageRouter(reply, 4))
    }

    override fun barcodeResult(result: BarcodeResult) {
        when (kind) {
            12 -> {
                // An empty format list accepts every format; otherwise only listed formats are
                // sent to onRecognizeQR, with text, format name and raw bytes, and no reply is
                // awaited.
                val formats = primary as List<*>
                if (formats.isEmpty() || formats.contains(result.barcodeFormat)) {
                    val scan = result.result
                    val map = mapOf(
                        "code" to scan.text,
                        "type" to scan.barcodeFormat.name,
                        "rawBytes" to scan.rawBytes
                    )
                    (secondary as CallChannel).invokeMethod("onRecognizeQR", map, null)
                }
            }
            else -> (primary as BarcodeCallback).barcodeResult(result)
        }
    }

    /**
     * A finder pattern's black-white-black run spans 7 modules, so one measured length is divided
     * by 7, or the sum of both by 14. With runs of 70 and 77 pixels the size is 147 / 14 = 10.5.
     * When both runs are NaN the result is NaN.
     */
    fun calculateModuleSizeOneWay(pattern: FinderPattern, otherPattern: FinderPattern): Float {
        val patternX = pattern.x.toInt()
        val patternY = pattern.y.toInt()
        val otherX = otherPattern.x.toInt()
        val otherY = otherPattern.y.toInt()
        // Each pattern is measured towards the other and back, giving two independent estimates of
        // the same distance.
        val sizeOne = sizeOfBlackWhiteBlackRunBothWays(patternX, patternY, otherX, otherY)
        val sizeTwo = sizeOfBlackWhiteBlackRunBothWays(otherPattern.x.toInt(), otherY, pattern.x.toInt(), patternY)
        if (sizeOne.isNaN()) {
            return sizeTwo / 7.0f
        }
        if (sizeTwo.isNaN()) {
            return sizeOne / 7.0f
        }
        return (sizeOne + sizeTwo) / 14.0f
    }

    override fun possibleResultPoints(list: List<ResultPoint>) {
        // Kind 12 ignores possible result points; every other kind adds them to the viewfinder.
        when (kind) {
            12 -> return
            else -> {
                for (point in list) {
                    val viewfinder = (secondary as DecoratedBarcodeView).viewFinder
                    // The viewfinder's point list never grows past 20. Extra points are dropped.
                    viewfinder.addPossibleResultPoint(point)
                }
            }
        }
    }

    fun evaluateAt(a: Int): Int {
        val field = primary as ModulusGF
        val coefficients = secondary as IntArray
        // a = 0 needs only the constant term and a = 1 the field sum of all coefficients, so both
        // skip multiplication; for {2, 0, 5} they give 5 and the field sum of 2, 0 and 5.
        if (a == 0) {
            return getCoefficient(0)
        }
        if (a == 1) {
            var result = 0
            for (coefficient in coefficients) {
                result = field.add(result, coefficient)
            }
            return result
        }
        // Horner evaluation from the highest coefficient down. For {2, 0, 5} it computes ((2·a) +
        // 0)·a + 5, using the field's multiply and add for each step.
        var result = coefficients[0]
        for (i in 1 until coefficients.size) {
            result = field.add(field.multiply(a, result), coefficients[i])
        }
        return result
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            6 -> {
                // Runs the start action on a checked collector before collecting the upstream flow.
                // The start action emits through the checked collector of a flow builder, and only
                // then is the upstream flow collected with the original collector.
                flow<Any?> {
                    (primary as suspend (Any?) -> Any?).invoke(this)
                }.collect(collector)
                (secondary as Flow<Any?>).collect(collector)
            }
            // Kind 7 skips values while the predicate holds, then passes on every later value,
            // even ones that would match again.
            7 -> {
                (primary as Flow<Any?>).dropWhile(secondary as suspend (Any?) -> Boolean).collect(collector)
            }
            else -> {
                // Collection ends quietly at the first value the predicate rejects. Any other
                // exception propagates unchanged.
                (primary as Flow<Any?>).takeWhile(secondary as suspend (Any?) -> Boolean).collect(collector)
            }
        }
    }

    /** Searches around the estimated position for an alignment pattern. */
    @Throws(NotFoundException::class)
    fun findAlignmentInRegion(moduleSize: Float, estAlignmentX: Int, estAlignmentY: Int, allowanceFactor: Float): AlignmentPattern {
        // The box reaches allowanceFactor module sizes each way from the estimate, clamped to the
        // image. With module size 4, factor 4 and an estimate at x 100, allowance is 16 and the
        // box runs from 84 to 116, width 32. A width or height under 3 module sizes, 12 here,
        // throws NotFoundException before any search.
        val allowance = (allowanceFactor * moduleSize).toInt()
        val left = max(0, estAlignmentX - allowance)
        val image = primary as BitMatrix
        val width = min(image.width - 1, estAlignmentX + allowance) - left
        val minSize = 3.0f * moduleSize
        if (width < minSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        val top = max(0, estAlignmentY - allowance)
        val height = min(image.height - 1, estAlignmentY + allowance) - top
        if (height < minSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        // zxing keeps its AlignmentPatternFinder package-private, so the search runs through its
        // Detector over the same box: rows alternately below and above the middle row, a 1:1:1
        // black-white-black run within half a module, confirmed down the column; failing that the
        // first candidate seen, and with none it throws. The callback in secondary is handed to
        // that finder only by Detector.detect, so it is not told of candidates here.
        val searchImage = primary as BitMatrix
        // An anonymous subclass is needed to reach the protected search method of Detector with
        // these same arguments.
        val finder = object : Detector(searchImage) {
            fun find(): AlignmentPattern = findAlignmentInRegion(moduleSize, estAlignmentX, estAlignmentY, allowanceFactor)
        }
        return finder.find()
    }

    /** Returns the codeword at the image row, or the closest one within four rows. */
    fun getCodewordNearby(imageRow: Int): Codeword? {
        val codewords = secondary as Array<Codeword?>
        val codeword = codewords[imageRowToCodewordIndex(imageRow)]
        if (codeword != null) {
            return codeword
        }
        // The search tries rows -1, +1, -2, +2 and so on up to 4 away. The exact row is read
        // without a bounds check, so imageRow must lie between minY and maxY.
        for (i in 1 until 5) {
            val before = imageRowToCodewordIndex(imageRow) - i
            // Indexes outside the table are skipped, so rows near either end of the box search
            // only one side.
            if (before >= 0) {
                val nearby = codewords[before]
                if (nearby != null) {
                    return nearby
                }
            }
            val after = imageRowToCodewordIndex(imageRow) + i
            if (after < codewords.size) {
                val nearby = codewords[after]
                if (nearby != null) {
                    return nearby
                }
            }
        }
        return null
    }

    override fun toString(): String {
        when (kind) {
            // Kind 10 prints one line per slot: its index, then the codeword's row number and
            // value, or blanks for an empty slot; slot 2 holding row 1 and value 17 prints as   2:
            // 1| 17.
            10 -> Formatter().use { formatter ->
                val codewords = secondary as Array<Codeword?>
                var row = 0
                for (codeword in codewords) {
                    if (codeword == null) {
                        formatter.format("%3d:    |   %n", row)
                        row++
                    } else {
                        formatter.format("%3d: %3d|%3d%n", row, codeword.rowNumber, codeword.value)
                        row++
                    }
                }
                // The text is read inside use, before the formatter is closed, because
                // Formatter.toString throws once it is closed.
                return formatter.toString()
            }
            11 -> {
                // Kind 11 prints terms from the highest power down, skipping zeros and writing a
                // coefficient of 1 only for the constant: {3, 1, 5} gives 3x^2 + x + 5, and the
                // zero polynomial gives empty text.
                val builder = StringBuilder(degree * 8)
                var power = degree
                while (power >= 0) {
                    var coefficient = getCoefficient(power)
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            builder.append(" - ")
                            coefficient = -coefficient
                        } else if (builder.length > 0) {
                            builder.append(" + ")
                        }
                        if (power == 0 || coefficient != 1) {
                            builder.append(coefficient)
                        }
                        if (power != 0) {
                            if (power == 1) {
                                builder.append('x')
                            } else {
                                builder.append("x^")
                                builder.append(power)
                            }
                        }
                    }
                    power--
                }
                return builder.toString()
            }
            else -> return super.toString()
        }
    }

    /** Checks once, and caches, whether the font can draw the emoji sequence. */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, rasterizer: TypefaceEmojiRasterizer): Boolean {
        // rasterizer.hasGlyph caches the answer: 0 means not yet checked, 1 means no glyph and 2
        // means a glyph exists. The paint is therefore queried at most once per rasterizer.
        if (rasterizer.hasGlyph == 0) {
            val checker = secondary as EmojiCompat.GlyphChecker
            // The emoji's sdkAdded is read from its metadata but not used by this check.
            rasterizer.sdkAdded
            // The checker must be the DefaultGlyphChecker, whose shared builder and text paint are
            // reused; the builder is cleared before the characters from start to end are copied
            // in.
            val glyphChecker = checker as DefaultGlyphChecker
            val builderHolder = DefaultGlyphChecker.stringBuilder
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val builder = builderHolder.get()
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            val paint = glyphChecker.textPaint
            val text = builder.toString()
            rasterizer.setHasGlyph(paint.hasGlyph(text))
        }
        return rasterizer.hasGlyph == 2
    }

    fun imageRowToCodewordIndex(imageRow: Int): Int {
        // The index is the row's offset from minY. With minY = 5, row 7 maps to index 2.
        return imageRow - (primary as BoundingBox).minY
    }
}
