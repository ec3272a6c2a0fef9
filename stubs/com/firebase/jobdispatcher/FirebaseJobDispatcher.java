/*
 * Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher of firebase-jobdispatcher, which
 * no registry here serves: builds jobs and hands them to its Driver to run.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
