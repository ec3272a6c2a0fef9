/*
 * Maps job tags to Job objects for the job library. The periodic second-service tag gets
 * SecureSecondJob, and SecureLocationJob.TAG gets the location job. SecureSecondJob reuses the
 * running SecureSecondService through its static instance, or starts the service when none is set.
 */
package com.norribex.vantage.vantagemdm.job;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Creates the app's evernote jobs by tag: the periodic "startSecureSecondServiceNew_tag"
 * (MpcUtil.startSecureSecondService) and the location job (SecureLocationJob).
 */
public class VantageJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "startSecureSecondServiceNew_tag":
                return new SecureSecondJob();
            case SecureLocationJob.TAG:
                return new SecureLocationJob();
            default:
                // An unknown tag gets null, which the library reads as this creator not handling
                // that tag.
                return null;
        }
    }

    /**
     * Runs the second service's command reception: through the running service, else by starting
     * the service.
     */
    private static class SecureSecondJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            try {
                if (SecureSecondService.instance != null) {
                    SecureSecondService.instance.scheduleCommandReceptionOnPushNotification();
                } else {
                    // Starting the service is the fallback when no instance is set. The job
                    // reports SUCCESS on either branch unless an exception is thrown.
                    getContext().startService(new Intent(getContext(), SecureSecondService.class));
                }
                return Result.SUCCESS;
            } catch (Exception e) {
                ErrorLogger.getInstance(getContext()).log("[VantageJobCreator] inside onRunJob() Exception is :" + e.toString());
                return Result.FAILURE;
            }
        }
    }
}
