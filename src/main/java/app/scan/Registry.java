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
    public static final ArrayList pendingItems = new ArrayList();
    public static final ArrayList queuedItems = new ArrayList();
    public static final HashMap entries = new HashMap();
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
