package app.constants

import app.model.Rule

/** Scan-wide constants and lists of rule ids. */
object ScanConstant {
    /** Ids of the rules whose detection has been handed on already. */
    @JvmField val detectedRuleIds = ArrayList<Int>()
    /** Ids whose detections are not notified. */
    @JvmField val ignoredRuleIds = ArrayList<Int>()
    /** The host app's receiver of detections; none is set unless the host asks for them. */
    @JvmField var uploadTask: ((Rule) -> Unit)? = null
    /** True while a screen-sharing rule is configured. */
    @JvmField var isSSRuleAvailable = false
}
