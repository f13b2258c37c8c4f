package model;

/**
 * Server answer to the Play Integrity attestation: the verdict JSON in safetyNetResp.
 */
public class IntegrityResponse {
    private String safetyNetResp;

    public String getSafetyNetResp() { return safetyNetResp; }
    public void setSafetyNetResp(String safetyNetResp) { this.safetyNetResp = safetyNetResp; }
}
