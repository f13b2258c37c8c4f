package app.scan;

import java.io.IOException;
import java.util.Comparator;

/**
 * Orders set elements as DER requires: by their encodings compared as unsigned bytes, a prefix
 * first.
 */
public final class ElementComparator implements Comparator<Asn1Object> {
    @Override
    public int compare(Asn1Object a, Asn1Object b) {
        byte[] x;
        byte[] y;
        try {
            x = a.toPrimitive().getEncoded();
            y = b.toPrimitive().getEncoded();
        } catch (IOException e) {
            throw new Asn1ParsingException("cannot encode object added to SET", e, 0);
        }
        int n = Math.min(x.length, y.length);
        for (int i = 0; i < n; i++) {
            int d = (x[i] & 255) - (y[i] & 255);
            if (d != 0) {
                return d;
            }
        }
        return x.length - y.length;
    }
}
