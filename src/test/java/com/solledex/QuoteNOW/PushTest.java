/*
 * Checks the push path end to end. The registration request AppMain starts at launch is handed to
 * C2DMReceiver, and its id must then appear both in this device's server Device row and in the
 * app's preferences. A received message must then post exactly one notification, whose text comes
 * from content_text and whose tap opens AppMain.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;
import com.solledex.QuoteNOW_GOURMETHALL.AppMain;
import com.solledex.QuoteNOW_GOURMETHALL.C2DMReceiver;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	@Test
	public void registrationIdReachesServerAndMessagePostsNotification() throws Exception {
		startHome();
		Application app = RuntimeEnvironment.getApplication();
		// AppMain asked the push service to register; the push service hands the id to the app's C2DMReceiver
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(C2DMessaging.REGISTRATION, registration.getAction());
		Robolectric.buildIntentService(C2DMReceiver.class, registration).create().handleIntent();
		String regId = registration.getStringExtra("registration_id");
		// Stays null if no Device row carries this device's login, and the next assertion then
		// fails with a NullPointerException; if several rows match, the last one wins.
		Map<String, String> device = null;
		for (Map<String, String> d : server.table("Device"))
			if (("GOURMETHALL_" + AppConfig.getInstance().getDeviceId()).equals(d.get("Login_ID"))) device = d;
		assertEquals(regId, device.get("Device_Token"));
		assertEquals(regId, app.getSharedPreferences(AppConfig.APP_CONFIG, 0).getString(AppConfig.DeviceToken, null));

		Intent push = new Intent(C2DMessaging.RECEIVE).putExtra("ticker_text", "Weekend dim sum is back")
				.putExtra("content_text", "Dim sum every Saturday and Sunday morning.");
		Robolectric.buildIntentService(C2DMReceiver.class, push).create().handleIntent();
		// Reads every notification the shadow manager recorded, so a second post from either
		// intent would break the count of one.
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Dim sum every Saturday and Sunday morning.", String.valueOf(shadowOf(posted.get(0)).getContentText()));
		assertEquals(AppMain.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
