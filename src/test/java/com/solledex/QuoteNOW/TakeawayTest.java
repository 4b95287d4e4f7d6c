/*
 * Drives the takeaway tab: choosing a branch opens its menu, categories lead to items whose +
 * buttons fill the cart, and the order screen shows and submits the cart. The cart is an object on
 * AppConfig that each test first replaces with an empty one. Rows are found by scanning the
 * adapter through row and clicked by position with tap, while the date, time and text helpers come
 * from ReservationTest. Server rows a test adds, and fault rows it inserts, are removed in finally
 * blocks.
 */
package com.solledex.QuoteNOW;

import static com.solledex.QuoteNOW.ReservationTest.pickDate;
import static com.solledex.QuoteNOW.ReservationTest.pickTime;
import static com.solledex.QuoteNOW.ReservationTest.setShownTime;
import static com.solledex.QuoteNOW.ReservationTest.text;
import static com.solledex.QuoteNOW.ReservationTest.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.solledex.QuoteNOW.beans.Takeaway;

/** J9 browse a branch's takeaway menu into the cart, J10 place the order, and the cart's rules. */
public class TakeawayTest extends AppTestBase {

	@Before
	public void newProcessCart() {
		AppConfig.getInstance().takeaway = new Takeaway(); // the cart lives in memory only: a new process starts empty
	}

	@Test
	public void browseBranchCategoriesAndItemsIntoTheCart() throws Exception {
		View order = cart(startHome(), "Central", "Beef Brisket Noodles", 2, "Wonton Noodle Soup", 1).getWindow().getDecorView();
		ViewGroup lines = (ViewGroup) order.findViewById(R.id.linearLayout_takeawayItems);
		assertEquals(2, lines.getChildCount());
		assertEquals("Beef Brisket Noodles", text(lines.getChildAt(0), R.id.textView_itemName));
		// Line amounts are quantity times unit price, 2 × 58.0 = 116.0 and 1 × 48.0 = 48.0, and
		// the total of 164.0 is their sum.
		assertEquals("116.0", text(lines.getChildAt(0), R.id.textView_lineAmount));
		assertEquals("48.0", text(lines.getChildAt(1), R.id.textView_lineAmount));
		assertEquals("Central", text(order, R.id.editText_branch));
		assertEquals("HK$164.0", text(order, R.id.textView_totalAmount));
	}

	@Test
	public void placedOrderIsStoredWithItsLines() throws Exception {
		TakeawayOrderActivity activity = cart(startHome(), "Central", "Beef Brisket Noodles", 2, "Wonton Noodle Soup", 1);
		View order = activity.getWindow().getDecorView();
		String login = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		try {
			Calendar when = tomorrowAt(12, 45);
			pickDate(activity, order.findViewById(R.id.button_dateOfReservationTime), when);
			pickTime(order.findViewById(R.id.button_timeOfReservationTime), 12, 45);
			((TextView) order.findViewById(R.id.editText_contactPerson)).setText("Tak Away");
			((TextView) order.findViewById(R.id.editText_contactTelephone)).setText("91234567");
			((TextView) order.findViewById(R.id.editText_deliveryAddress)).setText("1 Harbour Road");
			order.findViewById(R.id.button_submit).performClick();
			confirm(activity.getString(R.string.Alert_ConfirmMakeTakeawayOrder));
			alert(activity.getString(R.string.Alert_MakeTakeawayOrderSuccessful));
			Map<String, String> t = mine("Takeaway", login).get(0);
			assertEquals("B01", t.get("Branch_No"));
			assertEquals("Tak Away", t.get("Contact_Person"));
			assertEquals("91234567", t.get("Contact_Tel"));
			assertEquals("1 Harbour Road", t.get("Delivery_Address"));
			// The server row holds two decimals while the screen shows one, so the same 164
			// appears here as "164.00".
			assertEquals("164.00", t.get("Total_Amount"));
			List<Map<String, String>> lines = mine("TakeawayItem", login);
			assertEquals(2, lines.size());
			// The lines are expected in the order the items were added, formatted by line as item,
			// quantity, unit price and amount.
			assertEquals("N001 2 58.00 116.00", line(lines.get(0)));
			assertEquals("N002 1 48.00 48.00", line(lines.get(1)));
			assertEquals(0, ((ViewGroup) order.findViewById(R.id.linearLayout_takeawayItems)).getChildCount()); // the cart is cleared
			assertEquals("HK$0.0", text(order, R.id.textView_totalAmount));
		} finally {
			// Both the order and its lines are removed for this login, even if an assertion above
			// fails.
			server.table("Takeaway").removeIf(r -> login.equals(r.get("Login_ID")));
			server.table("TakeawayItem").removeIf(r -> login.equals(r.get("Login_ID")));
		}
	}

