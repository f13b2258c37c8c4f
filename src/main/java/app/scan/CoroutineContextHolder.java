package app.scan;

import concurrency.ScanExceptionHandler;
import app.coroutines.DispatchersHolder;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextHolder implements CoroutineScope {
    public static final CoroutineContext context;
    public static final CoroutineContextHolder INSTANCE = new CoroutineContextHolder();

    static {
        ScanExceptionHandler handler = new ScanExceptionHandler();
        // Built once at class load from the shared dispatcher plus a ScanExceptionHandler; getCoroutineContext always
        // returns this same instance.
        context = DispatchersHolder.dispatcher.plus(handler);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return context;
    }
}
