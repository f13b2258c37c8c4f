/*
 * Groups the device fields of a request as private strings plus one Integer, each starting null
 * and reached only through a getter and setter with no checks or derived values. A caller fills it
 * and places it into ClientRequest through setDeviceDetails.
 */
package model;

/**
 * The device description sent with the handshake, affirmation and rule calls (also imported as dto.DeviceDetails).
 */
public class DeviceDetails {
    private String geoCode;
    private String deviceType;
    private String os;
    private String osVersion;
    private String osCategory;
    /**
     * Kept as given; no format is checked for this or any other field.
     */
    private String wifiMac;
    private String appGenId;
    /**
     * The only field that is not a String; a null stays null, and it is independent of
     * ClientRequest's own appVersionCode.
     */
    private Integer appVersionCode;
    private String buildDateTime;
    private String connectedNetWork;
    /**
     * A String even though appVersionCode beside it is numeric, so any text is accepted.
     */
    private String sdkVersionCode;
    private String deviceModel;
    /**
     * deviceId and storedDeviceID are two independent fields; setting one does not change the
     * other.
     */
    private String deviceId;
    private String trust;
    private String checkSum;
    /**
     * Set by the caller; the server's own rootStatus verdict comes back in ScanResponse as a
     * separate field.
     */
    private String rootStatus;
    private String storedDeviceID;

    public String getGeoCode() { return geoCode; }
    public void setGeoCode(String geoCode) { this.geoCode = geoCode; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public String getOsCategory() { return osCategory; }
    public void setOsCategory(String osCategory) { this.osCategory = osCategory; }
    public String getWifiMac() { return wifiMac; }
    public void setWifiMac(String wifiMac) { this.wifiMac = wifiMac; }
    public String getAppGenId() { return appGenId; }
    public void setAppGenId(String appGenId) { this.appGenId = appGenId; }
    public Integer getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(Integer appVersionCode) { this.appVersionCode = appVersionCode; }
    public String getBuildDateTime() { return buildDateTime; }
    public void setBuildDateTime(String buildDateTime) { this.buildDateTime = buildDateTime; }
    public String getConnectedNetWork() { return connectedNetWork; }
    public void setConnectedNetWork(String connectedNetWork) { this.connectedNetWork = connectedNetWork; }
    public String getSdkVersionCode() { return sdkVersionCode; }
    public void setSdkVersionCode(String sdkVersionCode) { this.sdkVersionCode = sdkVersionCode; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getTrust() { return trust; }
    public void setTrust(String trust) { this.trust = trust; }
    public String getCheckSum() { return checkSum; }
    public void setCheckSum(String checkSum) { this.checkSum = checkSum; }
    public String getRootStatus() { return rootStatus; }
    public void setRootStatus(String rootStatus) { this.rootStatus = rootStatus; }
    public String getStoredDeviceID() { return storedDeviceID; }
    public void setStoredDeviceID(String storedDeviceID) { this.storedDeviceID = storedDeviceID; }
}
