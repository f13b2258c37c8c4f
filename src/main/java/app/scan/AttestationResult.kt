/*
 * Bundles an attestation with its StrongBox and Google-root flags.
 */
package app.scan

data class AttestationResult(val isStrongBox: Boolean,val attestation: Attestation, val isGoogleRootCertificate: Boolean)
