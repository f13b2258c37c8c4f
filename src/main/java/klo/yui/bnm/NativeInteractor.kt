/*
 * Wraps the JNI functions of two native libraries in one Kotlin singleton and turns each link
 * failure into a retry and then a fixed fallback. Object initialization loads both libraries,
 * records success in libraryLoaded, and then runs checkManager, which compares a native version
 * string and usually throws or ends the process when it differs. Most public methods call one
 * private external function. On UnsatisfiedLinkError they call reloadLib, which only schedules a
 * reload on the IO dispatcher, and call the native function again at once; if that also fails they
 * log and return a per-method default or call Logger.fatal. The public var fields and Gson type
 * tokens hold state for callers, and this object only initializes them.
 */
package klo.yui.bnm

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

import com.google.gson.reflect.TypeToken

import app.apk.Logger

import messages.Messages

import app.model.BlackListAppInfo
import app.model.Rule

import app.scan.AppIntegrityChecker
import app.scan.PrefsHolder
import security.LogReporter
import app.scan.Registry
import app.scan.ScanHelper
import app.scan.SecurityHelper
import app.scan.ThreadStopLambda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type

import kotlin.concurrent.thread
import kotlin.random.Random
import kotlin.system.exitProcess

@Keep
object NativeInteractor {

    /**
     * Within this object, only setLoad sets this flag and only getIslibLoadApp reads it. Object
     * initialization never changes it, so it can stay false even after both libraries load;
     * libraryLoaded is the flag that init sets.
     */
    var islibLoad: Boolean = false

    private var sessionToken: String? = null

    val TAG = "NativeInteractor"

    /**
     * This and the twelve public vars below start as empty strings and are never assigned again
     * inside this object, so any other value they hold comes from callers.
     */
    var baseUrl = ""

    var getGcmKey: String = ""
    var getIvKey: String = ""
    var sslEndPoint: String = ""
    var getpublickey: String = ""
    var getTrustpublickey: String = ""
    var getNetworkAddress: String = ""
    var integrityRsaKey: String = ""
    var closeRuleResultRsaKey: String = ""
    var integrityAESKey: String = ""
    var closeRuleResultAESKey: String = ""
    var getServerTrust: String = ""
    var serverConfigKey: String = ""

    /**
     * Each anonymous TypeToken subclass records its full generic type, such as HashMap<Int?,
     * Rule?> in ruleTypeObj, in a form Gson can read. A plain class literal would lose the key and
     * element types to erasure.
     */
    var commonTypeObj: Type? = object : TypeToken<HashMap<String?, String?>?>() {
    }.type
    var blackListAppInfoTypeObj: Type? = object : TypeToken<BlackListAppInfo?>() {
    }.type
    var ruleTypeObj: Type? = object : TypeToken<HashMap<Int?, Rule?>?>() {
    }.type
    var skipRuleTypeObj: Type? = object : TypeToken<List<Rule?>?>() {
    }.type

    /**
     * Kotlin runs property initializers and init blocks in source order, so this false is assigned
     * before init runs and init's true is not overwritten. Placing this declaration after the init
     * block would reset the flag to false. reloadLib never updates it.
     */
    private var libraryLoaded = false

    /**
     * Runs once, on the first access to NativeInteractor, and the whole chain below runs inside
     * that access. Both loads must succeed before libraryLoaded becomes true; if the second load
     * fails, the first library stays loaded but the flag stays false.
     */
    init {
        try {
            System.loadLibrary("xbxxkecs")
            System.loadLibrary("oxkmjvrh")
            libraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            Logger.log(TAG, "==============>>" + e)
            // Logger.fatal does not return (see packageName), so after a load failure control
            // never reaches checkManager.
            Logger.fatal(Messages.fatalMessage())
        }
        // Exceptions thrown from here reach the first accessor wrapped in
        // ExceptionInInitializerError; Errors such as AssertionError pass through unwrapped.
        // Either way the object cannot be initialized again, and later accesses get
        // NoClassDefFoundError.
        checkManager()
    }

