/*
 * Retries sending the payload at most twice per counter. Mode 0 counts with
 * RetryCounters.jsonTokenRetries and relaunches a ResendRulesTask on the shared dispatcher; any
 * other mode counts with RetryCounters.tokenRetries and calls owner.sendData directly. The
 * counters are static and nothing here resets them, so once a counter reaches 2, further runs of
 * that mode do nothing.
 */
package app.scan;

import kotlinx.coroutines.GlobalScope;
import app.coroutines.CoroutineLauncher;
import app.coroutines.DispatchersHolder;
import kotlinx.coroutines.CoroutineDispatcher;
import java.util.ArrayList;
import app.apk.Logger;

public final class RetryTask implements Runnable {
    public final int mode;
    public final DeviceSecurityHelper owner;
    public final ArrayList payload;

    public RetryTask(DeviceSecurityHelper owner, ArrayList payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 relaunches a ResendRulesTask on the shared dispatcher instead of sending
            // directly.
            case 0:
                if (RetryCounters.jsonTokenRetries < 2) {
                    RetryCounters.jsonTokenRetries++;
                    Logger.debug("RE-TRYLOG", "JTOKEN CALLED:-" + RetryCounters.jsonTokenRetries);
                    CoroutineDispatcher dispatcher = DispatchersHolder.dispatcher;
                    // Only forces a NullPointerException when owner is null.
                    owner.getClass();
                    CoroutineLauncher.launch(GlobalScope.INSTANCE, dispatcher, new ResendRulesTask(payload, null, owner, 1), 2);
                    return;
                }
                return;
            default:
                if (RetryCounters.tokenRetries < 2) {
                    RetryCounters.tokenRetries++;
                    Logger.debug("RE-TRYLOG", "JTOKEN CALLED:-" + RetryCounters.tokenRetries);
                    owner.sendData(payload);
                    return;
                }
                return;
        }
    }
}
