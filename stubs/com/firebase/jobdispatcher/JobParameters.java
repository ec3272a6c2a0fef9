/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters of firebase-jobdispatcher, which no
 * registry here serves: what a JobService is told about the job it runs.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    /** The class name of the JobService that runs the job. */
    String getService();

    String getTag();

    /** What the job was given when it was built. */
    Bundle getExtras();
}
