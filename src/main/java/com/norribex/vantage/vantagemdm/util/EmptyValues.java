/*
 * Holds a default on/off value for each device restriction key, and offers a call that turns
 * Bluetooth off. The map is filled once when the class loads. Every key beginning with "allow"
 * defaults to true, and every other key defaults to false, so in this table each capability starts
 * permitted and each block starts inactive. disableBluetooth does not use the map and only reads
 * the platform's default Bluetooth adapter.
 */
package com.norribex.vantage.vantagemdm.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.norribex.vantage.vantagemdm.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class EmptyValues {

	

	/**
	 * Public, mutable and shared by every caller, so any put into it changes the default that all
	 * later readers see. A HashMap keeps no insertion order, so iterating it does not follow the
	 * order of the puts below.
	 */
	public static Map<String, Boolean> restrictionDefaults = new HashMap<String, Boolean>();
	static {
		// These keys name a permission, so true leaves each capability enabled until something
		// sets it otherwise.
		restrictionDefaults.put("allowSDCard",true);
		restrictionDefaults.put("allowUsbMassStorage",true);
		restrictionDefaults.put("allowWifiDirect",true);
		restrictionDefaults.put("allowBackgroundDataSynchronization",true);
		restrictionDefaults.put("allowCamera",true);
		restrictionDefaults.put("allowCellularData",true);
		restrictionDefaults.put("allowWirelessNetworks",true);
		restrictionDefaults.put("allowSDCardWrite",true);
		restrictionDefaults.put("allowTethering",true);
		restrictionDefaults.put("allowBluetoothTethering",true);
		restrictionDefaults.put("allowUsbTethering",true);
		restrictionDefaults.put("allowGpsSatellites",true);
		restrictionDefaults.put("allowNFC",true);
		restrictionDefaults.put("allowKioskMode",true);
		restrictionDefaults.put("allowVpn",true);
		restrictionDefaults.put("allowSensorAiding",true);
		// These keys name a block, so false means the block starts inactive.
		restrictionDefaults.put("DISALLOW_ADD_MANAGED_PROFILE", false);
		restrictionDefaults.put("DISALLOW_ADD_USER", false);
		restrictionDefaults.put("DISALLOW_ADJUST_VOLUME", false);
		restrictionDefaults.put("DISALLOW_AIRPLANE_MODE", false);
		restrictionDefaults.put("DISALLOW_AMBIENT_DISPLAY", false);
		restrictionDefaults.put("DISALLOW_APPS_CONTROL", false);
		restrictionDefaults.put("DISALLOW_AUTOFILL", false);
		restrictionDefaults.put("DISALLOW_BLUETOOTH", false);
		restrictionDefaults.put("DISALLOW_BLUETOOTH_SHARING", false);
		restrictionDefaults.put("DISALLOW_CONFIG_BLUETOOTH", false);
		restrictionDefaults.put("DISALLOW_CONFIG_BRIGHTNESS", false);
		restrictionDefaults.put("DISALLOW_CONFIG_CELL_BROADCASTS", false);
		restrictionDefaults.put("DISALLOW_CONFIG_CREDENTIALS", false);
		restrictionDefaults.put("DISALLOW_CONFIG_DATE_TIME", false);
		restrictionDefaults.put("DISALLOW_CONFIG_LOCALE", false);
		restrictionDefaults.put("DISALLOW_CONFIG_LOCATION", false);
		restrictionDefaults.put("DISALLOW_CONFIG_MOBILE_NETWORKS", false);
		restrictionDefaults.put("DISALLOW_CONFIG_PRIVATE_DNS", false);
		restrictionDefaults.put("DISALLOW_CONFIG_SCREEN_TIMEOUT", false);
		restrictionDefaults.put("DISALLOW_CONFIG_TETHERING", false);
		restrictionDefaults.put("DISALLOW_CONFIG_VPN", false);
		restrictionDefaults.put("DISALLOW_CONFIG_WIFI", false);
		restrictionDefaults.put("DISALLOW_CONTENT_CAPTURE", false);
		restrictionDefaults.put("DISALLOW_CONTENT_SUGGESTIONS", false);
		restrictionDefaults.put("DISALLOW_CREATE_WINDOWS", false);
		restrictionDefaults.put("DISALLOW_CROSS_PROFILE_COPY_PASTE", false);
		restrictionDefaults.put("DISALLOW_DATA_ROAMING", false);
		restrictionDefaults.put("DISALLOW_DEBUGGING_FEATURES", false);
		restrictionDefaults.put("DISALLOW_FACTORY_RESET", false);
		restrictionDefaults.put("DISALLOW_FUN", false);
		restrictionDefaults.put("DISALLOW_INSTALL_APPS", false);
		restrictionDefaults.put("DISALLOW_INSTALL_UNKNOWN_SOURCES", false);
		restrictionDefaults.put("DISALLOW_INSTALL_UNKNOWN_SOURCES_GLOBALLY", false);
		restrictionDefaults.put("DISALLOW_MODIFY_ACCOUNTS", false);
		restrictionDefaults.put("DISALLOW_MOUNT_PHYSICAL_MEDIA", false);
		restrictionDefaults.put("DISALLOW_NETWORK_RESET", false);
		restrictionDefaults.put("DISALLOW_OUTGOING_BEAM", false);
		restrictionDefaults.put("DISALLOW_OUTGOING_CALLS", false);
		restrictionDefaults.put("DISALLOW_PRINTING", false);
		restrictionDefaults.put("DISALLOW_REMOVE_MANAGED_PROFILE", false);
		restrictionDefaults.put("DISALLOW_REMOVE_USER", false);
		restrictionDefaults.put("DISALLOW_SAFE_BOOT", false);
		restrictionDefaults.put("DISALLOW_SET_USER_ICON", false);
		restrictionDefaults.put("DISALLOW_SET_WALLPAPER", false);
		restrictionDefaults.put("DISALLOW_SHARE_INTO_MANAGED_PROFILE", false);
		restrictionDefaults.put("DISALLOW_SHARE_LOCATION", false);
		restrictionDefaults.put("DISALLOW_SMS", false);
		restrictionDefaults.put("DISALLOW_SYSTEM_ERROR_DIALOGS", false);
		restrictionDefaults.put("DISALLOW_UNIFIED_PASSWORD", false);
		restrictionDefaults.put("DISALLOW_UNINSTALL_APPS", false);
		restrictionDefaults.put("DISALLOW_UNMUTE_MICROPHONE", false);
		restrictionDefaults.put("DISALLOW_USB_FILE_TRANSFER", false);
		restrictionDefaults.put("DISALLOW_USER_SWITCH", false);
		restrictionDefaults.put("DISALLOW_SCREEN_CAPTURE", false);
		
		// Further flags, also off by default. DISALLOW_CROSS_PROFILE_COPY_PASTE was already put
		// above with false; this second put replaces it with the same value, so the map still
		// holds one entry for that key.
		restrictionDefaults.put("lockNotificationBar", false);
		restrictionDefaults.put("ENSURE_VERIFY_APPS", false);
		restrictionDefaults.put("DISALLOW_CROSS_PROFILE_COPY_PASTE", false);
		restrictionDefaults.put("DISALLOW_CAMERA", false);
		restrictionDefaults.put("WIFI_SSID_FILTERING", false);
		restrictionDefaults.put("DISALLOW_THIRDPARTY_ACCESSIBILITY_SERVICES", false);
		restrictionDefaults.put("SHOW_MESSAGES_FOR_BLOCK_SETTINGS", false);
	}
	
	/**
	 * Turns Bluetooth off only when an adapter exists and is currently on; otherwise it only logs
	 * the adapter state. The first two log lines use the application context and the later ones
	 * use the context argument. Exceptions from the try block are logged rather than passed up to
	 * the caller.
	 */
	public static void disableBluetooth(Context context) {
		try {
			ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] START disableBT() ");
			// getDefaultAdapter returns null on a device without Bluetooth hardware, so the null
			// check must come before any use of the adapter.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if ((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled())) {
				ErrorLogger.getInstance(MyApplication.getAppContext()).log("[DPCUtil] inside disableBT() BluetoothAdapter isEnabled ");
				// The boolean result of disable() is ignored. The platform turns the radio off
				// asynchronously, so the adapter may still report enabled right after this
				// returns.
				bluetoothAdapter.disable();
				return;
			}
			// Reached when there is no adapter or it is already off, and the message says which;
			// for example, an adapter that is off logs "mBluetoothAdapter.isEnabled() = false".
			ErrorLogger.getInstance(context)
					.log("[DPCUtil] inside disableBT() " + (bluetoothAdapter == null ? "mBluetoothAdapter == null"
							: new StringBuilder("mBluetoothAdapter.isEnabled() = ")
									.append(bluetoothAdapter.isEnabled()).toString()));
			return;
		} catch (Exception e) {
			ErrorLogger.getInstance(context)
					.log("[DPCUtil] inside disableBT() Exception is : " + e.toString());
		}
	}


}
