package app.scan

import java.io.ByteArrayInputStream
import java.security.cert.X509Certificate
import parsing.ParserContext

/**
 * A key attestation: the attested key's certificate and the DER KeyDescription from its
 * attestation extension (null when the certificate has none).
 */
class Attestation(val certificate: X509Certificate) {
    val keyDescription: ByteArray? = certificate.getExtensionValue(KEY_DESCRIPTION_OID)?.let {
        // The extension value comes wrapped in an OCTET STRING.
        (ParserContext(ByteArrayInputStream(it), it.size).readObject() as Asn1Marker).loadObject().let { octets -> (octets as DerOctetString).data }
    }

    companion object {
        const val KEY_DESCRIPTION_OID = "1.3.6.1.4.1.11129.2.1.17"
    }
}
