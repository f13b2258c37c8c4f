/*
 * Lets a reader see only a known number of bytes of the underlying stream. Each read counts down
 * remaining, returns -1 once it reaches zero, and treats an early end of the input as truncation.
 * When the count hits zero, at construction or after a read, onEndOfContents lets an enclosing
 * indefinite-length stream resume looking for its end marker.
 */
package app.scan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of a definite-length value: exactly length bytes of the input.
 */
public final class Asn1StreamSource extends Asn1InputStream {
    public int remaining;

    public Asn1StreamSource(InputStream input, int length, int limit) throws IOException {
        super(input, limit);
        // Rejects a negative length, or one above limit, before any byte is read. For example,
        // length 10 with limit 8 fails.
        if (length < 0 || length > limit) {
            throw new IOException("corrupted stream - out of bounds length found: " + length + " >= " + limit);
        }
        this.remaining = length;
        if (length == 0) {
            onEndOfContents();
        }
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = input.read();
        if (b < 0) {
            throw new EOFException("DEF length " + remaining + " object truncated");
        }
        if (--remaining == 0) {
            onEndOfContents();
        }
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // Reads are capped at remaining so they never take bytes of the next value. For example,
        // len 100 with remaining 3 asks the input for 3.
        int n = input.read(buf, off, Math.min(len, remaining));
        if (n < 0) {
            throw new EOFException("DEF length " + remaining + " object truncated");
        }
        if ((remaining -= n) == 0) {
            onEndOfContents();
        }
        return n;
    }

    /** Reads all remaining contents. */
    public byte[] readBytes() throws IOException {
        // Sized to exactly the remaining count. The loop runs because one read may return fewer
        // bytes, and afterwards remaining is zero.
        byte[] bytes = new byte[remaining];
        int off = 0;
        while (off < bytes.length) {
            int n = read(bytes, off, bytes.length - off);
            if (n < 0) {
                throw new EOFException("DEF length object truncated");
            }
            off += n;
        }
        return bytes;
    }
}
