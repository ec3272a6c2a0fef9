/*
 * Follows the periodic background job end to end. A device-owner device launches the app, and the
 * permission screen schedules a periodic job. The test finds that job among the JobScheduler's
 * pending jobs and plays the system's part by binding the platform job service and starting it. It
 * then confirms that the job starts SecureSecondService and that a round of that service uploads
 * an app list and system information to the test server.
 */
package com.norribex.vantage.vantagemdm.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.evernote.android.job.v21.PlatformJobService;
import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.service.SecureSecondService;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.ManagementServer;

/**
 * The periodic job "startSecureSecondServiceNew_tag" (MpcUtil.startSecureSecondService, created by
 * VantageJobCreator): scheduled through the evernote JobManager on the platform JobScheduler and
 * run by the system when due; it starts SecureSecondService, whose round uploads the installed
 * apps and the device information.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecureSecondJobTest {

	@Test
	public void periodicJobStartsTheServiceThatReportsTheDevice() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		// the mapped device starts: the splash routes to the permission screen, which schedules the job
		AppHost.launch();
		AppHost.idle(1000);
		AppHost.nextOf(PermissionEnablerScreen.class);
		// If several periodic jobs are pending, the last one found is kept. One-off jobs are
		// ignored.
		JobInfo job = null;
		for (JobInfo pending : ((JobScheduler) AppHost.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
			if (pending.isPeriodic()) {
				job = pending;
			}
		}
		assertNotNull(job);
		// The interval is 20 minutes: 20 × 60 × 1000 = 1,200,000 ms.
		assertEquals(20 * 60 * 1000L, job.getIntervalMillis());
		// Services started during launch are cleared, so the next started service can only come
		// from the job.
		shadowOf(AppHost.app()).clearStartedServices();

		runDue(job);

		assertEquals(SecureSecondService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
		// The job's service start is only recorded, so the service is started here so that its
		// round actually runs.
		AppHost.startService(SecureSecondService.class);
		// Upload keys contain the mapping id followed by a type marker. Both the APPLIST and SYS
		// entries must appear within 15 seconds.
		assertTrue(AppHost.await(() -> server.uploads().keySet().toString().contains(ManagedDevice.mappingId + "-APPLIST-")
				&& server.uploads().keySet().toString().contains(ManagedDevice.mappingId + "-SYS-"), 15000));
	}

	/** What the system does when the job is due: binds the job's service and starts the job. */
	private static void runDue(JobInfo job) throws InterruptedException {
		// The service is created and bound the way the system prepares a job service before
		// calling onStartJob.
		PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().bind().get();
		// JobParameters has no public constructor, so it is built by reflection from the job's id,
		// extras and transient extras; every other argument is null, 0 or false. The argument
		// types must match the hidden constructor of the Android level the test runs on, or the
		// call throws.
		JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
				ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
				ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
				ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
				ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
				ClassParameter.from(Network.class, null));
		service.onStartJob(params);
		// The job may start the service off the main thread, so this polls for up to 10 seconds.
		// The boolean result is ignored, and the caller's assertion catches a timeout.
		AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedService() != null, 10000);
	}
}
