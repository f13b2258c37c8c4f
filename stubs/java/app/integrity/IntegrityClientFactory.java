// Stand-in for the Play Integrity API (not Google's code): just what this app uses. It answers
// every request at once with a token built from the request's nonce; no Google service is asked.
package app.integrity;

import android.content.Context;

/** Makes the integrity manager (IntegrityManagerFactory). */
public final class IntegrityClientFactory {
    private IntegrityClientFactory() {}

    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
