package app.scan;

import java.util.TimerTask;
import logging.AppLogger;
import protection.AppProtectSession;

/**
 * Runs once after the delay and reports failure only if neither the API call nor the affirmation
 * has completed.
 */
public final class AffirmationTimeoutTask extends TimerTask {
    public final AppProtectSession callback;
    public final long timeoutMillis;

    public AffirmationTimeoutTask(AppProtectSession callbackVar, long timeout) {
        this.callback = callbackVar;
        this.timeoutMillis = timeout;
    }

    @Override
    public final void run() {
        AppProtectSession callback = this.callback;
        try {
            AppLogger.debug("AppProtecttInteractor", "validate isApiCallDone called afetr 5 sec");
            if (AppProtectSession.apiCallDone || AppProtectSession.affirmationDone) {
                return;
            }
            AppLogger.debug("RE-TRYLOG", "Start offline flow");
            callback.fail("DoAffirmation Not happen in " + timeoutMillis);
        } catch (Exception e) {
            AppLogger.error("AppProtecttInteractor", String.valueOf(e));
        }
    }
}
