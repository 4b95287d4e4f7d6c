/*
 * JUnit tests that start the home screen, open its ticket and "more" tabs and check what they show
 * against the rows of the shared test server's tables. The pages load in the background, so each
 * test waits on a view or flag through waitFor or waitShows before asserting. Tests that alter
 * server rows do it inside synchronized (server) and put the old values back in a finally block,
 * so later tests see the original data even when an assertion fails.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class TicketAndMoreTest extends AppTestBase {

	/**
	 * With the first branch, Central, the current number is A023 and the third recent cell reads
	 * A021. Selecting the second of the two branches switches the page to B108.
	 */
	@Test
	public void ticketPageShowsChosenBranchNumbers() throws Exception {
		final ImprovedGridActivity home = startHome();
		View page = tab(home, "tagTicket");
		final Spinner branches = (Spinner) page.findViewById(R.id.spinner_branch);
		final TextView now = (TextView) page.findViewById(R.id.tv_ticket_no);
		final GridView recent = (GridView) page.findViewById(R.id.gv_ticket_record);
		// Waiting for A023 first means the branch spinner is filled before its count and selection
		// are checked.
		waitShows(now, "A023");
		assertEquals(2, branches.getCount());
		assertEquals("Central", branches.getSelectedItem());
		assertEquals("A021", cell(recent, 2));
		branches.setSelection(1);
		waitShows(now, "B108");
		assertEquals("B107", cell(recent, 1));
		// The third cell must still exist, since cell would throw on a missing child, but this
		// branch leaves its text blank.
		assertEquals("", cell(recent, 2));
		// The stamp must have a four-digit year, then two digits each for month, day, hour, minute
		// and second.
		assertTrue(((TextView) page.findViewById(R.id.tv_last_update)).getText().toString().matches("Last updated: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void ticketPageWithoutTicketBranchesSaysComingSoon() throws Exception {
		List<Map<String, String>> branches = server.table("Branch");
		// Identity keys are needed because the rows are maps whose equals and hashCode change once
		// Use_Ticket is overwritten. Rows with equal contents would also collide in a HashMap.
		Map<Map<String, String>, String> was = new IdentityHashMap<Map<String, String>, String>();
		synchronized (server) {
			// put returns each row's previous Use_Ticket value, and the finally block writes it
			// back.
			for (Map<String, String> b : branches) was.put(b, b.put("Use_Ticket", "0"));
		}
		try {
			final View page = tab(startHome(), "tagTicket");
			// With no branch using tickets, the page is expected to show the coming-soon layout in
			// place of its content.
			waitFor("coming soon", new Callable<Boolean>() { public Boolean call() { return page.findViewById(R.id.ll_coming_soon).getVisibility() == View.VISIBLE; } });
			assertEquals(View.GONE, page.findViewById(R.id.ll_content).getVisibility());
		} finally {
			synchronized (server) {
				for (Map<String, String> b : branches) b.put("Use_Ticket", was.get(b));
			}
		}
	}

	@Test
	public void ticketPageReportsAFailedRefreshAndOutlivesItsTask() throws Exception {
		final ImprovedGridActivity home = startHome();
		View page = tab(home, "tagTicket");
		final TextView now = (TextView) page.findViewById(R.id.tv_ticket_no), updated = (TextView) page.findViewById(R.id.tv_last_update);
		final GridView recent = (GridView) page.findViewById(R.id.gv_ticket_record);
		waitShows(now, "A023");
		// GridParentActivity.mLoadingDialog is static, so this waits for whichever load of the
		// page still holds it.
		waitFor("the page's loads", () -> GridParentActivity.mLoadingDialog == null); // a second load may still stamp a later time
		// This stamp is kept so the test can show that a failed refresh leaves it unchanged.
		String at = updated.getText().toString();
		synchronized (server) {
			server.table("Ticket").add(null); // the server faults
		}
		try {
			page.findViewById(R.id.btn_refresh).performClick();
			// The refresh must raise the server-busy alert, which is dismissed so the later clicks
			// reach the page.
			alert(home.getString(R.string.Alert_ServerBusy)).dismiss();
		} finally {
			synchronized (server) {
				server.table("Ticket").remove(null);
			}
		}
		// After the failure the page keeps the number and time from the last good load.
		assertEquals("A023", now.getText().toString());
		assertEquals(at, updated.getText().toString());
		// the user leaves the page while a refresh runs
		final Object shown = recent.getAdapter();
		page.findViewById(R.id.btn_refresh).performClick();
		Fragment ticket = home.pagerAdapter.getFragmentByTag("tagTicket");
		ticket.getFragmentManager().beginTransaction().remove(ticket).commit();
		// Running the removal now detaches the fragment while the refresh started above is still
		// in flight.
		ticket.getFragmentManager().executePendingTransactions();
		// The test passes only if the refresh still completes, and throws nothing, after its
		// fragment has been removed.
		waitFor("the refresh", () -> recent.getAdapter() != shown);
	}

	@Test
	public void ticketPageReportsAFailedBranchList() throws Exception {
		Map<String, String> company = server.table("Company").get(0);
		String takeaway;
		synchronized (server) {
			// put returns the old value, which the finally block restores.
			takeaway = company.put("Is_Takeaway_Visible", "0"); // no Takeaway tab, which reports the same failure
			server.table("Branch").add(null); // the server faults
		}
		try {
			final ImprovedGridActivity home = startHome();
			View page = tab(home, "tagTicket");
			alert(home.getString(R.string.Alert_ServerBusy));
			// A failed branch list must not be shown as "no ticket branches": the coming-soon
			// layout stays hidden.
			assertEquals(View.GONE, page.findViewById(R.id.ll_coming_soon).getVisibility());
		} finally {
			synchronized (server) {
				server.table("Branch").remove(null);
				company.put("Is_Takeaway_Visible", takeaway);
			}
		}
	}

	@Test
	public void moreListsLaterPagesAndOpensThem() throws Exception {
		final ImprovedGridActivity home = startHome();
		View page = tab(home, "tagMore");
		final ListView list = (ListView) page.findViewById(R.id.listView_tabPage);
		// The more list is expected to hold exactly one entry, Drinks.
		waitFor("more list", new Callable<Boolean>() { public Boolean call() { return list.getChildCount() == 1; } });
		assertEquals("Drinks", ((TextView) list.getChildAt(0).findViewById(R.id.textView_caption)).getText().toString());
		// The icon is the first child of the first child of the row's layout_image. It is loaded
		// separately, so the test waits for its drawable.
		final ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.layout_image)).getChildAt(0)).getChildAt(0);
		waitFor("icon", new Callable<Boolean>() { public Boolean call() { return icon.getDrawable() != null; } });
		// Clicking row 0 should start ItemListActivity. The captured intent is then launched by
		// hand to check the drinks it lists.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = nextStarted(home);
		assertEquals(ItemListActivity.class.getName(), next.getComponent().getClassName());
		Activity drinks = launch(next);
		final GridView items = ((PullToRefreshGridView) drinks.findViewById(R.id.gridView_mixed)).getRefreshableView();
		waitFor("drinks", new Callable<Boolean>() { public Boolean call() { return items.getChildCount() == 2; } });
		assertEquals("Hong Kong Milk Tea", ((TextView) items.getChildAt(0).findViewById(R.id.textView_caption)).getText().toString());
	}


	/**
	 * Gets the ticket-number text of the grid's i-th child view. It throws if the grid has fewer
	 * than i + 1 children.
	 */
	private static String cell(GridView g, int i) {
		return ((TextView) g.getChildAt(i).findViewById(R.id.label_ticket_no)).getText().toString();
	}

	@Test
	public void nilCompanyAndBranchFieldsLoadAsDefaults() throws Exception {
		Map<String, String> company = server.table("Company").get(0), branch = server.table("Branch").get(0);
		String fax, remarks;
		synchronized (server) { // a null value is answered as a nil element
			fax = company.put("Com_Fax", null);
			remarks = branch.put("Remarks", null);
		}
		try {
			// Reaching A023 shows that the nil fax and remarks fields did not stop the company and
			// branch data from loading.
			waitShows((TextView) tab(startHome(), "tagTicket").findViewById(R.id.tv_ticket_no), "A023");
		} finally {
			synchronized (server) {
				company.put("Com_Fax", fax);
				branch.put("Remarks", remarks);
			}
		}
	}
}
