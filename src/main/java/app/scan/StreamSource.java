/*
 * Wraps either a ParserContext (kind 0) or an Asn1StreamSource (any other kind) as an Asn1Source.
 * For kind 0, the contents are the joined chunks read through a new NestedChunkStream; otherwise
 * they come from the stream source's readBytes. loadObject and toPrimitive both gather these bytes
 * into a DerOctetString; the only difference is that toPrimitive rethrows IOException as
 * Asn1ParsingException.
 */
package app.scan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import parsing.ParserContext;

public final class StreamSource implements Asn1Source {
    public final int kind;
    public final Object source;

    /**
     * source must be of the type its kind expects; a mismatch fails with a ClassCastException on
     * first use.
     */
    public StreamSource(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Asn1Primitive loadObject() throws IOException {
        switch (this.kind) {
            case 0:
                NestedChunkStream nestedChunkStream = new NestedChunkStream((ParserContext) this.source);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                while (true) {
                    // Reads in 4096-byte blocks until the chunk stream returns -1; an empty input
                    // gives an empty octet string.
                    int read = nestedChunkStream.read(buffer, 0, 4096);
                    if (read < 0) {
                        return new DerOctetString(byteArrayOutputStream.toByteArray());
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            default:
                return new DerOctetString(((Asn1StreamSource) this.source).readBytes());
        }
    }

    @Override
    public final InputStream openStream() {
        switch (this.kind) {
            case 0:
                // Each call builds a new NestedChunkStream over the same parser, so every such
                // stream shares the parser's read position.
                return new NestedChunkStream((ParserContext) this.source);
            default:
                // Returned as it is, so reading from it consumes the source.
                return (Asn1StreamSource) this.source;
        }
    }

    @Override
    public final Asn1Primitive toPrimitive() {
        switch (this.kind) {
            case 0:
                try {
                    NestedChunkStream nestedChunkStream = new NestedChunkStream((ParserContext) this.source);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = nestedChunkStream.read(buffer, 0, 4096);
                        if (read < 0) {
                            return new DerOctetString(byteArrayOutputStream.toByteArray());
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    throw new Asn1ParsingException("IOException converting stream to byte array: " + e.getMessage(), e, 0);
                }
            default:
                try {
                    return new DerOctetString(((Asn1StreamSource) this.source).readBytes());
                } catch (IOException e2) {
                    throw new Asn1ParsingException("IOException converting stream to byte array: " + e2.getMessage(), e2, 0);
                }
        }
    }
}
