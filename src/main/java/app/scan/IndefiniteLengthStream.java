/*
 * Reads the contents of an indefinite-length ASN.1 encoding from the wrapped input and stops at
 * the 0x00 0x00 end-of-contents octets. The constructor fills the look-ahead pair _b1 and _b2.
 * Each single-byte read returns _b1 and shifts a new byte in behind it, so the marker is
 * recognised before either of its bytes is handed out.
 */
package app.scan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Two bytes are kept buffered ahead so that the 0x00 0x00 end-of-contents marker can be detected.
public final class IndefiniteLengthStream extends Asn1InputStream {
    /**
     * Set once the marker has been seen, after which reads return -1.
     */
    public boolean _eofOn00;
    public boolean _first = true;
    public int _b1;
    public int _b2;

    /**
     * Throws EOFException if the input holds fewer than two bytes.
     */
    public IndefiniteLengthStream(InputStream inputStream, int limit) throws IOException {
        super(inputStream, limit);
        this._b1 = inputStream.read();
        int read = inputStream.read();
        this._b2 = read;
        if (read < 0) {
            throw new EOFException();
        }
        // Contents that are empty, with 00 00 coming straight away, are recognised here.
        isEndOfData();
    }

    public final boolean isEndOfData() {
        if (!this._eofOn00 && this._first && this._b1 == 0 && this._b2 == 0) {
            this._eofOn00 = true;
            onEndOfContents();
        }
        return this._eofOn00;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // For requests of 3 or more bytes, the block is read at offset+2, the two buffered bytes
        // are placed in front of it, and then two new look-ahead bytes are fetched.
        if (!this._first && length >= 3) {
            if (this._eofOn00) {
                return -1;
            }
            int read = this.input.read(buffer, offset + 2, length - 2);
            if (read < 0) {
                throw new EOFException();
            }
            buffer[offset] = (byte) this._b1;
            buffer[offset + 1] = (byte) this._b2;
            this._b1 = this.input.read();
            this._b2 = this.input.read();
            if (this._b2 < 0) {
                throw new EOFException();
            }
            return read + 2;
        }
        return super.read(buffer, offset, length);
    }

    @Override
    public final int read() throws IOException {
        // Returns -1 at the end marker; if the input ends before the marker, an EOFException is
        // thrown instead.
        if (isEndOfData()) {
            return -1;
        }
        int read = this.input.read();
        if (read < 0) {
            throw new EOFException();
        }
        int oldest = this._b1;
        this._b1 = this._b2;
        this._b2 = read;
        return oldest;
    }
}
