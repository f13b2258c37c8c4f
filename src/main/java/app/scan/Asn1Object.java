package app.scan;

/**
 * Anything that can stand for an ASN.1 value; toPrimitive gives its encodable form.
 */
public interface Asn1Object {
    Asn1Primitive toPrimitive();
}
