/*
 * Holds one record as six plain String fields, each with a getter and a setter. Nothing is
 * validated or derived, so any field stays null until it is set.
 */
package app.model;

/**
 * A blocklisted app found on the device: label, package, version and its three hashes (also imported as model.BlackListAppInfo).
 */
public class BlackListAppInfo {
    private String appName;
    private String appPackage;
    private String appVersion;
    /**
     * The three hashes are kept as separate strings. Nothing here relates one to another or checks
     * their format, so a caller must set each one itself.
     */
    private String appHashOne;
    private String appHashTwo;
    private String appHashThree;

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getAppPackage() { return appPackage; }
    public void setAppPackage(String appPackage) { this.appPackage = appPackage; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getAppHashOne() { return appHashOne; }
    public void setAppHashOne(String appHashOne) { this.appHashOne = appHashOne; }
    public String getAppHashTwo() { return appHashTwo; }
    public void setAppHashTwo(String appHashTwo) { this.appHashTwo = appHashTwo; }
    public String getAppHashThree() { return appHashThree; }
    public void setAppHashThree(String appHashThree) { this.appHashThree = appHashThree; }
}
