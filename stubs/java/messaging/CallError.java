// Stand-in for the Flutter engine embedding (not the real Flutter code): just what this app uses.
package messaging;

/** An error envelope decoded from a reply (FlutterException). */
public class CallError extends RuntimeException {
    public final String code;
    public final Object details;

    public CallError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
