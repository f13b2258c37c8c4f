/*
 * Presents the segments of a constructed BIT STRING as one InputStream. Each segment object is
 * pulled from the parser, opened with openBitStream and read until it is exhausted, then the next
 * one is fetched. Before the first segment, firstSegment is true; after the last one,
 * currentStream is null and firstSegment is false, so later reads return -1. padBits holds the pad
 * count of the segment that finished most recently, and nextSegment rejects any further segment
 * once it is non-zero, because only the final segment may carry padding.
 */
package app.scan;

import java.io.IOException;
import java.io.InputStream;
import parsing.ParserContext;

public final class NestedBitStringStream extends InputStream {
    public InputStream currentStream;
    public BitStringSegment currentSegment;
    public boolean firstSegment = true;
    public int padBits = 0;
    public final ParserContext parser;

    public NestedBitStringStream(ParserContext parser) {
        this.parser = parser;
    }

    /**
     * Returns null at the end of the parser's input or when buildObject yields null; any object
     * other than a BitStringSegment raises an IOException.
     */
    public final BitStringSegment nextSegment() throws IOException {
        ParserContext parser = this.parser;
        int tag = ((Asn1InputStream) parser.input).read();
        Asn1Object object;
        if (tag < 0) {
            object = null;
        } else {
            object = parser.buildObject(tag);
        }
        if (object == null) {
            return null;
        }
        if (object instanceof BitStringSegment) {
            if (this.padBits == 0) {
                return (BitStringSegment) object;
            }
            throw new IOException("only the last nested bitstring can have padding");
        }
        throw new IOException("unknown object encountered: " + object.getClass());
    }

    /**
     * Fills as much of the requested range as it can across segment boundaries, and returns fewer
     * than length bytes only when the last segment runs out: two 3-byte segments read with length
     * 10 return 6, and the next call returns -1.
     */
    @Override
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        int read;
        if (this.currentStream == null) {
            if (!this.firstSegment) {
                return -1;
            }
            this.currentSegment = nextSegment();
            if (this.currentSegment == null) {
                return -1;
            }
            this.firstSegment = false;
            this.currentStream = this.currentSegment.openBitStream();
        }
        int totalRead = 0;
        do {
            read = this.currentStream.read(bytes, offset + totalRead, length - totalRead);
            if (read < 0) {
                this.padBits = this.currentSegment.padBits();
                this.currentSegment = nextSegment();
                if (this.currentSegment == null) {
                    this.currentStream = null;
                    if (totalRead < 1) {
                        return -1;
                    }
                    return totalRead;
                }
                this.currentStream = this.currentSegment.openBitStream();
            } else {
                totalRead += read;
            }
        } while (totalRead != length);
        return length;
    }

    @Override
    public final int read() throws IOException {
        int read;
        if (this.currentStream == null) {
            if (!this.firstSegment) {
                return -1;
            }
            this.currentSegment = nextSegment();
            if (this.currentSegment == null) {
                return -1;
            }
            this.firstSegment = false;
            this.currentStream = this.currentSegment.openBitStream();
        }
        do {
            read = this.currentStream.read();
            if (read >= 0) {
                return read;
            }
            // The pad count is recorded before moving on, so the check in nextSegment applies to
            // the segment that follows.
            this.padBits = this.currentSegment.padBits();
            this.currentSegment = nextSegment();
            if (this.currentSegment == null) {
                this.currentStream = null;
                return -1;
            }
            this.currentStream = this.currentSegment.openBitStream();
        } while (read < 0);
        return -1;
    }
}
