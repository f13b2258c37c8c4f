// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package helpers;

import java.util.Map;
import messaging.CallHandler;
import org.json.JSONObject;
import results.CallResult;

/**
 * A method call (MethodCall): method name and arguments. Built around a single object, it wraps
 * that object as arguments, and as a CallHandler forwards calls to it.
 */
public class CallHelper implements CallHandler {
    public final String method;
    public final Object arguments;

    public CallHelper(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public CallHelper(Object target) {
        this(null, target);
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        if (arguments instanceof Map) return (T) ((Map<?, ?>) arguments).get(key);
        if (arguments instanceof JSONObject) return (T) ((JSONObject) arguments).opt(key);
        throw new ClassCastException();
    }

    public boolean hasArgument(String key) {
        if (arguments instanceof Map) return ((Map<?, ?>) arguments).containsKey(key);
        return arguments instanceof JSONObject && ((JSONObject) arguments).has(key);
    }

    @Override
    public void onCall(CallHelper call, CallResult result) {
        ((CallHandler) arguments).onCall(call, result);
    }
}
