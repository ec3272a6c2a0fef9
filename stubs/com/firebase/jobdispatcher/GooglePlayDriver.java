/*
 * Stand-in for com.firebase.jobdispatcher.GooglePlayDriver of firebase-jobdispatcher, which no
 * registry here serves. Instead of handing the job to Google Play services it runs it in this
 * process: on the main looper it creates the job's JobService, brings it up as the host brings
 * up a service (base context, onCreate) and calls onStartJob with the job as its parameters.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GooglePlayDriver implements Driver {

    private static final String TAG = "GooglePlayDriver";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(final Job job) {
        // Runs once at the next turn of the main looper, while the library's job runs when its
        // trigger and constraints allow.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JobService service = job.getServiceClass().getDeclaredConstructor().newInstance();
                    service.runJob(context, job);
                } catch (Exception e) {
                    Log.e(TAG, "job " + job.getTag() + " failed to start", e);
                }
            }
        });
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
