/*
 * Robolectric tests of the improved grid home screen, run against the shared server of
 * AppTestBase. They cover the tab bar and its pager, the order icon, the search box, the back-key
 * exit, and the server-busy exit when the tab pages fail to load. badTabPage adds a Program row
 * and returns that same map, so each caller removes it in a finally block and the table is left as
 * the other tests expect.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.widget.SearchView;
import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends AppTestBase {

	@Test
	public void homeShowsServerTabsEachOpeningItsPage() throws Exception {
		// notices already read: no unread jump to the Notice tab, the start tab is the first program tab
		noticesRead();
		final ImprovedGridActivity home = startHome();
		ActionBar bar = home.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		// Collects the captions in bar order, so one assertion checks both which tabs appear and
		// their order.
		for (int i = 0; i < bar.getTabCount(); i++) tabs.add(bar.getTabAt(i).getText().toString());
		// Notice, Ticket and Stamp (the company has them), then the TABPAGE programs up to More; Promotion brings Hot items
		assertEquals(Arrays.asList("Notices", "Ticket", "Stamps", "Promotions", "Hot Items", "Main Menu", "Menu", "What's On",
				"Reservation", "Takeaway", "More"), tabs);
		// Index 3 is "Promotions", the first program tab after Notices, Ticket and Stamps;
		// noticesRead above is why the home starts there.
		assertEquals(3, home.pager.getCurrentItem());
		for (int i = 0; i < tabs.size(); i++) {
			bar.getTabAt(i).select();
			// The caption is the failure message, so a failing tab names itself; selecting tab i
			// must move the pager to page i.
			assertEquals(tabs.get(i), i, home.pager.getCurrentItem());
			// A non-null view shows that the fragment at that position was created and laid out,
			// not only that the pager moved.
			assertNotNull(tabs.get(i), home.pagerAdapter.getFragment(i).getView());
		}
		// The wallpaper is polled rather than asserted at once, because its bitmap may be set
		// after the tabs are ready.
		waitFor("the wallpaper", () -> home.findViewById(R.id.linearLayoutCompanyWallpaper).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void orderIconSearchBoxAndBackKey() throws Exception {
		ImprovedGridActivity home = startHome();
		home.findViewById(12).performClick();
		assertEquals(TakeawayOrderActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		((SearchView) ((ViewGroup) home.findViewById(19)).getChildAt(0)).setQuery("noodle", true);
		// setQuery with submit true runs the search at once, so the next started intent is the
		// item list.
		Intent search = nextStarted(home);
		assertEquals(ItemListActivity.class.getName(), search.getComponent().getClassName());
		// The keyword travels inside the "Key_Bundle" bundle under "Search_Key", not as a
		// top-level extra.
		assertEquals("noodle", search.getBundleExtra("Key_Bundle").getString("Search_Key"));

		// Tab 10 is "More", the last of the eleven tabs; from there the first back press returns
		// to the start tab instead of leaving.
		home.getSupportActionBar().getTabAt(10).select();
		home.onBackPressed();
		assertEquals(3, home.pager.getCurrentItem());
		// This second press, made on the start tab, asks to exit; the positive button confirms it.
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.Alert_Exit), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the app to close", home::isFinishing);
	}

	@Test
	public void homeSaysTheServerIsBusyWhenItsTabsFailToLoad() throws Exception {
		Map<String, String> bad = badTabPage();
		try {
			// The home is reached through AppMain's next started intent, so the whole startup path
			// is exercised, not startHome.
			ImprovedGridActivity home = launch(nextStarted(Robolectric.buildActivity(AppMain.class).setup().get()));
			confirm(home.getString(R.string.Alert_ServerBusyAndExit));
			waitFor("the home to close", home::isFinishing);
		} finally {
			// The remove runs in finally, so the faulty row cannot leak into later tests when an
			// assertion fails; List.remove drops the first row equal to this map.
			synchronized (server) { server.table("Program").remove(bad); }
		}
	}

	/** A tab page program whose start date the server cannot read: it answers the tab pages with a fault. */
	static Map<String, String> badTabPage() {
		// Map.of is immutable; copying it into a HashMap gives a row that can be changed like the
		// other table rows.
		Map<String, String> bad = new HashMap<String, String>(Map.of("Com_ID", "GOURMETHALL", "Program_Code", "TABBAD", "Program_Category", "TABPAGE",
				"Program_Start_Date", "soon"));
		synchronized (server) { server.table("Program").add(bad); }
		return bad;
	}

}
