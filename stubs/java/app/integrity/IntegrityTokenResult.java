// Stand-in for the Play Integrity API (not Google's code): just what this app uses.
package app.integrity;

/** The answer to an integrity token request. */
public class IntegrityTokenResult {
    private final String token;

    public IntegrityTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
