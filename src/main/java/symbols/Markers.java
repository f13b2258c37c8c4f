package symbols;

/** Marker objects that stand for a missing value where null cannot be stored. */
public final class Markers {
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };

    private Markers() {
    }
}
