/*
 * Stand-in for com.firebase.jobdispatcher.Driver of firebase-jobdispatcher, which no registry here
 * serves: what runs the jobs that a FirebaseJobDispatcher schedules.
 */
package com.firebase.jobdispatcher;

/**
 * Only schedule is declared, while the library's Driver also declares cancel, cancelAll,
 * getValidator and isAvailable.
 */
public interface Driver {

    /**
     * Schedules the job; returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS when it will run.
     */
    int schedule(Job job);
}
