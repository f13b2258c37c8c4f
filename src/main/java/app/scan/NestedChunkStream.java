package app.scan;

import java.io.IOException;
import java.io.InputStream;
import parsing.ParserContext;

/**
 * Reads the contents of consecutive nested chunks from the parser as one continuous stream.
 */
public final class NestedChunkStream extends InputStream {
    public InputStream currentStream;
    public boolean firstChunk = true;
    public final ParserContext parser;

    public NestedChunkStream(ParserContext parser) {
        this.parser = parser;
    }

    /**
     * Returns null at end of input or when the parser builds no object; any object that is not an
     * Asn1Source is rejected with an IOException.
     */
    public final Asn1Source nextObject() throws IOException {
        ParserContext parser = this.parser;
        int tag = ((Asn1InputStream) parser.input).read();
        Asn1Object readObject;
        if (tag < 0) {
            readObject = null;
        } else {
            readObject = parser.buildObject(tag);
        }
        if (readObject == null) {
            return null;
        }
        if (readObject instanceof Asn1Source) {
            return (Asn1Source) readObject;
        }
        throw new IOException("unknown object encountered: " + readObject.getClass());
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int i3;
        if (this.currentStream == null) {
            // firstChunk stops a finished stream from pulling more objects from the parser.
            if (!this.firstChunk) {
                return -1;
            }
            Asn1Source nextObject = nextObject();
            if (nextObject == null) {
                return -1;
            }
            this.firstChunk = false;
            this.currentStream = nextObject.openStream();
        }
        int i4 = 0;
        // Keeps filling until i2 bytes are read; an exhausted chunk moves on to the next one
        // instead of ending the read.
        do {
            i3 = this.currentStream.read(bArr, i + i4, i2 - i4);
            if (i3 < 0) {
                Asn1Source nextObject2 = nextObject();
                if (nextObject2 == null) {
                    this.currentStream = null;
                    // A partial read returns its count, so -1 is returned only when nothing at all
                    // was read.
                    if (i4 < 1) {
                        return -1;
                    }
                    return i4;
                }
                this.currentStream = nextObject2.openStream();
            } else {
                i4 += i3;
            }
        } while (i4 != i2);
        return i2;
    }

    @Override
    public final int read() throws IOException {
        int i;
        if (this.currentStream == null) {
            if (!this.firstChunk) {
                return -1;
            }
            Asn1Source nextObject = nextObject();
            if (nextObject == null) {
                return -1;
            }
            this.firstChunk = false;
            this.currentStream = nextObject.openStream();
        }
        // Empty chunks are skipped by moving on until a byte or the end appears.
        do {
            i = this.currentStream.read();
            if (i >= 0) {
                return i;
            }
            Asn1Source nextObject2 = nextObject();
            if (nextObject2 == null) {
                this.currentStream = null;
                return -1;
            }
            this.currentStream = nextObject2.openStream();
        } while (i < 0);
        return -1;
    }
}
