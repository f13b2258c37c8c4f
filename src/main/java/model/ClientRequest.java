/*
 * Carries each field of a session request as a private property behind a getter and setter pair,
 * with no logic, copying or validation; a caller fills the fields a call needs and leaves the rest
 * at their defaults. Nested parts come in as DeviceDetails, PspRequest, ClientInfoModel and
 * SafetyNetDTO objects, while a few fields are typed Object or List<?> and so take whatever the
 * caller passes.
 */
package model;

import app.model.ClientInfoModel;
import dto.PspRequest;
import dto.SafetyNetDTO;
import java.util.List;

/**
 * Request body of the session calls: server init, affirmation, attestation, rule results and skipped alerts
 * (also imported as dto.AttestationRequest, app.request.ClientRequest and app.network.ClientRequest).
 */
public class ClientRequest {
    /**
     * A primitive int, so an unset channel reads 0 rather than null.
     */
    private int channelId;
    private DeviceDetails deviceDetails;
    private PspRequest requestInfo;
    private ClientInfoModel clientInfoHandshake;
    /**
     * Holds the SafetyNetDTO object given to the setter itself, so changes made to it afterwards
     * show up here.
     */
    private SafetyNetDTO safetyNetDTO;
    private String props;
    /**
     * A boxed Integer, unlike channelId, so it can be left null; DeviceDetails has its own
     * separate field of the same name.
     */
    private Integer appVersionCode;
    private String appVersion;
    /**
     * Typed Object, as are installationDetails and vbsFlag, so any value can be stored and nothing
     * here checks its shape.
     */
    private Object mobileSessionDetails;
    /**
     * Kept as a string that this class neither parses nor compares; harmfulListLastRuleModify is a
     * separate value set on its own.
     */
    private String lastRuleModify;
    private String harmfulListLastRuleModify;
    private String lastCommit;
    private String buildTime;
    private String sdkVersion;
    private String hashTrust;
    private String testTrust;
    private Object installationDetails;
    private String architecture;
    private Object vbsFlag;
    /**
     * The wildcard list accepts elements of any type; setRuleConfigDTO stores the given list
     * itself and the getter hands back that same list.
     */
    private List<?> ruleConfigDTO;

    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public DeviceDetails getDeviceDetails() { return deviceDetails; }
    public void setDeviceDetails(DeviceDetails deviceDetails) { this.deviceDetails = deviceDetails; }
    public PspRequest getRequestInfo() { return requestInfo; }
    public void setRequestInfo(PspRequest requestInfo) { this.requestInfo = requestInfo; }
    public ClientInfoModel getClientInfoHandshake() { return clientInfoHandshake; }
    public void setClientInfoHandshake(ClientInfoModel clientInfoHandshake) { this.clientInfoHandshake = clientInfoHandshake; }
    public SafetyNetDTO getSafetyNetDTO() { return safetyNetDTO; }
    public void setSafetyNetDTO(SafetyNetDTO safetyNetDTO) { this.safetyNetDTO = safetyNetDTO; }
    public String getProps() { return props; }
    public void setProps(String props) { this.props = props; }
    public Integer getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(Integer appVersionCode) { this.appVersionCode = appVersionCode; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public Object getMobileSessionDetails() { return mobileSessionDetails; }
    public void setMobileSessionDetails(Object mobileSessionDetails) { this.mobileSessionDetails = mobileSessionDetails; }
    public String getLastRuleModify() { return lastRuleModify; }
    public void setLastRuleModify(String lastRuleModify) { this.lastRuleModify = lastRuleModify; }
    public String getHarmfulListLastRuleModify() { return harmfulListLastRuleModify; }
    public void setHarmfulListLastRuleModify(String harmfulListLastRuleModify) { this.harmfulListLastRuleModify = harmfulListLastRuleModify; }
    public String getLastCommit() { return lastCommit; }
    public void setLastCommit(String lastCommit) { this.lastCommit = lastCommit; }
    public String getBuildTime() { return buildTime; }
    public void setBuildTime(String buildTime) { this.buildTime = buildTime; }
    public String getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public String getHashTrust() { return hashTrust; }
    public void setHashTrust(String hashTrust) { this.hashTrust = hashTrust; }
    public String getTestTrust() { return testTrust; }
    public void setTestTrust(String testTrust) { this.testTrust = testTrust; }
    public Object getInstallationDetails() { return installationDetails; }
    public void setInstallationDetails(Object installationDetails) { this.installationDetails = installationDetails; }
    public String getArchitecture() { return architecture; }
    public void setArchitecture(String architecture) { this.architecture = architecture; }
    public Object getVbsFlag() { return vbsFlag; }
    public void setVbsFlag(Object vbsFlag) { this.vbsFlag = vbsFlag; }
    public List<?> getRuleConfigDTO() { return ruleConfigDTO; }
    public void setRuleConfigDTO(List<?> ruleConfigDTO) { this.ruleConfigDTO = ruleConfigDTO; }
}
