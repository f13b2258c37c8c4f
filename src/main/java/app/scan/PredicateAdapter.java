/*
 * Adapts one of two tests to java.util.function.Predicate, chosen by kind. target is cast to
 * PackageMatcher or to String on every test call, so it must match the kind given.
 */
package app.scan;

import java.io.Serializable;
import java.util.function.Predicate;

public final class PredicateAdapter implements Predicate {
    public final int kind;
    public final Serializable target;

    public PredicateAdapter(int kind, Serializable target) {
        this.kind = kind;
        this.target = target;
    }

    // Kind 0 delegates to a matcher; any other kind compares against a fixed string.
    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Boolean) ((PackageMatcher) this.target).invoke(obj)).booleanValue();
            default:
                return ((String) this.target).equals((String) obj);
        }
    }
}
