/*
 * Serves many unrelated roles from one class, picked by the constructor. Each constructor sets the
 * integer type and stores a role object in delegate, and every method casts delegate to the kind
 * it expects, so calling a method meant for another role throws ClassCastException. The roles are
 * a versioned state cell updated by compare-and-set, an ASN.1 BER-style encoder writing into a
 * ByteArrayOutputStream, encrypted storage for one string, submenu hover timing, forwarding of
 * byte messages to an engine messenger, text input client and editing-state updates, method-call
 * answers for network, keyboard, localization and cursor channels, accessibility messages, and
 * dialog fragment wiring. onCall branches on type, not on delegate, so the two must match. The
 * companion holds a process-wide context and shared instances, and appContext must be set before
 * the type-8 preference role is built.
 */
package app.platform

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.MenuItem
import android.view.accessibility.AccessibilityEvent
import android.view.autofill.AutofillValue
import android.widget.EditText
import android.widget.TextView

import scan.Asn1CodedWriter
import app.scan.Asn1Object
import app.scan.Asn1Primitive
import app.scan.Asn1Writer
import app.scan.DeviceSecurityHelper
import app.apk.Logger
import security.SecureEditor
import security.SecurePreferences
import keys.KeyHandleBuilder
import engine.AccessibilityChannel
import messaging.ByteMessageHandler
import messaging.ByteMessenger
import messaging.ByteReply
import messaging.CallChannel
import messaging.CallHandler
import messaging.MessageReceiver
import messaging.QueueOptions
import messaging.StandardCallCodec
import helpers.CallHelper
import helpers.TextViewHelper
import results.CallResult
import textinput.EditingState
import textinput.InputConfiguration
import textinput.PlatformChannel
import flow.SharedState
import symbols.Markers
import menus.CascadingPopup
import menus.MenuEntry
import menus.MenuModel
import menus.PopupInfo
import runnables.HoverAction
import engine.EngineMessenger
import tasks.HandlerQueue
import fragments.DialogHost
import fragments.FragmentHost
import fragments.FragmentRegistry
import geometry.TransformBounds

import androidx.lifecycle.LifecycleOwner
import io.flutter.view.AccessibilityBridge
import messaging.Reply
import textinput.ListenableEditingState
import textinput.TextInputPlugin

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap

import kotlin.math.ceil

import org.json.JSONException
import org.json.JSONObject

import popup.MenuHoverListener

@Suppress("UNCHECKED_CAST")
class PlatformHandler : CallHandler, ByteMessenger, MenuHoverListener, MessageReceiver {

    /**
     * Selects the branch onCall takes and is fixed at construction, e.g. 4 for the
     * DeviceSecurityHelper role and 27 for the keyboard channel.
     */
    @JvmField
    val type: Int

    /**
     * Role object that each method casts to its own expected type. It is null when the type-8
     * preference setup failed, which getDeviceGen turns into a null result.
     */
    @JvmField
    var delegate: Any? = null

