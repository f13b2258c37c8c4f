package app.scan

import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.text.StringsKt

class MapOrderComparator(
    private val packageMap: LinkedHashMap<String, List<String>>,
    private val packageNames: ArrayList<String>,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * kind 0 takes a map entry and reads its key; any other kind takes the rule name. Both return
     * true once any pattern matches any package.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val rule = input as Map.Entry<*, *>
            // A rule missing from packageMap, or an empty packageNames list, gives false.
            val patterns = packageMap[rule.key as String] ?: emptyList()
            var hit = false
            if (patterns.isNotEmpty()) {
                patternLoop@ for (pattern in patterns) {
                    if (packageNames.isEmpty()) continue
                    for (pkg in packageNames) {
                        if (StringsKt.t(pkg, pattern)) {
                            hit = true
                            // Stops at the first matching pair, so the remaining patterns are
                            // skipped.
                            break@patternLoop
                        }
                    }
                }
            }
            hit
        }
        else -> {
            val ruleName = input as String
            val patterns = packageMap[ruleName] ?: emptyList()
            var hit = false
            if (patterns.isNotEmpty()) {
                patternLoop@ for (pattern in patterns) {
                    if (packageNames.isEmpty()) continue
                    for (pkg in packageNames) {
                        if (StringsKt.t(pkg, pattern)) {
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
