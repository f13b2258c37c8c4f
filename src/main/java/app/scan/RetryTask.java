package app.scan;

import concurrency.ApplicationScope;
import concurrency.CoroutineLauncher;
import concurrency.DispatchersHolder;
import execution.ExecutionScope;
import java.util.ArrayList;
import logging.AppLogger;

/**
 * Retries at most twice per mode; the counters are static, so the limit is shared by every
 * instance.
 */
public final class RetryTask implements Runnable {
    public final int mode;
    public final AlertSender owner;
    public final ArrayList payload;

    public RetryTask(AlertSender owner, ArrayList list, int i) {
        this.mode = i;
        this.owner = owner;
        this.payload = list;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ArrayList payload = this.payload;
        AlertSender owner = this.owner;
        switch (mode) {
            // Mode 0 relaunches a LoggingTask on the shared dispatcher instead of sending
            // directly.
            case 0:
                if (RetryCounters.jsonTokenRetries < 2) {
                    RetryCounters.jsonTokenRetries++;
                    AppLogger.debug("RE-TRYLOG", "JTOKEN CALLED:-" + RetryCounters.jsonTokenRetries);
                    ExecutionScope dispatcher = DispatchersHolder.dispatcher;
                    // Throws NullPointerException if owner is null, before anything is launched.
                    owner.getClass();
                    CoroutineLauncher.launch(ApplicationScope.scope, dispatcher, new LoggingTask(payload, null, owner, 1), 2);
                    return;
                }
                return;
            // Any other mode sends the payload synchronously on the calling thread.
            default:
                if (RetryCounters.tokenRetries < 2) {
                    RetryCounters.tokenRetries++;
                    AppLogger.debug("RE-TRYLOG", "JTOKEN CALLED:-" + RetryCounters.tokenRetries);
                    owner.sendData(payload);
                    return;
                }
                return;
        }
    }
}
