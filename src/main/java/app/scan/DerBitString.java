/*
 * Holds bit-string data and its count of unused trailing bits, and builds the encoded contents on
 * demand. Encoding, equality and hashing all use that built form, so two values that differ only
 * in their unused bits compare equal.
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;
import java.util.Arrays;

/**
 * A BIT STRING (tag 3): the pad-bit count, then the bytes, unused low bits of the last byte
 * cleared in DER.
 */
public final class DerBitString extends Asn1Primitive {
    public final byte[] data;
    public final int padBits;

    public DerBitString(byte[] data) {
        this(data, 0);
    }

    public DerBitString(byte[] data, int padBits) {
        // Pad bits must be 0 to 7, and empty data allows only 0.
        if (padBits < 0 || padBits > 7 || (data.length == 0 && padBits != 0)) {
            throw new IllegalArgumentException("invalid pad bits: " + padBits);
        }
        this.data = data;
        this.padBits = padBits;
    }

    private byte[] contents() {
        byte[] contents = new byte[data.length + 1];
        contents[0] = (byte) padBits;
        System.arraycopy(data, 0, contents, 1, data.length);
        if (data.length > 0) {
            // Clears the unused low bits of the copied last byte. With padBits 3 the mask is 0xF8,
            // so 0xFF becomes 0xF8, and the data field itself is unchanged.
            contents[data.length] &= (byte) (0xFF << padBits);
        }
        return contents;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int encodedLength(boolean withTag) {
        // The contents are one pad-count byte plus the data bytes.
        return SecurityHelper.encodedSize(data.length + 1, withTag ? 1 : 0, data.length + 1);
    }

    @Override
    public void encodeTo(PlatformHandler out, boolean withTag) throws IOException {
        out.writeBytes(3, withTag, contents());
    }

    @Override
    public boolean equalsAsn1(Asn1Primitive other) {
        return other instanceof DerBitString && Arrays.equals(contents(), ((DerBitString) other).contents());
    }

    @Override
    public int hashCode() {
        return SecurityHelper.hashBytes(contents());
    }
}
