package app.scan

import android.content.Context
import android.content.SharedPreferences
import app.protect.AppState

/**
 * The SDK's key-value store on SharedPreferences: values are read with a default that gives their
 * type.
 */
class PrefsHolder private constructor() {

    private var prefs: SharedPreferences? = null

    /** The id of the last reported threat, kept with the other values. */
    var threatDetectedId: String
        get() = get("", "app_protectt_threatDetectedId").toString()
        set(value) = save(value, "app_protectt_threatDetectedId")

    /** The client secret, read from the "client_secret" preference on first use and cached here. */
    var clientSecret: String = ""

    fun init(context: Context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    private fun store(): SharedPreferences {
        if (prefs == null) init(AppState.getContext())
        return prefs!!
    }

    fun get(default: Any?, key: String): Any? {
        val store = store()
        if (!store.contains(key)) return default
        return when (default) {
            is Boolean -> store.getBoolean(key, default)
            is Int -> store.getInt(key, default)
            is Long -> store.getLong(key, default)
            is Float -> store.getFloat(key, default)
            else -> store.all[key]
        }
    }

    fun save(value: Any?, key: String) {
        val editor = store().edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun read(default: Any?, key: String): Any? = get(default, key)
    fun getString(key: String, default: String): String = get(default, key)?.toString() ?: default
    fun readValue(default: Any?, key: String): Any? = get(default, key)
    fun loadString(default: Any?, key: String): Any? = get(default, key)
    fun write(value: Any?, key: String) = save(value, key)
    fun saveString(value: Any?, key: String) = save(value, key)
    fun putString(value: Any?, key: String) = save(value, key)

    fun getMobileSessionId(): String = get("", "app_protectt_mobileSessionId").toString()
    fun sessionId(): String = getMobileSessionId()
    /** The mobile session id, cleared at each SDK setup. */
    var sessionId: String
        get() = getMobileSessionId()
        set(value) = save(value, "app_protectt_mobileSessionId")
    fun getThreatDetectedFlag(): String = get("", "app_protectt_threatDetectedFlag").toString()
    fun threatFlag(): String = getThreatDetectedFlag()

    /** The stored rule config by rule id (JSON under app_protectt_rule_config); empty when none is stored. */
    fun loadRuleMap(): HashMap<Int, app.model.Rule> {
        val json = get("", RULES_KEY).toString()
        if (json.isEmpty()) return HashMap()
        val type = object : com.google.gson.reflect.TypeToken<HashMap<Int, app.model.Rule>>() {}.type
        return com.google.gson.Gson().fromJson(json, type) ?: HashMap()
    }

    fun saveRuleMap(rules: Map<Int, app.model.Rule>) = save(com.google.gson.Gson().toJson(rules), RULES_KEY)

    companion object {
        const val FILE_NAME = "app_protectt_prefs"
        const val RULES_KEY = "app_protectt_rule_config"

        @JvmStatic
        var instance: PrefsHolder? = PrefsHolder()
    }
}
