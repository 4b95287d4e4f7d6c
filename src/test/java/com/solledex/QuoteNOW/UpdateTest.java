/*
 * Tests the in-app update offer. When the server's Company row names a later version than the app,
 * AppMain shows a dialog with Download and Continue buttons. Download is expected to save the
 * package in the data folder and start an install intent, whose file is compared byte for byte
 * with a test resource. A second AppMain, offered the same update, is then sent on to the home
 * screen by Continue. The advertised version is restored in a finally block.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionDownloadsAndOffersInstallOrContinuesHome() throws Exception {
		Map<String, String> company = server.table("Company").get(0);
		String version = company.get("Latest_Application_Version");
		try {
			company.put("Latest_Application_Version", "3.1.2.0"); // the app is 3.1.1.0: validation answers 4
			AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
			updateOffer(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = nextStarted(main);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The download is named "QuoteNOW_" plus the version, with no extension, for example
			// QuoteNOW_3.1.2.0.
			assertEquals(new File(AppConfig.getInstance().getDataFolder(), "QuoteNOW_3.1.2.0"), apk);
			assertArrayEquals(getClass().getResourceAsStream("/standin/data/QuoteNOW_update.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));

			// A fresh AppMain gets the same offer again, since the advertised version is still
			// 3.1.2.0.
			main = Robolectric.buildActivity(AppMain.class).setup().get();
			updateOffer(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(ImprovedGridActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		} finally {
			company.put("Latest_Application_Version", version);
		}
	}

	private static AlertDialog updateOffer(AppMain main) {
		// The latest dialog may be an earlier one, so the wait also requires the version in its
		// message. String.valueOf turns a missing message into "null" rather than throwing.
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("3.1.2.0"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Both button labels are checked so that the callers' BUTTON_POSITIVE and BUTTON_NEGATIVE
		// clicks are known to mean Download and Continue.
		assertEquals(main.getString(R.string.Menu_DownLoad), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(main.getString(R.string.Menu_Continue), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		return offer;
	}
}
