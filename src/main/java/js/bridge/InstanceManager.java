package js.bridge;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Pairs each object shared with the Dart side with a numeric identifier. Dart-created instances
 * bring their identifier; host-created ones get the next free one from 65536 up.
 */
public class InstanceManager {
    private static final long MIN_HOST_CREATED_IDENTIFIER = 65536;

    private final Map<Long, Object> instances = new HashMap<>();
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier = MIN_HOST_CREATED_IDENTIFIER;

    public synchronized void addDartCreatedInstance(Object instance, long identifier) {
        if (identifier < 0 || instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier is already in use or negative: " + identifier);
        }
        instances.put(identifier, instance);
        identifiers.put(instance, identifier);
    }

    public synchronized long addHostCreatedInstance(Object instance) {
        if (identifiers.containsKey(instance)) {
            throw new IllegalArgumentException("Instance of " + instance.getClass() + " has already been added.");
        }
        long identifier = nextIdentifier++;
        instances.put(identifier, instance);
        identifiers.put(instance, identifier);
        return identifier;
    }

    /** The identifier of instance, or null when it was never added. */
    public synchronized Long getIdentifierForStrongReference(Object instance) {
        return identifiers.get(instance);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getInstance(long identifier) {
        return (T) instances.get(identifier);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T remove(long identifier) {
        Object instance = instances.remove(identifier);
        if (instance != null) identifiers.remove(instance);
        return (T) instance;
    }
}
