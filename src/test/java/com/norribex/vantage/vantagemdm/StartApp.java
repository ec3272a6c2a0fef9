package com.norribex.vantage.vantagemdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host, and no more: Robolectric creates the Application from the manifest and
 * starts the manifest's launcher activity; each activity that one starts is started in turn and printed.
 * The last screen shown is saved as target/start-screen.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = null;
		for (int i = 0; i < 8 && intent != null; i++) {
			if (intent.getComponent() == null) {
				ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
				if (info == null) {
					System.out.println("Started, no activity of the app handles it: " + intent);
					break;
				}
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			}
			System.out.println("Activity started: " + intent.getComponent().getClassName());
			shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			intent = shadowOf(app).getNextStartedActivity();
		}
		if (shown != null) {
			View root = shown.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen shown: " + shown.getClass().getName() + " -> target/start-screen.png");
		}
	}
}
