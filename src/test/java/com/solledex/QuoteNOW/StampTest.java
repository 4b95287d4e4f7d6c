/*
 * Exercises the home screen's stamp card against server tables seeded per test. It covers the
 * counts and validity shown, collecting through an outside QR scanner or, in automatic mode,
 * showing the user code, and redeeming offers through the offer list and process screens. Each
 * test adds this device's stamps with addStamps and edits settings under the server's lock, then
 * restores them in a finally block with removeStamps and the saved values. stampCard opens the
 * tab, and step and texts read the process fragment's views.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solledex.QuoteNOW.util.ToolKit;

public class StampTest extends AppTestBase {

	@Test
	public void stampCardCollectsByQrAndRedeems() throws Exception {
		final String login = "GOURMETHALL_" + ToolKit.getDeviceId(RuntimeEnvironment.getApplication());
		addStamps(login, 2);
		try {
			ImprovedGridActivity home = startHome();
			View card = stampCard(home);
			TextView count = (TextView) card.findViewById(R.id.tv_stamps_number);
			waitShows(count, "You have 2 stamps (2 active)");
			waitShows((TextView) card.findViewById(R.id.tv_last_offer_date), "Valid until: 31-12-2099");

			// a collected stamp shows its dates
			final GridView grid = (GridView) card.findViewById(R.id.gridView_stamp);
			// Twenty cells are expected. With two stamps only cells 0 and 1 show a stamp image, so
			// cell 2's image is gone and cell 1 is the second collected stamp.
			assertEquals(20, grid.getAdapter().getCount());
			assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.iv_stamp).getVisibility());
			grid.getChildAt(1).findViewById(R.id.iv_stamp).performClick();
			waitFor("stamp details", new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_collection_date) != null; } });
			Dialog info = ShadowDialog.getLatestDialog();
			// The second stamp was seeded with day 2 in addStamps, so that is the collection date
			// its details must start with.
			assertTrue(((TextView) info.findViewById(R.id.tv_collection_date)).getText().toString().startsWith("Jan 02, 2024"));
			info.dismiss();

			// the outside scanner hands back a valid, then an unknown QR code
			card.findViewById(R.id.ib_collect).performClick();
			// Collecting starts an activity for a result; the test takes that intent and answers
			// it through receiveResult as the scanner would, with the code under SCAN_RESULT.
			Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals("com.solledex.QuoteNOW_DININGAPPS", scan.getAction());
			shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "GH-STAMP-01"));
			waitShows(count, "You have 3 stamps (3 active)");
			assertEquals("Stamp collected!", ShadowToast.getTextOfLatestToast());
			// Three rows confirm that the valid code added a stamp on the server, not just on
			// screen.
			assertEquals(3, mine("Stamp", login).size());
			card.findViewById(R.id.ib_collect).performClick();
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "GH-STAMP-XX"));
			waitFor("invalid QR toast", new Callable<Boolean>() { public Boolean call() { return "Invalid QR code.".equals(ShadowToast.getTextOfLatestToast()); } });
			// Still three rows: the unknown code added nothing.
			assertEquals(3, mine("Stamp", login).size());

			// redeem: OF02 needs 20 stamps, OF01 needs 3
			card.findViewById(R.id.ib_redeem).performClick();
			Activity offers = launch(nextStarted(home));
			final ListView list = (ListView) offers.findViewById(R.id.listView_mixed);
			waitFor("offers", new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
			assertEquals("Free Set Dinner for Two", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
			list.performItemClick(list.getChildAt(1), 1, 1);
			// With three stamps, the offer that needs twenty is short by 20 − 3 = 17.
			assertEquals("You need 17 more stamps.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			list.performItemClick(list.getChildAt(0), 0, 0);
			Activity process = launch(nextStarted(offers));
			ViewGroup step = step(process);
			assertEquals("Redeem this offer now? Free Hong Kong Milk Tea", texts(step));
			// Child 2 of the step is its button; pressing it redeems the offer, and the info text
			// then changes.
			step.getChildAt(2).performClick();
			waitShows((TextView) step.getChildAt(0), "Offer redeemed.");
			synchronized (server) {
				// The newest Redemption row is the last one in the list; its three fields are
				// joined so that one assertion checks them together.
				Map<String, String> r = server.table("Redemption").get(server.table("Redemption").size() - 1);
				assertEquals(login + " OF01 3", r.get("Login_ID") + " " + r.get("Offer_Code") + " " + r.get("Number_Of_Stamps"));
			}
		} finally {
			removeStamps(login);
		}
	}

	@Test
	public void automaticModeShowsTheUserCodeToTheShop() throws Exception {
		final String login = "GOURMETHALL_" + ToolKit.getDeviceId(RuntimeEnvironment.getApplication());
		Map<String, String> setting = server.table("StampSetting").get(0);
		addStamps(login, 3);
		synchronized (server) {
			// With 0, the collect and redeem screens show a code for the shop staff rather than
			// scanning or redeeming directly, as the assertions below expect.
			setting.put("Use_Manual_Process", "0");
		}
		try {
			ImprovedGridActivity home = startHome();
			View card = stampCard(home);
			waitShows((TextView) card.findViewById(R.id.tv_stamps_number), "You have 3 stamps (3 active)");
			card.findViewById(R.id.ib_collect).performClick();
			assertEquals("Show this code to the shop staff to collect your stamp. " + login, texts(step(launch(nextStarted(home)))));
			card.findViewById(R.id.ib_redeem).performClick();
			Activity offers = launch(nextStarted(home));
			final ListView list = (ListView) offers.findViewById(R.id.listView_mixed);
			waitFor("offers", new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 2; } });
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The redeem code is the login followed by _OF01, the chosen offer's code.
			assertEquals("Show this code to the shop staff to redeem:\nFree Hong Kong Milk Tea " + login + "_OF01", texts(step(launch(nextStarted(offers)))));
		} finally {
			synchronized (server) {
				setting.put("Use_Manual_Process", "1");
			}
			removeStamps(login);
		}
	}

	@Test
	public void stampCardShowsWithoutItsImageAndItsScreensCloseAfterRotation() throws Exception {
		final String login = "GOURMETHALL_" + ToolKit.getDeviceId(RuntimeEnvironment.getApplication());
		Map<String, String> setting = server.table("StampSetting").get(0);
		addStamps(login, 3);
		// put returns the previous value, which is kept so that the finally block can restore it.
		String ticks;
		synchronized (server) {
			ticks = setting.put("Stamp_Image_Time_Ticks", "0"); // the server has no stamp image
		}
		// Deletes the cached stamp images so the card cannot fall back on a file from an earlier
		// run; listFiles returns null when the folder is absent, hence the empty array.
		File[] cached = new File(Environment.getExternalStorageDirectory(), "QuoteNOW_GOURMETHALL/Stamp").listFiles();
		for (File f : cached == null ? new File[0] : cached) f.delete();
		try {
			ImprovedGridActivity home = startHome();
			View card = stampCard(home);
			waitShows((TextView) card.findViewById(R.id.tv_stamps_number), "You have 3 stamps (3 active)");
			card.findViewById(R.id.ib_redeem).performClick();
			ActivityController<StampItemListActivity> offers = Robolectric.buildActivity(StampItemListActivity.class, nextStarted(home)).setup();
			// Each screen is rotated with recreate before it is used, and back must then finish
			// both restored activities.
			offers.recreate();
			final ListView list = (ListView) offers.get().findViewById(R.id.listView_mixed);
			waitFor("offers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			list.performItemClick(null, 0, 0);
			ActivityController<StampProcessActivity> process = Robolectric.buildActivity(StampProcessActivity.class, nextStarted(offers.get())).setup();
			process.recreate();
			process.get().onBackPressed();
			assertTrue(process.get().isFinishing());
			offers.get().onBackPressed();
			assertTrue(offers.get().isFinishing());
		} finally {
			synchronized (server) {
				setting.put("Stamp_Image_Time_Ticks", ticks);
			}
			removeStamps(login);
		}
	}

	private static View stampCard(final ImprovedGridActivity home) {
		// The pager adapter is waited for because it can still be null right after startHome.
		waitFor("tabs", new Callable<Boolean>() { public Boolean call() { return home.pagerAdapter != null; } });
		int pos = home.pagerAdapter.getPositionByTag("tagStampMain");
		home.getSupportActionBar().setSelectedNavigationItem(pos);
		return home.pagerAdapter.getFragment(pos).getView();
	}

	/** The views of StampProcessFragment (info, code, button) inside the frame the support library wraps them in. */
	private static ViewGroup step(Activity process) {
		// Takes the first fragment the support manager holds, so a process screen that added
		// another fragment first would hand back the wrong views.
		return (ViewGroup) ((ViewGroup) ((FragmentActivity) process).getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
	}

	private static String texts(ViewGroup step) {
		// Joins the info and code texts with one space, matching the whole sentences the
		// assertions compare against.
		return ((TextView) step.getChildAt(0)).getText() + " " + ((TextView) step.getChildAt(1)).getText();
	}

	/** Stamps collected earlier by this device (the server is shared: removeStamps in a finally). */
	private static void addStamps(String login, int n) {
		synchronized (server) {
			for (int i = 1; i <= n; i++) {
				// A LinkedHashMap keeps the columns in the order they are put.
				Map<String, String> s = new LinkedHashMap<String, String>();
				s.put("Login_ID", login);
				s.put("Stamp_ID", "T" + i);
				// Day i is appended after a single 0, so n must be 9 or less to keep a two-digit
				// day; stamp i is collected on day i.
				s.put("Collect_Date", "2024-01-0" + i + "T12:00:00+08:00");
				s.put("Expiry_Date", "2099-12-31T00:00:00+08:00");
				server.table("Stamp").add(s);
			}
		}
	}

	private static void removeStamps(String login) {
		synchronized (server) {
			for (Iterator<Map<String, String>> i = server.table("Stamp").iterator(); i.hasNext();)
				if (login.equals(i.next().get("Login_ID"))) i.remove();
		}
	}

	@Test
	public void offerWithANilDescriptionStillLoads() throws Exception {
		// The second offer is given a null description, and the card must still load.
		Map<String, String> offer = server.table("StampOffer").get(1);
		String desc;
		synchronized (server) { // a null value is answered as a nil element
			desc = offer.put("Offer_Desc", null);
		}
		try {
			waitShows((TextView) stampCard(startHome()).findViewById(R.id.tv_last_offer_date), "Valid until: 31-12-2099");
		} finally {
			synchronized (server) {
				// Puts back the description saved from put.
				offer.put("Offer_Desc", desc);
			}
		}
	}
}
