package app.scan;

import java.io.IOException;

/**
 * A parsed value that can be read fully into memory.
 */
public interface Asn1Marker {
    Asn1Primitive loadObject() throws IOException;
}
