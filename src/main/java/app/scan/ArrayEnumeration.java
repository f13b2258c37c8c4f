/*
 * Walks the elements array of an Asn1Constructed in order, one element per nextElement call,
 * re-reading the array reference on each call.
 */
package app.scan;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ArrayEnumeration implements Enumeration {
    public int index;
    public final Asn1Constructed source;

    public ArrayEnumeration(Asn1Constructed source) {
        this.source = source;
        this.index = 0;
    }

    @Override
    public final boolean hasMoreElements() {
        return this.index < this.source.elements.length;
    }

    @Override
    public final Object nextElement() {
        int i = this.index;
        Asn1Object[] elements = this.source.elements;
        // Reading past the end throws NoSuchElementException, as the Enumeration contract
        // requires.
        if (i >= elements.length) {
            throw new NoSuchElementException();
        }
        this.index = i + 1;
        return elements[i];
    }
}
