/*
 * Service whose start command saves the application context in a static field and starts
 * SecureSecondService. It returns START_NOT_STICKY, so the system does not recreate it after
 * killing it.
 */
package com.norribex.vantage.vantagemdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

public class SecureServiceLauncher extends Service {
    /**
     * Assigned on every start command; anything that reads it before the first start sees null.
     */
    public static Context appContext;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this.getApplicationContext();

        AppLogger.logInfo("[SecureServiceLauncher]: launching SecondService");
        // Entry point of the service
        try {
            // A failure to start the second service is only logged, and the command still returns
            // normally.
            this.startService(new Intent(appContext,SecureSecondService.class));
        }
        catch(Exception ex)
        {
            ErrorLogger.getInstance(appContext).log(ex.toString()+"\r\n[SecureServiceLauncher]: Exception occured inside onStart");
        }

        return START_NOT_STICKY;
    }
}