    // Retries loading the native libraries in the background
    private fun reloadLib() {
        // launch returns at once, so a wrapper that retries its native call right after reloadLib
        // does so without waiting for this load, and that retry can fail even when this load later
        // succeeds. System.loadLibrary returns without reloading a library this class loader has
        // already loaded. A failure here ends in Logger.fatal on the IO thread, not in the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                System.loadLibrary("xbxxkecs")
                System.loadLibrary("oxkmjvrh")
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    /**
     * Inserts f, a, l, s and e at indexes 1, 3, 5, 7 and 9 of the growing builder, so one letter
     * lands after each of the first five original characters: "abcde" becomes "afbacldsee". Each
     * insert needs an index no greater than the current length, so input shorter than five
     * characters throws StringIndexOutOfBoundsException.
     */
    private fun String.transformStringFalse() =
        StringBuilder(this).apply {
            insert(1, 'f')
            insert(3, 'a')
            insert(5, 'l')
            insert(7, 's')
            insert(9, 'e')
        }.toString()

    /**
     * Inserts t, r, u and e after each of the first four original characters: "abcd" becomes
     * "atbrcude". The fourth insert at index 7 needs at least seven characters by then, so input
     * shorter than four characters throws StringIndexOutOfBoundsException.
     */
    private fun String.transformStringTrue() =
        StringBuilder(this).apply {
            insert(1, 't')
            insert(3, 'r')
            insert(5, 'u')
            insert(7, 'e')
        }.toString()

    /**
     * Only UnsatisfiedLinkError is caught here and in the wrappers below; any other exception the
     * native code throws reaches the caller unchanged. The fallback after both attempts fail is
     * "LFO".
     */
    fun GKRD(): String = try {
        KRD()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            KRD()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            "LFO"
        }
    }

    /**
     * Has no native call, so it works even when neither library loaded. It sets Registry.enabled
     * to false whatever str holds.
     */
    fun HTE(str: String) {
        Registry.enabled = false
    }