    companion object {
        /**
         * Read only by the type-8 constructor. If it is still null there, the !! throws, the
         * exception is logged, and delegate stays null.
         */
        @JvmField
        var appContext: Context? = null
        @JvmField
        var currentName: String? = null
        @JvmField
        var defaultInstance: PlatformHandler? = null
        @JvmField
        var cachedInstance: PlatformHandler? = null

        /** The shared handler that AppProtecttTask sets up, under the name other callers use. */
        @JvmStatic
        var instance: PlatformHandler?
            get() = defaultInstance
            set(value) {
                defaultInstance = value
            }

        /**
         * Gives one label per matching transport, in the fixed order wifi, ethernet, vpn, mobile,
         * bluetooth, so wifi plus vpn yields [wifi, vpn]. Null capabilities, or no internet
         * capability, yield [none], and an internet network with none of the listed transports
         * yields [other].
         */
        @JvmStatic
        fun getTransportTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            val types = ArrayList<String>()
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    types.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    types.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    types.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    types.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    types.add("bluetooth")
                }
                if (types.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    types.add("other")
                }
                if (types.isEmpty()) {
                    types.add("none")
                }
            } else {
                types.add("none")
            }
            return types
        }

        @JvmStatic
        fun isDialChar(c: Int): Boolean {
            // Matches the ASCII digits 0 to 9 (48 to 57), '#' (35) and '*' (42).
            return (c in 48..57) || c == 35 || c == 42
        }

        // Number of bytes an encoded length of v takes: one short-form byte, or a prefix byte plus the value bytes
        @JvmStatic
        fun encodedLengthSize(v: Int): Int {
            if (v < 128) {
                return 1
            }
            // Each unsigned shift drops one value byte. For 200 the first shift reaches zero and 2
            // is returned; for 300 one more shift is needed, giving 3: the prefix plus the bytes
            // 0x01 0x2C.
            var value = v
            var size = 2
            while (true) {
                value = value ushr 8
                if (value == 0) {
                    return size
                }
                size++
            }
        }
    }

    // Secondary constructor
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    // Secondary constructor
    constructor(delegate: Any?, type: Int) {
        this.type = type
        this.delegate = delegate
    }

    // Secondary constructor
    constructor(view: EditText) {
        this.type = 11
        this.delegate = CallHelper(view)
    }

    // Secondary constructor
    constructor(networkInfo: DeviceSecurityHelper) {
        this.type = 4
        this.delegate = networkInfo
    }

    // Secondary constructor
    constructor(messenger: ByteMessenger) {
        this.type = 27
        // Wraps this handler in a CallHelper on the flutter/keyboard channel with the standard
        // codec, so that channel's calls reach this object, whose type 27 answers
        // getKeyboardState. The messenger is not kept, and delegate stays null.
        val callHelper = CallHelper(this)
        CallChannel(messenger, "flutter/keyboard", StandardCallCodec.INSTANCE).setCallHandler(callHelper)
    }

    // Secondary constructor
    constructor(textView: TextView) {
        this.type = 12
        this.delegate = TextViewHelper(textView)
    }

    // Secondary constructor
    constructor(type: Int) {
        this.type = type
        when (type) {
            8 -> {
                try {
                    // A null appContext throws here, and the catch below leaves delegate null.
                    val ctx = appContext!!
                    val key = KeyHandleBuilder().apply {
                        ctx.applicationContext
                        alias = "_androidx_security_master_key_"
                        applyScheme()
                    }.build()
                    delegate = SecurePreferences.create(appContext!!, key!!)
                } catch (e: NoClassDefFoundError) {
                    Logger.log("GoogleSharedPreference", e.toString())
                } catch (e: Exception) {
                    Logger.log("GoogleSharedPreference", e.toString())
                }
            }
            else -> {
                // Every other type built through this constructor starts with a SharedState
                // holding EmptyState, so updateState and getState work on it from the first call.
                val instance: EmptyState = EmptyState.INSTANCE
                delegate = SharedState(instance)
            }
        }
    }

    fun updateState(state: StoreState) {
        val internalState = delegate as SharedState
        // Rules: an empty or ReadFailedState one is replaced. A DataState is replaced only by
        // a strictly higher version, and an equal version keeps the current one. A ClosedState
        // never changes.
        while (true) {
            // Lock-free loop: read the cell, compute the next value, then compareAndSet. If
            // another thread wrote in between, the swap fails and the loop recomputes from the
            // fresh value.
            val currentValue = SharedState.STATE.get(internalState)
            val unsetMarker = Markers.NULL

            // Markers.NULL stands for a stored null. It maps back to null here, which matches no
            // branch below, so a cell holding null makes updateState throw
            // NoWhenBranchMatchedException.
            val currentState = if (currentValue === unsetMarker) null else currentValue as StoreState?

            val nextState = when (currentState) {
                is ReadFailedState, EmptyState.INSTANCE -> state
                is DataState -> if (state.version > currentState.version) state else currentState
                is ClosedState -> currentState
                else -> throw kotlin.NoWhenBranchMatchedException()
            }

            // Null is mapped back to the marker so the comparison uses the exact value read, and
            // the swap succeeds only if nothing changed since that read.
            if (internalState.compareAndSet(currentValue ?: unsetMarker, nextState ?: unsetMarker)) {
                return
            }
        }
    }

    fun getState(): StoreState? {
        val internalState = delegate as SharedState
        val value = SharedState.STATE.get(internalState)
        // Same marker mapping as updateState, with no loop needed for a plain read.
        return if (value === Markers.NULL) null else value as StoreState?
    }

    fun newWriter(): Asn1Writer {
        // The writer wraps the same stream as this handler, so its bytes interleave with those the
        // methods below write directly.
        return Asn1Writer(delegate as ByteArrayOutputStream, 7)
    }

    fun newCodedWriter(): Asn1CodedWriter {
        return Asn1CodedWriter(delegate as ByteArrayOutputStream, 7)
    }

    @Throws(IOException::class)
    fun writeFields(fields: Array<Asn1Object>) {
        // Encodes in array order through this handler; an empty array writes nothing.
        for (field in fields) {
            field.toPrimitive().encodeTo(this, true)
        }
    }

    @Throws(IOException::class)
    fun writeElements(elements: Array<Asn1Primitive>) {
        for (element in elements) {
            element.encodeTo(this, true)
        }
    }

    @Throws(IOException::class)
    fun writeLength(length: Int) {
        val out = delegate as ByteArrayOutputStream
        // Short form: lengths below 128 take one byte, e.g. 5 writes 0x05. Longer lengths use the
        // long form, with the value bytes most significant first and a preceding 0x80 plus their
        // count.
        if (length < 128) {
            out.write(length)
            return
        }

        var tmp = length
        // Up to four length bytes plus the byte that counts them
        val bytes = ByteArray(5)
        var i = bytes.size
        // Fills the array from its end. For 300 it stores 0x2C, then 0x01, and stops with i at 3,
        // so size is 2, the prefix 0x82 goes at index 2, and the bytes 82 01 2C are written.
        while (true) {
            bytes[--i] = tmp.toByte()
            tmp = tmp ushr 8
            if (tmp == 0) break
        }

        val size = 5 - i
        bytes[--i] = (size or 0x80).toByte()

        out.write(bytes, i, bytes.size - i)
    }

    // Tag numbers of 31 and above use the multi-byte form, seven bits per byte
    @Throws(IOException::class)
    fun writeTag(tag: Int, fieldNumber: Int) {
        val out = delegate as ByteArrayOutputStream
        // Below 31 the number is ORed into a single byte, so tag must keep its low five bits
        // clear.
        if (fieldNumber < 31) {
            out.write(tag or fieldNumber)
        } else {
            val bytes = ByteArray(6)
            var value = fieldNumber
            var index = bytes.size - 1
            // The last byte holds the low seven bits with its high bit clear, and each earlier
            // byte sets 0x80 to show more follow. Field 200 gives 0x48 last, then 0x81, then the
            // tag byte ORed with 0x1F, written as tag|1F 81 48.
            bytes[index] = (value and 0x7F).toByte()
            while (value > 0x7F) {
                value = value ushr 7
                bytes[--index] = ((value and 0x7F) or 0x80).toByte()
            }
            bytes[--index] = (tag or 0x1F).toByte()
            out.write(bytes, index, bytes.size - index)
        }
    }

    @Throws(IOException::class)
    fun writeBytes(tag: Int, withTag: Boolean, bytes: ByteArray) {
        val out = delegate as ByteArrayOutputStream
        // The tag goes out as one raw byte, not through writeTag. The content follows its length,
        // so an empty array writes the tag and a 0x00 length.
        if (withTag) {
            out.write(tag)
        }
        writeLength(bytes.size)
        out.write(bytes, 0, bytes.size)
    }

    @Throws(IOException::class)
    fun writeMessages(
        withTag: Boolean,
        tag: Int,
        messages: Array<Asn1Object>,
    ) {
        val out = delegate as ByteArrayOutputStream
        if (withTag) {
            out.write(tag)
        }
        // 0x80 is the indefinite-length marker, and the two zero bytes after the fields are the
        // end-of-contents mark, so the nested fields need no precomputed length.
        out.write(0x80)
        writeFields(messages)
        out.write(0)
        out.write(0)
    }

    fun getDeviceGen(): String? {
        // Returns the stored string, or an empty string when the key is absent. It returns null
        // when delegate is null or the read throws.
        try {
            val prefs = delegate as SecurePreferences?
            if (prefs != null) {
                return prefs.getString("appprotectt_devicegen", "")
            }
            return null
        } catch (e: Exception) {
            Logger.log("GoogleSharedPreference", e.toString())
            return null
        }
    }

    fun saveDeviceGen(value: String) {
        try {
            // A null delegate makes the !! below throw, which the catch logs, so nothing is saved.
            val prefs = delegate as SecurePreferences?
            val editor = prefs!!.edit() as SecureEditor
            editor.putString("appprotectt_devicegen", value)
            editor.apply()
        } catch (e: Exception) {
            Logger.log("GoogleSharedPreference", e.toString())
        }
    }

    override fun onItemHoverExit(
        menu: MenuModel?,
        item: MenuEntry?
    ) {
        (delegate as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun createTaskQueue(options: QueueOptions?): HandlerQueue {
        return (delegate as EngineMessenger).createTaskQueue(options)
    }

    override fun onItemHoverEnter(menu: MenuModel?, item: MenuEntry?) {
        val popup = delegate as CascadingPopup
        // A null token removes every pending callback and message on the popup handler, so only
        // the latest hover stays scheduled.
        popup.handler.removeCallbacksAndMessages(null)
        // A menu that is not among the showing popups gets no action.
        val index = popup.showingMenus.indexOfFirst { (it as PopupInfo).menu === menu }
        if (index == -1) {
            return
        }

        // The popup shown after the hovered one, or null when the hovered menu is the last one
        // showing. The hover action receives it.
        val next = if (index + 1 < popup.showingMenus.size) popup.showingMenus[index + 1] as PopupInfo else null

        // Run the hover action 200 ms from now, keyed by the menu
        popup.handler.postAtTime(
            HoverAction(this, next, item, menu),
            menu,
            SystemClock.uptimeMillis() + 200
        )
    }

    override fun setHandler(channel: String?, handler: ByteMessageHandler?) {
        (delegate as EngineMessenger).setHandlerOnQueue(channel, handler, null)
    }

    fun updateRectFromTransform(width: Double, height: Double, m: DoubleArray) {
        // Maps the box from (0,0) to (width,height) through the 4x4 matrix m and keeps its
        // axis-aligned bounds in bounds as [minX, maxX, minY, maxY]. The result is stored in
        // physical pixels as the plugin's lastClientRect.
        val plugin = delegate as TextInputPlugin


        // These are the entries that scale the homogeneous w of a point with z = 0. When they are
        // 0, 0 and 1, w is 1 for every point.
        val row3isOrthogonal = m[3] == 0.0 &&
                m[7] == 0.0 &&
                m[15] == 1.0

        // The starting bounds are the image of (0,0): the translation m[12] and m[13] divided by
        // m[15].
        val bounds = doubleArrayOf(
            m[12] / m[15],
            m[12] / m[15],
            m[13] / m[15],
            m[13] / m[15]
        )
        val transformBounds = TransformBounds(
            row3isOrthogonal,
            m,
            bounds,
        )
        // The other three corners of the width-by-height box widen the bounds.
        transformBounds.include(width, 0.0)
        transformBounds.include(width, height)
        transformBounds.include(0.0, height)

        val density = plugin.view.context.resources.displayMetrics.density
        // Left and top are truncated and right and bottom rounded up, so the rect covers the whole
        // box. For example, x from 10.4 to 20.2 at density 2 gives left 20 and right 41.
        plugin.lastClientRect = Rect(
            (bounds[0] * density).toInt(),
            (bounds[2] * density).toInt(),
            ceil(bounds[1] * density).toInt(),
            ceil(bounds[3] * density).toInt()
        )
    }

    fun setEditingState(state: EditingState) {
        val plugin = delegate as TextInputPlugin
        val view = plugin.view
        // A pending restart is needed when the composing text differs from the previous state
        if (!plugin.restartInputPending) {
            val previous = plugin.lastKnownFrameworkTextEditingState
            if (previous != null) {
                val start = previous.composingStart
                if (start >= 0) {
                    val end = previous.composingEnd
                    if (end > start) {
                        val length = end - start
                        val newEnd = state.composingEnd
                        val newStart = state.composingStart
                        var changed = true
                        // Unequal region lengths leave changed true. Equal lengths lead to a
                        // per-character check, so a previous composing "ab" at 2..4 and a new
                        // composing "ab" at 0..2 set changed to false and request no restart.
                        if (length == newEnd - newStart) {
                            var offset = 0
                            while (true) {
                                if (offset >= length) {
                                    changed = false
                                    break
                                }
                                if (previous.text[offset + start] != state.text[offset + newStart]) {
                                    break
                                }
                                offset++
                            }
                        }
                        plugin.restartInputPending = changed
                    }
                }
            }
        }
        // The new state becomes the baseline for the next comparison, and it is put into the
        // editable before any restart below.
        plugin.lastKnownFrameworkTextEditingState = state
        plugin.editable.setEditingState(state)
        if (plugin.restartInputPending) {
            plugin.inputMethodManager.restartInput(view)
            // Cleared after the restart so the next call compares composing text again.
            plugin.restartInputPending = false
        }
    }

    fun setClient(clientId: Int, configuration: InputConfiguration) {
        val plugin = delegate as TextInputPlugin
        val view = plugin.view
        // The old client is cleared before the new configuration and target are stored.
        plugin.clearTextInputClient()
        plugin.configuration = configuration
        plugin.inputTarget = TextInputPlugin.InputTarget(2, clientId, 6)
        // The listener is removed from the old editable before it is replaced, and the new one gets
        // it only at the end.
        plugin.editable.removeEditingStateListener(plugin)
        val autofill = configuration.autofill
        // The new editable starts from the autofill edit state, or from null when there is no
        // autofill.
        plugin.editable = ListenableEditingState(if (autofill != null) autofill.editState as EditingState else null, view)
        if (autofill == null) {
            plugin.autofillConfiguration = null
        } else {
            // Entries are keyed by the hashCode of each uniqueId. With no field list, the
            // configuration itself is the single entry. With a list, only fields that have
            // autofill are added, and each one's current text is reported to the autofill manager.
            val fields = configuration.fields
            val array = SparseArray<InputConfiguration>()
            plugin.autofillConfiguration = array
            if (fields == null) {
                array.put((autofill.uniqueId as String).hashCode(), configuration)
            } else {
                for (field in fields) {
                    val fieldAutofill = field.autofill
                    if (fieldAutofill != null) {
                        val id = fieldAutofill.uniqueId as String
                        array.put(id.hashCode(), field)
                        plugin.autofillManager.notifyValueChanged(
                            view,
                            id.hashCode(),
                            AutofillValue.forText((fieldAutofill.editState as EditingState).text)
                        )
                    }
                }
            }
        }
        // Forces the next setEditingState to restart input for the new client, skipping its
        // composing comparison.
        plugin.restartInputPending = true
        if (plugin.inputTarget.kind == 3) {
            plugin.isInputConnectionLocked = false
        }
        // The old rect belonged to the previous client and stays null until
        // updateRectFromTransform runs again.
        plugin.lastClientRect = null
        plugin.editable.addEditingStateListener(plugin)
    }

    override fun setHandlerOnQueue(channel: String?, handler: ByteMessageHandler?, queue: HandlerQueue?) {
        (delegate as EngineMessenger).setHandlerOnQueue(channel, handler, queue)
    }

    override fun sendWithReply(channel: String?, message: ByteBuffer, callback: ByteReply?) {
        (delegate as EngineMessenger).sendWithReply(channel, message, callback)
    }

    override fun send(channel: String?, message: ByteBuffer) {
        (delegate as EngineMessenger).sendWithReply(channel, message, null)
    }

    @Throws(SocketException::class, UnknownHostException::class)
    override fun onCall(call: CallHelper, result: CallResult) {
        // Each branch casts delegate to its own role, so a handler must come from the constructor
        // that matches its type.
        when (type) {
            2 -> {
                if ("check" == call.method) {
                    // Type 2 holds another PlatformHandler whose delegate is the
                    // ConnectivityManager. The active network's capabilities become the transport
                    // labels.
                    val connectivityHandler = delegate as PlatformHandler
                    val cm = connectivityHandler.delegate as ConnectivityManager
                    val types = getTransportTypes(cm.getNetworkCapabilities(cm.activeNetwork))
                    result.success(types)
                } else {
                    result.notImplemented()
                }
            }
            4 -> {
                val networkInfo = delegate as DeviceSecurityHelper
                // This cast runs before the method check, so it applies even to calls that end in
                // notImplemented.
                val wifi = networkInfo.primary as WifiManager
                when (call.method) {
                    "wifiIPAddress" -> result.success(networkInfo.wifiIpAddress())
                    "wifiSubmask" -> {
                        var subnet = ""
                        // Looks up the interface holding the Wi-Fi address and uses its first
                        // non-loopback IPv4 entry. With no such entry, the empty string is
                        // returned.
                        val ipAddress = InetAddress.getByName(networkInfo.wifiIpAddress())
                        val networkInterface = NetworkInterface.getByInetAddress(ipAddress)
                        for (interfaceAddress in networkInterface.interfaceAddresses) {
                            if (!interfaceAddress.address.isLoopbackAddress) {
                                if (interfaceAddress.address is Inet4Address) {
                                    // An arithmetic right shift copies the sign bit down. Prefix
                                    // length 24 means 23 shifts, giving 0xFFFFFF00, which prints
                                    // as 255.255.255.0.
                                    var shift = Int.MIN_VALUE
                                    val shifts = interfaceAddress.networkPrefixLength - 1
                                    var i = 0
                                    while (i < shifts) {
                                        shift = shift shr 1
                                        i++
                                    }
                                    val wifiInetAddress = InetAddress.getByName(
                                        (shift ushr 24 and 0xFF).toString() + "." +
                                        (shift ushr 16 and 0xFF) + "." +
                                        (shift ushr 8 and 0xFF) + "." +
                                        (shift and 0xFF)
                                    )
                                    if (wifiInetAddress != null) {
                                        subnet = wifiInetAddress.hostAddress!!
                                        break
                                    }
                                }
                            }
                        }
                        result.success(subnet)
                    }
                    "wifiBSSID" -> {
                        val bssid = wifi.connectionInfo.bssid
                        result.success(bssid)
                    }
                    "wifiIPv6Address" -> {
                        var ipv6Address: String? = null
                        val ipAddress = InetAddress.getByName(networkInfo.wifiIpAddress())
                        val networkInterface = NetworkInterface.getByInetAddress(ipAddress)
                        for (interfaceAddress in networkInterface.interfaceAddresses) {
                            val inetAddress = interfaceAddress.address
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet6Address) {
                                val hostAddress = inetAddress.hostAddress
                                if (hostAddress != null) {
                                    // Drops the scope suffix after %, so fe80::1%wlan0 becomes
                                    // fe80::1.
                                    ipv6Address = hostAddress.split("%").toTypedArray()[0]
                                    break
                                }
                            }
                        }
                        result.success(ipv6Address)
                    }
                    "wifiGatewayAddress" -> {
                        var gatewayAddress: String? = null
                        // From API 31 the DHCP server address comes from the active network's link
                        // properties. Older versions convert the DhcpInfo gateway integer with
                        // ipToString. Any null along either path yields null.
                        if (Build.VERSION.SDK_INT >= 31) {
                            val connectivityManager = networkInfo.secondary as ConnectivityManager?
                            val linkProperties = connectivityManager?.getLinkProperties(connectivityManager.activeNetwork)
                            gatewayAddress = linkProperties?.dhcpServerAddress?.hostAddress
                        } else {
                            val dhcpInfo = wifi.dhcpInfo
                            val gateway = dhcpInfo?.gateway
                            if (gateway != null) {
                                gatewayAddress = DeviceSecurityHelper.ipToString(gateway)
                            }
                        }
                        result.success(gatewayAddress)
                    }
                    "wifiBroadcast" -> {
                        var broadcast: String? = null
                        val ipAddress = InetAddress.getByName(networkInfo.wifiIpAddress())
                        val networkInterface = NetworkInterface.getByInetAddress(ipAddress)
                        for (interfaceAddress in networkInterface.interfaceAddresses) {
                            // Java reports broadcast addresses only for IPv4 entries, so this
                            // takes the first non-loopback IPv4 broadcast, or null if there is
                            // none.
                            if (!interfaceAddress.address.isLoopbackAddress && interfaceAddress.broadcast != null) {
                                broadcast = interfaceAddress.broadcast.hostAddress
                                break
                            }
                        }
                        result.success(broadcast)
                    }
                    "wifiName" -> {
                        val ssid = wifi.connectionInfo.ssid
                        result.success(ssid)
                    }
                    else -> result.notImplemented()
                }
            }
            27 -> {
                // flutter/keyboard: no key responder is kept in this role, so no key is held down.
                if ("getKeyboardState" == call.method) {
                    result.success(HashMap<Long, Long>())
                } else {
                    result.notImplemented()
                }
            }
            28 -> {
                // Type 28 takes its PlatformChannel from the arguments of the CallHelper held as
                // delegate, not from the incoming call.
                val host = delegate as CallHelper
                val localization = host.arguments as PlatformChannel?
                if (localization != null) {
                    when (call.method) {
                        "Localization.getStringResource" -> {
                            val args = call.arguments as JSONObject
                            try {
                                val key = args.getString("key")
                                // locale is optional and passed as null when absent. A missing key
                                // or a non-JSONObject value for it raises JSONException, which is
                                // answered as an error.
                                val locale = if (args.has("locale")) args.getString("locale") else null
                                result.success(localization.getStringResource(key, locale))
                            } catch (e: JSONException) {
                                result.error("error", e.message, null)
                            }
                        }
                        else -> result.notImplemented()
                    }
                }
            }
            else -> {
                val channel = delegate as PlatformChannel
                val cursor = channel.handler as PlatformChannel?
                if (cursor != null) {
                    try {
                        when (call.method) {
                            "activateSystemCursor" -> {
                                val arguments = call.arguments as HashMap<String, Any>
                                // kind may be null and is passed on as is.
                                val kind = arguments["kind"] as String?
                                try {
                                    (channel.handler as PlatformChannel).activateCursor(kind)
                                } catch (e: Exception) {
                                    result.error("error", "Error when setting cursors: ${e.message}", null)
                                    // Returning here skips the success below, so the call gets
                                    // exactly one result.
                                    return
                                }
                                result.success(java.lang.Boolean.TRUE)
                            }
                        }
                    } catch (e: Exception) {
                        // Catches failures outside the cursor call itself, such as arguments that
                        // are not a HashMap.
                        result.error("error", "Unhandled error: ${e.message}", null)
                    }
                }
            }
        }
    }

    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        // With no message handler attached, every message is answered with null and nothing else
        // happens.
        if ((delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler? == null) {
            reply.reply(null)
        } else {
            // Messages must be maps with a String type. data is read only by announce and tooltip,
            // where a missing data map throws.
            val fields = message as HashMap<String, Any?>
            val type = fields["type"] as String
            val data = fields["data"] as HashMap<String, Any?>?
            when (type) {
                "focus" -> {
                    // A missing nodeId sends no event but still gets the null reply below.
                    val nodeId = fields["nodeId"] as Int?
                    if (nodeId != null) {
                        val bridge = (delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler
                        val accessibilityBridge = bridge.bridge
                        accessibilityBridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
                "longPress" -> {
                    val nodeId = fields["nodeId"] as Int?
                    if (nodeId != null) {
                        val bridge = (delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler
                        val accessibilityBridge = bridge.bridge
                        accessibilityBridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
                    }
                }
                "tap" -> {
                    val nodeId = fields["nodeId"] as Int?
                    if (nodeId != null) {
                        val bridge = (delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler
                        val accessibilityBridge = bridge.bridge
                        accessibilityBridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_CLICKED)
                    }
                }
                "announce" -> {
                    val text = data!!["message"] as String?
                    if (text != null) {
                        val handler = (delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler
                        // From API 36 a warning is logged first, but the announcement still goes
                        // out.
                        if (Build.VERSION.SDK_INT >= 36) {
                            Log.w(
                                "AccessibilityBridge",
                                "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\n" +
                                    "Flutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\n" +
                                    "Android documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)"
                            )
                        }
                        handler.bridge.rootAccessibilityView.announceForAccessibility(text)
                    }
                }
                "tooltip" -> {
                    val text = data!!["message"] as String?
                    if (text != null) {
                        val bridge = (delegate as AccessibilityChannel).handler as AccessibilityBridge.MessageHandler
                        val a11yBridge = bridge.bridge
                        if (Build.VERSION.SDK_INT >= 28) {
                            // No tooltip event is sent from API 28 on.
                        } else {
                            // Below API 28, a window-state-changed event for node 0 carries the
                            // tooltip text.
                            val event = a11yBridge.obtainAccessibilityEvent(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                            event.text.add(text)
                            a11yBridge.sendAccessibilityEvent(event)
                        }
                    }
                }
            }
            // Each message that passes the casts above ends here with one null reply, unknown
            // types included.
            reply.reply(null)
        }
    }

    fun onViewLifecycleOwnerChanged(value: Any?) {
        val owner = value as LifecycleOwner?
        val host = delegate as DialogHost
        // Only a non-null owner with a host that shows a dialog proceeds; otherwise nothing
        // happens.
        if (owner != null && host.showsDialog) {
            val view = host.requireView()
            // The view becomes the dialog's content, so it must not already sit in a container.
            if (view.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            if (host.dialog != null) {
                if (FragmentRegistry.isLoggingEnabled(Log.DEBUG)) {
                    Log.d("FragmentManager", "DialogFragment $this setting the content view on ${host.dialog}")
                }
                host.dialog!!.setContentView(view)
            }
        }
    }

    fun refreshView() {
        (delegate as FragmentHost).manager.runPending()
    }

}
