/*
 * Writes a line into the kiosk debug log in app storage, then taps "Send logs" in the kiosk
 * settings of a managed device. The test checks the success alert, the upload on the local server,
 * and that no file named for the upload is left in app storage.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantagemdm.kiosk.R;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.ManagementServer;

/**
 * "Send logs" of the kiosk settings (managed mode: in the stand-alone kiosk the upload answers without a request).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskLogUploadTest {

	/** The debug log goes to the server under the device's mapping id, is removed here, and the user is told. */
	@Test
	public void sendLogsUploadsTheDebugLog() throws Exception {
		ManagementServer server = ManagedDevice.start("");
		KioskDevice.grantPermissions();
		Application app = AppHost.app();
		KioskSettingScreen settings = KioskDevice.openSettings(KioskDevice.enterKiosk());
		// MODE_APPEND adds to any log the kiosk has already written; the content check below looks
		// only for the text.
		try (FileOutputStream log = app.openFileOutput("KIOSKDEBUGLOG", Context.MODE_APPEND)) {
			log.write("kiosk started\r\n".getBytes("UTF-8"));
		}
		AppHost.click(settings, R.id.send_logs_setting_rl);

		assertTrue(AppHost.awaitAlert(settings.getString(R.string.log_file_uploaded_successfully)));
		// Only the first upload is inspected, so the log must be the single upload; its key must
		// start with "<mappingId>-KIOSKDEBUGLOG-".
		Map.Entry<String, byte[]> file = server.uploads().entrySet().iterator().next();
		assertTrue(file.getKey().startsWith(ManagedDevice.mappingId + "-KIOSKDEBUGLOG-"));
		assertTrue(new String(file.getValue(), "UTF-8").contains("kiosk started"));
		// Afterwards no file in app storage may start with the mapping id.
		assertFalse(Arrays.stream(app.fileList()).anyMatch(name -> name.startsWith(ManagedDevice.mappingId)));
	}
}
