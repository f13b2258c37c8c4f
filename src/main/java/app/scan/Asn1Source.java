/*
 * Marks an Asn1Object whose contents can also be read as an InputStream through openStream.
 */
package app.scan;

import java.io.InputStream;

public interface Asn1Source extends Asn1Object, Asn1Marker {
    InputStream openStream();
}
