package app.scan;

import app.platform.PlatformHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The DER sub-writer of an ASN.1 PlatformHandler: writes each object in its DER form to the same
 * byte stream.
 */
public final class Asn1Writer {
    public final PlatformHandler out;

    public Asn1Writer(ByteArrayOutputStream stream, int type) {
        this.out = new PlatformHandler(stream, type);
    }

    public void writeObject(Asn1Object object) throws IOException {
        object.toPrimitive().toDerObject().encodeTo(out, true);
    }
}
