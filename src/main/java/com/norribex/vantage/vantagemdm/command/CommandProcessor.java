package com.norribex.vantage.vantagemdm.command;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.data.ApnSetting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norribex.vantage.vantagemdm.admin.AppStatusVerifier;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.app.detail.ApplicationsListProvider;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.contacts.VCardHelper;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.deviceadmin.PackageInstallationUtils;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.knox.KnoxRestrictions;
import com.norribex.vantage.vantagemdm.knox.KnoxUtil;
import com.norribex.vantage.vantagemdm.manager.DevicePolicyController;
import com.norribex.vantage.vantagemdm.manager.DeviceRestrictionManager;
import com.norribex.vantage.vantagemdm.model.AccountConfigResponse;
import com.norribex.vantage.vantagemdm.model.AppDetails;
import com.norribex.vantage.vantagemdm.model.AppGroupModel;
import com.norribex.vantage.vantagemdm.model.AppInfo2;
import com.norribex.vantage.vantagemdm.model.BlacklistGroup;
import com.norribex.vantage.vantagemdm.model.ComponentGroup;
import com.norribex.vantage.vantagemdm.model.CredentialConfig;
import com.norribex.vantage.vantagemdm.model.DeviceDetails;
import com.norribex.vantage.vantagemdm.model.DeviceSettings;
import com.norribex.vantage.vantagemdm.model.EnrollmentInfo;
import com.norribex.vantage.vantagemdm.model.ExchangeAccountModal;
import com.norribex.vantage.vantagemdm.model.GoogleAccountList;
import com.norribex.vantage.vantagemdm.model.ItemListResponse;
import com.norribex.vantage.vantagemdm.model.NetworkConfigResponse;
import com.norribex.vantage.vantagemdm.model.PermissionGroup;
import com.norribex.vantage.vantagemdm.model.ProfileState;
import com.norribex.vantage.vantagemdm.model.SettingsGroup;
import com.norribex.vantage.vantagemdm.model.WebClip;
import com.norribex.vantage.vantagemdm.model.WhitelistGroup;
import com.norribex.vantage.vantagemdm.network.HttpsClient;
import com.norribex.vantage.vantagemdm.restrictions.DeviceRestrictions;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.AuditLogTask;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantage.vantagemdm.wifi.BaseWiFiManager;
import com.samsung.android.knox.EnterpriseDeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes commands off the CommandQueue until "STOP" and carries each one out.
 * <p>
 * A command is either a plain name ("InstalledApplicationList", "DeviceInformation") or the JSON
 * text of one element of "commands" (GET /secure/cmd/issuance): {"name": key, "uuid": command
 * uuid, "data": payload}. The name is the policy key its result is reported under
 * (MpcUtil.sendPolicyCallback finds the uuid in MpcUtil.updateSettingCallbacks); group policies
 * parse the whole text (their beans hold "name" and "data"), the others parse "data".
 */
public class CommandProcessor implements Runnable {

    /**
     * Queues whose processor has started; CommandReceiver waits on it.
     */
    private static final Set<CommandQueue> startedQueues = Collections.newSetFromMap(new WeakHashMap<CommandQueue, Boolean>());

    private Context context;
    private CommandQueue commandQueue;
    private Gson gson = new Gson();

    public CommandProcessor(Context context, CommandQueue queue) {
        this.context = context;
        this.commandQueue = queue;
    }

    /**
     * Blocks until the processor of this queue has started.
     */
    static void awaitStart(CommandQueue queue) throws InterruptedException {
        synchronized (startedQueues) {
            while (!startedQueues.contains(queue)) {
                startedQueues.wait();
            }
        }
    }

    @Override
    public void run() {
        synchronized (startedQueues) {
            startedQueues.add(commandQueue);
            startedQueues.notifyAll();
        }
        synchronized (CommandProcessor.class) {
            if (MpcUtil.updateSettingCallbacks == null) {
                MpcUtil.updateSettingCallbacks = new ConcurrentHashMap<>();
            }
        }
        ErrorLogger.getInstance(context).log("[CommandProcessor] inside run() started");
        while (true) {
            String command = commandQueue.dequeue();
            // null: interrupted while waiting
            if (command == null || command.equals("STOP")) {
                break;
            }
            processCommand(command);
        }
        ErrorLogger.getInstance(context).log("[CommandProcessor] inside run() stopped");
    }

