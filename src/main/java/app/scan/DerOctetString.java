/*
 * Holds the raw bytes of a DER OCTET STRING and supplies its encoded size, its encoding under tag
 * 4, and equality and hashing that both go by the byte content.
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;
import java.util.Arrays;

/**
 * An OCTET STRING (tag 4).
 */
public final class DerOctetString extends Asn1Primitive {
    /**
     * Stored as passed, with no copy, so later changes to the caller's array change the encoding
     * and the equality.
     */
    public final byte[] data;

    public DerOctetString(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int encodedLength(boolean withTag) {
        // withTag adds 1 to the size for the tag byte, or 0 without it; data.length is passed as
        // both the length value and the content size.
        return SecurityHelper.encodedSize(data.length, withTag ? 1 : 0, data.length);
    }

    @Override
    public void encodeTo(PlatformHandler out, boolean withTag) throws IOException {
        out.writeBytes(4, withTag, data);
    }

    @Override
    public boolean equalsAsn1(Asn1Primitive other) {
        // Only another octet string with identical bytes is equal; hashCode reads the same array,
        // so equal strings hash alike.
        return other instanceof DerOctetString && Arrays.equals(data, ((DerOctetString) other).data);
    }

    @Override
    public int hashCode() {
        return SecurityHelper.hashBytes(data);
    }
}
