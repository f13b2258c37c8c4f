package app.scan;

import app.platform.PlatformHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 value that encodes itself; the writer is a PlatformHandler in its ASN.1 stream role
 * (type 7, delegate a ByteArrayOutputStream).
 */
public abstract class Asn1Primitive implements Asn1Object {

    @Override
    public Asn1Primitive toPrimitive() {
        return this;
    }

    public abstract boolean isConstructed();

    /**
     * Number of bytes encodeTo writes, with or without the tag byte.
     */
    public abstract int encodedLength(boolean withTag);

    public abstract void encodeTo(PlatformHandler out, boolean withTag) throws IOException;

    public abstract boolean equalsAsn1(Asn1Primitive other);

    @Override
    public abstract int hashCode();

    /** The DER form of this value. */
    public Asn1Primitive toDerObject() {
        return this;
    }

    /** The definite-length form of this value. */
    public Asn1Primitive toAsn1Object() {
        return this;
    }

    /** The DER encoding of this value. */
    public final byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        toDerObject().encodeTo(new PlatformHandler(bytes, 7), true);
        return bytes.toByteArray();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Asn1Object && equalsAsn1(((Asn1Object) obj).toPrimitive());
    }
}
