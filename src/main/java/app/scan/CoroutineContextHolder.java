package app.scan;

import concurrency.CheckTimer;
import app.coroutines.DispatchersHolder;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextHolder implements CoroutineScope {
    public static final CoroutineContext context;
    public static final CoroutineContextHolder INSTANCE = new CoroutineContextHolder();

    static {
        CheckTimer handler = new CheckTimer();
        // Built once at class load from the shared dispatcher plus a CheckTimer; getCoroutineContext always
        // returns this same instance.
        context = DispatchersHolder.dispatcher.plus(handler);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return context;
    }
}
