package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;
import java.util.Arrays;

/**
 * Encoded with tag 28; equality and hash both depend only on the byte contents.
 */
public final class OctetStringPrimitive extends Asn1Primitive {

    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public final byte[] data;

    public OctetStringPrimitive(byte[] bArr) {
        this.data = bArr;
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
    public final int encodedLength(boolean z) {
        int length = this.data.length;
        return SecurityHelper.sumOfThree(length, z ? 1 : 0, length);
    }

    @Override
    public final void encodeTo(PlatformHandler outputStream, boolean z) throws IOException {
        outputStream.writeBytes(28, z, this.data);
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
        byte[] bArr = this.data;
        int length = bArr.length;
        // Capacity estimate: two hex digits per content and length byte, plus the 3 characters of
        // "#1C".
        int varintSize = length + PlatformHandler.encodedLengthSize(length);
        StringBuffer buffer = new StringBuffer((varintSize * 2) + 3);
        // Renders the whole encoding as hex, e.g. bytes 01 AB FF give "#1C0301ABFF".
        buffer.append("#1C");
        if (length >= 128) {
            // Long-form length: value bytes right-aligned, preceded by 0x80 | byte count.
            byte[] buffer2 = new byte[5];
            int length_2 = 5;
            int number = length;
            do {
                length_2--;
                buffer2[length_2] = (byte) number;
                number >>>= 8;
            } while (number != 0);
            // Example: length 200 gives bytes 81 C8, and length 300 gives 82 01 2C; five bytes fit
            // any int length.
            int i2 = length_2 - 1;
            buffer2[i2] = (byte) (5 - length_2 | 128);
            do {
                byte b = buffer2[i2];
                buffer.append(HEX_DIGITS[(b >>> 4) & 15]);
                buffer.append(HEX_DIGITS[b & 15]);
                i2++;
            } while (i2 < 5);
        } else {
            // Short form: lengths below 128 take one byte, e.g. 5 gives "05".
            buffer.append(HEX_DIGITS[(length >>> 4) & 15]);
            buffer.append(HEX_DIGITS[length & 15]);
        }
        for (int i3 = 0; i3 < length; i3++) {
            byte b2 = bArr[i3];
            buffer.append(HEX_DIGITS[(b2 >>> 4) & 15]);
            buffer.append(HEX_DIGITS[b2 & 15]);
        }
        return buffer.toString();
    }
}
