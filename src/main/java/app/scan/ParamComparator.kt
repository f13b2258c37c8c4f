package app.scan

import app.model.Rule
import model.AddParam

/**
 * Ascending order: rule params by paramid (kinds 2 and 4), rules by executionorder (kind 0, the
 * default, used for the stored rules).
 */
class ParamComparator(private val kind: Int = 0) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int = key(a).compareTo(key(b))

    private fun key(item: Any?): Int = when (item) {
        is AddParam -> item.paramid
        is Rule -> item.executionorder
        else -> 0
    }
}
