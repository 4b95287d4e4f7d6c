/*
 * Checks startup: a new device reaches the home screen with exactly one Device row for its login,
 * while an expired or unknown company ends in an alert instead. The second test changes the first
 * Company row in place and puts both changed fields back in a finally block.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

public class StartUpTest extends AppTestBase {

	@Test
	public void newDeviceRegistersAndReachesHome() throws Exception {
		ImprovedGridActivity home = startHome();
		assertNotNull(home);
		String loginId = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		int found = 0;
		for (Map<String, String> d : server.table("Device"))
			if (loginId.equals(d.get("Login_ID"))) found++;
		// Exactly one row is expected, so a second registration of the same device would make this
		// fail with two.
		assertEquals(1, found);
	}

	@Test
	public void expiredOrUnknownCompanyEndsInTheAlertNotHome() throws Exception {
		Map<String, String> company = server.table("Company").get(0);
		String expiry = company.get("Expiry_Date");
		try {
			company.put("Expiry_Date", "2020-01-01T00:00:00+08:00"); // validation answers -6
			AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
			alert(main, R.string.Alert_DateExpiry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

			// This second case runs on the same row after the expiry case, so the expiry date is
			// still in the past here.
			company.put("Com_ID", "NOTGOURMETHALL"); // the profile of GOURMETHALL fails to load
			main = Robolectric.buildActivity(AppMain.class).setup().get();
			alert(main, R.string.Alert_ServerBusyAndExit);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			company.put("Com_ID", "GOURMETHALL");
			company.put("Expiry_Date", expiry);
		}
	}

	/** Waits for the alert with that message; nothing else has been started meanwhile. */
	private static AlertDialog alert(AppMain main, int message) {
		// Polls until the latest alert's message equals the string resource, so an earlier alert
		// with another message does not satisfy the wait.
		waitFor(main.getString(message), () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(main).getNextStartedActivity());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
