/*
 * A mutable holder of the client's identity fields, each with a plain getter and setter and no
 * checks. The two int ids default to 0 and every String field to null until set, so a reader can't
 * tell an unset id from a real 0. AppState keeps one instance, readable as both clientInfo and
 * channelInfo, so a setter call through either name changes what the other returns.
 */
package app.model;

/**
 * The client's identity sent with the handshake and the session calls (also read as ChannelInfo).
 */
public class ClientInfoModel {
    private String packageName;
    private String appName;
    private String channelLicenseKey;
    private int clientId;
    private int channelId;
    private String password;
    /**
     * The version code is kept as a String, unlike the int ids, so no number conversion happens
     * here.
     */
    private String mainAppVersionCode;
    private String appVersionName;
    private String custRefId;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getChannelLicenseKey() { return channelLicenseKey; }
    public void setChannelLicenseKey(String channelLicenseKey) { this.channelLicenseKey = channelLicenseKey; }
    public int getClientId() { return clientId; }
    public void setClientId(int clientId) { this.clientId = clientId; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMainAppVersionCode() { return mainAppVersionCode; }
    public void setMainAppVersionCode(String mainAppVersionCode) { this.mainAppVersionCode = mainAppVersionCode; }
    public String getAppVersionName() { return appVersionName; }
    public void setAppVersionName(String appVersionName) { this.appVersionName = appVersionName; }
    public String getCustRefId() { return custRefId; }
    public void setCustRefId(String custRefId) { this.custRefId = custRefId; }
}
