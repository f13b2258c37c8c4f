package dto;

/**
 * Payment-style request reference sent with the session calls.
 */
public class PspRequest {
    private String pspId;
    private String pspRefNo;

    public String getPspId() { return pspId; }
    public void setPspId(String pspId) { this.pspId = pspId; }
    public String getPspRefNo() { return pspRefNo; }
    public void setPspRefNo(String pspRefNo) { this.pspRefNo = pspRefNo; }
}
