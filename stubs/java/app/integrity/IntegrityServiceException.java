// Stand-in for the Play Integrity API (not Google's code): just what this app uses.
package app.integrity;

/** A failed integrity request with the API's error code. */
public class IntegrityServiceException extends RuntimeException {
    private final int errorCode;

    public IntegrityServiceException(int errorCode) {
        super("Integrity API error (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
