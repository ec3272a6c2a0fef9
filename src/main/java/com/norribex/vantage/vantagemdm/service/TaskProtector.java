/*
 * Runs a started background service that checks which app is in front once a second and decides
 * whether to cover it with DummyActivity as a block screen. onStart runs the Runnable built in the
 * constructor on the static thread. Each poll finds the top package (from running processes, then
 * usage stats on API 21+) and reads its label. It then asks MpcUtil whether the app is blocked or
 * lock-all is on. Allowed apps go through weekday hour windows or a per-poll seconds quota, ending
 * in lockScreenTimeUp. Blocked apps get the block screen straight away. State is shared through
 * static fields here and in MpcUtil, DummyActivity and SecureObserverService, and onDestroy and
 * the loop's failure paths start the service again.
 */
package com.norribex.vantage.vantagemdm.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.norribex.vantage.vantagemdm.DummyActivity;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.devicepolicy.DpcUtil;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;
import com.norribex.vantagemdm.kiosk.R;

import java.util.HashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service with no binding; all work happens on the static thread, so a restarted instance finds a
 * loop that may still be alive and does not start a second one.
 */
public class TaskProtector extends Service {
	/**
	 * Set on the first onStart of an instance, or in onTaskRemoved when still null, and used there
	 * to call stopSelf.
	 */
	public static TaskProtector instance = null;
	/**
	 * Compared with the current app label before a block screen is shown; any mismatch clears it
	 * and lets the block go ahead. This file only ever writes the empty string to it.
	 */
	public static String lastAppLabel = "";
	/**
	 * Holds the package name found on the latest poll, not a reason text; the text shown to the
	 * user lives in DummyActivity.blockReason.
	 */
	public static String blockReason = "";
	/**
	 * Per instance, so each new service object after onDestroy pays the two-second wait again.
	 */
	private boolean started = false;
	/**
	 * Application context shared by the task and the callbacks; it stays null until the task,
	 * onTaskRemoved or onDestroy fill it from MyApplication.
	 */
	public static Context appContext = null;
	/**
	 * Polls counted since the FIXED_HOURS usage was last written to the database; reset to 0 after
	 * each write and on every restart path.
	 */
	public static int usageCount = 0;
	/**
	 * The single polling thread; onStart only creates a new one when this is null or dead, and the
	 * loop's exception path nulls it so the next start replaces it.
	 */
	public static Thread thread = null;
	private Runnable task;


	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;

	}

	/**
	 * Does nothing when DpcUtil.isEnabledByDefault is set. started is per instance, so the
	 * two-second wait happens once for each new service object. The polling task then runs on
	 * thread, started again on a later start once the loop has ended.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			if(DpcUtil.isEnabledByDefault){
				return;
			}
			if (started) {
				AppLogger.logInfo("[TaskProtector]: TaskProtector Already running ");
			} else {
				AppLogger.logInfo("[TaskProtector]: TaskProtector running first time");
				started = true;
				instance = this;
				try {
					// Sleeps on the thread that delivered onStart, which for a service callback is
					// the main thread, so the service stays busy for two seconds on first start.
					Thread.sleep(2000);

				} catch (InterruptedException ex) {
					AppLogger.logInfo(ex.toString() + "[TaskProtector] Exception occuerred in onStart");

				}
			}
			// The alive check keeps repeated starts, including the ones this class sends itself,
			// from running two polling loops at once.
			if (thread == null || !thread.isAlive()) {
				thread = new Thread(task);
				thread.start();
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).logError(ex.toString() + "\r\n[SecureServiceLauncher]: Exception occured inside onStart");
		}
	}

	/**
	 * Only builds the polling task; nothing runs until onStart hands it to a thread.
	 */
	public TaskProtector() {
		// Polling task that checks the foreground app once a second
		task = new Runnable() {
			@Override
			public void run() {
				try {
					AppLogger.logInfo("[TaskProtector]:inside m task  ");
					// On the first run in a process the context is filled in and the registration
					// flag is reloaded, since the static state may have been lost with the
					// process.
					if (appContext == null) {
						AppLogger.logInfo("[TaskProtector]:Context is null:  ");
						appContext = MyApplication.getAppContext();
						MpcUtil.isAppRegistered = ConfigStore2.getAppBlockingStatus(appContext);
						AppLogger.logInfo("[TaskProtector]:  Context Reinsialized:  ");
					}
					AppLogger.logInfo("[TaskProtector]:  Context is  not null:  ");
					@SuppressWarnings("deprecation")
					String secondTask = "";
					String lastAppName = "";

					ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
					// Leaves only through a break on a stop command or on auto start being off;
					// any exception drops to the outer catch, which restarts the service.
					while (true) {
						AppLogger.logInfo("[TaskProtector]: Screen back light status is : " + MpcUtil.isAutoStartEnabled);
						if (MpcUtil.currentCommandStatus.equalsIgnoreCase("STOP_FUNCTIONING")
								|| MpcUtil.currentCommandStatus.equalsIgnoreCase("StopPermanently")) {
							AppLogger.logInfo("[TaskProtector]: Stopped because app status is : " + MpcUtil.currentCommandStatus);
							break;
						} else if (!MpcUtil.isAutoStartEnabled) {
							AppLogger.logInfo("[TaskProtector]: Screen back light status is : false so stopping task protector thread");
							break;
						} else if (MpcUtil.currentCommandStatus.equalsIgnoreCase("STOP_FUNCTIONING")
								|| MpcUtil.currentCommandStatus.equalsIgnoreCase("StopPermanently")) {
							AppLogger.logInfo("[TaskProtector]: Stopped beacuse app status is : " + MpcUtil.currentCommandStatus);
							break;
						}

						// The blocked-app map is reloaded when it is null or empty. Lock-all
						// (isTestMode) and isSafeSearchEnforced are read again on every poll, the
						// latter true exactly when the admin right status reads "disabled".
						if (MpcUtil.blockedApps == null) {
							DatabaseHelper.getInstance(appContext).loadBlockedAppsMap();
							MpcUtil.isTestMode = ConfigStore2.getLockAllOption(appContext);
							String adminStatus = ConfigStore2.getAdminRightStatus(appContext);
							if (adminStatus.equalsIgnoreCase("disabled")) {
								MpcUtil.isSafeSearchEnforced = true;
							} else {
								MpcUtil.isSafeSearchEnforced = false;
							}
						} else {
							if (MpcUtil.blockedApps.isEmpty()) {
								DatabaseHelper.getInstance(appContext).loadBlockedAppsMap();
							}
							MpcUtil.isTestMode = ConfigStore2.getLockAllOption(appContext);
							String adminStatus = ConfigStore2.getAdminRightStatus(appContext);
							if (adminStatus.equalsIgnoreCase("disabled")) {
								MpcUtil.isSafeSearchEnforced = true;
							} else {
								MpcUtil.isSafeSearchEnforced = false;
							}
						}
						int currentapiVersion = android.os.Build.VERSION.SDK_INT;

						AppLogger.logInfo("[TaskProtector]:Current Top Activity package name is = " + secondTask);
						// getRunningTasks is deprecated and on newer Android releases reports
						// little beyond the caller's own tasks. componentInfo is still kept here
						// because the activity lookup further down uses it even after secondTask
						// is replaced.
						List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
						ComponentName componentInfo = taskInfo.get(0).topActivity;
						secondTask = componentInfo.getPackageName();

						// On API 21 and up, the foreground-process lookup is tried first. If it
						// yields this app or "com.android.launcher" (its default when nothing is
						// in the foreground), the usage-stats lookup is used instead.
						if (currentapiVersion >= 21) {
							secondTask = getTopPackageLollipopTrick();
							if (!secondTask.equalsIgnoreCase(getApplicationContext().getPackageName()) && secondTask != null
									&& !secondTask.equalsIgnoreCase("com.android.launcher")) {
								AppLogger.logInfo(">21[TaskProtector]: get package name from LolliPopTrick() and package name is : " + secondTask);
							} else {
								secondTask = getForegroundPackageLollipop();
								AppLogger.logInfo(">21[TaskProtector]: get package name from getPKGNameLollipop() and pacakge name is : " + secondTask);
							}
							// An empty result stands for this app, whose label matches app_name,
							// so the blocking section below is skipped for that poll.
							if (secondTask.equalsIgnoreCase("")) {
								secondTask = appContext.getPackageName();
							}
							// Process names may carry a ":suffix"; keep only the package part
							if (secondTask.contains(":")) {
								StringTokenizer stringTokenizer = new StringTokenizer(secondTask, ":");
								secondTask = stringTokenizer.nextToken();
								// Only applied after a colon was stripped, so the process
								// "com.google.android.gms.ui" with a suffix is checked as the
								// package "com.google.android.gms".
								if (secondTask.equalsIgnoreCase("com.google.android.gms.ui")) {
									secondTask = "com.google.android.gms";
								}
							}
						}

						if (secondTask.equalsIgnoreCase("")) {
							secondTask = appContext.getPackageName();
						}
						blockReason = secondTask;

						// createPackageContext throws for a name that is not an installed package,
						// which ends the loop through the outer catch and restarts the service.
						Context context = appContext.createPackageContext(secondTask, 0);
						PackageManager pm = context.getPackageManager();
						ApplicationInfo appInfo = pm.getApplicationInfo(secondTask, 0);
						lastAppName = appInfo.loadLabel(pm).toString();

						// A new label other than this app's own clears lastAppLabel, so the next
						// block check treats the app as not yet handled.
						if (!lastAppLabel.equalsIgnoreCase(lastAppName)
								&& !lastAppName.equalsIgnoreCase(appContext.getResources().getString(R.string.app_name))) {
							lastAppLabel = "";
							DummyActivity.blockCategory = lastAppName;
						}

						// This app's own screens are never checked or blocked; the poll goes
						// straight to the sleep.
						if (!lastAppName.equalsIgnoreCase(appContext.getResources().getString(R.string.app_name))) {

							DummyActivity.blockCategory = lastAppName;
							if (secondTask.equalsIgnoreCase("com.sec.android.app.launcher")) {
								lastAppLabel = "";
							}

							// Read only for the log line below.
							String realPackageName = appContext.getPackageManager().getPackageInfo(secondTask, 0).packageName;

							AppLogger.logInfo("[TaskProtector]: Manifest App Package name  is " + realPackageName);
							// The uuid derived from the package name is the key used by
							// isAppBlocked and by MpcUtil.categoryCache in lockScreenTimeUp.
							String uuid = MpcUtil.generateNameUuid(secondTask);
							AppLogger.logInfo("[TaskProtector]:Current Top Activity package name is = " + secondTask);
							AppLogger.logInfo("[TaskProtector]:Current Top Activity App name is = " + lastAppName);
							AppLogger.logInfo("[TaskProtector]:Current Top Activity uuid  is = " + uuid);
							// componentInfo comes from getRunningTasks and may name an activity of
							// a different package than secondTask; if the lookup throws, the loop
							// ends and the service restarts.
							ActivityInfo activity = pm.getActivityInfo(componentInfo, 0);
							AppLogger.logInfo("[TaskProtector]:Current Top Activity getActivityInfo  is = " + activity.name.toString());

							boolean isAppBlocked = MpcUtil.isAppBlocked(appContext, uuid);

							// Allowed apps, when lock-all is off, get browser listener upkeep and
							// time management; blocked apps or lock-all go to the branches below.
							if (!isAppBlocked && !MpcUtil.isTestMode) {

								AppLogger.logInfo("[TaskProtector]: Current App Package name  is " + secondTask);
								// Each check registers the listener for its own browser package
								// and unregisters it otherwise, so at most one of the three is
								// asked to stay registered for a given package.
								TaskProtector.this.checkBrowserListener(secondTask);
								TaskProtector.this.checkChromeListener(secondTask);
								TaskProtector.this.checkSbrowserListener(secondTask);

								// Time rules apply only when app blocking is registered; otherwise
								// checkScreenTimeReenable is called on each poll.
								if (MpcUtil.isAppRegistered) {

									// lastDomainName holds the time mode, "WEEK_DAYS" or
									// "FIXED_HOURS"; when it is empty, the settings are reloaded
									// from the database into MpcUtil.
									if (MpcUtil.lastDomainName.equalsIgnoreCase("")) {
										AppLogger.logInfo("[TaskProtector]: Get Values again from database ");
										DatabaseHelper.getInstance(appContext).getTimeManagementSettings();
									}

									if (MpcUtil.lastDomainName.equalsIgnoreCase("WEEK_DAYS")) {
										// The hour is parsed, passed through padTwoDigits and
										// parsed again, giving the integer compared with the
										// window bounds.
										int currentHour = Integer.parseInt(MpcUtil.padTwoDigits(Integer
												.parseInt(MpcUtil.getCurrentTimeFormatted(3))));
										AppLogger.logInfo("[TaskProtector]: currentHour " + currentHour);
										String today = MpcUtil.getCurrentDayName(appContext);
										// The windows for today are looked up by day name. A
										// missing day or an empty array leaves found false, so the
										// whole day is locked.
										JSONArray days = MpcUtil.cachedCategoryJson.optJSONArray(today);
										boolean found = false;
										if (days != null) {
											if (days.length() == 0) {
												AppLogger.logInfo("[TaskProtector]: Complete day hours  block ");
											} else {
												int length = days.length();
												for (int i = 0; i < length; i++) {
													JSONObject timeObject = days.getJSONObject(i);
													int startTime = Integer.parseInt(timeObject.getString("startAt"));
													int endTime = Integer.parseInt(timeObject.getString("endAt"));

													AppLogger.logInfo("[TaskProtector]: startHour " + startTime
															+ "\r\n" + "endHour" + endTime + "\r\n");
													// Windows are half-open: startAt 9 and endAt 17
													// allow hours 9 to 16 and lock at 17. The loop has
													// no break, so overlapping windows just set found
													// again.
													if (currentHour >= startTime && currentHour < endTime) {
														AppLogger.logInfo("[TaskProtector]: Found in allowed hours list");
														found = true;
													}
												}
											}
										}

										// Outside every window the app goes to lockScreenTimeUp;
										// inside one the block text is cleared.
										if (!found) {
											lockScreenTimeUp(secondTask, null, lastAppName, uuid);
										} else {
											DummyActivity.blockReason = "";

										}

									} else if (MpcUtil.lastDomainName.equalsIgnoreCase("FIXED_HOURS")) {

										// FIXED_HOURS keeps a daily quota in cachedCategoryJson.
										// With allowedSeconds 3600 and usedSeconds 3599, this poll
										// counts up to 3600 and the next poll locks.
										String ld = MpcUtil.cachedCategoryJson.getString("startDate");
										String cd = MpcUtil.cachedCategoryJson.getString("currentDate");
										int cuv = MpcUtil.cachedCategoryJson.getInt("usedSeconds");

										int av = MpcUtil.cachedCategoryJson.getInt("allowedSeconds");
										String todayDate = MpcUtil.getCurrentTimeFormatted(6);

										// currentDate is compared as a string with today's date
										// from format 6; a different date means a new period may
										// need a reset.
										if (cd.equalsIgnoreCase(todayDate)) {
											AppLogger.logInfo("[TaskProtector]:No need to re-initialize usage details");
											int allowedViaIt = MpcUtil.cachedCategoryJson.getInt("allowedSeconds");
											// A quota of zero neither counts usage nor locks; it
											// only logs.
											if (allowedViaIt == 0) {
												AppLogger.logInfo("[TaskProtector]:allowedSeconds is set to zero");
											} else if (cuv >= av) {
												lockScreenTimeUp(secondTask, null, lastAppName, uuid);
											} else {
												DummyActivity.blockReason = "";
												AppLogger.logInfo("[TaskProtector]:increasing usage");
												usageCount++;
												// one poll (Thread.sleep below) is one second in front
												MpcUtil.cachedCategoryJson.put("usedSeconds", cuv + 1);
												// Persist the usage every fifth poll
												if (usageCount >= 5) {
													AppLogger.logInfo("[TaskProtector]:insert in database");
													// Removing the table entries before inserting leaves
													// a single stored time-management row.
													DatabaseHelper.getInstance(appContext).removeTableEntries(
															"time_managment");
													DatabaseHelper.getInstance(appContext).insertTimeManagement(
															MpcUtil.lastDomainName, MpcUtil.lastCategoryName,
															MpcUtil.cachedCategoryJson, MpcUtil.filteringRules);
													usageCount = 0;
												}

											}
										} else {
											AppLogger.logInfo("[TaskProtector]:check and re-initialize usage details if policy per day is set");
											// With no "per" value, currentDate is not moved on.
											// This branch is taken again on every poll that day,
											// and no usage is counted.
											if (MpcUtil.cachedCategoryJson.isNull("per")) {

											} else {
												// A DAY period starts each new date with zero used
												// seconds and stores the reset at once.
												if (MpcUtil.cachedCategoryJson.getString("per").equalsIgnoreCase(
														"DAY")) {
													DatabaseHelper.getInstance(appContext).removeTableEntries(
															"time_managment");
													MpcUtil.cachedCategoryJson.put("currentDate", todayDate);
													MpcUtil.cachedCategoryJson.put("usedSeconds", 0);

													DatabaseHelper.getInstance(appContext).insertTimeManagement(
															MpcUtil.lastDomainName, MpcUtil.lastCategoryName,
															MpcUtil.cachedCategoryJson, MpcUtil.filteringRules);
												} else {
													// For a period other than DAY, currentDate is always
													// moved on in memory. usedSeconds is reset, and both
													// are written to the database, only when today's day
													// name equals lastModifiedDay.
													String currentDay = MpcUtil.getCurrentDayName(appContext);
													String lastDayVal = MpcUtil.cachedCategoryJson
															.getString("lastModifiedDay");
													// Once currentDate matches today, the next poll
													// enters the counting branch and adds to whatever
													// usedSeconds already holds.
													MpcUtil.cachedCategoryJson.put("currentDate", todayDate);
													if (currentDay.equalsIgnoreCase(lastDayVal)) {
														MpcUtil.cachedCategoryJson.put("usedSeconds", 0);
														String modifiedDay = MpcUtil.getCurrentDayName(appContext);
														MpcUtil.cachedCategoryJson.put("lastModifiedDay", modifiedDay);
														DatabaseHelper.getInstance(appContext).removeTableEntries(
																"time_managment");
														DatabaseHelper.getInstance(appContext).insertTimeManagement(
																MpcUtil.lastDomainName, MpcUtil.lastCategoryName,
																MpcUtil.cachedCategoryJson, MpcUtil.filteringRules);
													}
												}
											}
										}
									}

								} else {
									// With app blocking not registered, the screen-time check in
									// MpcUtil runs instead of the local time rules.
									MpcUtil.checkScreenTimeReenable(appContext);
								}
							} else if (MpcUtil.isAppRegistered) {
								MpcUtil.isSafeSearchEnforced = false;
								if (MpcUtil.isSafeSearchEnforced) {
									if (secondTask.equalsIgnoreCase(appContext.getPackageName())
											|| secondTask.equalsIgnoreCase("com.sec.android.app.launcher")
											|| secondTask.equalsIgnoreCase("com.android.launcher")
											|| secondTask.equalsIgnoreCase("com.htc.launcher")) {

									} else {
										String statusDisableByApp = ConfigStore2.getAdminRightStatusDisabledByApp(appContext);
										if (statusDisableByApp.equalsIgnoreCase("yes")) {

										} else {
											DummyActivity.blockReason = "";

										}
									}

								} else {
									// Settings, this app and the Samsung launcher are special
									// cases. Only Settings can be blocked here, and only when
									// lock-all is off, so a lock-all poll lets all three through.
									if (secondTask.equalsIgnoreCase("com.android.settings")
											|| secondTask.equalsIgnoreCase(appContext.getPackageName())
											|| secondTask.equalsIgnoreCase("com.sec.android.app.launcher")) {
										if (!MpcUtil.isTestMode && secondTask.equalsIgnoreCase("com.android.settings")) {
											boolean result = lastAppLabel.equalsIgnoreCase(lastAppName);
											if (!result) {
												lastAppLabel = "";
												DummyActivity.blockCategory = lastAppName;

												if (MpcUtil.isTestMode) {
													DummyActivity.blockReason = appContext.getResources().getString(
															R.string.Lock_all_settings_message_reason_text);
												} else {
													DummyActivity.blockReason = appContext.getResources().getString(
															R.string.app_control_settings_message_reason_text);
												}
												// With notifications on, the block screen is started
												// for any reason text. Without them, it is started
												// only for the lock-all text.
												if (MpcUtil.isNotificationEnabled) {
													// FLAG_ACTIVITY_NEW_TASK is required because the
													// activity is started from an application context,
													// not from an activity.
													Intent intent = new Intent(appContext, DummyActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													appContext.startActivity(intent);
													ErrorLogger.getInstance(appContext).logError(
															"[TaskProtector]: " + lastAppName + "is blocked| Reason "
																	+ DummyActivity.blockReason);
												} else {
													if (DummyActivity.blockReason
															.equalsIgnoreCase(appContext.getResources().getString(
																	R.string.Lock_all_settings_message_reason_text))) {
														Intent intent = new Intent(appContext, DummyActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														appContext.startActivity(intent);
														ErrorLogger.getInstance(appContext).logError(
																"[TaskProtector]: " + lastAppName + "is blocked| Reason "
																		+ DummyActivity.blockReason);
													} else {
														AppLogger.logInfo("[TaskProtector]:APP_BLOCKING is disabled");
													}
												}
											}
										}

										if (secondTask.equalsIgnoreCase("com.sec.android.app.launcher")) {
											boolean result = lastAppLabel.equalsIgnoreCase(lastAppName);
											if (!result) {
												lastAppLabel = "";

											}
										}
									} else {
										// Any other blocked app, or any app under lock-all, gets
										// the block screen unless its label already matches
										// lastAppLabel.
										boolean result = lastAppLabel.equalsIgnoreCase(lastAppName);
										if (!result) {
											lastAppLabel = "";
											DummyActivity.blockCategory = lastAppName;
											if (MpcUtil.isTestMode) {
												DummyActivity.blockReason = appContext.getResources().getString(
														R.string.Lock_all_settings_message_reason_text);
											} else {
												DummyActivity.blockReason = appContext.getResources().getString(
														R.string.app_control_settings_message_reason_text);
											}

											if (MpcUtil.isNotificationEnabled) {
												Intent intent = new Intent(appContext, DummyActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												appContext.startActivity(intent);
												ErrorLogger.getInstance(appContext).logError(
														"[TaskProtector]: " + lastAppName + "is blocked");
											} else {
												if (DummyActivity.blockReason.equalsIgnoreCase(appContext.getResources()
														.getString(R.string.Lock_all_settings_message_reason_text))) {
													Intent intent = new Intent(appContext, DummyActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													appContext.startActivity(intent);
													ErrorLogger.getInstance(appContext).logError(
															"[TaskProtector]: " + lastAppName + "is blocked| Reason "
																	+ DummyActivity.blockReason);
												} else {
													AppLogger.logInfo("[TaskProtector]:APP_BLOCKING is disabled");
												}
											}
										}
									}
								}
							} else {
								boolean result = lastAppLabel.equalsIgnoreCase(lastAppName);
								MpcUtil.checkScreenTimeReenable(appContext);
							}
						}
						try {
							// The one-second sleep is what makes each FIXED_HOURS increment count
							// as one second of use.
							Thread.sleep(1 * 1000);
						} catch (InterruptedException ex) {
							ex.printStackTrace();

							// An interrupt resets the shared state and sends a start request.
							// onStart then finds this thread still alive and starts nothing new,
							// and the loop carries on.
							appContext = MyApplication.getAppContext();
							usageCount = 0;
							MpcUtil.isAppRegistered = ConfigStore2.getAppBlockingStatus(appContext);
							Intent serviceIntent = new Intent(appContext, TaskProtector.class);
							appContext.startService(serviceIntent);

						}

					}
				} catch (Exception ex) {

					// Any exception in the loop lands here. thread is nulled first, so the start
					// request below makes onStart launch a fresh polling thread.
					try {
						lastAppLabel = "";
						thread = null;
						appContext = MyApplication.getAppContext();
						usageCount = 0;
						MpcUtil.isAppRegistered = ConfigStore2.getAppBlockingStatus(appContext);
						Intent serviceIntent = new Intent(appContext, TaskProtector.class);
						appContext.startService(serviceIntent);
					} catch (Exception ex1) {
					}

				}
			}
		};
	}

	/**
	 * Keeps the stock browser listener registered only while that browser is in front. When
	 * SecureObserverService has no object yet, the service is started instead, and registration is
	 * tried again on a later poll.
	 */
	public void checkBrowserListener(String packageName) {
		try {
			if (packageName.equalsIgnoreCase("com.android.browser")) {

				if (!SecureObserverService.isBrowserListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {

						SecureObserverService.secureObserverObject.registerBrowserListener();

					} else {

						AppLogger.logInfo("[TaskProtector]:SecureObserverService.secureObserverObject is null ");
						appContext.startService(new Intent(appContext, SecureObserverService.class));
					}
				} else {

					AppLogger.logInfo("[TaskProtector]: Android browser Listener already registered");
				}
			} else {
				if (SecureObserverService.isBrowserListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is not null");
						SecureObserverService.secureObserverObject.unregisterBrowserListener();
					} else {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is  null");
					}
				} else {
					AppLogger.logInfo("[TaskProtector]: Android browser Listener not registered");
				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext)
					.logError(ex.toString()
							+ "[TaskProtector] Exception occuerred in  checkAndroidBrowserStatusAndReRegisterIfRequired");

		}
	}

	/**
	 * Same register-or-unregister rule as checkBrowserListener, for the Chrome package and its own
	 * flag.
	 */
	public void checkChromeListener(String packageName) {
		try {
			if (packageName.equalsIgnoreCase("com.android.chrome")) {
				if (!SecureObserverService.isChromeListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {

						SecureObserverService.secureObserverObject.registerChromeListener();

					} else {
						AppLogger.logInfo("[TaskProtector]:SecureObserverService.secureObserverObject is null ");
						appContext.startService(new Intent(appContext, SecureObserverService.class));
					}
				} else {
					AppLogger.logInfo("[TaskProtector]: chrome listener already registered ");
				}
			} else {

				if (SecureObserverService.isChromeListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is not null");
						SecureObserverService.secureObserverObject.unregisterChromeListener();
					} else {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is  null");
					}
				} else {
					AppLogger.logInfo("[TaskProtector]: chrome Listener not registered");
				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext)
					.logError(ex.toString()
							+ "[TaskProtector] Exception occuerred in  checkAndroidBrowserStatusAndReRegisterIfRequired");

		}
	}

	/**
	 * Same rule again for the Samsung browser package and its flag.
	 */
	public void checkSbrowserListener(String packageName) {
		try {
			if (packageName.equalsIgnoreCase("com.sec.android.app.sbrowser")) {

				if (!SecureObserverService.isSbrowserListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {

						SecureObserverService.secureObserverObject.registerSbrowserListener();
					} else {
						AppLogger.logInfo("[TaskProtector]:SecureObserverService.secureObserverObject is null ");
						appContext.startService(new Intent(appContext, SecureObserverService.class));
					}
				} else {
					AppLogger.logInfo("[TaskProtector]: KitKat Android browser Listener already registered");
				}
			} else {
				if (SecureObserverService.isSbrowserListenerRegistered) {
					if (SecureObserverService.secureObserverObject != null) {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is not null");
						SecureObserverService.secureObserverObject.unregisterSbrowserListener();
					} else {
						AppLogger.logInfo("[TaskProtector]: SecureObserverService objec is  null");
					}
				} else {
					AppLogger.logInfo("[TaskProtector]: KitKat Android browser Listener not registered");
				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext)
					.logError(ex.toString()
							+ "[TaskProtector] Exception occuerred in  checkKitKatAndroidBrowserStatusAndReRegisterIfRequired");

		}
	}

	/**
	 * Turns MpcUtil logging off and stops the service when its task is removed; stopping leads to
	 * onDestroy, which starts the service again.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		try {
			AppLogger.logInfo("[TaskProtector]:Inside onTaskRemoved");

			MpcUtil.isLoggingEnabled = false;

			if (appContext == null) {
				AppLogger.logInfo("[TaskProtector]: appContext is null");
				appContext = MyApplication.getAppContext();
			} else {
				AppLogger.logInfo("[TaskProtector]: appContext is not null inside taskremoved");
			}

			if (instance == null) {
				AppLogger.logInfo("[TaskProtector]: taskProtectorObj is null");
				instance = this;
				// instance is filled from this object first, so stopSelf always targets a live
				// service object.
				instance.stopSelf();

			} else {
				AppLogger.logInfo("[TaskProtector]: [TaskProtector]: taskProtectorObj is not null");
				instance.stopSelf();
			}

		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).logError(ex.toString() + "[TaskProtector] Exception occuerred in  onTaskRemoved");
		}

	}

	/**
	 * Restarts the service from its own destroy callback. The new instance waits two seconds in
	 * onStart and starts a thread only if the old loop has ended.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLogger.logInfo("[TaskProtector]:Inside onDestroy");

		if (appContext == null) {
			appContext = MyApplication.getAppContext();
		}

		MpcUtil.isAppRegistered = ConfigStore2.getAppBlockingStatus(appContext);
		Intent serviceIntent = new Intent(appContext, TaskProtector.class);
		appContext.startService(serviceIntent);
		AppLogger.logInfo("[TaskProtector]:Inside onDestroy TaskProtector started");
	}

	/**
	 * Reads the GET_USAGE_STATS app op for this app's uid; only MODE_ALLOWED counts, so default or
	 * denied modes return false, as does a missing package.
	 */
	private boolean hasUsageStatsPermission() {
		try {
			PackageManager packageManager = appContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			return (mode == AppOpsManager.MODE_ALLOWED);
		} catch (PackageManager.NameNotFoundException e) {

			ErrorLogger.getInstance(appContext).logError(
					"[TaskProtector] Exception occuerred in getAppUsageStatusEnableOrDisable() : " + e.toString());

		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public String getForegroundPackageLollipop() {
		try {
			if (hasUsageStatsPermission()) {
				// "usagestats" is the system service name for UsageStatsManager.
				UsageStatsManager usageStats = (UsageStatsManager) this.getSystemService("usagestats");
				long endTime = System.currentTimeMillis();
				long beginTime = endTime - 10000;

				List<UsageStats> stats = usageStats.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
				boolean isThereOperationPermission = stats != null;
				if (!stats.isEmpty() & isThereOperationPermission) {
					// Sort by last use time to find the most recently used app
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStat : stats) {
						// Keyed by last-used time, so two entries with the same time keep the one
						// listed later; lastKey then gives the most recent.
						mySortedMap.put(usageStat.getLastTimeUsed(), usageStat);
					}
					if (!mySortedMap.isEmpty()) {
						// Get the most recently used package's name from map.
						return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
					}

				}
			}
		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext)
					.logError("[TaskProtector] Exception occuerred in getPKGNameLollipop() : " + ex.toString());

		}
		return "";
	}

	/**
	 * Gives the process name of the first running process with foreground importance, which may
	 * carry a ":suffix" that the caller strips. It falls back to "com.android.launcher" when none
	 * is found or the lookup fails.
	 */
	String getTopPackageLollipopTrick() {
		String topPackageName = "com.android.launcher";
		try {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			HashSet<String> runningAppProcessInfo = new HashSet<String>();
			runningAppProcessInfo.clear();

			List<ActivityManager.RunningAppProcessInfo> listOfActivities = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : listOfActivities) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					topPackageName = info.processName;
					break;
				}

			}
		} catch (Exception ex) {
			AppLogger.logException(ex, "[TaskProtector]: Exception in LolliPopTrick");

			ErrorLogger.getInstance(appContext).logError(ex.toString() + "\r\n[TaskProtector]: Exception occured inside LolliPopTrick");

		}
		return topPackageName;
	}

	/**
	 * Locks an app whose time is up, but only when time management is enabled. This app and the
	 * Samsung launcher are never locked. Settings is skipped by label, and other apps are locked
	 * only when their uuid is in categoryCache and they are not the default home app.
	 */
	private void lockScreenTimeUp(String secondTask, Intent intent, String lastAppName, String uuid) {
		try {

			if (MpcUtil.isTimeManagementEnabled) {

				if (secondTask.equalsIgnoreCase(appContext.getPackageName())
						|| secondTask.equalsIgnoreCase("com.sec.android.app.launcher")) {
					boolean result = lastAppLabel.equalsIgnoreCase(DummyActivity.blockCategory);
					if (!result) {
						lastAppLabel = "";
					}
					AppLogger.logInfo("[TaskProtector]:Secureeen is top activity");

				} else {
					AppLogger.logInfo("[TaskProtector]:Write code to block");
					boolean result = lastAppLabel.equalsIgnoreCase(DummyActivity.blockCategory);
					if (!result) {
						lastAppLabel = "";
						// The time-up text is set before the Settings and cache checks, so it
						// stays in DummyActivity.blockReason even on polls where no block screen
						// is started.
						DummyActivity.blockReason = appContext.getResources().getString(
								R.string.time_up_message_reason_text);
						if (!lastAppName.equalsIgnoreCase("Settings") && !lastAppName.equalsIgnoreCase("setting")) {

							// A null or empty cache is reloaded from the database instead of
							// blocking; the next poll, a second later, can then block.
							if (MpcUtil.categoryCache == null) {
								AppLogger.logInfo("INSTALLED_APP_MAP null reintializing it ");
								DatabaseHelper.getInstance(appContext).getUploadedAppsMap();
							} else if (MpcUtil.categoryCache.isEmpty()) {
								AppLogger.logInfo("INSTALLED_APP_MAP empty reintializing it ");
								DatabaseHelper.getInstance(appContext).getUploadedAppsMap();
							} else if (MpcUtil.categoryCache.containsKey(uuid)) {

								String packageNameTemp = "";

								// Resolve the default home launcher; it is not blocked
								Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
								// Resolving the HOME intent finds the default launcher, so the
								// home screen itself is not covered by the block screen.
								launcherIntent.addCategory(Intent.CATEGORY_HOME);
								ResolveInfo resolveInfo = appContext.getPackageManager().resolveActivity(
										launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
								if (resolveInfo != null) {
									if (resolveInfo.activityInfo != null) {
										packageNameTemp = resolveInfo.activityInfo.packageName;
									}
								}

								if (packageNameTemp != null) {
									// A resolved package of "android" gives no usable launcher to
									// compare with, so the app in front is blocked.
									if (packageNameTemp.equalsIgnoreCase("android")) {
										Intent intent1 = new Intent(appContext, DummyActivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intent1);
										ErrorLogger.getInstance(appContext).logError(
												"TaskProtectorService blocked app packageName " + secondTask
														+ "appName \r\n" + lastAppName
														+ "DummyActivity.BLOCKED_REASON\r\n"
														+ DummyActivity.blockReason);
									} else if (!packageNameTemp.equalsIgnoreCase(secondTask)) {
										Intent intent1 = new Intent(appContext, DummyActivity.class);
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										appContext.startActivity(intent1);
										ErrorLogger.getInstance(appContext).logError(
												"TaskProtectorService blocked app packageName " + secondTask
														+ "appName \r\n" + lastAppName
														+ "DummyActivity.BLOCKED_REASON\r\n"
														+ DummyActivity.blockReason);
									}
								} else {
									Intent intent1 = new Intent(appContext, DummyActivity.class);
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(intent1);
									ErrorLogger.getInstance(appContext).logError(
											"TaskProtectorService blocked app packageName " + secondTask
													+ "appName \r\n" + lastAppName
													+ "DummyActivity.BLOCKED_REASON\r\n"
													+ DummyActivity.blockReason);
								}

							}
						}
					}
				}
			} else {
				// With time management off, being outside the allowed time never blocks.
				AppLogger.logInfo("[TaskProtector]:TIME_MANAGEMENT is disabled");
			}

		} catch (Exception ex) {
			ErrorLogger.getInstance(appContext).logError(ex.toString() + "[TaskProtector] Exception occuerred in  lockScreenTimeUp");
		}
	}

}
