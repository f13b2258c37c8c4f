/*
 * Encodes an ASN.1 GeneralizedTime under tag 24, passing the stored contents through
 * normalizeContents on every encodedLength and encodeTo call. The stored array itself is never
 * changed. Only values ending in 'Z' (byte 90) are rewritten; any other value is encoded as it is.
 */
package app.scan;

import app.platform.PlatformHandler;
import java.io.IOException;

public final class DerGeneralizedTime extends Asn1Encodable {
    public DerGeneralizedTime(byte[] contents) {
        super(contents);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        int length = normalizeContents().length;
        return SecurityHelper.encodedSize(length, withTag ? 1 : 0, length);
    }

    @Override
    public final void encodeTo(PlatformHandler out, boolean withTag) throws IOException {
        out.writeBytes(24, withTag, normalizeContents());
    }

    @Override
    public final Asn1Primitive toAsn1Object() {
        return this;
    }

    @Override
    public final Asn1Primitive toDerObject() {
        return this;
    }

    public final byte[] normalizeContents() {
        byte[] bArr = this.contents;
        // Byte 90 is 'Z': a UTC value gets missing minutes and seconds filled in, or trailing
        // zeros of its fractional seconds trimmed.
        if (bArr[bArr.length - 1] == 90) {
            // Positions 10 and 11 hold the minutes in YYYYMMDDHHMMSS; if they are absent, "0000"
            // goes before the Z, so an 11-byte YYYYMMDDHHZ becomes the 15-byte YYYYMMDDHH0000Z.
            if (!hasDigitAt(10) || !hasDigitAt(11)) {
                byte[] padded = new byte[bArr.length + 4];
                System.arraycopy(bArr, 0, padded, 0, bArr.length - 1);
                int unused = StringCodec.defaultValue;
                byte[] bytes = "0000Z".getBytes();
                System.arraycopy(bytes, 0, padded, bArr.length - 1, bytes.length);
                return padded;
            } else if (!hasDigitAt(12) || !hasDigitAt(13)) {
                byte[] padded = new byte[bArr.length + 2];
                System.arraycopy(bArr, 0, padded, 0, bArr.length - 1);
                int unused = StringCodec.defaultValue;
                byte[] bytes2 = "00Z".getBytes();
                System.arraycopy(bytes2, 0, padded, bArr.length - 1, bytes2.length);
                return padded;
            } else {
                int i4 = 0;
                while (true) {
                    // No fraction dot was found at position 14, so the contents are returned
                    // unchanged after the loop.
                    if (i4 == bArr.length) {
                        break;
                    } else if (bArr[i4] == 46 && i4 == 14) {
                        int length = bArr.length - 2;
                        while (length > 0 && bArr[length] == 48) {
                            length--;
                        }
                        if (bArr[length] == 46) {
                            byte[] bArr4 = new byte[length + 1];
                            System.arraycopy(bArr, 0, bArr4, 0, length);
                            bArr4[length] = 90;
                            return bArr4;
                        }
                        byte[] bArr5 = new byte[length + 2];
                        length++;
                        System.arraycopy(bArr, 0, bArr5, 0, length);
                        bArr5[length] = 90;
                        return bArr5;
                    } else {
                        i4++;
                    }
                }
            }
        }
        return bArr;
    }
}
