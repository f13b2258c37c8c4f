package app.model

import model.AddParam

/**
 * One rule of the backend's rule config (the JSON objects of ruleConfigDTO, read with Gson) with
 * what a scan adds to it: the result and the threat/session fields sent back with a hit. The Rule
 * of the model, app.rule, app.rules, entity and app.apk imports is this class.
 */
class Rule {
    var ruleid: Int = 0
    var title: String? = null
    var msg: String? = null
    var ruleaction: String? = null
    var shortdescription: String? = null
    var recommendation: String? = null
    var redirecturl: String? = null
    var methodname: String? = null
    /** When the rule runs: 1 listeners, 2 on resume, 4 forced, 5 late. */
    var callbackFlag: Int = 0
    var executionorder: Int = 0
    var adaptiveFlag: String? = null
    var adaptiveConfig: String? = null
    var forceAccept: String? = null
    var forceCloseTime: Long = 0L
    var clearDataFlag: Boolean = false
    var isDeleted: String? = null
    var addparmsList: List<AddParam>? = null
    var mdyDate: String? = null
    var postStatus: String? = null
    var result: String? = null
    var mobileSessionID: String? = null
    var threatDetectedFlag: String? = null
    var threatDateAndTime: String? = null

    /** Ascending executionorder: the order in which rules are run and their alerts shown. */
    object OrderComparator : Comparator<Rule> {
        override fun compare(a: Rule, b: Rule): Int = a.executionorder.compareTo(b.executionorder)
    }
}
