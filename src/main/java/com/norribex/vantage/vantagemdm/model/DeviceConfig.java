/*
 * Mutable aggregate of one device's configuration, built up piece by piece. Single sections are
 * stored through setters, and list sections through add methods that create their ArrayList on
 * first use. Nothing is copied or validated, and getters return the stored references, so a
 * section that was never set or added to reads as null rather than empty. Several accessor names
 * differ from the field they touch, for example getAccountConfig reads deviceRules and
 * getAppGroupModel reads accountConfig, so follow the method bodies when wiring a section.
 */
package com.norribex.vantage.vantagemdm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceConfig {
    private Map<String, Boolean> flags = null;
    private CredentialConfig credentialConfig;

    private List<WebClip> webClips = null;
    private DeviceSettings exchangeConfig = null;
    /**
     * Holds an AppGroupModel. setAccountConfig writes it and getAppGroupModel reads it.
     */
    private AppGroupModel accountConfig = null;
    private WhitelistGroup securityPolicy;
    private FirewallResponse2 enrollment = null;
    private GoogleAccountList googleAccounts;
    private BlacklistGroup restrictions;
    private PermissionGroup deviceSettings;
    private ProfileState networkSettings = null;
    private AppGroups appGroups = null;
    /**
     * Holds a ComponentGroup. setDeviceRules writes it and getAccountConfig reads it.
     */
    private ComponentGroup deviceRules;

    private List<Object> extras = null;
    /**
     * managedApps, apps and excludedApps start null and are filled only by addManagedApp, addApp
     * and addExcludedApp respectively.
     */
    private List<AppInfo2> managedApps = null;
    private List<AppInfo2> apps;
    private List<AppInfo2> excludedApps;

    private List<ResponseWrapper> payloads = null;
    private SettingsGroup deviceInfo;
    private ExchangeAccountModal policy;
    private NetworkConfigResponse networkConfig = null;
    private AccountConfigResponse accountConfigResponse = null;
    private VpnProfileList vpnProfileList;
    private List<PayloadData> payloadDataList = null;
    /**
     * setItemList writes this field and getItemListPlaceholder reads it.
     */
    private ItemListResponse itemList = null;

    public void setCredentialConfig(CredentialConfig credentialConfig) {
        this.credentialConfig = credentialConfig;
    }

    /**
     * The first call creates the list and adds one element, giving size 1; later calls append.
     * Duplicates and null are stored as given because ArrayList accepts both.
     */
    public void addApp(AppInfo2 app) {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        apps.add(app);
    }

    public void addExcludedApp(AppInfo2 app) {
        if (excludedApps == null) {
            excludedApps = new ArrayList<>();
        }
        excludedApps.add(app);
    }

    /**
     * Returns deviceRules, the value passed to setDeviceRules, not the AppGroupModel stored by
     * setAccountConfig.
     */
    public ComponentGroup getAccountConfig() {
        return deviceRules;
    }

    public BlacklistGroup getRestrictions() {
        return restrictions;
    }

    public ItemListResponse getItemListPlaceholder() {
        return this.itemList;
    }

    public AccountConfigResponse getAccountConfigResponse() {
        return this.accountConfigResponse;
    }

    public NetworkConfigResponse getNetworkConfig() {
        return this.networkConfig;
    }

    public GoogleAccountList getGoogleAccounts() {
        return this.googleAccounts;
    }

    public List<PayloadData> getPayloadDataList() {
        return this.payloadDataList;
    }


    public List<AppInfo2> getManagedApps() {
        return this.managedApps;
    }

    public List<AppInfo2> getApps() {
        return this.apps;
    }

    public CredentialConfig getCredentialConfig() {
        return this.credentialConfig;
    }

    public ProfileState getNetworkSettings() {
        return this.networkSettings;
    }

    public FirewallResponse2 getEnrollment() {
        return this.enrollment;
    }

    public DeviceSettings getExchangeConfig() {
        return this.exchangeConfig;
    }

    public Map<String, Boolean> getFlags() {
        return this.flags;
    }

    public List<AppInfo2> getExcludedApps() {
        return this.excludedApps;
    }

    public PermissionGroup getDeviceSettings() {
        return this.deviceSettings;
    }

    public List<ResponseWrapper> getPayloads() {
        return this.payloads;
    }

    public ExchangeAccountModal getPolicy() {
        return this.policy;
    }

    public VpnProfileList getVpnProfileList() {
        return this.vpnProfileList;
    }

    public List<WebClip> getWebClips() {
        return this.webClips;
    }

    public AppGroups getAppGroups() {
        return this.appGroups;
    }

    public List<Object> getExtras() {
        return this.extras;
    }

    public SettingsGroup getDeviceInfo() {
        return this.deviceInfo;
    }

    public WhitelistGroup getSecurityPolicy() {
        return this.securityPolicy;
    }

    /**
     * Returns the AppGroupModel stored by setAccountConfig.
     */
    public AppGroupModel getAppGroupModel() {
        return this.accountConfig;
    }

    public void setRestrictions(BlacklistGroup restrictions) {
        this.restrictions = restrictions;
    }

    public void setDeviceSettings(PermissionGroup deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public void setFlags(Map<String, Boolean> flags) {
        this.flags = flags;
    }

    public void setExchangeConfig(DeviceSettings exchangeConfig) {
        this.exchangeConfig = exchangeConfig;
    }

    public void setAccountConfig(AppGroupModel accountConfig) {
        this.accountConfig = accountConfig;
    }

    public void setWebClips(List<WebClip> webClips) {
        this.webClips = webClips;
    }

    public void setAppGroups(AppGroups appGroups) {
        this.appGroups = appGroups;
    }

    public void setNetworkSettings(ProfileState networkSettings) {
        this.networkSettings = networkSettings;
    }

    public void addManagedApp(AppInfo2 app) {
        if (managedApps == null) {
            managedApps = new ArrayList<>();
        }
        managedApps.add(app);
    }


    public void addPayload(ResponseWrapper payload) {
        if (payloads == null) {
            payloads = new ArrayList<>();
        }
        payloads.add(payload);
    }

    public void setNetworkConfig(NetworkConfigResponse networkConfig) {
        this.networkConfig = networkConfig;
    }


    /**
     * Writes accountConfigResponse, which is separate from the accountConfig field written by
     * setAccountConfig.
     */
    public void setAccountConfigResponse(AccountConfigResponse accountConfig) {
        this.accountConfigResponse = accountConfig;
    }

    public void setVpnProfileList(VpnProfileList vpnProfileList) {
        this.vpnProfileList = vpnProfileList;
    }

    public void addPayloadData(PayloadData data) {
        if (payloadDataList == null) {
            payloadDataList = new ArrayList<>();
        }
        payloadDataList.add(data);
    }

    public void setItemList(ItemListResponse payload) {
        this.itemList = payload;
    }

    public void setPolicy(ExchangeAccountModal policy) {
        this.policy = policy;
    }

    public void setDeviceInfo(SettingsGroup info) {
        this.deviceInfo = info;
    }

    public void setEnrollment(FirewallResponse2 enrollment) {
        this.enrollment = enrollment;
    }

    public void setSecurityPolicy(WhitelistGroup securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public void setGoogleAccounts(GoogleAccountList googleAccounts) {
        this.googleAccounts = googleAccounts;
    }
    public void setDeviceRules(ComponentGroup deviceRules) {
        this.deviceRules = deviceRules;
    }

    /**
     * Both ignore methods have empty bodies and keep no reference to their argument.
     */
    public void ignoreSingleKioskPolicy(SingleKioskPolicy policy){

    }

    public void ignoreAppStub(AppStub appStub){

    }

}
