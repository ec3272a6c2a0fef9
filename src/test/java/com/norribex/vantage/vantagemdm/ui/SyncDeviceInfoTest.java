/*
 * Opens the sync-now screen by intent on a managed device with a GPS fix, then checks the uploads
 * that reach the server and the ticks the screen shows. The location step runs only when the job
 * library's start-now request is executed. runStartNowJob does that by hand, so each test calls it
 * after the screen has scheduled the job. Uploads are recognised by keys containing "-LOCATION-",
 * "-SYS-" or "-APPLIST-". The second test turns usage access off and then on, to check that
 * tapping a failed step's tick runs it again.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v14.PlatformAlarmService;
import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.job.SecureLocationJob;
import com.norribex.vantagemdm.kiosk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.ManagementServer;

/**
 * The sync-now screen (SyncDeviceInfoScreen). Nothing in the app starts it: it is opened by its own intent. Its
 * steps send the installed apps and the device information through the command processor and the location fix
 * through the location job (SecureLocationJob); the screen ticks off each step's result.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SyncDeviceInfoTest {

	@Test
	public void appsDeviceInformationAndLocationAreSent() throws Exception {
		ManagementServer server = deviceWithALocationFix();

		Activity sync = AppHost.start(new Intent(AppHost.app(), SyncDeviceInfoScreen.class));
		// Must follow the screen's start, because runStartNowJob takes the first request with this
		// tag and fails if none is scheduled yet.
		runStartNowJob(SecureLocationJob.TAG);

		// keySet().toString() joins all keys into one string, so each contains check matches any
		// upload; polling lasts up to 20000 ms.
		assertTrue(AppHost.await(() -> server.uploads().keySet().toString().contains("-LOCATION-")
				&& server.uploads().keySet().toString().contains("-SYS-")
				&& server.uploads().keySet().toString().contains("-APPLIST-"), 20000));
		JSONObject location = null;
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-LOCATION-")) {
				// If several location uploads exist, the last one iterated wins; its bytes are
				// decoded as UTF-8 and trimmed before parsing.
				location = new JSONObject(new String(upload.getValue(), StandardCharsets.UTF_8).trim());
			}
		}
		// The latitude is the 52.52 set in deviceWithALocationFix, allowing a difference of 0.001.
		assertEquals(52.52, location.getDouble("latitude"), 0.001);
		assertEquals("checkIn", location.getString("mode"));
		// each step's result comes back to the screen, which ticks it off
		AppHost.idle(100);
		for (int tick : new int[]{R.id.installed_apps_tick, R.id.device_info_tick, R.id.device_location_tick, R.id.device_appusage_tick}) {
			assertEquals(View.VISIBLE, sync.findViewById(tick).getVisibility());
		}
		// Only the location tick carries a tag; the apps and device-info ticks stay untagged.
		assertEquals("location_success", sync.findViewById(R.id.device_location_tick).getTag());
		assertEquals(null, sync.findViewById(R.id.installed_apps_tick).getTag());
		assertEquals(null, sync.findViewById(R.id.device_info_tick).getTag());
		TextView synced = sync.findViewById(R.id.device_synced_msg);
		assertEquals(View.VISIBLE, synced.getVisibility());
		assertEquals("Device Synced Successfully!", synced.getText().toString());
	}

	/** The usage step fails while usage access is off; once access is given, a tap on its mark runs it again and the sync succeeds. */
	@Test
	public void failedStepRunAgainCompletesTheSync() throws Exception {
		deviceWithALocationFix();
		// With usage access ignored, the usage step fails and the whole sync reports failure.
		AppHost.setUsageAccess(AppOpsManager.MODE_IGNORED);
		Activity sync = AppHost.start(new Intent(AppHost.app(), SyncDeviceInfoScreen.class));
		runStartNowJob(SecureLocationJob.TAG);
		TextView synced = sync.findViewById(R.id.device_synced_msg);
		// The condition is read as idled's argument, before its idle, so each idle lets posted UI
		// work run in time for the next poll.
		assertTrue(AppHost.await(() -> idled(synced.getVisibility() == View.VISIBLE), 20000));
		assertEquals("Device Synced Failed!", synced.getText().toString());

		AppHost.setUsageAccess(AppOpsManager.MODE_ALLOWED);
		// Tapping the failed step's tick runs that step again, now with access allowed.
		AppHost.click(sync, R.id.device_appusage_tick);

		assertTrue(AppHost.await(() -> idled("Device Synced Successfully!".equals(synced.getText().toString())), 20000));
	}

	private static boolean idled(boolean condition) {
		AppHost.idle(100);
		return condition;
	}

	private static ManagementServer deviceWithALocationFix() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		// Grants fine location, enables GPS and sets a last known fix with the current time for
		// the location job to read.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.40);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return server;
	}

	/**
	 * What the system does with a job the JobManager starts at once: it hands the work to the library's service
	 * (PlatformAlarmService, a JobIntentService whose enqueued work Robolectric's JobScheduler keeps no copy of).
	 */
	private static void runStartNowJob(String tag) {
		// Takes the first request with the tag; iterator().next() throws NoSuchElementException if
		// none was scheduled.
		JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
		PlatformAlarmService service = Robolectric.buildService(PlatformAlarmService.class).create().get();
		// onHandleWork is called by reflection with the job id under "EXTRA_JOB_ID", so the
		// service runs the job on the test thread as if the work had been enqueued.
		ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
				ClassParameter.from(Intent.class, new Intent().putExtra("EXTRA_JOB_ID", request.getJobId())));
	}
}
