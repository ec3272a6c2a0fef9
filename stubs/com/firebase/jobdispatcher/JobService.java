/*
 * Stand-in for com.firebase.jobdispatcher.JobService of firebase-jobdispatcher, which no registry
 * here serves: the service that runs a scheduled job. GooglePlayDriver starts it through runJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Runs the job; returns true while work is still going on after the call.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when the job is stopped before it finished; returns true to have it retried.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Brings the service up as the host does (base context, onCreate), runs the job and, when
     * onStartJob reports no work going on, takes the service down again (onDestroy).
     */
    void runJob(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            // Work still going on leaves the service up, as there is no jobFinished here to end
            // the job as in the library.
            onDestroy();
        }
    }
}
