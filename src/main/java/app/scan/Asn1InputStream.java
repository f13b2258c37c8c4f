package app.scan;

import java.io.InputStream;

/**
 * A stream over part of an ASN.1 input; limit is the most any length inside it may claim.
 */
public abstract class Asn1InputStream extends InputStream {
    public final InputStream input;
    public final int limit;

    public Asn1InputStream(InputStream input, int limit) {
        this.input = input;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Called when this part's contents end: an enclosing indefinite-length stream may then look
     * for its own end-of-contents marker again.
     */
    public void onEndOfContents() {
        if (input instanceof IndefiniteLengthStream) {
            IndefiniteLengthStream parent = (IndefiniteLengthStream) input;
            parent._first = true;
            parent.isEndOfData();
        }
    }
}
