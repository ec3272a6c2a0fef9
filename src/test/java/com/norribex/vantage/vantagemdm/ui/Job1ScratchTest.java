package com.norribex.vantage.vantagemdm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.vantage.vantagemdm.AppHost;
import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantagemdm.kiosk.R;

import java.nio.file.Files;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.ManagementServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Job1ScratchTest {

	static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void clickText(Activity a, String text) {
		findText(a.getWindow().getDecorView(), text).performClick();
		AppHost.idle(0);
	}

	static void dumpLog() throws Exception {
		File f = MyApplication.getAppContext().getFileStreamPath("KIOSKDEBUGLOG");
		if (f.exists()) System.out.println(new String(Files.readAllBytes(f.toPath())));
	}

	static Activity awaitNext(long ms) throws Exception {
		final Object[] holder = new Object[1];
		AppHost.await(() -> (holder[0] = shadowOf(AppHost.app()).peekNextStartedActivity()) != null, ms);
		return AppHost.next();
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
	}

	@Test
	public void chain() throws Exception {
		ManagementServer server = AppHost.server();
		AppHost.app();
		AppHost.pointAt(server.url());
		server.addUser("ann@example.com", "secret1", "Ann");
		server.addLicense("ann@example.com", "LK-1", "Premium", 3, 30).addFeature("WEBHISTORY_LOG", "Web history", true);
		android.content.Intent in = new android.content.Intent(AppHost.app(), SignUPINActivity.class);
		in.putExtra("launchActivity", "signin");
		Activity sign = AppHost.start(in);
		((EditText) sign.findViewById(R.id.sign_in_email_textfield)).setText("ann@example.com");
		((EditText) sign.findViewById(R.id.sign_in_password_textfield)).setText("secret1");
		sign.findViewById(R.id.sign_in_btn).performClick();
		Activity reg = awaitNext(5000);
		System.out.println("shown " + reg + " " + dialog());
		System.out.println(server.requests());
		EditText name = (EditText) reg.findViewById(R.id.device_register_name_textfield);
		System.out.println("name " + name.getText());
		name.setText("Kitchen tab");
		clickText(reg, "Register");
		Activity sub = awaitNext(5000);
		System.out.println("shown " + sub + " " + dialog());
		System.out.println(server.requests());
		clickText(sub, "Create New Profile");
		Activity create = AppHost.next();
		System.out.println("shown " + create);
		((EditText) create.findViewById(R.id.create_new_user_name_editText)).setText("Tom");
		((EditText) create.findViewById(R.id.create_new_user_birth_year_editText)).setText("2012");
		((EditText) create.findViewById(R.id.create_new_user_birth_year_editText)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		sub = awaitNext(5000);
		System.out.println("shown " + sub + " " + dialog());
		System.out.println(server.requests());
		clickText(sub, "Next");
		Activity usage = awaitNext(5000);
		System.out.println("shown " + usage + " " + dialog());
		System.out.println(server.requests());
		System.out.println(server.mappings().size() + " mapping " + com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2.getMappingId(AppHost.app()));
		Activity acc = awaitNext(3000);
		System.out.println("shown " + acc);
		dumpLog();
	}

	@Test
	public void walk() throws Exception {
		ManagementServer server = AppHost.server();
		AppHost.app();
		AppHost.pointAt(server.url());
		Activity splash = AppHost.launch();
		System.out.println("shown " + splash);
		AppHost.idle(1500);
		Activity psd = AppHost.next();
		System.out.println("shown " + psd);
		clickText(psd, "Personal device");
		Activity sign = AppHost.next();
		System.out.println("shown " + sign);
		((EditText) sign.findViewById(R.id.sign_up_first_name_textfield)).setText("Mary Ann");
		((EditText) sign.findViewById(R.id.sign_up_email_textfield)).setText("mary@example.com");
		((EditText) sign.findViewById(R.id.sign_up_confirm_email_textfield)).setText("mary@example.com");
		clickText(sign, "Verify");
		final Activity fs = sign;
		System.out.println(AppHost.await(() -> fs.findViewById(R.id.sign_up_email_textfield) == null, 5000));
		System.out.println(server.requests());
		clickText(sign, "Back");
		sign = AppHost.next();
		System.out.println("shown " + sign);
		clickText(sign, "Personal device");
		sign = AppHost.next();
		((EditText) sign.findViewById(R.id.sign_up_first_name_textfield)).setText("Mary Ann");
		((EditText) sign.findViewById(R.id.sign_up_email_textfield)).setText("mary@example.com");
		((EditText) sign.findViewById(R.id.sign_up_confirm_email_textfield)).setText("mary@example.com");
		sign.findViewById(R.id.sign_up_btn).performClick();
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().indexOf("Sign") < 0, 5000);
		System.out.println(server.requests());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog " + (d == null ? null : shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage()));
		System.out.println("next " + shadowOf(AppHost.app()).getNextStartedActivity());
		dumpLog();
	}
}
