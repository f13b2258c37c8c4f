package app.scan

import app.constants.ScanConstant
import app.model.Rule

/** Hands one detected rule (a copy) to the host app's receiver, once per rule id. */
class DetectionTask(private val rule: Rule) {
    fun run() {
        if (ScanConstant.detectedRuleIds.contains(rule.ruleid)) return
        ScanConstant.detectedRuleIds.add(rule.ruleid)
        ScanConstant.uploadTask?.invoke(rule)
    }
}
