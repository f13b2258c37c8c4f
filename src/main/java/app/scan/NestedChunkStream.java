/*
 * Joins the chunks of a constructed ASN.1 string into one InputStream. Each chunk is read from the
 * parser as an Asn1Source, its openStream is read until it ends, and then the next chunk is
 * fetched. firstChunk stays true until the first chunk is opened; after the last chunk,
 * currentStream is null and firstChunk is false, so further reads return -1. StreamSource reads
 * through this stream to gather all chunks into one octet string.
 */
package app.scan;

import java.io.IOException;
import java.io.InputStream;
import parsing.ParserContext;

public final class NestedChunkStream extends InputStream {
    public InputStream currentStream;
    public boolean firstChunk = true;
    public final ParserContext parser;

    public NestedChunkStream(ParserContext parser) {
        this.parser = parser;
    }

    /**
     * Reads one tag from the parser's Asn1InputStream and builds the object for it; null means
     * there are no more chunks, and any object that is not an Asn1Source raises an IOException.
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
    public final int read(byte[] bytes, int offset, int length) throws IOException {
        int read;
        // A null currentStream means "not opened yet" only before the first chunk; after that it
        // means the end has been reached.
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
        int totalRead = 0;
        // Keeps filling until length bytes are read; an exhausted chunk moves on to the next one
        // instead of ending the read.
        do {
            read = this.currentStream.read(bytes, offset + totalRead, length - totalRead);
            if (read < 0) {
                Asn1Source nextChunk = nextObject();
                // Bytes already copied are still returned, and -1 comes only when this call read
                // nothing: chunks of 2 and 2 bytes read with length 8 return 4.
                if (nextChunk == null) {
                    this.currentStream = null;
                    if (totalRead < 1) {
                        return -1;
                    }
                    return totalRead;
                }
                this.currentStream = nextChunk.openStream();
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
        do {
            read = this.currentStream.read();
            if (read >= 0) {
                return read;
            }
            Asn1Source nextChunk = nextObject();
            if (nextChunk == null) {
                this.currentStream = null;
                return -1;
            }
            this.currentStream = nextChunk.openStream();
        } while (read < 0);
        return -1;
    }
}