	@Test
	public void changingBranchAsksToClearTheCartAndAnEmptyCartIsNotSent() throws Exception {
		ImprovedGridActivity home = startHome();
		cart(home, "Central", "Wonton Noodle Soup", 1);
		tap(branches(home), "Mong Kok");
		// Tapping another branch while the cart is not empty asks first; confirming empties the
		// cart and moves it to the new branch.
		confirm(home.getString(R.string.Alert_clearTakeawayOrder));
		// Consumes the intent the branch tap started, so the next nextStarted returns the order
		// screen.
		nextStarted(home);
		assertEquals("B02", AppConfig.getInstance().takeaway.branchNo);
		assertEquals(0, AppConfig.getInstance().takeaway.takeawayItems.size());
		// the home screen's order icon opens the (now empty) order
		shadowOf(home).clickMenuItem(12);
		TakeawayOrderActivity activity = launch(nextStarted(home));
		View order = activity.getWindow().getDecorView();
		waitFor("the order's branch", () -> text(order, R.id.editText_branch).equals("Mong Kok"));
		((TextView) order.findViewById(R.id.editText_contactPerson)).setText("Tak Away");
		((TextView) order.findViewById(R.id.editText_contactTelephone)).setText("91234567");
		((TextView) order.findViewById(R.id.editText_deliveryAddress)).setText("1 Harbour Road");
		order.findViewById(R.id.button_submit).performClick();
		// An empty cart is stopped on the device with a toast, and no Takeaway row appears.
		assertEquals(activity.getString(R.string.Alert_emptyTakeawayItem), ShadowToast.getTextOfLatestToast());
		assertEquals(0, mine("Takeaway", "GOURMETHALL_" + AppConfig.getInstance().getDeviceId()).size());
	}

