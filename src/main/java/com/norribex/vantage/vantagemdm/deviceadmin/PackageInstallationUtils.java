/*
 * Installs APKs by streaming them into a PackageInstaller session, and uninstalls packages, with
 * each result reported later by broadcast. Each request carries an IntentSender built from a
 * broadcast PendingIntent whose action is one of the package-prefixed constants and whose extras
 * include installPolicyUuid, so the receiver can match the outcome to its policy. Both public
 * methods return once the request is handed to the installer, so true means submitted, not
 * finished.
 */
package com.norribex.vantage.vantagemdm.deviceadmin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods to install and uninstall applications.
 */
public class PackageInstallationUtils {

    /**
     * Actions are prefixed with this app's package name, read from the application context when
     * the class loads, so MyApplication must be set up before first use; a package name a.b gives
     * "a.b.INSTALL_COMPLETE".
     */
    public static final String INSTALL_COMPLETE_ACTION = MyApplication.getAppContext().getPackageName()+".INSTALL_COMPLETE";
    public static final String UNINSTALL_COMPLETE_ACTION = MyApplication.getAppContext().getPackageName() +".UNINSTALL_COMPLETE";
    public static final String VERIFY_REGISTRATION_ACTION = MyApplication.getAppContext().getPackageName() +".VERIFY_REGISTRATION";

    /**
     * Creates a full-install session, copies the stream in, flushes, closes and commits; any
     * IOException from session creation, writing or fsync propagates to the caller, and the
     * caller's inputStream is closed here on success.
     */
    public static boolean installPackage(Context context, InputStream inputStream, String packageName, String installPolicyUuid) throws IOException {

        final PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // The installer checks the APK's package against this name, so a stream holding a
        // different package makes the session fail.
        params.setAppPackageName(packageName);

        final int sessionId = packageInstaller.createSession(params);

        final PackageInstaller.Session session = packageInstaller.openSession(sessionId);

        // Offset 0 with length -1 tells the session the total size is not known in advance.
        final OutputStream packageInSession = session.openWrite("TestDPC", 0, -1);

            final byte[] buffer = new byte[65536];
            int c;
            // read returns -1 at end of stream, and only the first c bytes are written; a
            // 150000-byte APK goes in as 65536, 65536 and 18928.
            while ((c = inputStream.read(buffer)) != -1) {
                packageInSession.write(buffer, 0, c);
            }

            // Flushes the written bytes to storage so the session holds the whole APK before it is
            // committed.
            session.fsync(packageInSession);

            inputStream.close();
            packageInSession.close();

            // Commit only after both streams are closed; the outcome arrives asynchronously
            // through the INSTALL_COMPLETE_ACTION broadcast, not through this return value.
            session.commit(getInstallStatusIntentSender(context, sessionId,installPolicyUuid));
            return true;
    }

    /**
     * Uninstalls the given package through the PackageInstaller; the result is broadcast
     * with UNINSTALL_COMPLETE_ACTION.
     */
    public static boolean uninstallPackage(Context context, String packageName, String installPolicyUuid) {
        // Any failure to submit is logged and reported as false instead of being thrown.
        try {
            final PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            packageInstaller.uninstall(packageName,
                    getUninstallStatusIntentSender(context, packageName,installPolicyUuid));
            return true;
        }catch (Exception e){
            ErrorLogger.getInstance(context).log("[PackageInstallationUtils] inside uninstallPackage() Exception is :"+e.toString());
            return false;
        }
    }

    private static IntentSender getInstallStatusIntentSender(Context context, int sessionId, String installPolicyUuid) {
        final Intent intent = new Intent(INSTALL_COMPLETE_ACTION);
        intent.putExtra("installPolicyUuid",installPolicyUuid);
        // Using sessionId as the request code keeps one PendingIntent per session. This stops
        // concurrent installs from sharing an intent and its installPolicyUuid extra.
        // The installer fills in the status extras, so the intent must be mutable (required from API 31)
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);

        return pendingIntent.getIntentSender();
    }

    private static IntentSender getUninstallStatusIntentSender(Context context, String packageName, String installPolicyUuid) {
        final Intent intent = new Intent(UNINSTALL_COMPLETE_ACTION);
        intent.putExtra("installPolicyUuid",installPolicyUuid);
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
        // The package name's hash is the request code, so there is one PendingIntent per package,
        // and FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the most recent
        // installPolicyUuid is delivered.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, packageName.hashCode(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent.getIntentSender();
    }
}
