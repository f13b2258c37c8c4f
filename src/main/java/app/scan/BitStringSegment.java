package app.scan;

import java.io.IOException;
import java.io.InputStream;

/**
 * A primitive BIT STRING being parsed: the first contents byte counts the unused bits of the last
 * byte, the rest are the bits.
 */
public final class BitStringSegment implements Asn1Object, Asn1Marker {
    public final Asn1StreamSource stream;
    private int padBits = 0;

    public BitStringSegment(Asn1StreamSource stream) {
        this.stream = stream;
    }

    /** Reads the pad-bit count and returns the stream of the remaining bytes. */
    public InputStream openBitStream() throws IOException {
        if (stream.remaining < 1) {
            throw new IllegalStateException("content octets cannot be empty");
        }
        padBits = stream.read();
        if (padBits > 0 && (padBits > 7 || stream.remaining < 1)) {
            throw new IllegalStateException("invalid pad bits detected: " + padBits);
        }
        return stream;
    }

    public int padBits() {
        return padBits;
    }

    @Override
    public Asn1Primitive loadObject() throws IOException {
        InputStream bits = openBitStream();
        return new DerBitString(((Asn1StreamSource) bits).readBytes(), padBits);
    }

    @Override
    public Asn1Primitive toPrimitive() {
        try {
            return loadObject();
        } catch (IOException e) {
            throw new Asn1ParsingException("IOException converting stream to byte array: " + e.getMessage(), e, 0);
        }
    }
}
