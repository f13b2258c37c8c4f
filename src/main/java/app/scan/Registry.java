package app.scan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide state in static fields; status starts as "NOT_YET_START" and the Boolean results
 * stay null until set.
 */
public abstract class Registry {
    public static boolean enabled = true;
    public static String status = "NOT_YET_START";
    public static Boolean checkResult;
    public static boolean checkDone;
    public static Boolean secondaryResult;
    public static boolean secondaryDone;
    public static final ArrayList<app.model.Rule> pendingItems = new ArrayList<>();
    /** Rules run by the lifecycle listeners (callbackFlag 1). */
    public static final ArrayList<app.model.Rule> listeners = new ArrayList<>();
    public static final ArrayList queuedItems = new ArrayList();
    public static final HashMap entries = new HashMap();
    /** The adaptive configs by rule id (the entries map under the name its readers use). */
    public static final HashMap<Integer, String> adaptiveConfigs = entries;
    /** The rules whose alert must be accepted ("Y"), by rule id. */
    public static final HashMap<Integer, String> lookup = new HashMap<>();
    public static final HashMap<Integer, String> forceAcceptFlags = lookup;
    /** Set while rule 1029 is configured. */
    public static boolean inProgress;
    /** Set once the server init (callCustRefId) has answered or failed. */
    public static volatile boolean loaded;
    /** SSL public-key pinning is on: the server sent a key that the trust manager checks. */
    public static boolean cachedFlag;
    public static final HashMap extraEntries = new HashMap();
    public static final ArrayList collectedItems = new ArrayList();
    public static String lastMessage = "";
    public static final RegistryDefaults defaults = RegistryDefaults.INSTANCE;

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every reader.
     */
    public static HashMap getEntries() {
        return entries;
    }
}
