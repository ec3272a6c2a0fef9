package com.norribex.vantage.vantagemdm.push;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.norribex.vantage.vantagemdm.command.CommandReceiver;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Runs the command that MyFirebaseMessagingService put in the job's extras through
 * CommandReceiver with the application context.
 */
public class NewJobService extends JobService {

    static public String command = "";
    static public String value = "";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            AppLogger.logInfo("[NewJobService] inside onStartJob() Performing long running task in scheduled job");
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[NewJobService] inside onStartJob() ");
            CommandReceiver cr = new CommandReceiver();
            // command and value are the ones this job was scheduled with.
            command = jobParameters.getExtras().getString("command");
            value = jobParameters.getExtras().getString("value");
            cr.processCommand(MyApplication.getAppContext(), command, value);
            return false; // Answers the question: "Is there still work going on?"
        } catch (Exception e) {
            ErrorLogger.getInstance(MyApplication.getAppContext()).log("[NewJobService] inside onStartJob() Exception is :" + e.toString());
        }
        // The exception path returns the same false as the normal path.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false; // Answers the question: "Should this job be retried?"
    }

}
