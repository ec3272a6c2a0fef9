/*
 * Turns device audit logging on or off and, after enabling, exports the collected records. Samsung
 * Knox's AuditLog policy is used whenever DpcUtil.isKnoxSupported; otherwise DevicePolicyManager
 * security logging is toggled, but only when the app is profile or device owner. The enable step
 * and the security-event export both read the level string stored under AUDIT_LOG_LEVELTYPE, and
 * each maps it to numbers through its own table. run() does the work and, when a command name is
 * present, reports SUCCESS or FAILURE through MpcUtil.sendPolicyCallback from the enable or
 * disable result alone, never from the export.
 */
package com.norribex.vantage.vantagemdm.util;

import android.app.admin.SecurityLog;
import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.admin.DeviceOwnerReceiver;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.log.AuditLogRulesInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditLogTask implements Runnable {


  /**
   * Null or empty means run() sends no policy callback.
   */
  public String commandName = "";
  public boolean enableRequested = false;
  /**
   * Events written out on the non-Knox path; they are supplied by the creator, not fetched here,
   * and null leaves the output file opened with nothing written.
   */
  public List<SecurityLog.SecurityEvent> securityEvents = null;


  public AuditLogTask(Boolean enableRequested,  String commandName, List<SecurityLog.SecurityEvent> mEvents) {
    this.enableRequested = enableRequested;
    this.commandName = commandName;
    this.securityEvents = mEvents;
  }

  /*
     START :
     HANDLING FOR AUDIT LOGS
    */

  /*
 * Create AuditLogRulesInfo object for the given log level
 *
 * @param logLevel Knox log level
 */
  private AuditLogRulesInfo createRulesInfo(int logLevel) {
    try {
      List<Integer> hashCodeList = new ArrayList<Integer>();

      hashCodeList.add(1);
      hashCodeList.add(2);
      hashCodeList.add(3);

      // Creating AuditLogRulesInfo object with log level;
      // container ID filter is passed as null

      AuditLogRulesInfo auditLogRulesInfo = new AuditLogRulesInfo(logLevel,
          2, null, true, null);

      return auditLogRulesInfo;
    } catch (Exception e) {
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("[AuditLogs] inside setAuditLogRulesInfo() Exception is :" + e.toString());
      // The fallback is a default-constructed object, so setAuditLogRules still receives something
      // non-null.
      return new AuditLogRulesInfo();
    }
  }

  public boolean enableAuditLogs(Context mContext) {
    boolean isAuditLogEnabled = false;
    try {
      AppLogger.logInfo("[AuditLogs] inside enableAuditLogs() ");
      // The stored level decides what happens after enabling: for example "NONE" maps to -1 in
      // getLogTypeForKnox and logging is switched straight back off.
      String logLevel = ConfigStore2.getConfiguration(mContext, "AUDIT_LOG_LEVELTYPE");
      AppLogger.logInfo("[AuditLogs] inside enableAuditLogs()  logType" + logLevel);
      // Knox takes priority even when the app is also an owner; with neither Knox nor an owner
      // role, nothing changes and false is returned.
      if (DpcUtil.isKnoxSupported) {
        AuditLog mAuditLogPolicy = EnterpriseKnoxManager.getInstance(
            mContext).getAuditLogPolicy();
        ErrorLogger.getInstance(MyApplication.getAppContext())
            .log("[AuditLogs] inside enableAuditLogs()  enabling");
        isAuditLogEnabled = mAuditLogPolicy.enableAuditLog();
        AppLogger.logInfo("[AuditLogs] inside enableAuditLogs() setting AuditLogRulesInfo");
        int knoxLogLevel = getLogTypeForKnox(logLevel);
        if(knoxLogLevel != -1) {
          AuditLogRulesInfo rulesinfoObject = createRulesInfo(knoxLogLevel);
          mAuditLogPolicy.setAuditLogRules(rulesinfoObject);
        }else{
          // The result becomes the disable call's return, so with level "NONE" a successful
          // switch-off is reported as true and run() sends SUCCESS.
          isAuditLogEnabled = mAuditLogPolicy.disableAuditLog();
        }
        AppLogger.logInfo("[AuditLogs] inside enableAuditLogs() setting AuditLogRulesInfo done");
        ErrorLogger.getInstance(MyApplication.getAppContext())
            .log("[AuditLogs] inside enableAuditLogs() auditLogEnableStatus : " + isAuditLogEnabled);
      } else if(DpcUtil.isProfileOwner(mContext) || DpcUtil.isDeviceOwner(mContext)){
        // Passing true starts platform security logging for this admin component; the status is
        // set to true without reading anything back.
        DpcUtil.getDevicePolicyManager(mContext).setSecurityLoggingEnabled(DeviceOwnerReceiver.getComponentName(mContext), true);
        ErrorLogger.getInstance(mContext).log("[AuditLogs] inside enableAuditLogs() DevicePolicyManager enabled");
        isAuditLogEnabled =true;
      }

      return isAuditLogEnabled;
    } catch (Exception e) {
      ErrorLogger.getInstance(mContext)
          .log("[AuditLogs] inside fetchKnoxAuditLogsKnox() Exception is :" + e.toString());

    }
    // Reached after an exception, returning whatever status was set before it, e.g. true when
    // enableAuditLog succeeded but setAuditLogRules threw.
    return isAuditLogEnabled;
  }

  @Override
  public void run() {

    ErrorLogger.getInstance(MyApplication.getAppContext())
        .log("[AuditLogs] inside run() enableAuditLogs" + enableRequested + "  commandNameforCallBack " + commandName);
    boolean requiredActionDone = false;
    if(enableRequested) {
      requiredActionDone =  enableAuditLogs(MyApplication.getAppContext());
        // The export runs only on the enable path and its outcome is only logged, so it never
        // changes the callback status.
        dumpAuditLogs();
    }else{
      requiredActionDone =  disableAuditLogs(MyApplication.getAppContext());
    }
    if(commandName != null && !commandName.equalsIgnoreCase("")) {

      if (requiredActionDone) {
        MpcUtil.sendPolicyCallback(commandName, "SUCCESS", "");
      } else {
        MpcUtil.sendPolicyCallback(commandName, "FAILURE", "");
      }
      AppLogger.logInfo("[AuditLogs] inside run() send call back here according to requiredActionDone");
    }

  }

  private void dumpAuditLogs() {
    try {
      if (DpcUtil.isKnoxSupported) {
        AuditLog mAuditLogPolicy = EnterpriseKnoxManager.getInstance(
            MyApplication.getAppContext()).getAuditLogPolicy();

        ErrorLogger.getInstance(MyApplication.getAppContext())
            .log("[AuditLogs] inside catchAuditLogs() ");

        // The window starts where the previous export ended, so consecutive runs cover adjacent
        // periods.
        long dateBegin = ConfigStore2.getAuditLogEndTime();
        long dateEnd = new Date().getTime();


        // Create AuditLog report file and return ParcelFileDescriptor object
        String auditLogFile = ConfigStore2.getMappingId(MyApplication.getAppContext()) + "-AUDITLOG-" + MpcUtil.formatDateByType(7, System.currentTimeMillis()) + ".zip";

        File fileLog = MyApplication.getAppContext().getFileStreamPath(auditLogFile);
        if(fileLog.exists()) {
          fileLog.delete();
        }
        fileLog.createNewFile();

        ParcelFileDescriptor lD = ParcelFileDescriptor.open(fileLog, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);


                ErrorLogger.getInstance(MyApplication.getAppContext())
            .log("[] inside catchAuditLogs() dateBegin"+ MpcUtil.formatDateByType(7, dateBegin) +" | Date End : "+  MpcUtil.formatDateByType(7, dateEnd));

        boolean isAuditSuccess = mAuditLogPolicy.dumpLogFile (dateBegin, dateEnd, null, lD);

        // The new end time is stored even when dumpLogFile returns false, so that window is not
        // requested again.
        ConfigStore2.setAuditLogEndTime(dateEnd);

        ErrorLogger.getInstance(MyApplication.getAppContext())
            .log("[AuditLogs] inside catchAuditLogs() auditLog return status : "+ isAuditSuccess);

      } else if(DpcUtil.isProfileOwner(MyApplication.getAppContext()) || DpcUtil.isDeviceOwner(MyApplication.getAppContext())){
        // Non-Knox owners export the events handed to the constructor rather than a time window.
        writeSecurityLogs();
      }

    }catch (Exception e){
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("[AuditLogs] inside catchAuditLogs() Exception is :" + e.toString());
    }
  }


  private void writeSecurityLogs(){
    try {
      AppLogger.logInfo("[AuditLogs] inside retriveAdminSecurityLogs() ");

      String logType = ConfigStore2.getConfiguration(MyApplication.getAppContext(), "AUDIT_LOG_LEVELTYPE");

      AppLogger.logInfo("[AuditLogs] inside retriveAdminSecurityLogs()  logType" + logType);

      // -1 ("NONE") skips the export entirely; any other value opens the file.
      int eventType = getLogTypeConstantForAdmin(logType);
      if(eventType != -1) {
        String auditLogFile = ConfigStore2.getMappingId(MyApplication.getAppContext()) + "-AUDITLOG-" + MpcUtil.formatDateByType(7, System.currentTimeMillis()) + ".txt";
        AppLogger.logInfo("[AuditLogs] inside retriveAdminSecurityLogs() " + auditLogFile);
        // MODE_APPEND keeps earlier content, so runs that produce the same file name add to one
        // file.
        FileOutputStream fos = MyApplication.getAppContext().openFileOutput(auditLogFile, Context.MODE_APPEND);
        if (securityEvents != null) {
          for (int i = 0; i < securityEvents.size(); i++) {
            SecurityLog.SecurityEvent event = securityEvents.get(i);
            // 5 means events of every level are written
            if(eventType == 5) {
              if (event.getData() != null) {
                // From API 26 each line is timeNanos, tag and data separated by tabs and ended
                // with CRLF; older devices omit the timestamp. Events with null data are skipped.
                String data = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)? (event.getTag()+ "\t" + event.getData().toString() + "\r\n"):(event.getTimeNanos()+"\t" +event.getTag()+ "\t" + event.getData().toString() + "\r\n");
                fos.write(data.getBytes("UTF-8"));
              }
            }else {
              // Other levels must match exactly, so with "ALERT" (1) only events whose
              // getLogLevel() is 1 are written.
              if(event.getLogLevel() == eventType) {
                if (event.getData() != null) {
                  String data = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)? (event.getTag()+ "\t" + event.getData().toString() + "\r\n"):(event.getTimeNanos()+"\t" +event.getTag()+ "\t" + event.getData().toString() + "\r\n");
                  fos.write(data.getBytes("UTF-8"));
                }
              } else {
                AppLogger.logInfo("[AuditLogs] inside retriveAdminSecurityLogs() ignoring eventType");
              }
            }
          }
        }
        fos.close();
      }else {
        ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AuditLogs] inside retriveAdminSecurityLogs() disabled");
      }
    }catch (Exception e){
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("[AuditLogs] inside retriveAdminSecurityLogs() Exception is :" + e.toString());
    }
  }

  public boolean disableAuditLogs(Context mContext) {
    boolean isAuditLogsDisabled = false;
    try {
      ErrorLogger.getInstance(mContext).log("[AuditLogs] inside disableAuditLog() ");
      if (DpcUtil.isKnoxSupported) {
        AuditLog mAuditLogPolicy = EnterpriseKnoxManager.getInstance(mContext).getAuditLogPolicy();
        // If Knox logging is already off, success is reported without calling disableAuditLog.
        if(mAuditLogPolicy.isAuditLogEnabled()) {
          isAuditLogsDisabled = mAuditLogPolicy.disableAuditLog();
        } else  {
          isAuditLogsDisabled = true;
        }
      } else if(DpcUtil.isProfileOwner(mContext) || DpcUtil.isDeviceOwner(mContext)){
        // Passing false stops platform security logging; success is assumed once the call returns
        // without throwing.
        DpcUtil.getDevicePolicyManager(mContext).setSecurityLoggingEnabled(DeviceOwnerReceiver.getComponentName(mContext), false);
        ErrorLogger.getInstance(mContext).log("[AuditLogs] inside disableAuditLog() DevicePolicyManager disbaled");
        isAuditLogsDisabled = true;
      }
      ErrorLogger.getInstance(mContext).log("[AuditLogs] inside disableAuditLog() done "+ isAuditLogsDisabled);
    } catch (Exception e) {
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("[AuditLogs] inside disableAuditLog() Exception is :" + e.toString());
    }
    return isAuditLogsDisabled;
  }

  /**
   * Maps the stored level name to the number passed into AuditLogRulesInfo: ALERT 1, CRITICAL 2,
   * ERROR 3, WARNING 4, NOTICE or ALL 5, NONE -1. Unlisted names fall through to 5, and so does
   * null, because switching on a null string throws and the exception is caught before the final
   * return.
   */
  public int getLogTypeForKnox(String logType){
    try{
      switch (logType) {
        case "ALERT":
          return 1;
        case "CRITICAL":
          return 2;
        case "ERROR":
          return 3;
        case "WARNING":
          return 4;
        case "NOTICE":
        case "ALL":
          return 5;
        case "NONE":
          return -1;
      }
    }catch (Exception e){
      ErrorLogger.getInstance(MyApplication.getAppContext()).log("[AuditLogs] inside getLogTypeForKnox() Exception is :" + e.toString());
    }
    return 5;
  }

  /**
   * Maps the same names for matching SecurityEvent.getLogLevel, using a different table from the
   * Knox one: ALERT 1, WARNING 2, ERROR 3, NOTICE or ALL 5, NONE -1. So "WARNING" gives 2 here but
   * 4 for Knox, and "CRITICAL" is unlisted here, falls to 5 and writes every event.
   */
  public int getLogTypeConstantForAdmin(String logType){
    try {
      // SecurityEvent.getLogLevel, which the other levels are matched with, exists from API 28
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        // Below API 28 even "NONE" returns 5, so the export is never skipped on those devices.
        return 5;
      }

      switch (logType){
        case "ALERT":
          return 1;
        case "WARNING":
          return 2;
        case "ERROR":
          return 3;
        case "NOTICE":
        case "ALL":
          return 5;
        case "NONE":
          return -1;
      }
    }catch (Exception e){
      ErrorLogger.getInstance(MyApplication.getAppContext())
          .log("[AuditLogs] inside getLogTypeConstantValueForAdmin() Exception is :" + e.toString());
    }
    return 5;
  }

}
