package flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A value slot changed only by compare-and-set (a StateFlow's state). Null is stored as
 * symbols.Markers.NULL.
 */
public class SharedState {
    public static final AtomicReferenceFieldUpdater<SharedState, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(SharedState.class, Object.class, "state");

    private volatile Object state;

    public SharedState(Object initialState) {
        this.state = initialState == null ? symbols.Markers.NULL : initialState;
    }

    public boolean compareAndSet(Object expect, Object update) {
        return STATE.compareAndSet(this, expect, update);
    }
}
