package scan;

import app.platform.PlatformHandler;
import app.scan.Asn1Object;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The definite-length sub-writer of an ASN.1 PlatformHandler: writes each object in its
 * definite-length form to the same byte stream.
 */
public final class Asn1CodedWriter {
    public final PlatformHandler out;

    public Asn1CodedWriter(ByteArrayOutputStream stream, int type) {
        this.out = new PlatformHandler(stream, type);
    }

    public void writeObject(Asn1Object object) throws IOException {
        object.toPrimitive().toAsn1Object().encodeTo(out, true);
    }
}