	@Test
	public void takeawayScreensKeepWorkingAfterRotation() throws Exception {
		ImprovedGridActivity home = startHome();
		home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagTakeawayItemList"));
		tap(branches(home), "Central");
		ActivityController<TakeawayItemListActivity> shop = Robolectric.buildActivity(TakeawayItemListActivity.class, nextStarted(home)).setup();
		// The item list is rotated with recreate before use, and the Full Menu row must still
		// appear afterwards.
		shop.recreate();
		row((ListView) shop.get().findViewById(R.id.listView_mixed), R.id.textView_caption, "Full Menu");
		shadowOf(shop.get()).clickMenuItem(12);
		ActivityController<TakeawayOrderActivity> order = Robolectric.buildActivity(TakeawayOrderActivity.class, nextStarted(shop.get())).setup();
		// The time dialog is left open across recreate, so setShownTime must find the restored
		// copy.
		order.get().findViewById(R.id.button_timeOfReservationTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		order.recreate();
		View form = order.get().getWindow().getDecorView();
		waitFor("the order's branch", () -> text(form, R.id.editText_branch).equals("Central"));
		setShownTime(12, 45);
		assertEquals("12:45 PM", text(form, R.id.button_timeOfReservationTime));
		// back leaves both restored screens
		order.get().onBackPressed();
		assertTrue(order.get().isFinishing());
		shop.get().onBackPressed();
		assertTrue(shop.get().isFinishing());
	}

	@Test
	public void failedMenuLoadIsReported() throws Exception {
		ImprovedGridActivity home = startHome();
		home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagTakeawayItemList"));
		synchronized (server) {
			server.table("ItemCategory").add(0, null); // the server faults
		}
		try {
			tap(branches(home), "Central");
			Activity shop = launch(nextStarted(home));
			alert(shop.getString(R.string.Alert_ServerBusy));
		} finally {
			synchronized (server) {
				// remove(null) takes out the first null in the list, which is the one added at
				// index 0.
				server.table("ItemCategory").remove(null);
			}
		}
	}

	/**
	 * On the Takeaway tab: picks the branch, then Full Menu / Noodles, presses + on the items (name, times, ...),
	 * and opens the order screen from the item list's order icon; returns the order screen once it shows the cart.
	 */
	private TakeawayOrderActivity cart(ImprovedGridActivity home, String branch, Object... itemTimes) throws Exception {
		home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagTakeawayItemList"));
		tap(branches(home), branch);
		TakeawayItemListActivity shop = launch(nextStarted(home));
		ListView list = (ListView) shop.findViewById(R.id.listView_mixed);
		tap(list, "Full Menu");
		tap(list, "Noodles");
		// itemTimes alternates item names and counts; each count must be an Integer and the array
		// must have an even length, or the casts or the index fail.
		for (int i = 0; i < itemTimes.length; i += 2) {
			View row = row(list, R.id.textView_caption, (String) itemTimes[i]);
			// Each press adds one, so the quantity shown must equal the count.
			for (int n = 0; n < (Integer) itemTimes[i + 1]; n++)
				row.findViewById(R.id.imageView_buttonPlus).performClick();
			assertEquals(String.valueOf(itemTimes[i + 1]), text(row, R.id.textView_quantity));
		}
		shadowOf(shop).clickMenuItem(12);
		TakeawayOrderActivity activity = launch(nextStarted(shop));
		// Waits for the branch field to show this branch, which signals that the order screen has
		// loaded the cart.
		waitFor("the order's branch", () -> text(activity.getWindow().getDecorView(), R.id.editText_branch).equals(branch));
		return activity;
	}

	private static ListView branches(ImprovedGridActivity home) {
		// The branch list is the Takeaway tab fragment's list, and that fragment must already have
		// a view, so callers select the tab first.
		return (ListView) home.pagerAdapter.getFragmentByTag("tagTakeawayItemList").getView().findViewById(R.id.listView_mixed);
	}

	/** Taps the list row with this caption once it is shown. */
	private static void tap(ListView list, String caption) {
		View row = row(list, R.id.textView_caption, caption);
		// row stored the adapter position in the tag under R.id.textView_caption; performItemClick
		// is given it as both position and id.
		int pos = (Integer) row.getTag(R.id.textView_caption);
		list.performItemClick(row, pos, pos);
	}

	/** Waits for the list to show a row whose view {@code id} shows this text; returns that row (its position in its tag). */
	static View row(ListView list, int id, String value) {
		View[] found = new View[1];
		waitFor("the row " + value, () -> {
			// Views are built from the adapter with getView rather than read from the list's
			// children, so a row outside the laid-out area is found too; the null adapter check
			// lets the wait go on until data arrives.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				TextView t = (TextView) v.findViewById(id);
				if (t != null && value.equals(t.getText().toString())) {
					// The position is kept on the view itself so that the caller can click the row
					// by position.
					v.setTag(R.id.textView_caption, i);
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static String line(Map<String, String> l) {
		// Formats one line row as item, quantity, unit price and line amount, for example N001 2
		// 58.00 116.00.
		return l.get("Item_No") + " " + l.get("Quantity") + " " + l.get("Unit_Price") + " " + l.get("Line_Amount");
	}
}
