/*
 * Holds one shared ElementComparator instance for callers to reuse.
 */
package app.scan;

public abstract class ConstantsHolder {
    public static final ElementComparator instance = new ElementComparator();
}
