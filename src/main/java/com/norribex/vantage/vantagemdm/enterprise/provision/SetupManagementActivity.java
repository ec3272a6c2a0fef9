/*
 * Builds and launches Android's managed-profile provisioning request for this app and reacts to
 * its result. startProvisioning returns early if the app already owns a profile. Otherwise it
 * fills an ACTION_PROVISION_MANAGED_PROFILE intent with the admin identity, logo, account
 * migration, consent, encryption and disclaimer extras, plus a PersistableBundle of ConfigStore2
 * values, and starts it with request code 1. onActivityResult stores success in the
 * "kioskAppsList" flag. onStart reads that flag to decide whether to show an alert whose button
 * calls MpcUtil.launchUninstaller. logoUri is shared by onCreate, onActivityResult and addLogoUri.
 */
package com.norribex.vantage.vantagemdm.enterprise.provision;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.ui.KioskSettingScreen;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Set;

/**
 * Triggers managed profile creation.
 */
public class SetupManagementActivity extends AppCompatActivity {


    /**
     * The splash logo container. A long press on it opens KioskSettingScreen.
     */
    private LinearLayout logoLayout = null;
    /**
     * Starts as the launcher icon's URI in onCreate, is replaced by a result for request code 3,
     * and is added to the provisioning intent on API 24 and above.
     */
    private Uri logoUri = null;
    /**
     * The application context, set in onCreate and null until then.
     */
    Context context = null;

    /**
     * Reads an account from the intent that launched this activity, not from the outgoing one.
     * With no account it returns without touching either argument. On API 22 and above the account
     * is added as the account-to-migrate extra; below that a toast says migration is unsupported.
     * In both cases the launch intent and adminExtras then go to DpcUtil.storeSetupWizardExtras.
     */
    private void addAccountMigrationExtras(Intent intent, PersistableBundle adminExtras) {
        Intent intent2 = getIntent();
        if (DpcUtil.getAccountFromIntent(intent2) == null) {
            return;
        }

        Account account = DpcUtil.getAccountFromIntent(intent2);
        if (account != null) {
            if (DpcUtil.sdkVersion >= 22) {
                intent.putExtra("android.app.extra.PROVISIONING_ACCOUNT_TO_MIGRATE", account);
            } else {
                Toast.makeText(this, R.string.migration_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
        DpcUtil.storeSetupWizardExtras(intent2, adminExtras);
    }


    @TargetApi(26)
    private void addAffiliationId(Intent intent, PersistableBundle adminExtras) {
        ComponentName admin = DeviceOwnerReceiver.getComponentName(MyApplication.getAppContext());
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) MyApplication.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Set<String> affiliationIds = devicePolicyManager.getAffiliationIds(admin);
        String id;
        if (affiliationIds.size() == 0) {
            id = Integer.toString(new SecureRandom().nextInt(1000000));
            devicePolicyManager.setAffiliationIds(admin, Collections.singleton(id));

        } else {
            id = affiliationIds.iterator().next();
        }
        adminExtras.putString("affiliation_id", id);

    }

    /**
     * Add {@link DevicePolicyManager#EXTRA_PROVISIONING_DISCLAIMERS} to an intent to specify default disclaimers.
     */
    private Intent specifyDefaultDisclaimers(Intent intent) {
        AppLogger.logInfo("[SetupManagementActivity] inside specifyDefaultDisclaimers() ");
        if (DpcUtil.sdkVersion >= 26) {

            Bundle[] disclaimers = new Bundle[2];
            Bundle emm = new Bundle();

            emm.putString(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_HEADER,
                    getString(R.string.default_disclaimer_emm_name));
            emm.putParcelable(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_CONTENT,
                    getResourceUri(this, R.raw.emm_disclaimer));
            disclaimers[0] = emm;


            Bundle company = new Bundle();

            company.putString(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_HEADER,
                    getString(R.string.default_disclaimer_company_name));
            company.putParcelable(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMER_CONTENT,
                    getResourceUri(this, R.raw.company_disclaimer));
            disclaimers[1] = company;
            intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DISCLAIMERS, disclaimers);
            AppLogger.logInfo("[SetupManagementActivity] inside specifyDefaultDisclaimers() end");

        }
        return intent;
    }


    /**
     * Add {@link DevicePolicyManager#EXTRA_PROVISIONING_KEEP_ACCOUNT_ON_MIGRATION} to an intent, set to false.
     */
    private Intent disableKeepAccountOnMigration(Intent intent) {
        // With false, the migrated account is removed from the primary user once it has been
        // copied into the new profile.
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_KEEP_ACCOUNT_ON_MIGRATION, false);
        return intent;
    }


