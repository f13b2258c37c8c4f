package app.scan;

import java.util.ArrayList;

/**
 * Collects the elements a set is built from, in the order added.
 */
public final class Asn1ObjectSource {
    private final ArrayList<Asn1Object> elements = new ArrayList<>();

    public void add(Asn1Object element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        }
        elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    public Asn1Object[] copyElements() {
        return elements.toArray(new Asn1Object[0]);
    }
}
