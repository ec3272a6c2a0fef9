/*
 * Drives one launch of the app under Robolectric with native graphics. Mode flags are set before
 * the Application is first reached, and an optional server setting is stored. Then the launcher
 * activity and up to seven activities after it are started, each given three seconds to settle.
 * The last one's window is drawn into a bitmap and written out as a PNG.
 */
package com.norribex.vantage.vantagemdm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start in its host, and no more: Robolectric creates the Application from the manifest and
 * starts the manifest's launcher activity; each activity that one starts is started in turn and printed.
 * The last screen shown is saved as target/start-screen.png.
 * Run with: mvn test -Dtest=StartApp
 * Options: -Dvantage.flags=isEnabledByDefault=false,...  DpcUtil's mode flags, set before the app starts
 *          -Dvantage.server=http://127.0.0.1:8080        the app's stored server setting (the stand-in server)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This has to run before the first AppHost.app() call below, because with lazy loading on,
		// that call is where the Application is first reached. An unset property passes an empty
		// flag list.
		AppHost.setModeFlags(System.getProperty("vantage.flags", ""));
		System.out.println("Application: " + AppHost.app().getClass().getName());
		String server = System.getProperty("vantage.server", "");
		if (!server.isEmpty()) {
			AppHost.pointAt(server);
		}
		Activity shown = AppHost.launch();
		// At most 8 activities are printed: the launched one plus up to 7 started after it. A null
		// from next() ends the walk early, and shown keeps the last non-null activity.
		for (int i = 0; i < 8 && shown != null; i++) {
			System.out.println("Activity started: " + shown.getClass().getName());
			AppHost.idle(3000);
			Activity next = AppHost.next();
			if (next == null) {
				break;
			}
			shown = next;
		}
		if (shown != null) {
			View root = shown.getWindow().getDecorView();
			// A view that has not been laid out reports a width or height of 0, and createBitmap
			// rejects a zero size, so each side is raised to at least 1 pixel.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The relative path puts the file under target/ of the working directory.
			// Try-with-resources closes the stream even if compress throws; the quality of 100 has
			// no effect on lossless PNG.
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen shown: " + shown.getClass().getName() + " -> target/start-screen.png");
		}
	}
}
