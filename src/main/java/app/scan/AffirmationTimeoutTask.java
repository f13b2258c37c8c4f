/*
 * A TimerTask that reports a failure to the AppState callback, naming timeoutMillis, unless
 * AppState's static apiCallDone or affirmationDone flag is already set when it fires. Any
 * exception is logged rather than thrown, so the timer thread keeps running.
 */
package app.scan;

import java.util.TimerTask;
import app.apk.Logger;
import app.protect.AppState;

public final class AffirmationTimeoutTask extends TimerTask {
    public final AppState callback;
    public final long timeoutMillis;

    public AffirmationTimeoutTask(AppState callback, long timeout) {
        this.callback = callback;
        this.timeoutMillis = timeout;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("AppProtecttInteractor", "validate isApiCallDone called afetr 5 sec");
            if (AppState.apiCallDone || AppState.affirmationDone) {
                return;
            }
            Logger.debug("RE-TRYLOG", "Start offline flow");
            callback.fail("DoAffirmation Not happen in " + timeoutMillis);
        } catch (Exception e) {
            Logger.error("AppProtecttInteractor", String.valueOf(e));
        }
    }
}
