/*
 * Sends the DeviceInformation and FileExplorer commands through ManagedDevice and reads what
 * reached the server. The full system information arrives as an upload whose name contains
 * "-SYS-". Asked-for keys come back in the command reply as name and message pairs, and a folder
 * listing names its files.
 */
package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.ManagementServer;

/**
 * The device's system information ("SYS" file), sent to the server on its "DeviceInformation" command, or the values of
 * the keys the command lists; a folder's tree on the "FileExplorer" command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceInformationCommandTest {

	@Test
	public void theSystemInformationIsSent() throws Exception {
		// The returned server keeps the uploads, looked up after the command.
		ManagementServer server = ManagedDevice.start("");

		// An empty argument asks for the full system information rather than chosen keys.
		String result = ManagedDevice.run(ManagedDevice.command("DeviceInformation", ""));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		JSONObject sys = null;
		// Uploads are searched by name, and the last upload containing "-SYS-" wins. The body is
		// trimmed before JSON parsing.
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-SYS-")) {
				sys = new JSONObject(new String(upload.getValue(), StandardCharsets.UTF_8).trim());
			}
		}
		// If no upload matched, sys stays null and the message reads "null".
		assertTrue(String.valueOf(sys), sys != null && sys.getString("model").length() > 0 && sys.getString("mappingId").length() > 0);
		assertEquals("VantageMDM", sys.getString("product"));
	}

	@Test
	public void askedKeysAreAnsweredAndAFolderIsListed() throws Exception {
		ManagedDevice.start("");
		File folder = new File(AppHost.app().getFilesDir(), "shared");
		folder.mkdirs();
		// An empty file is enough for the listing to name it; the stream is closed at once.
		new FileOutputStream(new File(folder, "report.txt")).close();

		String keys = ManagedDevice.run(ManagedDevice.command("DeviceInformation", "[\"Model\",\"OSVersion\"]"));
		String files = ManagedDevice.run(ManagedDevice.command("FileExplorer", folder.getPath()));

		// The model value must equal Build.MODEL as the test environment reports it.
		assertTrue(keys, keys.contains("\"name\":\"Model\",\"message\":\"" + Build.MODEL + "\""));
		assertTrue(keys, keys.contains("\"name\":\"OSVersion\""));
		assertTrue(files, files.contains("\"error\":\"SUCCESS\"") && files.contains("report.txt"));
	}
}
