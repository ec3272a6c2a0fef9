/*
 * Creates and sets up every activity the manifest declares, disabled ones included, one after
 * another in the same application, and gathers every failure into one assertion, so a single run
 * lists all the broken screens. A failure is either a throwable, reported by its root cause, or a
 * layout exception that the screen caught and wrote to the debug log file. That file is deleted
 * before each screen, so every line found belongs to the screen just started.
 */
package com.norribex.vantage.vantagemdm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.norribex.vantage.vantagemdm.util.ErrorLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The screens' smoke test: every activity of the manifest (as the PackageManager read it) is created as the
 * framework creates it and started with its layout, with the extras its callers always pass; the screens that
 * throw are listed, and so are those whose onCreate caught a layout fault (a view of another class, a missing
 * resource) and only wrote it to the app's debug log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreensTest {

	@Test
	public void everyScreenOfTheManifestStarts() throws Exception {
		Application app = AppHost.app();
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.MATCH_DISABLED_COMPONENTS).activities;
		List<String> failed = new ArrayList<>();
		File log = app.getFileStreamPath(ErrorLogger.DEBUG_FILE_NAME);
		for (ActivityInfo info : activities) {
			// Every screen gets all the extras; each screen reads only its own keys.
			Intent intent = new Intent().setClassName(info.packageName, info.name)
					.putExtra("launchActivity", "signup") // to the sign-up screens, as ParentSelectDevice and Upgrade pass it
					.putExtra("launchingActivity", "DeviceAlreadyRegisterActivity") // to SubUserSelectingActivity
					.putExtra("callFromActivity", "SettingsActivity") // to UninstallOptionsActivity
					.putExtra("vpn_activity_intent_msg_key", "vpn_activity_intent_msg_stop") // as SplashScreen passes it
					.putExtra("brightness value", 0.5f); // to DummyBrightnessActivity
			// A missing file afterwards means the screen logged nothing.
			log.delete();
			try {
				// the framework creates an activity through the AppComponentFactory (a public class and constructor)
				new AppComponentFactory().instantiateActivity(app.getClassLoader(), info.name, intent);
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				AppHost.idle(0);
				for (String line : log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>()) {
					// Only these three exception names count; any other logged line is ignored.
					if (line.matches(".*(InflateException|ClassCastException|Resources\\$NotFoundException).*")) {
						failed.add(info.name + ": caught " + line);
					}
				}
			} catch (Throwable e) {
				Throwable cause = e;
				// The root cause is reported because errors from setup() arrive wrapped; e.g. a
				// RuntimeException around an InflateException around a ClassNotFoundException
				// reports the ClassNotFoundException.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(info.name + ": " + cause);
			}
		}
		// The message gives the number of screens tried and one line for each failure.
		assertTrue(activities.length + " screens; these throw:\n" + String.join("\n", failed), failed.isEmpty());
	}
}
