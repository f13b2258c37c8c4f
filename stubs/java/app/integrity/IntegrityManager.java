// Stand-in for the Play Integrity API (not Google's code): just what this app uses.
package app.integrity;

import android.content.Context;
import app.scan.DeviceSecurityHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Requests integrity tokens; each answer is a completed gms Task. */
public class IntegrityManager {
    private final Context context;
    private final IntegrityServiceManager serviceManager = new IntegrityServiceManager();

    IntegrityManager(Context context) {
        this.context = context;
    }

    /**
     * Answers with the token "integrity:" + nonce + ":" + cloud project number. A request without a
     * nonce fails with IntegrityServiceException code -2 (the API's NONCE_IS_NOT_SET).
     */
    public Task<IntegrityTokenResult> requestToken(IntegrityRequest request) {
        TaskCompletionSource<IntegrityTokenResult> source = new TaskCompletionSource<>();
        synchronized (serviceManager.lock) {
            serviceManager.pendingSources.add(source);
        }
        // Once the task completes, the helper takes the source off the pending set.
        @SuppressWarnings({"unchecked", "rawtypes"})
        OnCompleteListener<IntegrityTokenResult> cleanup = (OnCompleteListener) new DeviceSecurityHelper(3, serviceManager, source);
        source.getTask().addOnCompleteListener(cleanup);
        String nonce = request.getNonce();
        if (nonce == null || nonce.isEmpty()) {
            source.setException(new IntegrityServiceException(-2));
        } else {
            source.setResult(new IntegrityTokenResult("integrity:" + nonce + ":" + request.getCloudProjectNumber()));
        }
        return source.getTask();
    }
}
