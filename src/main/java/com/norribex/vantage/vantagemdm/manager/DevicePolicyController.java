/*
 * Wraps the platform DevicePolicyManager, and Samsung Knox where available, to lock, unlock, wipe,
 * set passwords, toggle the camera and apply a passcode policy for the device-owner admin
 * component. getInstance builds a single instance, and its constructor fills static fields that
 * the static saveDefaultPasscodeSettings also reads, so getInstance has to run before that method.
 * changePassword clears the policy with clearPasscodeSettings, resets the password, then restores
 * the limits with loadPasswordPolicy from the PreferenceStore snapshot that setPasswordPolicy
 * writes through saveDefaultPasscodeSettings. On Android O and later the reset needs a token:
 * generateToken reads it from ConfigStore as Base64 text and, when none is stored, creates and
 * registers one through createNewPasswordToken. Most methods catch every exception, log it through
 * ErrorLogger and report failure as false, null or the exception text rather than throwing.
 */
package com.norribex.vantage.vantagemdm.manager;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore;
import com.norribex.vantage.vantagemdm.blockprefs.PreferenceStore;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.knox.AdminPolicyStatus;
import com.norribex.vantage.vantagemdm.model.DeviceDetails;
import com.norribex.vantage.vantagemdm.model.DeviceSettings;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class DevicePolicyController {
    private static DevicePolicyController instance = null;
    /**
     * Static and shared with the static saveDefaultPasscodeSettings; it stays null until the
     * constructor assigns it.
     */
    private static DevicePolicyManager devicePolicyManager;
    private static ComponentName adminComponent;
    private static Context context;
    /**
     * Set only if AdminPolicyStatus reported Knox enabled when the instance was built.
     * setPasswordPolicy reads its PasswordPolicy behind the same check, while lockDevice,
     * unlockDevice and wipeData fetch a fresh EnterpriseDeviceManager instead.
     */
    private static EnterpriseDeviceManager knoxManager;


    /**
     * Fills the static fields from the given Context. If a step throws, the failure is logged and
     * any field not yet reached stays null.
     */
    private DevicePolicyController(Context context2) {
        try {
            context = context2;
            devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(context, DeviceOwnerReceiver.class);
            if (AdminPolicyStatus.getInstance().isKnoxEnabled()) {
                knoxManager = DpcUtil.getEnterpriseDeviceManager(context);
            }
            KeyguardManager systemService = (KeyguardManager) context.getSystemService(KeyguardManager.class);
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside DPManager() Exception is :" + exception.toString());
        }
    }

    /**
     * Lazy singleton: the Context from the first call builds the instance and is kept in the
     * static context field, and the argument on later calls is ignored.
     */
    public static DevicePolicyController getInstance(Context context2) {
        if (instance == null) {
            instance = new DevicePolicyController(context2);
        }
        return instance;
    }

    /**
     * Makes a fresh 32-byte token and registers it with the platform for the device-owner
     * component. It stores the token in ConfigStore only when setResetPasswordToken returns true,
     * so a token the platform refused is not saved. reloadTokenInformation afterwards only logs
     * whether the stored token reads back.
     */
    private void createNewPasswordToken() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside createNewPasswordToken() ");
            byte[] passwordResetToken = generateRandomPasswordToken();
            if (!devicePolicyManager.setResetPasswordToken(DeviceOwnerReceiver
                    .getComponentName(MyApplication.getAppContext()), passwordResetToken)) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside createNewPasswordToken() " +
                        "reset token is failed");
                return;
            }
            savePasswordResetTokenToPreference(passwordResetToken);
            reloadTokenInformation();
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside createNewPasswordToken() Exception is :" + exception.toString());
        }
    }

    /**
     * Returns 32 bytes from generateSeed on a SHA1PRNG SecureRandom, or null when that algorithm
     * is not available; savePasswordResetTokenToPreference stores nothing for a null token.
     */
    private byte[] generateRandomPasswordToken() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside generateRandomPasswordToken() ");
            return SecureRandom.getInstance("SHA1PRNG").generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside generateRandomPasswordToken() "
                    + e.toString());
            return null;
        }
    }

    /**
     * Returns the stored reset token as bytes, creating one first if ConfigStore holds none. The
     * stored string is normally the Base64 text written by savePasswordResetTokenToPreference. Any
     * failure yields null, which applyPasswordWithToken treats as having no token.
     */
    private byte[] generateToken() {
        byte[] token = null;
        try {
            String generatedToken = ConfigStore.getPassToken();

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside generateToken " + (generatedToken != null));

            if (generatedToken == null) {
                //Set Reset passcode Token.
                createNewPasswordToken();
            }

            // Read again because createNewPasswordToken may have just stored a token. If it
            // stored none, this is still null. The decode then throws a NullPointerException,
            // which the outer catch turns into a null return.
            generatedToken = ConfigStore.getPassToken();
            try {
                token = Base64.getDecoder().decode(generatedToken);
            }catch(IllegalArgumentException error){
                // Text that is not valid Base64 is used as its raw UTF-8 bytes instead. For
                // example, a stored "ab$" fails to decode because '$' is outside the Base64
                // alphabet, so it becomes the three bytes of "ab$".
                token = generatedToken.getBytes(StandardCharsets.UTF_8);
            }

            // Concatenating the array logs its type and identity hash, not its contents.
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside generateToken " + token);

            return token;
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside generateToken() " + e.toString());
            return null;
        }
    }


    /**
     * Reads the token back from ConfigStore and re-encodes it only to log whether it is non-empty.
     * When nothing decodes, encodeToString receives null, throws, and the exception is logged.
     */
    private void reloadTokenInformation() {
        try {
            byte[] passwordToken = loadPasswordResetTokenFromPreference(MyApplication.getAppContext());
            String tokenString = Base64.getEncoder().encodeToString(passwordToken);
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside reloadTokenInfomation " + !tokenString.isEmpty());
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside reloadTokenInfomation() Exception is :" + exception.toString());
        }
    }

    /**
     * Snapshots the current admin policy values into PreferenceStore. loadPasswordPolicy restores
     * them after changePassword has cleared them. Every value is stored as a long, including the
     * int-valued ones.
     */
    public static void saveDefaultPasscodeSettings() {
        // Each getter is called twice, once for the log line and once for the stored value.
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside saveDefaultPassCodeSettings ");

            PreferenceStore store = new PreferenceStore(MyApplication.getAppContext());

            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() PasswordMinimumLength : "
                    + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            store.putLong("PasswordMinimumLength", devicePolicyManager.getPasswordMinimumLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() getPasswordExpirationTimeout : "
                    + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));
            store.putLong("PasswordExpirationTimeout", devicePolicyManager.getPasswordExpirationTimeout(adminComponent));

            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() getMaximumTimeToLock : "
                    + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            store.putLong("MaximumTimeToLock", devicePolicyManager.getMaximumTimeToLock(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() getPasswordHistoryLength : "
                    + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            store.putLong("PasswordHistoryLength", devicePolicyManager.getPasswordHistoryLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() getMaximumFailedPasswordsForWipe : "
                    + devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
            store.putLong("MaximumFailedPasswordsForWipe", devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() getPasswordQuality"
                    + devicePolicyManager.getPasswordQuality(adminComponent));

            // Quality is read last here, but loadPasswordPolicy applies it first; the order only
            // matters when setting.
            store.putLong("PasswordQuality", devicePolicyManager.getPasswordQuality(adminComponent));
        } catch (Exception Exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside saveDefaultPassCodeSettings() Exception is :" + Exception.toString());
        }
    }

    /**
     * Without Knox support, sets an empty password through the older resetPassword call and
     * returns "SUCCESS". With Knox it changes nothing and returns an explanatory message. An
     * exception is returned as its text rather than thrown.
     */
    public String clearPassword() {

        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside clearPassword ");

            // This method, lockDevice, unlockDevice and wipeData branch on
            // DpcUtil.isKnoxSupported. The constructor and setPasswordPolicy use
            // AdminPolicyStatus.isKnoxEnabled instead, and the two flags are read separately.
            if (DpcUtil.isKnoxSupported) {
                return "Knox is not support clear password.";
            } else {
                devicePolicyManager.resetPassword("", 0);
            }
            return "SUCCESS";
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside clearPassword() Exception is :" + exception.toString());
            return exception.toString();
        }
    }

    /**
     * With Knox, the result comes from PasswordPolicy.lock(). Otherwise lockNow is called and true
     * is returned, since lockNow gives no result. Any exception gives false.
     */
    public boolean lockDevice() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside lockDevice ");

            if (DpcUtil.isKnoxSupported) {
                EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance((MyApplication.getAppContext()));
                PasswordPolicy passwordPolicy = enterpriseDeviceManager.getPasswordPolicy();
                return passwordPolicy.lock();
            } else {
                devicePolicyManager.lockNow();
            }
            return true;
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside lockDevice() Exception is :" + exception.toString());
            return false;
        }
    }

    /**
     * Restores the values saved by saveDefaultPasscodeSettings. A missing key restores 0, and for
     * quality 0 is PASSWORD_QUALITY_UNSPECIFIED, so an empty store leaves no password
     * requirements. The stored longs are cast back to int for the int setters. Quality is restored
     * first: from API 30 the platform refuses a length, expiry or history while the quality is
     * below what each needs.
     */
    public void loadPasswordPolicy() {

        try {

            // Each value is logged before and after it is set, so the log shows both the live
            // value and the restored one.
            PreferenceStore store = new PreferenceStore(MyApplication.getAppContext());

            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordQuality"
                    + devicePolicyManager.getPasswordQuality(adminComponent));

            devicePolicyManager.setPasswordQuality(adminComponent, (int)store.getLong("PasswordQuality",
                    0L));

            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordQuality : "
                    + devicePolicyManager.getPasswordQuality(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() PasswordMinimumLength : "
                    + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            devicePolicyManager.setPasswordMinimumLength(adminComponent,
                    (int) store.getLong("PasswordMinimumLength", 0L));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() PasswordMinimumLength : "
                    + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordExpirationTimeout : "
                    + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));
            // Expiry and time to lock are stored and set as longs in milliseconds, so they need no
            // cast.
            devicePolicyManager.setPasswordExpirationTimeout(adminComponent, store.getLong("PasswordExpirationTimeout", 0L));
            ErrorLogger.getInstance(context).log(
                    "[DPManager] inside setPasswordPolicy1() getPasswordExpirationTimeout : " + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));

            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumTimeToLock : "
                    + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            devicePolicyManager.setMaximumTimeToLock(adminComponent, store.getLong("MaximumTimeToLock", 0L));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumTimeToLock : "
                    + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordHistoryLength : "
                    + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            devicePolicyManager.setPasswordHistoryLength(adminComponent, (int) store.getLong("PasswordHistoryLength", 0L));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordHistoryLength : "
                    + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumFailedPasswordsForWipe : "
                    + devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
            // clearPasscodeSettings does not reset this threshold, but it is still restored here
            // from the snapshot.
            devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent,
                    (int) store.getLong("MaximumFailedPasswordsForWipe", 0L));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumFailedPasswordsForWipe : "
                    + devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() Exception is : " + exception.toString());
        }
    }


    /**
     * Without Knox, unlocking means setting an empty password through changePassword. That path
     * clears and then restores the policy around the reset.
     */
    public boolean unlockDevice() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside unLockDevice ");

            if (DpcUtil.isKnoxSupported) {
                EnterpriseDeviceManager enterpriseDeviceManager =
                        EnterpriseDeviceManager.getInstance((MyApplication.getAppContext()));
                PasswordPolicy passwordPolicy = enterpriseDeviceManager.getPasswordPolicy();
                // On the Knox path, the result of PasswordPolicy.unlock() is returned directly,
                // and the stored policy is neither cleared nor restored.
                return passwordPolicy.unlock();
            } else {
                return changePassword("");
            }
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside lockDevice() Exception is :" + exception.toString());
            return false;
        }
    }

    /**
     * Knox wipes through its DeviceSecurityPolicy and returns that result. Otherwise
     * DevicePolicyManager.wipeData is called with flag 1, and true is returned if it does not
     * throw.
     */
    public boolean wipeData() {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside wipeData ");

            if (DpcUtil.isKnoxSupported) {
                EnterpriseDeviceManager enterpriseDeviceManager =
                        EnterpriseDeviceManager.getInstance((MyApplication.getAppContext()));
                return enterpriseDeviceManager.getDeviceSecurityPolicy().wipeDevice(3);
            } else {
                devicePolicyManager.wipeData(1);
            }
            return true;
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside lockDevice() Exception is :" + exception.toString());
            return false;
        }
    }

    public boolean setCameraAccess(boolean isCameraEnabled) {

        try {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside setCameraAccess ");
            // The platform call takes a disabled flag, so the argument is inverted: passing true
            // enables the camera.
            devicePolicyManager.setCameraDisabled(adminComponent, !isCameraEnabled);

            return true;
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside setCameraAccess() Exception is : " + exception.toString());
            return false;
        }
    }

    /**
     * Decodes the ConfigStore token from Base64, returning null when none is stored or when
     * decoding throws. Unlike generateToken, it turns a non-Base64 string into null rather than
     * raw bytes, and it never creates a token.
     */
    public static byte[] loadPasswordResetTokenFromPreference(Context context) {
        byte[] token = null;
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside loadPasswordResetTokenFromPreference() ");
            String tokenString = ConfigStore.getPassToken();
            if (tokenString != null) {
                return Base64.getDecoder().decode(tokenString.getBytes(StandardCharsets.UTF_8));
            }
            return token;

        } catch (Exception e) {
            ErrorLogger.getInstance(DevicePolicyController.context).log("[DPManager] inside loadPasswordResetTokenFromPreference() Exception is :" + e.toString());
            return null;
        }
    }

    /**
     * Applies a new password while the policy is relaxed and returns whether the reset succeeded.
     * Below Android O the result stays true unless resetPassword throws.
     */
    public boolean changePassword(String password) {

        try {
            boolean isPasswordChanged = true;
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside changePassword ");

            // Clearing first lets the platform accept a password that the current limits would
            // reject, such as the empty one from unlockDevice.
            clearPasscodeSettings();
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside changePassword after clearing Passcode Settings");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The reset is always run twice; the second attempt decides the result.
                resetPasswordWithToken(password);

                isPasswordChanged = resetPasswordWithToken(password);
            } else {
                devicePolicyManager.resetPassword(password, 0);
            }

            // Restores from the PreferenceStore snapshot rather than from values read before
            // clearing. The limits therefore end up as setPasswordPolicy last saved them, or with
            // no requirements if nothing was saved.
            loadPasswordPolicy();

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside changePassword after setting Default Passcode Settings");

            return isPasswordChanged;
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside changePassword() Exception is :" + exception.toString());
            return false;
        }
    }

    /**
     * Fetches the stored token, creating one if needed, and applies the password with flags 0. A
     * missing token makes applyPasswordWithToken return false.
     */
    private boolean resetPasswordWithToken(String password) {

        try {

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside resetPasswordWithToken ");

            byte[] token = generateToken();

            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside resetPasswordWithToken " + token);

            return applyPasswordWithToken(password, token, 0);
        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside resetPasswordWithToken() Exception is :" + exception.toString());
            return false;
        }
    }

    /**
     * Applies the passcode settings one limit at a time, where a value of -1 leaves that limit
     * unchanged. Each platform call has its own try, so a failure appends a setting name to
     * failures and "FAILURE" to reasons at the same index, and the next setting is still applied.
     * Afterwards the applied values are snapshotted, one callback reports the outcome with both
     * lists, and the settings object is stored under "passcode".
     */
    public void setPasswordPolicy(DeviceSettings settings){
        List<String> failures= new ArrayList<String>();
        List<String> reasons= new ArrayList<String>();
        PasswordPolicy passwordPolicy= null;
        // Looked up before the try so that both the normal path and the outer catch can mark the
        // same entry.
        DeviceDetails details = MpcUtil.updateSettingCallbacks.get("passcode");
        try
        {
            if (AdminPolicyStatus.getInstance().isKnoxEnabled()) {
                passwordPolicy= knoxManager.getPasswordPolicy();
            }
            ErrorLogger.getInstance(context).log("PasswordMinimumLength : " + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            if(settings.getVolumeLevel() != -1) {
                try {
                    devicePolicyManager.setPasswordMinimumLength(adminComponent,
                            settings.getVolumeLevel());
                    ErrorLogger.getInstance(context).log("PasswordMinimumLength : " + devicePolicyManager.getPasswordMinimumLength(adminComponent));
                }catch(Exception e){
                    failures.add("MinimumPasscodeLenght");
                    reasons.add("FAILURE");
                }
            }
            ErrorLogger.getInstance(context).log("getPasswordExpirationTimeout : " + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));
            if(settings.getTimeout() != -1) {
                try {
                    devicePolicyManager.setPasswordExpirationTimeout(adminComponent,
                            settings.getTimeout()*24L*60*60*1000);
                    ErrorLogger.getInstance(context).log("getPasswordExpirationTimeout : " + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));
                }catch(Exception e){
                    failures.add("MaximumPasscodeAge");
                    reasons.add("FAILURE");
                }
            }
            ErrorLogger.getInstance(context).log("getMaximumTimeToLock : " + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            if(settings.getPollInterval() != -1) {
                try {
                    devicePolicyManager.setMaximumTimeToLock(adminComponent,
                            settings.getPollInterval() * 60 * 1000);
                    ErrorLogger.getInstance(context).log("getMaximumTimeToLock : " + devicePolicyManager.getMaximumTimeToLock(adminComponent));
                }catch(Exception e){
                    failures.add("AutoLock");
                    reasons.add("FAILURE");
                }
            }
            ErrorLogger.getInstance(context).log("getPasswordHistoryLength : " + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            if(settings.getMaxRetries() != -1) {
                try {
                    devicePolicyManager.setPasswordHistoryLength(adminComponent, settings.getMaxRetries());
                    ErrorLogger.getInstance(context).log("getPasswordHistoryLength : " + devicePolicyManager.getPasswordHistoryLength(adminComponent));
                }catch (Exception e){
                    failures.add("PasscodeHistory");
                    reasons.add("FAILURE");
                }
            }
            ErrorLogger.getInstance(context).log("getMaximumFailedPasswordsForWipe : " + devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
            if(settings.getBatteryLevel() != -1) {
                try {
                    devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, settings.getBatteryLevel());
                    ErrorLogger.getInstance(context).log("getMaximumFailedPasswordsForWipe : " + devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent));
                }catch (Exception e){
                    failures.add("FailedAttempts");
                    reasons.add("FAILURE");
                }
            }
            ErrorLogger.getInstance(context).log("getPasswordQuality" + devicePolicyManager.getPasswordQuality(adminComponent));
            // Quality is always set, with no -1 skip: alphanumeric when isKioskMode is true,
            // otherwise alphabetic. A failure in either branch is reported as RequireAlphaNumeric.
            if(settings.isKioskMode()) {
                try {
                    devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
                    ErrorLogger.getInstance(context).log("getPasswordQuality : " + devicePolicyManager.getPasswordQuality(adminComponent));
                }catch (Exception e){
                    failures.add("RequireAlphaNumeric");
                    reasons.add("FAILURE");
                }
            }
            else {
                try {
                    devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
                    ErrorLogger.getInstance(context).log("getPasswordQuality :" + devicePolicyManager.getPasswordQuality(adminComponent));
                }catch (Exception e){
                    failures.add("RequireAlphaNumeric");
                    reasons.add("FAILURE");
                }
            }
            // A getBrightness value other than -1 replaces the quality just set with COMPLEX. When
            // Knox is enabled, the same value also goes to setMinPasswordComplexChars.
            if(settings.getBrightness() != -1) {
                try {

                    devicePolicyManager.setPasswordQuality(adminComponent,
                            DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
                    if (AdminPolicyStatus.getInstance().isKnoxEnabled()) {
                        if (passwordPolicy != null) {
                            ErrorLogger.getInstance(context).log("getMinPasswordComplexChars : " + passwordPolicy.getMinPasswordComplexChars(adminComponent));
                            passwordPolicy.setMinPasswordComplexChars(adminComponent, settings.getBrightness());
                        }
                    }
                }catch (Exception e){
                    failures.add("PasswordQuality");
                    reasons.add("FAILURE");
                }
            }
            // Each Knox flag is set to match its boolean setting in its own try, so one failure
            // does not stop the others. These run only when Knox is enabled and its PasswordPolicy
            // was obtained.
            if (AdminPolicyStatus.getInstance().isKnoxEnabled()) {
                if (passwordPolicy != null) {
                    try {
                        if (settings.isEnabled()) {
                            passwordPolicy.setPasswordVisibilityEnabled(true);
                        } else {
                            passwordPolicy.setPasswordVisibilityEnabled(false);
                        }
                    } catch (Exception e) {
                        failures.add("PasscodeVisibility");
                        reasons.add("FAILURE");
                    }

                    try {
                        if (settings.isHidden()) {
                            passwordPolicy.setScreenLockPatternVisibilityEnabled(true);
                        } else {
                            passwordPolicy.setScreenLockPatternVisibilityEnabled(false);
                        }
                    }catch (Exception e){
                        failures.add("PatternLockVisibility");
                        reasons.add("FAILURE");
                    }

                    try {
                        if (settings.isLocked()) {
                            passwordPolicy.setMultifactorAuthenticationEnabled(true);
                        } else {
                            passwordPolicy.setMultifactorAuthenticationEnabled(false);
                        }
                    }catch (Exception e){
                        failures.add("MultiFactorAuthentication");
                        reasons.add("FAILURE");
                    }
                }
            }
            // Saves the values just applied, so that a later changePassword restores this policy
            // rather than the previous one.
            DevicePolicyController.saveDefaultPasscodeSettings();
            // The overall status is SUCCESS only when no setter failed; both lists are sent either
            // way.
            if(failures.size() == 0) {
                MpcUtil.sendPolicyCallbackWithMessages("passcode", "SUCCESS",failures,reasons);
            }
            else {
                MpcUtil.sendPolicyCallbackWithMessages("passcode", "FAILURE", failures, reasons);
            }

            // Marks the shared callback entry as succeeded with empty detail text; this marking
            // does not depend on the failures list.
            details.setManufacturer("SUCCESS");
            details.setOsVersion("");

            // Stores the requested settings object itself, including any -1 values, under the
            // "passcode" key.
            new PreferenceStore(context).putObject("passcode", settings);
        } catch (Exception exception) {
            // Reached when something outside the per-setting tries throws, such as fetching the
            // Knox PasswordPolicy or a logging getter. The callback then carries only the failures
            // gathered so far.
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() Exception is : " + exception.toString());
            details.setManufacturer("FAILURE");
            details.setOsVersion("Exception is : " + exception.toString());
            MpcUtil.sendPolicyCallbackWithMessages("passcode", "FAILURE", failures, reasons);
        }
    }

    /**
     * Relaxes the policy for changePassword: length, expiry, time to lock and history go to 0, and
     * quality goes to unspecified. The failed-attempts wipe threshold is left as it is. Returns
     * "SUCCESS" or the exception text, and changePassword does not read this value.
     */
    public String clearPasscodeSettings(){
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside clearPassCodeSettings ");

            PreferenceStore store = new PreferenceStore(MyApplication.getAppContext());

            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() PasswordMinimumLength : " + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            devicePolicyManager.setPasswordMinimumLength(adminComponent,0);
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() PasswordMinimumLength : " + devicePolicyManager.getPasswordMinimumLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordExpirationTimeout : " + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));
            devicePolicyManager.setPasswordExpirationTimeout(adminComponent,0);
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordExpirationTimeout : " + devicePolicyManager.getPasswordExpirationTimeout(adminComponent));

            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumTimeToLock : " + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            devicePolicyManager.setMaximumTimeToLock(adminComponent, 0);
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getMaximumTimeToLock : " + devicePolicyManager.getMaximumTimeToLock(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordHistoryLength : " + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            devicePolicyManager.setPasswordHistoryLength(adminComponent,0);
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordHistoryLength : " + devicePolicyManager.getPasswordHistoryLength(adminComponent));
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordQuality" + devicePolicyManager.getPasswordQuality(adminComponent));
            devicePolicyManager.setPasswordQuality(adminComponent,
                    DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() getPasswordQuality : " + DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            return "SUCCESS";
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[DPManager] inside setPasswordPolicy1() Exception is : " + e.toString());
            return e.toString();
        }
    }

    /**
     * Stores the token as Base64 text, the form that generateToken and
     * loadPasswordResetTokenFromPreference decode. A null token stores nothing and leaves any
     * older token in place.
     */
    private void savePasswordResetTokenToPreference(byte[] token) {
        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside savePasswordResetTokenToPreference() " + token);
            if (token != null) {
                ConfigStore.setPassToken(Base64.getEncoder().encodeToString(token));
            }

        } catch (Exception exception) {
            ErrorLogger.getInstance(context).log("[DPManager] inside savePasswordResetTokenToPreference() Exception is :" + exception.toString());
        }
    }

    /**
     * Returns true only when a token is present and resetPasswordWithToken accepts it. A null
     * token fails without calling the platform, and an exception also gives false. The component
     * comes from DeviceOwnerReceiver.getComponentName rather than from the adminComponent field.
     */
    private boolean applyPasswordWithToken(String password, byte[] token, int flagIsRequired) {

        try {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("DPManager inside applyPasswordWithToken " + token);

            if (token != null) {
                if (devicePolicyManager.resetPasswordWithToken(DeviceOwnerReceiver.
                                getComponentName(MyApplication.getAppContext()), password, token,
                        flagIsRequired)) {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside resetPasswordWithToken() " +
                            "successfully reset Password");
                } else {
                    ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside resetPasswordWithToken() " +
                            "failed to reset Password");
                    return false;
                }
            } else {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside resetPasswordWithToken() " +
                        "No reset token is available ");
                return false;
            }

        } catch (Exception exception) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPManager] inside applyPasswordWithToken() "
                    + exception.toString());
            return false;
        }

        return true;
    }
}
