/*
 * Tests whether any package name contains any of the patterns mapped to a rule name, usable as a
 * function and as a string comparator. Kind 0 reads the rule name from a map entry's key and kind
 * 1 takes it as a plain string. Both then run the same substring scan.
 */
package app.scan

import java.io.Serializable
import java.util.ArrayList

/** Matches packageMap patterns against package names; byEntry true picks kind 0 (map entries), false kind 1 (names). */
class PackageMatcher(
    private val packageMap: Map<String, List<String>>,
    private val packageNames: ArrayList<String>,
    private val kind: Int,
) : (Any?) -> Any?, Comparator<String>, Serializable {
    constructor(packageMap: Map<String, List<String>>, packageNames: ArrayList<String>, byEntry: Boolean) :
        this(packageMap, packageNames, if (byEntry) 0 else 1)

    /** True when a pattern of [name] matches any package name. */
    fun matches(name: String): Boolean = PackageMatcher(packageMap, packageNames, 1).invoke(name) as Boolean

    /** Orders names with no match before names with a match. */
    override fun compare(a: String, b: String): Int = matches(a).compareTo(matches(b))

    /**
     * Returns true on the first package name containing a pattern. A rule missing from packageMap,
     * an empty pattern list or an empty packageNames all yield false. Example: pattern bank
     * against com.bank.app gives true.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            // Throws ClassCastException unless input is a Map.Entry whose key is a String.
            val rule = input as Map.Entry<*, *>
            val patterns = packageMap[rule.key as String] ?: emptyList()
            var hit = false
            if (patterns.isNotEmpty()) {
                patternLoop@ for (pattern in patterns) {
                    if (packageNames.isEmpty()) continue
                    for (pkg in packageNames) {
                        if (pkg.contains(pattern)) {
                            hit = true
                            break@patternLoop
                        }
                    }
                }
            }
            hit
        }
        else -> {
            // Here the rule name itself is the input.
            val ruleName = input as String
            val patterns = packageMap[ruleName] ?: emptyList()
            var hit = false
            if (patterns.isNotEmpty()) {
                patternLoop@ for (pattern in patterns) {
                    if (packageNames.isEmpty()) continue
                    for (pkg in packageNames) {
                        if (pkg.contains(pattern)) {
                            hit = true
                            break@patternLoop
                        }
                    }
                }
            }
            hit
        }
    }
}
