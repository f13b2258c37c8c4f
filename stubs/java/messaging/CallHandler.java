// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

import helpers.CallHelper;
import results.CallResult;

/** Handles method calls arriving on a CallChannel (MethodCallHandler). */
public interface CallHandler {
    void onCall(CallHelper call, CallResult result);
}
