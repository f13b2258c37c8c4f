package dto;

/**
 * The Play Integrity token and attestation state sent for attestation.
 */
public class SafetyNetDTO {
    private String payLoad;
    private String attestationstate;

    public String getPayLoad() { return payLoad; }
    public void setPayLoad(String payLoad) { this.payLoad = payLoad; }
    public String getAttestationstate() { return attestationstate; }
    public void setAttestationstate(String attestationstate) { this.attestationstate = attestationstate; }
}
