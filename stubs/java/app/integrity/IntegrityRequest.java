// Stand-in for the Play Integrity API (not Google's code): just what this app uses.
package app.integrity;

/** An integrity token request: the nonce and the Google Cloud project number. */
public class IntegrityRequest {
    private final String nonce;
    private final Long cloudProjectNumber;

    public IntegrityRequest(String nonce, Long cloudProjectNumber) {
        this.nonce = nonce;
        this.cloudProjectNumber = cloudProjectNumber;
    }

    public String getNonce() {
        return nonce;
    }

    public Long getCloudProjectNumber() {
        return cloudProjectNumber;
    }
}
