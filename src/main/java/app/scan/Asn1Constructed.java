/*
 * Holds the elements of a SET, sorted once at construction, so equality and hashing can compare
 * them position by position. Elements come from an Asn1ObjectSource's copy, from a cloned array
 * that is then sorted, or from a presorted array used as given. Comparison and hashing go through
 * each element's DER form.
 */
package app.scan;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * A SET whose elements are kept in DER order (sorted by their encodings).
 */
public abstract class Asn1Constructed extends Asn1Primitive {
    public final Asn1Object[] elements;

    public Asn1Constructed() {
        this.elements = new Asn1Object[0];
    }

    public Asn1Constructed(Asn1ObjectSource vector) {
        this.elements = sorted(vector.copyElements());
    }

    /**
     * sortedElements, when given, are taken as already in DER order.
     */
    public Asn1Constructed(Asn1Object[] elements, Asn1Object[] sortedElements) {
        this.elements = sortedElements != null ? sortedElements : sorted(elements.clone());
    }

    /**
     * Sorts in place with the shared comparator and skips arrays of zero or one element. Each
     * constructor passes a fresh copy, so the caller's array keeps its order.
     */
    private static Asn1Object[] sorted(Asn1Object[] elements) {
        if (elements.length > 1) {
            Arrays.sort(elements, ConstantsHolder.instance);
        }
        return elements;
    }

    public final Enumeration getObjects() {
        return new ArrayEnumeration(this);
    }

    @Override
    public final boolean isConstructed() {
        return true;
    }

    @Override
    public final boolean equalsAsn1(Asn1Primitive other) {
        if (!(other instanceof Asn1Constructed)) {
            return false;
        }
        Asn1Object[] others = ((Asn1Constructed) other).elements;
        if (others.length != elements.length) {
            return false;
        }
        for (int i = 0; i < elements.length; i++) {
            Asn1Primitive a = elements[i].toPrimitive().toDerObject();
            Asn1Primitive b = others[i].toPrimitive().toDerObject();
            // The reference check skips the deep comparison when both DER forms are the same
            // object.
            if (a != b && !a.equalsAsn1(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A sum does not depend on element order and is seeded with the count. For example, two
        // elements hashing to 5 and 7 give 2 + 5 + 7 = 14.
        int hc = elements.length;
        for (Asn1Object element : elements) {
            hc += element.toPrimitive().toDerObject().hashCode();
        }
        return hc;
    }
}
