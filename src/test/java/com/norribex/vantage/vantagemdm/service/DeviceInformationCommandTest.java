package com.norribex.vantage.vantagemdm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norribex.vantage.vantagemdm.ManagedDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.ManagementServer;

/** The device's system information ("SYS" file), sent to the server on its "DeviceInformation" command. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceInformationCommandTest {

	@Test
	public void theSystemInformationIsSent() throws Exception {
		ManagementServer server = ManagedDevice.start("");

		String result = ManagedDevice.run(ManagedDevice.command("DeviceInformation", ""));

		assertTrue(result, result.contains("\"error\":\"SUCCESS\""));
		JSONObject sys = null;
		for (Map.Entry<String, byte[]> upload : server.uploads().entrySet()) {
			if (upload.getKey().contains("-SYS-")) {
				sys = new JSONObject(new String(upload.getValue(), StandardCharsets.UTF_8).trim());
			}
		}
		assertTrue(String.valueOf(sys), sys != null && sys.getString("model").length() > 0 && sys.getString("mappingId").length() > 0);
		assertEquals("VantageMDM", sys.getString("product"));
	}
}
