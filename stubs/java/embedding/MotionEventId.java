// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package embedding;

import java.util.concurrent.atomic.AtomicLong;

/** The id a tracked motion event is stored under until the framework hands it back. */
public final class MotionEventId {
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);
    private final long id;

    private MotionEventId(long id) {
        this.id = id;
    }

    public static MotionEventId from(long id) {
        return new MotionEventId(id);
    }

    public static MotionEventId createUnique() {
        return from(ID_COUNTER.incrementAndGet());
    }

    public long getId() {
        return id;
    }
}
