package model;

/**
 * Server answer to the session calls: root and blocklist verdicts, network address and server time
 * (also imported as dto.AffirmationResponse and network.ServerResponse).
 */
public class ScanResponse {
    private String rootStatus;
    private String isblacklisting;
    private String networkAddress = "";
    private long serverCurrentTimestamp;

    public String getRootStatus() { return rootStatus; }
    public void setRootStatus(String rootStatus) { this.rootStatus = rootStatus; }
    public String getIsblacklisting() { return isblacklisting; }
    public void setIsblacklisting(String isblacklisting) { this.isblacklisting = isblacklisting; }
    public String getNetworkAddress() { return networkAddress; }
    public void setNetworkAddress(String networkAddress) { this.networkAddress = networkAddress; }
    public long getServerCurrentTimestamp() { return serverCurrentTimestamp; }
    public void setServerCurrentTimestamp(long serverCurrentTimestamp) { this.serverCurrentTimestamp = serverCurrentTimestamp; }
}