    /**
     * Add {@link DevicePolicyManager#EXTRA_PROVISIONING_LOGO_URI} to an intent when logo image URI is chosen.
     */
    private void addLogoUri(Intent intent) {
        Uri uri = logoUri;
        if (uri == null) {
            return;
        }
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_LOGO_URI, uri);
        // A content URI needs read access granted to the provisioning app.
        // FLAG_GRANT_READ_URI_PERMISSION covers the URIs in the intent's ClipData, so the URI is
        // added there too. setFlags replaces any flags already on the intent.
        if (logoUri.getScheme().equals("content")) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newUri(getContentResolver(), "", logoUri));
        }
    }


    /**
     * Skip encryption as stored in the configuration (skipped by default).
     */
    private Intent addSkipEncryption(Intent intent) {
        // The setting is stored under the platform extra's own name. When nothing is stored the
        // default is true, so encryption is skipped.
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION,
                ConfigStore2.getBooleanConfiguration(context, DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, true));
        return intent;
    }

    /**
     * Never skip user consent.
     */
    private Intent addSkipUserConsent(Intent intent) {
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_USER_CONSENT, false);
        return intent;
    }

    private void setupToolbar() {
        try {
            AppLogger.logInfo("[SetupManagementActivity] inside setToolbar() ");
            // The action bar can be absent, so every toolbar call is guarded.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
                getSupportActionBar().setTitle(R.string.set_up_work_profile);
            }
            AppLogger.logInfo("[SetupManagementActivity] inside setToolbar() done");
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[SetupManagementActivity] inside setToolbar() Exception : " + e.toString());
        }
    }

    /**
     * The dialog has a single button, which passes this app's package name to
     * MpcUtil.launchUninstaller. No negative button is added.
     */
    public void showAlert(String title, String mgs) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(mgs)
                    .setPositiveButton(getResources().getString(R.string.registration_screen_alert_box_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MpcUtil.launchUninstaller(SetupManagementActivity.this, context.getPackageName());
                                }
                            }
                    )
                    .show();
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[SetupManagementActivity] inside showAlert() Exception is :" + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logInfo("[SetupManagementActivity] inside onActivityResult() ");

        // Code 1 is the one startProvisioning uses, and code 2 is handled the same way. Code 3
        // carries a chosen logo URI. Other codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                // On success the activity stays open and only records "kioskAppsList" as true,
                // which onStart checks later. On failure or cancel it finishes with
                // RESULT_CANCELED.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(MyApplication.getAppContext(), "PROVISION_MANAGED_PROFILE SUCCESS", Toast.LENGTH_SHORT).show();
                    AppLogger.logInfo("[SetupManagementActivity] inside onActivityResult() enableProfile called ");
                    setResult(Activity.RESULT_OK);
                    ConfigStore2.setBooleanConfiguration(SetupManagementActivity.this, "kioskAppsList", true);
                } else {
                    Toast.makeText(this, R.string.provisioning_failed_or_cancelled, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;

            case 3:
                // An empty result leaves the current logo URI in place.
                if (data != null && data.getData() != null) {
                    logoUri = data.getData();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_main);
        setupToolbar();
        logoLayout = (LinearLayout) findViewById(R.id.splash_logo_ly);
        context = MyApplication.getAppContext();
        try {
            // The launcher icon is the default provisioning logo until request code 3 supplies
            // another.
            logoUri = MpcUtil.getResourceUriById(context, R.drawable.ic_launcher);

            logoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent i = new Intent(SetupManagementActivity.this, KioskSettingScreen.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });


        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[SetupManagementActivity] inside onCreate() Exception is :" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setup_mgmt_menu, menu);
        return true;
    }

    /**
     * Handle tapping the navigation arrow.
     */
    public void onNavigateBack(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Outside profile-owner mode, MpcUtil.isAppUsageStatusEnabled is also called after
                // finishing, and its return value is discarded.
                if (!DpcUtil.isProfileOwnerMode)
                    MpcUtil.isAppUsageStatusEnabled(this);
                break;

            // Despite the "Upload Logs" toast, this item opens KioskSettingScreen, the same screen
            // as the logo long press.
            case R.id.action_upload_logs:
                Toast.makeText(this, "Upload Logs", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(this, KioskSettingScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        try {
            AppLogger.logInfo("[SetupManagementActivity] inside onStart() mLogoUri " + logoUri.toString());
            // Runs on every start. The alert appears only when all three hold: profile-owner mode
            // is set, this app is not yet the profile owner, and "kioskAppsList" has been set to
            // true by a successful provisioning result.
            if (DpcUtil.isProfileOwnerMode && DpcUtil.isProfileOwner(context) == false && ConfigStore2.getBooleanConfiguration(context, "kioskAppsList", false) == true) {
                showAlert(getString(R.string.registration_screen_result_dialog_box_BYOD_success_title), getString(R.string.registration_screen_result_dialog_box_BYOD_success_message));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(context).writeLog("[SetupManagementActivity] inside onStart() Exception is :" + e.toString());
        }
    }

    /**
     * Start managed profile provisioning unless the app is already the profile owner.
     */
    public void startProvisioning(View view) {
        try {
            // If the app is already the profile owner, provisioning is skipped and only the
            // mapping id is logged.
            if (DpcUtil.isProfileOwner(MyApplication.getAppContext())) {
                AppLogger.logInfo("[SetupManagementActivity] inside startProvisioning() ");
                AppLogger.logInfo("[SetupManagementActivity] inside startProvisioning() " + ConfigStore2.getMappingId(MyApplication.getAppContext()));

                return;
            }
            String action = DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE;
            Intent intent = new Intent(action);

            // From API 23 the admin is named by its receiver component; older platforms take only
            // the package name.
            if (DpcUtil.sdkVersion >= 23) {

                AppLogger.logInfo("[SetupManagementActivity] inside onStart() COMPONENT_NAME " + DeviceOwnerReceiver.getComponentName(MyApplication.getAppContext()));
                intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, DeviceOwnerReceiver.getComponentName(MyApplication.getAppContext()));
            } else {
                intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, MyApplication.getAppContext().getPackageName());

            }

            if (!prepareLogo(intent)) {
                return;
            }
            PersistableBundle adminExtras = new PersistableBundle();

            // Account migration runs before the affiliation step, and both add to the same
            // adminExtras bundle.
            addAccountMigrationExtras(intent, adminExtras);

            addAffiliationIfNeeded(intent, adminExtras);


            // These ConfigStore2 values go into the admin extras bundle, which the platform hands
            // to the admin app inside the new profile once provisioning completes.
            adminExtras.putString("Mapping_id", ConfigStore2.getMappingId(this));
            adminExtras.putString("licenseKey", ConfigStore2.getLicenseKey());
            adminExtras.putString("licenseStatus", ConfigStore2.getLicenseStatus(this));
            adminExtras.putString("licenseType", ConfigStore2.getLicenseType(this));
            adminExtras.putString("userName", ConfigStore2.getUsername(this));
            adminExtras.putString("mdmUrl", ConfigStore2.getDashboardUrl(this));


            // Each helper changes and returns the same intent, so the nesting only sets user
            // consent to required and account keeping to false.
            disableKeepAccountOnMigration(addSkipUserConsent(intent));
            addSkipEncryption(intent);
            specifyDefaultDisclaimers(intent);

            if (adminExtras.size() > 0) {
                intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
            }

            // resolveActivity checks that some activity handles the provisioning action before
            // starting it, so a device without one shows a toast instead of throwing. Request code
            // 1 routes the result to the first case in onActivityResult.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
                AppLogger.logInfo("[SetupManagementActivity] inside onStart() startActivityForResult");

            } else {
                Toast.makeText(this, R.string.provisioning_not_supported, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).writeLog("[SetupManagementActivity] inside startProvisioning() Exception is :" + e.toString());
        }
    }

    private void addAffiliationIfNeeded(Intent intent, PersistableBundle adminExtras) {
        // The affiliation id is added only when DpcUtil.shouldAddAffiliationId allows it, the
        // intent is a managed-profile request and the API level is at least 26, which
        // getAffiliationIds and setAffiliationIds need.
        if (!DpcUtil.shouldAddAffiliationId(this)) {
            return;
        } else if (!DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE.equals(intent.getAction())) {
            return;
        } else if (DpcUtil.sdkVersion < 26) {
            return;
        }
        addAffiliationId(intent, adminExtras);
    }


    /**
     * Create an intent {@link Uri} using {@link ContentResolver#SCHEME_ANDROID_RESOURCE},
     * package name, resource type name and resource id.
     */
    private static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resId) + '/' +
                context.getResources().getResourceTypeName(resId) + '/' +
                context.getResources().getResourceEntryName(resId));
    }


    private boolean prepareLogo(Intent intent) {
        // The logo extra is added only on API 24 and above, so lower levels provision without a
        // custom logo.
        if (DpcUtil.sdkVersion >= 24) {
            addLogoUri(intent);
        }
        return true;
    }

}
