/*
 * Holds a primitive ASN.1 value encoded under universal tag 28 (0x1C), keeping its bytes as they
 * were given. Equality and the hash depend only on the byte contents. toString renders the whole
 * encoding as uppercase hex after a '#': tag, DER length, then contents.
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;
import java.util.Arrays;

public final class OctetStringPrimitive extends Asn1Primitive {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public final byte[] data;

    public OctetStringPrimitive(byte[] data) {
        this.data = data;
    }

    @Override
    public final int hashCode() {
        return SecurityHelper.hashBytes(this.data);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int encodedLength(boolean withTag) {
        int length = this.data.length;
        return SecurityHelper.encodedSize(length, withTag ? 1 : 0, length);
    }

    @Override
    public final void encodeTo(PlatformHandler outputStream, boolean withTag) throws IOException {
        outputStream.writeBytes(28, withTag, this.data);
    }

    @Override
    public final boolean equalsAsn1(Asn1Primitive primitive) {
        if (!(primitive instanceof OctetStringPrimitive)) {
            return false;
        }
        return Arrays.equals(this.data, ((OctetStringPrimitive) primitive).data);
    }

    @Override
    public final String toString() {
        byte[] bytes = this.data;
        int length = bytes.length;
        // Estimates the capacity as the tag byte, the length bytes and the content at two hex
        // digits each, plus one for the '#'.
        int varintSize = length + PlatformHandler.encodedLengthSize(length);
        StringBuffer buffer = new StringBuffer((varintSize * 2) + 3);
        buffer.append("#1C");
        // Lengths of 128 or more take the long form; shorter ones are a single byte, so a length
        // of 20 prints as "14".
        if (length >= 128) {
            // Long-form length: value bytes right-aligned, preceded by 0x80 | byte count.
            byte[] lengthBytes = new byte[5];
            int start = 5;
            int number = length;
            // With 300 (0x012C), the bytes 01 2C land at positions 3 and 4, start becomes 3 and
            // the prefix byte is 0x82, which prints "82012C".
            do {
                start--;
                lengthBytes[start] = (byte) number;
                number >>>= 8;
            } while (number != 0);
            int pos = start - 1;
            lengthBytes[pos] = (byte) (5 - start | 128);
            do {
                byte b = lengthBytes[pos];
                // Masking after the shift keeps a negative byte to a single hex digit.
                buffer.append(HEX_DIGITS[(b >>> 4) & 15]);
                buffer.append(HEX_DIGITS[b & 15]);
                pos++;
            } while (pos < 5);
        } else {
            buffer.append(HEX_DIGITS[(length >>> 4) & 15]);
            buffer.append(HEX_DIGITS[length & 15]);
        }
        for (int i = 0; i < length; i++) {
            byte dataByte = bytes[i];
            buffer.append(HEX_DIGITS[(dataByte >>> 4) & 15]);
            buffer.append(HEX_DIGITS[dataByte & 15]);
        }
        return buffer.toString();
    }
}
