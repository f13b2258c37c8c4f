// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package results;

/** The answer to one method call (MethodChannel.Result). */
public interface CallResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
