package app.scan;

import concurrency.CheckTimer;
import app.coroutines.DispatchersHolder;
import concurrency.ScopeProvider;
import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextHolder implements ScopeProvider {
    public static final CoroutineContext context;
    public static final CoroutineContextHolder INSTANCE = new CoroutineContextHolder();

    static {
        CheckTimer handler = new CheckTimer();
        // Built once at class load from the shared dispatcher plus a CheckTimer; getContext always
        // returns this same instance.
        context = DispatchersHolder.dispatcher.plus(handler);
    }

    @Override
    public final CoroutineContext getContext() {
        return context;
    }
}
