package app.model

/**
 * One finding as the issue screens, the alert dialog and the host's result listener see it (also
 * imported as model.ScanResult, whose callers name the constructor arguments). A failure result
 * carries only a code (-9), a status ("F") and a message.
 */
class ScanFinding(
    vulnerabilityCode: Int,
    threatType: String?,
    threatDetectedAt: String?,
    threatDetails: String?,
    riskSeverity: String?,
    description: String? = "",
    advice: String? = "",
    url: String? = "",
    backgroundtime: Long = 0L,
    clearDataFlag: Boolean = false,
    processName: String? = null,
) {
    var vulnerabilityCode: Int = vulnerabilityCode
    var vulnerabilityName: String? = threatType
    var vulnerabilityDetectedAt: String? = threatDetectedAt
    var vulnerabilityMessage: String? = threatDetails
    var vulnerabilityActionRequired: String? = riskSeverity
    var shortDescription: String? = description
    var recommendation: String? = advice
    var redirectUrl: String? = url
    var forceCloseTime: Long = backgroundtime
    var clearDataFlag: Boolean = clearDataFlag
    var processName: String? = processName
    /** JSON map of the blocklisted packages this finding is about, if any. */
    var blockListApp: String? = null

    /** A failure result: code, status and message. */
    constructor(code: Int, status: String?, message: String?) : this(code, status, null, message, null)

    /** A finding that carries the rule's result (the blocklisted packages) with it. */
    constructor(code: Int, title: String?, detectedAt: String?, message: String?, action: String?, result: String?) :
        this(code, title, detectedAt, message, action) {
        blockListApp = result
    }
}
