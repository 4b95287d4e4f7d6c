/*
 * Tests of the Notice tab on the improved home. Rows added to the server's Reservation, Takeaway
 * and TakeawayItem tables appear as this device's reservation and order, a reservation can be
 * cancelled, and a promotion notice with a program downloads its PDF and opens it in a viewer.
 * Rows come from add and are removed in finally; list rows are located with the row and text
 * helpers of TakeawayTest and ReservationTest.
 */
package com.solledex.QuoteNOW;

import static com.solledex.QuoteNOW.ReservationTest.text;
import static com.solledex.QuoteNOW.TakeawayTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** J11: the Notice tab's promotion notices, my reservations and my takeaway orders. */
public class NoticeTest extends AppTestBase {

	@Test
	public void noticeTabListsMyReservationAndOrderAndCancelsTheReservation() throws Exception {
		ImprovedGridActivity home = startHome();
		// Rows keyed by this Login_ID count as the current device's own reservation and order.
		String login = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		// The time is one day ahead in the +08:00 offset, with whole seconds, written in ISO
		// offset form, so the reservation lies in the future.
		String when = OffsetDateTime.now(ZoneOffset.ofHours(8)).plusDays(1).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		Map<String, String> reservation = add("Reservation", "Reservation_No", "RJ11", "Login_ID", login, "Branch_No", "B02",
				"Contact_Person", "Nora Notice", "Contact_Tel", "97654321", "People_Count", "3", "Reservation_Time", when,
				"Remark", "Window seat", "Reservation_Status", "0", "Last_Update_Date", when);
		Map<String, String> order = add("Takeaway", "Takeaway_No", "TJ11", "Login_ID", login, "Branch_No", "B01",
				"Contact_Person", "Nora Notice", "Contact_Tel", "97654321", "Delivery_Address", "2 Notice Lane", "Takeaway_Time", when,
				"Total_Amount", "164.00", "Takeaway_Status", "0", "Last_Update_Date", when);
		Map<String, String> line = add("TakeawayItem", "Takeaway_No", "TJ11", "Login_ID", login, "Line_No", "1", "Item_No", "N001",
				"Item_Name", "Beef Brisket Noodles", "Quantity", "2", "Unit_Price", "58.00", "Line_Amount", "116.00", "Sales_Unit", "bowl");
		try {
			// The tab is chosen by the position its tag maps to, not by a fixed index.
			home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagNotice"));
			View notice = home.pagerAdapter.getFragmentByTag("tagNotice").getView();
			ListView list = (ListView) notice.findViewById(R.id.listView_Notice);

			// This switches the list to takeaway orders; row then finds the order whose number is
			// TJ11.
			notice.findViewById(R.id.tv_Takeaway).performClick();
			View t = row(list, R.id.textView_takeawayNo, "TJ11");
			// The row holds only Branch_No B01; the name "Central" comes from the app's branch
			// data.
			assertEquals("Central", text(t, R.id.textView_branch));
			assertEquals("2 Notice Lane", text(t, R.id.textView_deliveryAddress));
			// The total "164.00" is shown as "HK$164.0", while the item line below keeps two
			// decimals.
			assertEquals("HK$164.0", text(t, R.id.textView_totalAmount));
			assertEquals(home.getString(R.string.pending), text(t, R.id.textView_takeawayStatus));
			ViewGroup lines = (ViewGroup) t.findViewById(R.id.linearLayout_takeawayItems);
			// The order's lines fill in later, so the count is polled; one TakeawayItem row gives
			// one child.
			waitFor("the order's lines", () -> lines.getChildCount() == 1);
			// Each line reads name, " x ", quantity, three spaces, then "HK$" and Line_Amount:
			// Beef Brisket Noodles, 2, 116.00.
			assertEquals("Beef Brisket Noodles x 2   HK$116.00", ((TextView) lines.getChildAt(0)).getText().toString());

			notice.findViewById(R.id.tv_Reservation).performClick();
			View r = row(list, R.id.textView_reservationNo, "RJ11");
			assertEquals("Mong Kok", text(r, R.id.textView_branch));
			assertEquals("3", text(r, R.id.textView_peopleCount));
			assertEquals("Nora Notice", text(r, R.id.textView_contactPerson));
			assertEquals("Window seat", text(r, R.id.textView_remark));
			assertEquals(home.getString(R.string.pending), text(r, R.id.textView_reservationStatus));
			// Cancelling first asks for confirmation, then reports that the cancellation was sent.
			r.findViewById(R.id.button_cancel).performClick();
			confirm(home.getString(R.string.Alert_ConfirmReservationCancellation));
			alert(home.getString(R.string.Alert_CancellationSentSuccessful));
			// The cancellation is written into the same server map, with status "-2".
			assertEquals("-2", reservation.get("Reservation_Status"));
			// The refresh is polled, and the row is looked up again because the list may rebuild
			// its views.
			waitFor("the cancelled reservation", () -> home.getString(R.string.cancelled)
					.equals(text(row(list, R.id.textView_reservationNo, "RJ11"), R.id.textView_reservationStatus)));
			// A cancelled reservation no longer offers its cancel button.
			assertEquals(View.GONE, row(list, R.id.textView_reservationNo, "RJ11").findViewById(R.id.button_cancel).getVisibility());
		} finally {
			// The rows are removed in finally, so the next test's Notice tab lists none of them.
			server.table("Reservation").remove(reservation);
			server.table("Takeaway").remove(order);
			server.table("TakeawayItem").remove(line);
		}
	}

	@Test
	public void noticeWithAProgramOpensItsDocument() throws Exception {
		ImprovedGridActivity home = startHome();
		// The expected path is the program folder plus the program code and ".pdf".
		File pdf = new File(AppConfig.getInstance().getProgramFolder() + "PROMO01.pdf");
		pdf.delete(); // not yet downloaded, as on a new install
		try {
			home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagNotice"));
			View notice = home.pagerAdapter.getFragmentByTag("tagNotice").getView();
			notice.findViewById(R.id.tv_Promotion).performClick();
			ListView list = (ListView) notice.findViewById(R.id.listView_Notice);
			View n = row(list, R.id.textview_tickerText, "New lunch sets from HK$58");
			// The position passed is the one the row keeps in its tag under the textView_caption
			// id.
			list.performItemClick(n, (Integer) n.getTag(R.id.textView_caption), 0);
			Intent view = nextStarted(home);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals(pdf.getAbsolutePath(), new File(view.getData().getPath()).getAbsolutePath());
			// The first Notice row's Program_PDF holds the expected byte length; a matching file
			// length shows the download completed.
			assertEquals(Long.parseLong(server.table("Notice").get(0).get("Program_PDF")), pdf.length());
		} finally {
			// The file is deleted again, so later tests start as on a new install.
			pdf.delete();
		}
	}

	/**
	 * kv holds key and value in turn and must have an even length, since an odd count reads past
	 * the end and throws; a Com_ID inside kv overrides the one set first.
	 */
	private static Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("Com_ID", "GOURMETHALL");
		for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
		server.table(table).add(row);
		return row;
	}
}
