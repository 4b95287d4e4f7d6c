/*
 * Robolectric tests of the login flow that AppMain opens when the server's Device row for this
 * device answers "0". The login dialog takes a name and an email, its button registers them, and
 * the app then starts ImprovedGridActivity. Each test adds its Device row under server's lock
 * before starting AppMain and removes it in finally. The test reads Display_Name and Email back
 * from the very map it added, which shows that registration writes into that row object.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFormRegistersNameAndEmailThenGoesHome() throws Exception {
		// a registered device whose validation answers 0: the user must log in
		String deviceId = ToolKit.getDeviceId(RuntimeEnvironment.getApplication());
		Map<String, String> device = new HashMap<String, String>();
		device.put("Login_ID", "GOURMETHALL_" + deviceId);
		device.put("Com_ID", "GOURMETHALL");
		device.put("Device_ID", deviceId);
		device.put("Result", "0");
		synchronized (server) { server.table("Device").add(device); }
		try {
			AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
			// AppMain's next started intent is the login screen, launched as the user would reach
			// it.
			LoginActivity login = launch(nextStarted(main));
			// The dialog is looked up by the "LoginDialogFragment" tag, so this must match the tag
			// LoginActivity uses.
			Dialog form = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment")).getDialog();
			((EditText) form.findViewById(R.id.et_user_name)).setText("Chan Tai Man");
			((EditText) form.findViewById(R.id.et_user_email)).setText("tm.chan@mail.example");
			form.findViewById(R.id.btn_login).performClick();
			assertEquals(ImprovedGridActivity.class.getName(), nextStarted(login).getComponent().getClassName());
			// Asserting on the added map itself shows that registration stored the name in this
			// device's row.
			assertEquals("Chan Tai Man", device.get("Display_Name"));
			assertEquals("tm.chan@mail.example", device.get("Email"));
		} finally {
			synchronized (server) { server.table("Device").remove(device); }
		}
	}

	@Test
	public void loginFormTurnedWhileRegisteringStaysUsable() throws Exception {
		String deviceId = ToolKit.getDeviceId(RuntimeEnvironment.getApplication());
		// The HashMap copy is needed because registration writes Display_Name into this row; the
		// immutable Map.of result could not take it.
		Map<String, String> device = new HashMap<String, String>(Map.of("Login_ID", "GOURMETHALL_" + deviceId, "Com_ID", "GOURMETHALL",
				"Device_ID", deviceId, "Result", "0"));
		synchronized (server) { server.table("Device").add(device); }
		try {
			// An ActivityController is kept instead of calling launch, so the test can recreate
			// the activity.
			ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
					nextStarted(Robolectric.buildActivity(AppMain.class).setup().get())).setup();
			Dialog form = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("LoginDialogFragment")).getDialog();
			((EditText) form.findViewById(R.id.et_user_name)).setText("Chan Tai Man");
			((EditText) form.findViewById(R.id.et_user_email)).setText("tm.chan@mail.example");
			form.findViewById(R.id.btn_login).performClick();
			c.recreate(); // the screen turns while the registration runs
			// After recreate the old dialog belongs to the destroyed activity, so the form is
			// looked up again through the new fragment manager.
			form = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("LoginDialogFragment")).getDialog();
			// The fields are not typed again, so this click relies on what the recreated form
			// keeps.
			form.findViewById(R.id.btn_login).performClick();
			// The next started intent is read from c.get(), the recreated instance, not the first
			// one.
			assertEquals(ImprovedGridActivity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
			assertEquals("Chan Tai Man", device.get("Display_Name"));
		} finally {
			synchronized (server) { server.table("Device").remove(device); }
		}
	}
}