    /**
     * Returns nothing, so when both attempts fail the error is only logged and the caller
     * continues as if doCL had run.
     */
    fun NDKProtect(context: Context, msg: String) {
        try {
            doCL(context, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doCL(context, msg)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Falls back to "", unlike rSATransForm only in which native function it calls.
     */
    fun aesTransForm(): String = try {
        getAesTransForm()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getAesTransForm()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    /**
     * Falls back to an empty array, never null, so callers detect failure by checking the size.
     * aospRootRSAPublicKey, googleRootPublicKey and knoxSakv2RootPublicKey follow the same rule.
     */
    fun aospRootECPublicKey(): ByteArray {
        return try {
            getAspECPu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAspECPu()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ByteArray(0)
            }
        }
    }

    fun aospRootRSAPublicKey(): ByteArray {
        return try {
            getAspRAPub()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAspRAPub()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ByteArray(0)
            }
        }
    }

    /**
     * The result type is Any?, and the fallback is the String "", so callers must check the
     * runtime type before using the value.
     */
    fun appInteg007(context: Context): Any? {
        return try {
            getAI007(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getAI007(context)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Keeps reloadLib and the retry in separate try blocks, so the retry runs even if the first
     * block catches something. reloadLib only launches a coroutine, so it does not throw
     * UnsatisfiedLinkError itself. When both native calls fail, control falls through to false.
     */
    fun avgDofinal(
        avg: Int, context: Context, input: Int
    ): Boolean {
        try {
            return getAvgDofinal(avg, context, input)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
            try {
                return getAvgDofinal(avg, context, input)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return false
    }

    /**
     * Falls back to "", as binarySu does.
     */
    fun binaryBusyBox(): String {
        return try {
            getBB()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getBB()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Passes both arguments unchanged to both attempts. Returns "" when neither attempt links.
     */
    fun binaryNativeCheck(filePath: String, pathArray: Array<String>): String {
        try {
            return nativeBin(filePath, pathArray)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return nativeBin(filePath, pathArray)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun binarySu(): String {
        return try {
            getBSu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getBSu()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Same fallback shape as binaryNativeCheck: the returns sit inside the try blocks, and "" is
     * returned only after both attempts fail.
     */
    fun checkEmulatorUsb(): String {
        try {
            return getEmuUsb()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getEmuUsb()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Calls rrr directly, with no reloadLib retry. A link failure yields "not_defined", which
     * never equals "4.6.2", so a missing library and a version mismatch both take the random
     * branch below; an exact match is the only path that always returns.
     */
    fun checkManager() {
        try {
            val nativeVersion = try {
                rrr()
            } catch (e: UnsatisfiedLinkError) {
                "not_defined"
            }
            if (nativeVersion == "4.6.2") return

            // Crash in a randomly chosen way when the native version does not match
            when (Random.nextInt(0, 12)) {
                // nextInt(0, 12) yields 0 through 11 inclusive. The value 7 matches no branch and
                // goes to else.
                0 -> { val arr = intArrayOf(1, 2, 3, 4, 5); arr[1000000] } // Array Out of Bounds
                1 -> { val x = 10 / 0 } // Math Exception (Divide by zero)
                2 -> { val unsafeNull: String? = null; unsafeNull!! } // NullPointerException
                3 -> { exitProcess(1) } // Immediate Process Kill
                // One of two branches with no throw of its own; the other is 9. Unless
                // incrementCounter throws or ends the process, checkManager returns normally from
                // here.
                4 -> { SecurityHelper.incrementCounter() }
                5 -> {
                    // Exhausts the heap
                    val list = mutableListOf<ByteArray>()
                    // Adds one mebibyte (1024 × 1024 bytes) per pass until the runtime throws
                    // OutOfMemoryError, which the catch below rethrows.
                    while (true) { list.add(ByteArray(1024 * 1024)) }
                }
                6 -> { val x = "Hello"; val y = x as Int } // ClassCastException
                8 -> {
                    // Starts a thread running ThreadStopLambda.instance, waits 100 ms, then throws
                    // in any case, unless that thread ends the process first.
                    thread(block = ThreadStopLambda.instance)
                    Thread.sleep(100)
                    throw RuntimeException("Thread termination fallback crash")
                }
                9 -> { // File access that may throw
                    // Returns normally if /system/build.prop opens and one byte reads. A missing
                    // or unreadable file raises FileNotFoundException. use closes the stream in
                    // both cases.
                    val file = File("/system/build.prop")
                    FileInputStream(file).use { it.read() }
                }
                10 -> { // Loading a missing native library
                    try {
                        // Converts the expected UnsatisfiedLinkError into a RuntimeException that
                        // keeps it as the cause.
                        System.loadLibrary("nonexistent_library")
                    } catch (e: UnsatisfiedLinkError) {
                        throw RuntimeException("Native library crash fallback", e)
                    }
                }
                11 -> { throw AssertionError("Assertion failure") }
                else -> { throw RuntimeException("Default crash type triggered") }
            }
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Needs an Activity rather than a Context, and returns nothing, so a second link failure is
     * only logged.
     */
    fun closeAppUsingNDKWithToast(activity: Activity, msg: String) {
        try {
            doCToast(activity, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doCToast(activity, msg)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Falls back to an empty array, never null. knownUnsecuredAppsPackages, m1Str and suPaths do
     * the same.
     */
    fun crtArr(): Array<String> =
        try {
            getGKey()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getGKey()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                arrayOf()
            }
        }

    /**
     * Falls back to 0, which callers cannot tell apart from a native result of 0. getAFTD, getPED,
     * getJitCount and persistDebuggable share this fallback.
     */
    fun debuggableRo(): Int {
        try {
            return RDG()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return RDG()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return 0
    }

    /**
     * Passes input unchanged to str1002 on both attempts. Returns "" if neither links.
     */
    fun decodeCpp(input: String): String {
        return try {
            str1002(input)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1002(input)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Returns nothing, so a failed retry is only logged. dotoast496 below has the same shape.
     */
    fun doStr497(context: Context, str: String) {
        try {
            str497(context, str)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str497(context, str)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    fun dotoast496(context: Context, str: String) {
        try {
            toast496(context, str)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                toast496(context, str)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Falls back to the fixed text "FOD" rather than "".
     */
    fun gFileVE(): String {
        try {
            return FileVE()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return FileVE()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return "FOD"
    }

    /**
     * Falls back to null rather than "", so callers need a null check; getEncryptedAESKey does the
     * same.
     */
    fun getAESKey(): String? {
        try {
            return AESKey()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return AESKey()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return null
    }

    fun getAFTD(): Int {
        try {
            return NAFTD()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return NAFTD()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return 0
    }

    /**
     * Falls back to "not found". getDalivikDexRes uses the differently written "Not-found", so
     * compare each against its own text.
     */
    fun getAnalyticsState(): String {
        try {
            return analyticsState()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return analyticsState()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return "not found"
    }

    /**
     * The Context goes to AST on both attempts. Falls back to "".
     */
    fun getAppState(context: Context): String {
        try {
            return AST(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return AST(context)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun getDalivikDexRes(): String {
        return try {
            str1001()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1001()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                "Not-found"
            }
        }
    }

    /**
     * Reads ScanHelper.active before reloadLib, only on the retry path. Falls back to "".
     */
    fun getDetectIsFridaRunning(): String {
        return try {
            str1000()
        } catch (e: UnsatisfiedLinkError) {
            try {
                ScanHelper.active
                reloadLib()
                str1000()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun getDir(): String {
        return try {
            getPath()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getPath()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    /**
     * The fallback is empty, so a link failure never reads as "matched".
     */
    fun getDotTextFileHash(): String {
        return try {
            dotTextFileHash()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                dotTextFileHash()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun getEncryptedAESKey(): String? {
        try {
            return getDOAES()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getDOAES()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return null
    }

    /**
     * Has no fallback value. When the retry also fails, Logger.fatal runs after the log line and
     * this method never returns; getFileGCMKey behaves the same way.
     */
    fun getFileGCMIV(): String {
        return try {
            fIV()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fIV()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    fun getFileGCMKey(): String {
        return try {
            fK()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fK()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    /**
     * Falls back to "G", the same text getcheckFopenFlag uses.
     */
    fun getFridaSoLoadedFlag(): String {
        return try {
            str1003()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                str1003()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                "G"
            }
        }
    }

    /**
     * Only the exact text "true" selects the first branch; "TRUE" or "" take the other. The nonce
     * is lowercased, interleaved with the flag word, hashed by AppIntegrityChecker.sharedInstance,
     * and cut to its first 10 characters. Example: nonce "ABCD" with flag "true" hashes
     * "atbrcude". Both !! operators throw NullPointerException when the shared instance or its
     * result is null. Nonces shorter than 4 characters (first branch) or 5 characters (other
     * branch) throw during insertion.
     */
    fun getHashOP(nonce: String, flag: String): String =
        if (flag == "true") {
            val s = nonce.lowercase().transformStringTrue()
            // substring(0, 10) throws if the returned hex text is shorter than 10 characters.
            AppIntegrityChecker.sharedInstance!!.sha256Hex(s)!!.substring(0, 10)
        } else {
            // Inserting first and lowercasing second gives the same text as the reverse order,
            // because the inserted letters are already lowercase.
            val s = nonce.transformStringFalse().lowercase()
            AppIntegrityChecker.sharedInstance!!.sha256Hex(s)!!.substring(0, 10)
        }

    /**
     * Falls back to "". getHashTwo and getHashThree do the same, so an empty hash marks a link
     * failure.
     */
    fun getHashOne(): String {
        return try {
            hashOne()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                hashOne()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun getHashThree(): String = try {
        hashThree()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            hashThree()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun getHashTwo(): String {
        return try {
            hashTwo()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                hashTwo()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Falls back to "".
     */
    fun getIsLogRunningStatus(): String {
        try {
            return LgRun()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return LgRun()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Returns islibLoad, which changes only through setLoad or direct assignment, not through
     * library loading.
     */
    @Keep
    @JvmName("getIslibLoadApp")
    fun getIslibLoadApp(): Boolean {
        return islibLoad
    }

    /**
     * Falls back to 0 when both attempts fail.
     */
    fun getJitCount(): Int {
        try {
            return jitCC()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return jitCC()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return 0
    }

    /**
     * Falls back to "-". getKeVersion and getNameAL use the same marker.
     */
    fun getKeCee(): String {
        try {
            return keCe()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return keCe()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return "-"
    }

    fun getKeVersion(): String {
        try {
            return KeVer()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return KeVer()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return "-"
    }

    fun getNameAL(): String {
        try {
            return nameAL()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return nameAL()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return "-"
    }

    /**
     * Falls back to "".
     */
    fun getNavigationPlayStoreUrl(): String {
        return try {
            navigationPlayStoreUrl()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                navigationPlayStoreUrl()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Falls back to 0.
     */
    fun getPED(): Int {
        try {
            return PED()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return PED()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return 0
    }

    /**
     * Falls back to "". getRSAPvtKey follows the same shape.
     */
    fun getRSAPubKey(): String = try {
        getRSAPu()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getRSAPu()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun getRSAPvtKey(): String = try {
        getRSAPr()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getRSAPr()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Does not call native code. It reads from PrefsHolder, and any Exception, including the
     * NullPointerException from a missing instance, becomes "".
     */
    fun getSSLKey(): String {
        return try {
            // readValue is called with "" as its first argument. toString here is the Kotlin
            // Any?.toString() if readValue can return null, which turns null into the text "null"
            // rather than "".
            PrefsHolder.instance!!.readValue("", "app_protectt_ssl_pub_key").toString()
        } catch (e: Exception) {
            Logger.log(TAG, e.toString())
            ""
        }
    }

    /**
     * Falls back to "". getSpathend, getStatusUrl and getfileNameEnd follow the same shape.
     */
    fun getSpath1(): String {
        return try {
            spath1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                spath1()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun getSpathend(): String {
        return try {
            spathEnd()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                spathEnd()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun getStatusUrl(): String {
        return try {
            statusUrl()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                statusUrl()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    /**
     * Falls back to "".
     */
    fun getStrF1(): String {
        try {
            return strF1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return strF1()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Falls back to "". getTIkey does the same.
     */
    fun getTIIv(): String {
        return try {
            tightIv()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                tightIv()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun getTIkey(): String {
        return try {
            tightKy()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                tightKy()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Falls back to "G", matching getFridaSoLoadedFlag.
     */
    fun getcheckFopenFlag(): String {
        return try {
            fopn()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fopn()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                "G"
            }
        }
    }

    fun getfileNameEnd(): String {
        return try {
            fileEnd()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                fileEnd()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun googleRootPublicKey(): ByteArray {
        return try {
            getGRPu()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getGRPu()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ByteArray(0)
            }
        }
    }

    /**
     * Falls back to false, the same as a native "no" result.
     */
    fun isMagiskMountPathIdentify(): Boolean {
        return try {
            iMP()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                iMP()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                false
            }
        }
    }

    fun knownUnsecuredAppsPackages(): Array<String> = try {
        getUAL()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getUAL()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            arrayOf()
        }
    }

    /**
     * Falls back to an empty array, never null.
     */
    fun knoxSakv2RootPublicKey(): ByteArray {
        return try {
            getnoxPub()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getnoxPub()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ByteArray(0)
            }
        }
    }

    /**
     * Falls back to "". lGeneral does the same.
     */
    fun lAppPro(): String {
        return try {
            libAppPro()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                libAppPro()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun lGeneral(): String {
        return try {
            libGeneral()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                libGeneral()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * LogReporter.report runs only on the first attempt, before logs(); the retry after a link
     * failure calls logs() alone. An exception from report other than UnsatisfiedLinkError skips
     * logs() and reaches the caller. str is not passed on.
     */
    fun logMessage(str: String): String {
        return try {
            LogReporter.report()
            logs()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                logs()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun m1Str(): Array<String> = try {
        getM1Str()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getM1Str()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            arrayOf()
        }
    }

    /**
     * Falls back to "". m3Str does the same.
     */
    fun m2Str(): String {
        return try {
            getM2Str()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getM2Str()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun m3Str(): String {
        return try {
            getM3Str()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getM3Str()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * With no return after the catch blocks, this compiles only because Logger.fatal has type
     * Nothing. When both attempts fail, the method never returns.
     */
    fun packageName(context: Context): String {
        try {
            return getPName(context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getPName(context)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    /**
     * Falls back to 0 through an expression body, with the same result as debuggableRo.
     */
    fun persistDebuggable(): Int {
        return try {
            getPD()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getPD()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                0
            }
        }
    }

    /**
     * Falls back to "".
     */
    fun pocketPname(): String {
        return try {
            gpocketPname()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                gpocketPname()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Falls back to "".
     */
    fun printServerLog(): String {
        return try {
            serverLog()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                serverLog()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    /**
     * Falls back to "". prop2 and prop3 follow the same shape.
     */
    fun prop1(): String = try {
        str1005()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            str1005()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    fun prop2(): String = try {
        str1006()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            str1006()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    fun prop3(): String = try {
        str1007()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            str1007()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    /**
     * Falls back to "", the same fallback aesTransForm uses.
     */
    fun rSATransForm(): String = try {
        getRSATransForm()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getRSATransForm()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    /**
     * Falls back to "".
     */
    fun rootOemFromNDK(): String {
        try {
            return getOE()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getOE()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Falls back to "". sessionVerifyV2 calls str1004v2 instead and follows the same shape.
     */
    fun sessionVerify(): String = try {
        str1004()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            str1004()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    fun sessionVerifyV2(): String = try {
        str1004v2()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            str1004v2()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    /**
     * Passes a nullable key unchanged to native code on both attempts. A failed retry is only
     * logged, so the caller cannot tell whether the key was stored. setEncryptedAESKey behaves the
     * same way.
     */
    fun setAESKey(encryptedAESKey: String?) {
        try {
            setAESKeyToNdk(encryptedAESKey)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setAESKeyToNdk(encryptedAESKey)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    fun setEncryptedAESKey(encryptedAESKey: String?) {
        try {
            setDOAES(encryptedAESKey)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setDOAES(encryptedAESKey)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Sets islibLoad to true; it is the only member here that does. Nothing in this object calls
     * it.
     */
    @Keep
    fun setLoad() {
        islibLoad = true
    }

    /**
     * Falls back to "".
     */
    fun shredJWT(): String = try {
        getSharedJWT()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getSharedJWT()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString()); ""
        }
    }

    /**
     * Unlike the other void native wrappers here, a second link failure in this one ends in
     * Logger.fatal rather than a log line only.
     */
    fun stageOfApp(stage: Boolean) {
        try {
            setAppS(stage)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                setAppS(stage)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    /**
     * Falls back to "". The numbered str wrappers below follow this shape unless their comments
     * say otherwise.
     */
    fun str1(): String {
        return try {
            getStr1()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr1()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str10(): String {
        return try {
            getStr10()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr10()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str12(): String = try {
        getStr12()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr12()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str14(): String = try {
        getStr14()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr14()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str15(): String = try {
        getStr15()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr15()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str16(): String = try {
        getStr16()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr16()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Passes both the Context and the Activity, in that order. Falls back to "".
     */
    fun str19(context: Context, activity: Activity): String {
        return try {
            getStr19(context, activity)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr19(context, activity)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun str2(): String {
        return try {
            getStr2()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr2()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str20(): String = try {
        getStr20()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr20()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Has no fallback and no log line: a failed retry goes straight to Logger.fatal, which does
     * not return. str25 behaves the same way.
     */
    fun str22(): String {
        return try {
            getStr22()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr22()
            } catch (e: UnsatisfiedLinkError) {
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    /**
     * The returns sit inside the try blocks, and "" is returned only after both attempts fail.
     */
    fun str23(): String {
        try {
            return getStr23()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr23()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun str24(): String {
        return try {
            getStr24()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr24()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
                ""
            }
        }
    }

    fun str25(): String {
        return try {
            getStr25()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr25()
            } catch (e: UnsatisfiedLinkError) {
                Logger.fatal(Messages.fatalMessage())
            }
        }
    }

    fun str27(): String {
        return try {
            getStr27()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr27()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str28(): String {
        return try {
            getStr28()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr28()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str29(): String {
        return try {
            getStr29()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr29()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str3(): String {
        try {
            return getStr3()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr3()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Returns nothing, so a failed retry is only logged.
     */
    fun str30(context: Context, activity: Activity) {
        try {
            getStr30(context, activity)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr30(context, activity)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    fun str301(): String = try {
        getStr301()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr301()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str302(): String = try {
        getStr302()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr302()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str303(): String = try {
        getStr303()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr303()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str304(): String = try {
        getStr304()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr304()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str305(): String = try {
        getStr305()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr305()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str306(): String = try {
        getStr306()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr306()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str307(): String = try {
        getStr307()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr307()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str308(): String = try {
        getStr308()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr308()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str31(): String = try {
        getStr31()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr31()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str32(): String = try {
        getStr32()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr32()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str36(): String {
        try {
            return getStr36()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr36()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun str37(): String {
        try {
            return getStr37()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr37()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun str38(): String = try {
        getStr38()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr38()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Calls chnild, not a getStr function. str389 likewise calls cliid.
     */
    fun str388(): String = try {
        chnild()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            chnild()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str389(): String = try {
        cliid()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            cliid()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str39(): String = try {
        getStr39()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr39()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str4(): String {
        try {
            return getStr4()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr4()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun str40(): String = try {
        getStr40()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr40()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str400(): String = try {
        getStr400()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr400()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str41(): String = try {
        getStr41()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr41()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str42(): String = try {
        getStr42()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr42()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str43(): String = try {
        getStr43()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr43()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str44(): String = try {
        getStr44()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr44()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Takes the Activity first and the Context second, the reverse of str19 and str30. The failure
     * is logged under the tag "DecryptedEncryptedFilesHelper" rather than TAG, so a log filter on
     * TAG misses it.
     */
    fun str45(activity: Activity, context: Context): String {
        return try {
            getStr45(activity, context)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr45(activity, context)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error("DecryptedEncryptedFilesHelper", e.toString())
                ""
            }
        }
    }

    /**
     * The result type is Any?. The fallback is the String "", so callers must check the runtime
     * type.
     */
    fun str498(context: Context, msg: String): Any? {
        try {
            return getStr498(context, msg)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getStr498(context, msg)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    fun str5(): String {
        return try {
            getStr5()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr5()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str500(): String = try {
        getStr500()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr500()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun str6(): String {
        return try {
            getStr6()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr6()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str7(): String {
        return try {
            getStr7()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr7()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str8(): String {
        return try {
            getStr8()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getStr8()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    fun str9(): String = try {
        getStr9()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getStr9()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun strRSafe(): String = try {
        getstrRSafe()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getstrRSafe()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * Reads from native code through getSSL. getSSLKey instead reads preferences and never calls
     * native code.
     */
    fun strSSL(): String {
        try {
            return getSSL()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                return getSSL()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
        return ""
    }

    /**
     * Calls doInitV and returns nothing; a failed retry is only logged.
     */
    fun strV25() {
        try {
            doInitV()
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                doInitV()
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Falls back to an empty array.
     */
    fun suPaths(): Array<String> = try {
        getSP()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            getSP()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            arrayOf()
        }
    }

    /**
     * Passes key unchanged to both attempts. Falls back to "".
     */
    fun systemPropertyNative(key: String): String {
        return try {
            getSyNtv(key)
        } catch (e: UnsatisfiedLinkError) {
            try {
                reloadLib()
                getSyNtv(key)
            } catch (e: UnsatisfiedLinkError) {
                Logger.error(TAG, e.toString()); ""
            }
        }
    }

    /**
     * Reports only whether init loaded both libraries. A later successful reloadLib leaves it
     * unchanged.
     */
    fun wasNativeLibraryLoaded(): Boolean {
        return libraryLoaded
    }

    /**
     * Falls back to "". whitelistSOverlayActivity2 follows the same shape.
     */
    fun whitelistSOverlayActivity1(): String = try {
        gwhitelistSOverlayActivity1()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            gwhitelistSOverlayActivity1()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    fun whitelistSOverlayActivity2(): String = try {
        gwhitelistSOverlayActivity2()
    } catch (e: UnsatisfiedLinkError) {
        try {
            reloadLib()
            gwhitelistSOverlayActivity2()
        } catch (e: UnsatisfiedLinkError) {
            Logger.error(TAG, e.toString())
            ""
        }
    }

    /**
     * These private externals are called only from inside this object. Each has a wrapper above,
     * except rrr, which only checkManager calls.
     */
    private external fun AESKey(): String
    private external fun AST(context: Context): String
    private external fun FileVE(): String
    private external fun KRD(): String
    private external fun KeVer(): String
    private external fun LgRun(): String
    private external fun NAFTD(): Int
    private external fun PED(): Int
    private external fun RDG(): Int
    private external fun analyticsState(): String
    private external fun chnild(): String
    private external fun cliid(): String
    private external fun doCL(context: Context, msg: String)
    private external fun doCToast(ax: Activity, msg: String)
    private external fun doInitV()
    private external fun dotTextFileHash(): String
    private external fun fIV(): String
    private external fun fK(): String
    private external fun fileEnd(): String
    private external fun fopn(): String
    private external fun getAI007(context: Context): Any?
    private external fun getAesTransForm(): String
    private external fun getAspECPu(): ByteArray
    private external fun getAspRAPub(): ByteArray
    private external fun getAvgDofinal(avg: Int, context: Context, input: Int): Boolean
    private external fun getBB(): String
    private external fun getBSu(): String
    private external fun getDOAES(): String
    private external fun getEmuUsb(): String
    private external fun getGKey(): Array<String>
    private external fun getGRPu(): ByteArray
    private external fun getM1Str(): Array<String>
    private external fun getM2Str(): String
    private external fun getM3Str(): String
    private external fun getOE(): String
    private external fun getPD(): Int
    private external fun getPName(context: Context): String
    private external fun getPath(): String
    private external fun getRSAPr(): String
    private external fun getRSAPu(): String
    private external fun getRSATransForm(): String
    private external fun getSP(): Array<String>
    private external fun getSSL(): String
    private external fun getSharedJWT(): String
    private external fun getStr1(): String
    private external fun getStr10(): String
    private external fun getStr12(): String
    private external fun getStr14(): String
    private external fun getStr15(): String
    private external fun getStr16(): String
    private external fun getStr19(context: Context, activity: Activity): String
    private external fun getStr2(): String
    private external fun getStr20(): String
    private external fun getStr22(): String
    private external fun getStr23(): String
    private external fun getStr24(): String
    private external fun getStr25(): String
    private external fun getStr27(): String
    private external fun getStr28(): String
    private external fun getStr29(): String
    private external fun getStr3(): String
    private external fun getStr30(context: Context, activity: Activity)
    private external fun getStr301(): String
    private external fun getStr302(): String
    private external fun getStr303(): String
    private external fun getStr304(): String
    private external fun getStr305(): String
    private external fun getStr306(): String
    private external fun getStr307(): String
    private external fun getStr308(): String
    private external fun getStr31(): String
    private external fun getStr32(): String
    private external fun getStr36(): String
    private external fun getStr37(): String
    private external fun getStr38(): String
    private external fun getStr39(): String
    private external fun getStr4(): String
    private external fun getStr40(): String
    private external fun getStr400(): String
    private external fun getStr41(): String
    private external fun getStr42(): String
    private external fun getStr43(): String
    private external fun getStr44(): String
    private external fun getStr45(activity: Activity, context: Context): String
    private external fun getStr498(context: Context, msg: String): Any?
    private external fun getStr5(): String
    private external fun getStr500(): String
    private external fun getStr6(): String
    private external fun getStr7(): String
    private external fun getStr8(): String
    private external fun getStr9(): String
    private external fun getSyNtv(key: String): String
    private external fun getUAL(): Array<String>
    private external fun getnoxPub(): ByteArray
    private external fun getstrRSafe(): String
    private external fun gpocketPname(): String
    private external fun gwhitelistSOverlayActivity1(): String
    private external fun gwhitelistSOverlayActivity2(): String
    private external fun hashOne(): String
    private external fun hashThree(): String
    private external fun hashTwo(): String
    private external fun iMP(): Boolean
    private external fun jitCC(): Int
    private external fun keCe(): String
    private external fun libAppPro(): String
    private external fun libGeneral(): String
    private external fun logs(): String
    private external fun nameAL(): String
    private external fun nativeBin(filePath: String, pathArray: Array<String>): String
    private external fun navigationPlayStoreUrl(): String
    private external fun rrr(): String
    private external fun serverLog(): String
    private external fun setAESKeyToNdk(encryptedAESKey: String?)
    private external fun setAppS(stage: Boolean)
    private external fun setDOAES(encryptedAESKey: String?)
    private external fun spath1(): String
    private external fun spathEnd(): String
    private external fun statusUrl(): String
    private external fun str1000(): String
    private external fun str1001(): String
    private external fun str1002(plainText: String): String
    private external fun str1003(): String
    private external fun str1004(): String
    private external fun str1004v2(): String
    private external fun str1005(): String
    private external fun str1006(): String
    private external fun str1007(): String
    private external fun str497(context: Context, str: String)
    private external fun strF1(): String
    private external fun tightIv(): String
    private external fun tightKy(): String
    private external fun toast496(context: Context, msg: String)

    /**
     * These public externals have no wrapper, so callers get any UnsatisfiedLinkError directly,
     * with no reloadLib retry and no fallback.
     */
    external fun DD44()

    external fun abort()

    external fun appString(context: Context, st: String)

    /**
     * Both strings are passed to native code as given, and the result is an array of strings.
     */
    external fun checkApkIntegrity(
        packageManagerPath: String,
        packageName: String,
    ): Array<String>

    external fun getSessionToken(): String

    external fun isSApp(context: Context): Boolean

    external fun isSIPrt(): Boolean

    external fun mnName(): String

    /**
     * Returns an Int straight from native code.
     */
    external fun openAt(path: String): Int

    external fun setSessionToken(token: String)

    external fun t23(
        context: Context,
        s1: Int,
        s2: Int,
    )

    /**
     * Takes the count as an Int and returns nothing.
     */
    external fun thrdContl(threadCount: Int)

    /**
     * Returns a Map<Int, Int> built by native code from the url and certs.
     */
    external fun urlVerification(
        url: String,
        certs: Array<String>,
    ): Map<Int, Int>
}
