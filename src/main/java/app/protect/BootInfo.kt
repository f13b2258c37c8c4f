package app.protect

/** What the device's key attestation told about its boot state, as it is sent along with reports. */
class BootInfo {
    var attestationResInfo: String? = null
}