    private void processCommand(String commandText) {
        String name = commandText.trim();
        try {
            Object data = null;
            String uuid = "";
            if (name.startsWith("{")) {
                JSONObject command = new JSONObject(name);
                name = command.optString("name");
                data = command.opt("data");
                uuid = command.optString("uuid");
                // Registered before applying, so the handler's callback reports this command
                if (uuid.length() > 0) {
                    MpcUtil.updateSettingCallbacks.put(name, new DeviceDetails(uuid));
                }
            }
            String value = String.valueOf(data);
            ErrorLogger.getInstance(context).log("[CommandProcessor] inside processCommand() command : " + name);
            DevicePolicyManager dpm = DpcUtil.getDevicePolicyManager(context);
            ComponentName admin = DeviceOwnerReceiver.getComponentName(context);
            EnterpriseDeviceManager edm = DpcUtil.getEnterpriseDeviceManager(context);
            switch (name) {
                case "InstalledApplicationList": {
                    boolean done = ApplicationsListProvider.uploadInstalledApps(context);
                    report(name, done, "");
                    sendSyncBroadcast("sync_installed_apps_KEY", done ? "sync_installed_apps_succ_value" : "sync_installed_apps_exc_value");
                    break;
                }
                case "DeviceInformation": {
                    // A list of keys asks for those values only (MpcUtil.getDeviceKey), each reported as {name, message}
                    if (value.startsWith("[")) {
                        List<String> keys = gson.fromJson(value, new TypeToken<List<String>>() {
                        }.getType());
                        List<String> values = new ArrayList<>();
                        for (String key : keys) {
                            values.add(String.valueOf(MpcUtil.<Object>getDeviceKey(context, key)));
                        }
                        MpcUtil.sendPolicyCallbackWithMessages(name, "SUCCESS", keys, values);
                        break;
                    }
                    // DeviceInfoProcessor reads the mapping id through SecureSecondService.appContext
                    if (SecureSecondService.appContext == null) {
                        SecureSecondService.appContext = context.getApplicationContext();
                    }
                    boolean done = ConfigStore2.uploadSystemFileInfo(context);
                    report(name, done, "");
                    sendSyncBroadcast("sync_device_info_KEY", done ? "sync_device_info_succ_value" : "sync_device_info_exc_value");
                    break;
                }
                // Settings the server keeps (GET /secure/cmd/settings?settingType=<name>)
                case "SAFE_SEARCH":
                    report(name, "OK".equals(new SearchHandler(context).downloadAndUpdateSafeSearch()), "");
                    break;
                case "PARENTAL_URLS":
                    report(name, "OK".equals(new WbListHandler(context).downloadAndUpdateWbList()), "");
                    break;
                case "UPDATE_CONFIG":
                    report(name, ConfigStore2.downloadAndStoreConfigurations(context, ConfigStore2.getMappingId(context)), "");
                    break;
                // Device actions
                case "deviceLock":
                    MpcUtil.applyDeviceLockAction(value, context);
                    break;
                case "LockDevice":
                    report(name, DevicePolicyController.getInstance(context).lockDevice(), "");
                    break;
                case "UnlockDevice":
                    report(name, DevicePolicyController.getInstance(context).unlockDevice(), "");
                    break;
                case "WipeDevice":
                    report(name, DevicePolicyController.getInstance(context).wipeData(), "");
                    break;
                case "WipeProfile":
                    report(name, DpcUtil.disableProfile(context), "");
                    break;
                case "ClearPassword": {
                    String result = DevicePolicyController.getInstance(context).clearPassword();
                    report(name, "SUCCESS".equals(result), result);
                    break;
                }
                case "CameraAccess":
                    report(name, DevicePolicyController.getInstance(context).setCameraAccess(Boolean.parseBoolean(value)), "");
                    break;
                case "RebootDevice":
                    if (edm != null) {
                        KnoxUtil.rebootDevice(context);
                    } else {
                        DpcUtil.rebootDevice(context);
                    }
                    break;
                case "PowerOffDevice":
                    if (edm != null) {
                        KnoxUtil.powerOffDevice(context);
                    } else {
                        DpcUtil.powerOffDevice(context);
                    }
                    break;
                case "RemoteAppLaunch":
                    report(name, MpcUtil.remoteAppLaunch(context, value), "");
                    break;
                case "RemoveApplication": {
                    String result = MpcUtil.removeUnmanagedApplication(context, value);
                    report(name, "SUCCESS".equals(result), result);
                    break;
                }
                case "InstallApplication": {
                    // The APK is downloaded into the app's external files dir and installed silently; the
                    // installer's INSTALL_COMPLETE_ACTION broadcast carries this command's uuid
                    AppDetails app = gson.fromJson(value, AppDetails.class);
                    boolean done = HttpsClient.downloadFile(context, app.getDownloadUrl(), null, app.getBundleId(), ".apk")
                            && PackageInstallationUtils.installPackage(context, new FileInputStream(new File(context.getExternalFilesDir(null), app.getBundleId() + ".apk")), app.getBundleId(), uuid);
                    report(name, done, "");
                    break;
                }
                case "RemoveManagedApplication":
                    report(name, MpcUtil.removeManagedAppFromCache(gson.fromJson(value, AppInfo2.class)), "");
                    break;
                case "WipeApplicationData":
                    report(name, KnoxUtil.wipeApplicationData(context, value), "");
                    break;
                case "FileExplorer": {
                    JSONObject tree = MpcUtil.readStorageFromPath(context, new File(value));
                    report(name, tree != null, String.valueOf(tree));
                    break;
                }
                case "StopVpn":
                    MpcUtil.requestVpnStop();
                    report(name, true, "");
                    break;
                case "RestartVpn":
                    MpcUtil.restartVpn();
                    report(name, true, "");
                    break;
                // Policies
                case "passcode":
                    DevicePolicyController.getInstance(context).setPasswordPolicy(gson.fromJson(value, DeviceSettings.class));
                    break;
                case "blockedApps": {
                    ItemListResponse blockedApps = gson.fromJson(commandText, ItemListResponse.class);
                    // The foreground-app guard (TaskProtector) covers the listed apps from its own list
                    DatabaseHelper.getInstance(context).writeBlockedApps(blockedApps.getItems());
                    if (edm != null) {
                        KnoxRestrictions.suspendApps(edm, edm.getApplicationPolicy(), blockedApps);
                    } else {
                        DeviceRestrictions.suspendAppsList(dpm, admin, blockedApps);
                    }
                    break;
                }
                // The web filter's rules, as MpcUtil reads them: [{"ruleName", "blacklist": {"urls",
                // "exceptions", "categories"}, "whitelist", "keywords": {"blocked"}, "safeSearch",
                // "youtubeSafeSearch"}], kept with the time-limit state
                case "filteringRules": {
                    JSONArray rules = new JSONArray(value);
                    DatabaseHelper.getInstance(context).insertTimeManagement(null, null, null, rules);
                    MpcUtil.filteringRules = rules;
                    report(name, true, "");
                    break;
                }
                // The web categories: category id to {"mainCategoryName", "blockedStatus"} ("1" blocked)
                case "webCategories":
                    DatabaseHelper.getInstance(context).writeWebCategories(new JSONObject(value));
                    report(name, true, "");
                    break;
                // The time limit: {"type": "WEEK_DAYS" or "FIXED_HOURS", "name", "settings" (the keys
                // TaskProtector reads), "apps": the packages it covers}
                case "timeManagement": {
                    JSONObject limit = new JSONObject(value);
                    DatabaseHelper database = DatabaseHelper.getInstance(context);
                    database.writeTimeLimitApps(limit.optJSONArray("apps"));
                    database.insertTimeManagement(limit.getString("type"), limit.optString("name"), limit.getJSONObject("settings"), MpcUtil.filteringRules);
                    database.getTimeManagementSettings();
                    report(name, true, "");
                    break;
                }
                case "restrictions": {
                    Map<String, Boolean> restrictions = gson.fromJson(value, new TypeToken<Map<String, Boolean>>() {
                    }.getType());
                    List<String> restricted = new ArrayList<>();
                    for (Map.Entry<String, Boolean> restriction : restrictions.entrySet()) {
                        if (Boolean.TRUE.equals(restriction.getValue())) {
                            restricted.add(restriction.getKey());
                        }
                    }
                    new PreferenceStore(context).putStringList(name, restricted);
                    DeviceRestrictionManager.getInstance(context).applyRestrictions(restrictions, true, name);
                    break;
                }
                case "kioskMode": {
                    List<EnrollmentInfo> kioskApps = gson.fromJson(value, new TypeToken<List<EnrollmentInfo>>() {
                    }.getType());
                    storeObjectMap(name, kioskApps);
                    ConfigStore2.setKioskAppsList(context, kioskApps);
                    if (DpcUtil.isDeviceOwner(context) || edm != null) {
                        ProfileState state = new ProfileState();
                        state.setEntries(kioskApps);
                        state.setEnabled(!kioskApps.isEmpty());
                        DeviceRestrictionManager.getInstance(context).enableKiosk(state);
                    }
                    Intent kioskIntent = new Intent("kiosk_mode_intent_filter");
                    kioskIntent.putExtra("kiosk_mode_key", "kiosk_mode_update_app_list");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(kioskIntent);
                    report(name, true, "");
                    break;
                }
                case "webClips":
                    storeObjectMap(name, (List<WebClip>) gson.fromJson(value, new TypeToken<List<WebClip>>() {
                    }.getType()));
                    report(name, true, "");
                    break;
                case "mail":
                    storeObjectMap(name, gson.fromJson(commandText, AccountConfigResponse.class).getAccounts());
                    report(name, true, "");
                    break;
                case "apn": {
                    AppGroupModel apns = gson.fromJson(commandText, AppGroupModel.class);
                    storeObjectMap(name, apns.getData());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DpcUtil.isDeviceOwner(context)) {
                        List<String> failed = new ArrayList<>();
                        for (AppGroupModel.AppDetails apn : apns.getData()) {
                            ApnSetting.Builder builder = new ApnSetting.Builder()
                                    .setEntryName(apn.getAccessPointName())
                                    .setApnName(apn.getApn())
                                    .setUser(apn.getAccessPointUserName())
                                    .setPassword(apn.getAccessPointPassword())
                                    .setOperatorNumeric("" + apn.getMcc() + apn.getMnc())
                                    .setApnTypeBitmask(ApnSetting.TYPE_DEFAULT);
                            if (apn.getAuthType() != null) {
                                builder.setAuthType(apn.getAuthType());
                            }
                            if (!DpcUtil.addApnSettings(context, builder.build(), dpm, admin)) {
                                failed.add(apn.getAccessPointName());
                            }
                        }
                        report(name, failed.isEmpty(), failed.isEmpty() ? "" : failed.toString());
                    } else {
                        report(name, false, "Not device owner");
                    }
                    break;
                }
                case "wirelessNetworks": {
                    NetworkConfigResponse.NetworkData networks = gson.fromJson(commandText, NetworkConfigResponse.class).getData();
                    BaseWiFiManager wifiManager = new BaseWiFiManager(context);
                    // The profiles pushed before that this list leaves out are removed from the device
                    List<String> ssids = new ArrayList<>();
                    for (NetworkConfigResponse.NetworkData.WifiNetwork network : networks.getNetworkConfigs()) {
                        ssids.add(network.getSsid());
                    }
                    for (Object stored : new PreferenceStore(context).getObjectMap(name, NetworkConfigResponse.NetworkData.WifiNetwork.class).values()) {
                        String ssid = ((NetworkConfigResponse.NetworkData.WifiNetwork) stored).getSsid();
                        WifiConfiguration config = wifiManager.getConfigFromConfiguredNetworksBySsid(ssid);
                        if (config != null && !ssids.contains(ssid)) {
                            wifiManager.deleteConfig(config.networkId);
                        }
                    }
                    storeObjectMap(name, networks.getNetworkConfigs());
                    storeObjectMap("wirelessNetworks_cert", networks.getCertificates());
                    List<String> failed = new ArrayList<>();
                    for (NetworkConfigResponse.NetworkData.WifiNetwork network : networks.getNetworkConfigs()) {
                        String security = network.getSecurity() == null ? "" : network.getSecurity().toUpperCase();
                        int networkId;
                        if (network.getEapMethod() != null && network.getEapMethod().length() > 0) {
                            networkId = wifiManager.setWPAEAPNetwork(network, networks.getCertificates());
                        } else if (security.contains("WEP")) {
                            networkId = wifiManager.setWEPNetwork(network);
                        } else if (security.contains("WPA")) {
                            networkId = wifiManager.setWPA2Network(network);
                        } else {
                            networkId = wifiManager.setOpenNetwork(network);
                        }
                        if (networkId == -1) {
                            failed.add(network.getSsid());
                        }
                    }
                    report(name, failed.isEmpty(), failed.isEmpty() ? "" : failed.toString());
                    break;
                }
                case "InstallDocument": {
                    List<AppDetails> documents = gson.fromJson(value, new TypeToken<List<AppDetails>>() {
                    }.getType());
                    new PreferenceStore(context).putObjectList(name, documents);
                    // FileStoreScreen opens each document by its name in the app's external files dir
                    List<String> failed = new ArrayList<>();
                    for (AppDetails document : documents) {
                        if (!HttpsClient.downloadFile(context, document.getDownloadUrl(), null, document.getName(), "")) {
                            failed.add(document.getName());
                        }
                    }
                    MpcUtil.sendManagedDocumentsList("", new JSONArray(gson.toJson(documents)));
                    report(name, failed.isEmpty(), failed.isEmpty() ? "" : failed.toString());
                    break;
                }
                // Contacts (contacts/VCardHelper): data is vCard text, or the vCard file to download
                // ({"name", "downloadUrl"}), or the contact to delete ({"phoneNumber", "name"})
                case "ImportContacts":
                    report(name, VCardHelper.importContactFromString(context, value), "");
                    break;
                case "ImportContactsFile": {
                    AppDetails file = gson.fromJson(value, AppDetails.class);
                    boolean done = HttpsClient.downloadFile(context, file.getDownloadUrl(), null, file.getName(), "")
                            && VCardHelper.importContactFromFile(context, file.getName());
                    report(name, done, "");
                    break;
                }
                case "ExportContacts":
                    VCardHelper.exportContacts(context);
                    report(name, true, "");
                    break;
                case "DeleteContact": {
                    JSONObject contact = new JSONObject(value);
                    report(name, VCardHelper.deleteContactByName(context, contact.optString("phoneNumber"), contact.optString("name")), "");
                    break;
                }
                case "DeleteAllContacts":
                    report(name, VCardHelper.deleteAllContacts(context), "");
                    break;
                case "ManagedApplicationList": {
                    List<AppInfo2> managedApps = gson.fromJson(value, new TypeToken<List<AppInfo2>>() {
                    }.getType());
                    for (AppInfo2 app : managedApps) {
                        MpcUtil.storeManagedAppsInCache(app, false, false, null);
                        if (app.getPermissions() != null && app.getPermissions().size() > 0) {
                            new AppStatusVerifier(context, app.getBundleId()).checkAndUpdateManagedAppsPermissionsStatus(context, app.getBundleId(), app.getPermissions());
                        }
                        if ("PlayStore".equalsIgnoreCase(app.getType())) {
                            MpcUtil.playStoreAppsNotification(context, app);
                        }
                    }
                    List<AppDetails> cachedApps = new PreferenceStore(context).getObjectList(name, AppDetails.class);
                    MpcUtil.sendManagedAppsCallback("", new JSONArray(gson.toJson(cachedApps)));
                    report(name, true, "");
                    break;
                }
                case "defenderFirewall":
                    ConfigStore2.setConfiguration(context, name, MpcUtil.toBase64(commandText));
                    if (ConfigStore.getKnoxLicenseStatus(context)) {
                        new AppStatusVerifier(context, context.getPackageName()).checkAndApplyFireWallRules();
                    } else {
                        report(name, false, "Knox licence not active");
                    }
                    break;
                case "batteryOptimizationExceptions":
                    // The packages of the list stored before leave the whitelist; the new list replaces it
                    DpcUtil.removePackagesFromBatteryOptimizationWhitelist(context);
                    ConfigStore2.setConfiguration(context, name, MpcUtil.toBase64(commandText));
                    DpcUtil.addPackagesToBatteryOptimizationWhitelist(context, gson.fromJson(commandText, WhitelistGroup.class), true);
                    break;
                case "AUDIT_LOG_LEVELTYPE":
                    ConfigStore2.setConfiguration(context, name, value);
                    new AuditLogTask(!"NONE".equalsIgnoreCase(value), name, null).run();
                    break;
                case "urlsToReport":
                case "vpn_allowed_apps":
                // Base64 texts; DpcUtil.setShortAndLongMessage shows them for restriction SHOW_MESSAGES_FOR_BLOCK_SETTINGS
                case "SHORT_MESSAGE_FOR_BLOCK_SETTINGS":
                case "LONG_MESSAGE_FOR_BLOCK_SETTINGS":
                    ConfigStore2.setConfiguration(context, name, value);
                    report(name, true, "");
                    break;
                case "second_service_time":
                    ConfigStore2.setSecondServiceTime(context, value);
                    // Schedules the periodic sync job again with the new interval
                    MpcUtil.startSecureSecondService(false);
                    report(name, true, "");
                    break;
                case "app_usage_history_days":
                    ConfigStore2.setAppUsageHistoryDays(context, Integer.parseInt(value));
                    report(name, true, "");
                    break;
                case "lock_all_option":
                    report(name, ConfigStore2.setLockAllOption(context, Boolean.parseBoolean(value)), "");
                    break;
                case "locationInterval":
                    report(name, ConfigStore2.setActivationInterval(context, value), "");
                    break;
                case "emergencyNumbers":
                    report(name, ConfigStore2.setEmergencyNumbers(context, new JSONArray(value)), "");
                    break;
                case "KIOSK_VOLUME_Value":
                    ConfigStore.setVolumeValue(Integer.parseInt(value));
                    report(name, true, "");
                    break;
                case "exchangeActiveSync":
                    KnoxUtil.configureKnoxExchangeMailSetting(context, gson.fromJson(commandText, ExchangeAccountModal.class));
                    break;
                case "outlookConfigurations":
                case "gmailConfigurations":
                case "chromeSettings":
                case "chromeStartupSettings":
                    DpcUtil.applyAppConfigurations(context, dpm, admin, true, gson.fromJson(commandText, SettingsGroup.class));
                    break;
                case "InstallCertificate":
                case "RemoveCertificate": {
                    CredentialConfig credential = gson.fromJson(value, CredentialConfig.class);
                    credential.setResolvedValue(name);
                    DpcUtil.installOrRemoveCertificate(context, dpm, admin, true, credential);
                    break;
                }
                case "factoryResetProtectionAdmin":
                    DpcUtil.addAccountsForFactoryResetProtection(context, dpm, admin, gson.fromJson(commandText, GoogleAccountList.class), true);
                    break;
                case "chromeUrlFiltering":
                    // The active rule's URLs, from the stored rules as the VPN loads them on first use
                    if (MpcUtil.filteringRules == null) {
                        DatabaseHelper.getInstance(context).initializeRulesMap();
                    }
                    DpcUtil.enableDisableChromeBaseFiltering(context, dpm, admin, Boolean.parseBoolean(value));
                    report(name, true, "");
                    break;
                case "wifiSsidWhitelist":
                case "wifiSsidBlacklist": {
                    List<String> ssids = gson.fromJson(value, new TypeToken<List<String>>() {
                    }.getType());
                    report(name, name.equals("wifiSsidWhitelist") ? KnoxUtil.addWhiteListSsids(ssids) : KnoxUtil.addBlackListSsids(ssids), "");
                    break;
                }
                case "blockAppComponents":
                    DpcUtil.applyBlockAppComponentConfigurations(context, gson.fromJson(commandText, ComponentGroup.class), true);
                    break;
                case "blockAppNotifications":
                    KnoxUtil.blockAppNotifications(context, gson.fromJson(commandText, BlacklistGroup.class), true);
                    break;
                case "appPermissions":
                    report(name, DpcUtil.updatePermissionsAgainstAppList(context, gson.fromJson(commandText, PermissionGroup.class)), "");
                    break;
                // No command sets the licence or premium state (uploading status, KIOSK_APP_PREMIUM_STATUS):
                // those stay as the licence checks left them, and such a name is unknown here
                default:
                    ErrorLogger.getInstance(context).log("[CommandProcessor] inside processCommand() unknown command : " + name);
                    report(name, false, "Unknown command");
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[CommandProcessor] inside processCommand() " + name + " Exception is :" + e.toString());
            report(name, false, e.toString());
        }
    }

    // Result of a command whose handler sends no callback of its own
    private void report(String name, boolean success, String detail) {
        AppLogger.logInfo("[CommandProcessor] inside report() " + name + " success : " + success);
        MpcUtil.sendPolicyCallback(name, success ? "SUCCESS" : "FAILURE", detail);
    }

    private void sendSyncBroadcast(String key, String value) {
        Intent intent = new Intent("sync_bc_action");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Stores the payload items as the PreferenceStore object map the viewers read; the ids are
     * made from the key so they don't meet another map's ids in the shared file.
     */
    private void storeObjectMap(String key, List<?> items) {
        Map<Integer, Object> map = new HashMap<>();
        for (int index = 0; items != null && index < items.size(); index++) {
            map.put((key + index).hashCode(), items.get(index));
        }
        new PreferenceStore(context).putObjectMap(key, map);
    }
}
