package parsing;

import app.scan.Asn1InputStream;
import app.scan.Asn1Object;
import app.scan.Asn1StreamSource;
import app.scan.BitStringSegment;
import app.scan.IndefiniteLengthStream;
import app.scan.StreamSource;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads BER values one at a time from input: OCTET STRINGs (primitive or constructed, definite or
 * indefinite length) and primitive BIT STRINGs, as found in nested string encodings.
 */
public final class ParserContext {
    public final InputStream input;
    public final int limit;

    public ParserContext(InputStream input, int limit) {
        this.input = input;
        this.limit = limit;
    }

    /** The next value, or null at the end of input or at an end-of-contents marker. */
    public Asn1Object readObject() throws IOException {
        int tag = input.read();
        return tag < 0 ? null : buildObject(tag);
    }

    /** Builds the value whose identifier byte tag has just been read. */
    public Asn1Object buildObject(int tag) throws IOException {
        // The end-of-contents check is off while the tag and length are read.
        if (input instanceof IndefiniteLengthStream) {
            ((IndefiniteLengthStream) input)._first = false;
        }
        int tagNo = tag & 0x1F;
        if (tagNo == 0x1F) {
            throw new IOException("high tag numbers are not supported here");
        }
        boolean constructed = (tag & 0x20) != 0;
        int length = readLength();
        if (length < 0) {
            if (!constructed) {
                throw new IOException("indefinite-length primitive encoding encountered");
            }
            ParserContext nested = new ParserContext(new IndefiniteLengthStream(input, limit), limit);
            if (tagNo == 4) {
                return new StreamSource(nested, 0);
            }
            throw new IOException("unsupported indefinite-length tag: " + tag);
        }
        Asn1StreamSource contents = new Asn1StreamSource(input, length, limit);
        if ((tag & 0xC0) == 0) {
            if (constructed && tagNo == 4) {
                return new StreamSource(new ParserContext(contents, contents.getLimit()), 0);
            }
            if (!constructed && tagNo == 4) {
                return new StreamSource(contents, 1);
            }
            if (!constructed && tagNo == 3) {
                return new BitStringSegment(contents);
            }
        }
        throw new IOException("unsupported tag: " + tag);
    }

    private int readLength() throws IOException {
        int length = input.read();
        if (length < 0) {
            throw new EOFException("EOF found when length expected");
        }
        if (length == 0x80) {
            return -1;
        }
        if (length > 127) {
            int size = length & 0x7F;
            if (size > 4) {
                throw new IOException("DER length more than 4 bytes: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = input.read();
                if (next < 0) {
                    throw new EOFException("EOF found reading length");
                }
                length = (length << 8) + next;
            }
            if (length < 0) {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        if (length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        return length;
    }
}
