package app.rules

import android.content.Context
import app.model.Rule
import app.scan.PrefsHolder
import model.AddParam

/**
 * The rule config kept on the device (the local DB of the rules fetched last), read from the
 * store that RuleRepository.syncRules writes. Kind 16 is the rule store, 17 the one made with
 * the app's context at init. [handler] is the delegate object PlatformHandler keeps with it.
 */
class RuleStore(private val context: Context?, private val kind: Int) {

    constructor(kind: Int) : this(null, kind)

    /** The rules in memory by rule id; filled from the device store on first read. */
    val rules = HashMap<Int, Rule>()

    @JvmField var handler: Any? = null

    /** The stored rules, read again from the device store. */
    fun loadRules(): List<Rule> {
        val stored = PrefsHolder.instance?.loadRuleMap() ?: HashMap()
        return stored.values.toList()
    }

    /** The rules in memory, or the stored ones when none are in memory yet. */
    fun getAllRules(): List<Rule> {
        if (rules.isEmpty()) for (rule in loadRules()) rules[rule.ruleid] = rule
        return rules.values.toList()
    }

    /** The rules not marked deleted. */
    fun activeRules(): List<Rule> = getAllRules().filter { it.isDeleted == null || it.isDeleted == "false" }

    /** The parameters of every stored rule. */
    fun loadParams(): List<AddParam> = loadRules().flatMap { it.addparmsList ?: emptyList() }

    companion object {
        @JvmField var instance: RuleStore? = null
        @JvmField var contextInstance: RuleStore? = null

        @JvmStatic fun getInstance(): RuleStore {
            if (instance == null) instance = RuleStore(16)
            return instance!!
        }

        @JvmStatic fun loadInstance(): RuleStore = getInstance()
    }
}
