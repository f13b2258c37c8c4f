// Stand-in for the Play Integrity API (not Google's code): just what this app uses.
package app.integrity;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashSet;
import java.util.Set;

/** The requests still waiting for an answer from the integrity service, guarded by lock. */
public class IntegrityServiceManager {
    public final Object lock = new Object();
    public final Set<TaskCompletionSource<?>> pendingSources = new HashSet<>();
}
