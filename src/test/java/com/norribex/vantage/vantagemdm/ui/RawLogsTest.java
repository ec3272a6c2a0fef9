/*
 * Drives the raw-log viewer under Robolectric. setUp starts a managed device as device owner,
 * signs in a developer account and inserts three log rows with out-of-order times. openRawLogs
 * then taps the settings row and waits for the list to fill. rows reads the RecyclerView back as
 * "name/status" strings, which both tests compare against the expected order after sorting,
 * searching, marking and clearing. The wait for three rows in openRawLogs is tied to the three
 * inserts, so a row added in setUp means changing that count too.
 */
package com.norribex.vantage.vantagemdm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.ManagedDevice;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.kiosk.KioskDevice;
import com.norribex.vantage.vantagemdm.model.RawLogEntry;
import com.norribex.vantage.vantagemdm.model.RawLogModelDao;
import com.norribex.vantagemdm.kiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The raw-log viewer, opened from kiosk settings (a developer account's row), which also starts the audit log dump.
 * Nothing in the app writes raw-log rows yet, so the rows are put in its table as the filter would record them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RawLogsTest {

	@Before
	public void setUp() throws Exception {
		ManagedDevice.start("");
		AppHost.makeDeviceOwner();
		// The raw-logs row is shown to developer accounts (MpcUtil.isDevAccount): the signed-in user as sign-in stores it
		KioskDevice.accountEmail("admin@vendor-dev.example");
		// The rows go into the application's own DAO session, so the viewer reads the same table
		// it would read in use.
		RawLogModelDao rawLogs = ((MyApplication) AppHost.app()).getDaoSession().getRawLogModelDao();
		// Times 1000, 3000 and 2000 are inserted out of order, so the newest-first check (news,
		// camcorder, camera) cannot pass by insertion order alone.
		rawLogs.insert(new RawLogEntry(null, "app", "camera", "com.example.camera", "allowed", 1000L));
		rawLogs.insert(new RawLogEntry(null, "url", "news", "http://news.example/", "allowed", 3000L));
		rawLogs.insert(new RawLogEntry(null, "app", "camcorder", "com.example.camcorder", "allowed", 2000L));
	}

	private static Activity openRawLogs() throws Exception {
		ManagedDevice.run();
		AppHost.click(ManagedDevice.settings(), R.id.show_raw_logs_setting_rl);
		Activity rawLogs = AppHost.nextOf(RawLogs_Page.class);
		// Polls up to 5000 ms until all three inserted rows are laid out, because the list may
		// fill only after the click returns.
		AppHost.await(() -> rows(rawLogs).size() == 3, 5000);
		return rawLogs;
	}

	/** The rows shown, each as "name/status". */
	public static List<String> rows(Activity rawLogs) {
		RecyclerView list = rawLogs.findViewById(R.id.application_list);
		// Measuring and laying out by hand makes the RecyclerView create child views for its
		// current data before they are counted; the 4000 px height limits how many rows can
		// appear.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 4000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String name = "", status = "";
			for (String text : AppHost.texts(list.getChildAt(i))) {
				// 7 and 9 are the lengths of the two label prefixes, so "Name : camera" yields
				// "camera"; a row lacking a label leaves "" on that side, as in "/allowed".
				name = text.startsWith("Name : ") ? text.substring(7) : name;
				status = text.startsWith("Status : ") ? text.substring(9) : status;
			}
			rows.add(name + "/" + status);
		}
		return rows;
	}

	@Test
	public void listsTheRawLogsNewestFirstAndDumpsTheAuditLog() throws Exception {
		Activity rawLogs = openRawLogs();

		assertEquals("[news/allowed, camcorder/allowed, camera/allowed]", rows(rawLogs).toString());
		// The dump is found as a private app file whose name starts with the mapping id followed
		// by "-AUDITLOG-".
		assertTrue(AppHost.await(() -> Arrays.stream(AppHost.app().fileList()).anyMatch(f -> f.startsWith(ManagedDevice.mappingId + "-AUDITLOG-")), 5000));
	}

	@Test
	public void searchesMarksBlockedAndClears() throws Exception {
		Activity rawLogs = openRawLogs();

		// The short idle gives the toolbar time to inflate its menu before the search item is
		// looked up.
		AppHost.idle(100);
		Menu menu = ((Toolbar) rawLogs.findViewById(R.id.action_bar)).getMenu();
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// "cam" keeps camcorder and camera and drops news; with submit false, the filter follows
		// the text change alone.
		search.setQuery("cam", false);
		assertEquals("[camcorder/allowed, camera/allowed]", rows(rawLogs).toString());

		// The next assertion expects all three rows, including news, which the search hid, so this
		// action also brings back the filtered-out rows while marking every one blocked.
		AppHost.clickText(rawLogs, "Clear Selection");
		assertEquals("[news/blocked, camcorder/blocked, camera/blocked]", rows(rawLogs).toString());

		menu.performIdentifierAction(R.id.action_clear, 0);
		assertEquals("[]", rows(rawLogs).toString());
	}
}
