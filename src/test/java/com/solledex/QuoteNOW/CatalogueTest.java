package com.solledex.QuoteNOW;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.widget.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solledex.QuoteNOW.PagerAdapter.VerticalViewPager;

/** J3 promotions, J4 hot items, J5 menu browsing, J6 keyword search, J7 item detail (tall screen: every grid cell is laid out). */
@Config(qualifiers = "w320dp-h1600dp")
public class CatalogueTest extends AppTestBase {

	@Test
	public void promotionPagerShowsCurrentProgramsAndOpensTheirDocuments() throws Exception {
		ImprovedGridActivity home = startHome();
		VerticalViewPager pager = (VerticalViewPager) tab(home, "tagPromotion").findViewById(R.id.program_pager);
		waitFor("the two current programs' images (PROMO03 has expired)", () -> pager.getChildCount() == 2 && pager.getHeight() > 0 && images(pager) == 2);
		opens(home, page(pager, 0), "application/pdf", "promo.pdf");
		opens(home, page(pager, 1), "image/*", "promo.jpg");
	}

	@Test
	public void hotItemsListTheServersHotItemsAndOpenTheTappedOne() throws Exception {
		ImprovedGridActivity home = startHome();
		ViewGroup hot = (ViewGroup) tab(home, "tagHotItem").findViewById(R.id.ll_hotItem);
		waitFor("hot items with images", () -> texts(hot).equals(Arrays.asList("Beef Brisket Noodles", "Yangzhou Fried Rice", "Mango Pudding")) && images(hot) == 3);
		hot.getChildAt(1).performClick();
		assertDetail(nextStarted(home), "R001");
	}

	@Test
	public void mainMenuDrillsThroughCategoriesToAnItem() throws Exception {
		ImprovedGridActivity home = startHome();
		tap(list(tab(home, "tagMainMenu"), "Full Menu", "Drinks", "Best Dish Award", "What's On", "Hong Kong Milk Tea", "HK$20"), "Full Menu");
		ItemListActivity menu = launch(nextStarted(home));
		tap(list(root(menu), "Noodles", "Rice", "Desserts"), "Noodles");
		tap(list(root(menu), "Beef Brisket Noodles", "HK$58", "Wonton Noodle Soup", "HK$48"), "Wonton Noodle Soup");
		assertDetail(nextStarted(menu), "N002");
	}

	@Test
	public void campaignListsShowVoteCountsListLayoutRowsAndProgramsOpen() throws Exception {
		server.table("Vote").add(new HashMap<>(Map.of("Login_ID", "GOURMETHALL_other", "Category_Code", "VOTE", "Item_No", "R001", "Vote_Date", "2024-01-01T00:00:00+08:00")));
		try {
			ImprovedGridActivity home = startHome();
			tap(list(tab(home, "tagMainMenu"), "Full Menu", "Drinks", "Best Dish Award", "What's On", "Hong Kong Milk Tea", "HK$20"), "Best Dish Award");
			list(root(launch(nextStarted(home))), "Beef Brisket Noodles (" + votes("N001") + ")", "HK$58", "Wonton Noodle Soup (" + votes("N002") + ")", "HK$48",
					"Yangzhou Fried Rice (" + votes("R001") + ")", "HK$62");
			tap(list(tab(home, "tagItemCategory_MENU"), "Noodles", "Rice", "Desserts"), "Desserts");
			ItemListActivity desserts = launch(nextStarted(home));
			tap(list(root(desserts), "Mango Pudding", "HK$28"), "Mango Pudding");
			assertDetail(nextStarted(desserts), "D001");
			tap(list(tab(home, "tagProgramCategory_WHATSON"), "Events", "Videos"), "Events");
			ItemListActivity events = launch(nextStarted(home));
			tap(list(root(events), "Wine Pairing Night", "Chef's Table"), "Chef's Table");
			Intent link = nextStarted(events);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(server.baseUrl() + "/files/info.html", link.getDataString());
		} finally {
			server.table("Vote").removeIf(v -> "GOURMETHALL_other".equals(v.get("Login_ID")));
		}
	}

	@Test
	public void searchListsExactlyTheItemsMatchingTheKeyword() throws Exception {
		ImprovedGridActivity home = startHome();
		SearchView[] search = new SearchView[1];
		waitFor("search box", () -> (search[0] = find(root(home), SearchView.class)) != null);
		search[0].setQuery("noodle", true);
		list(root(launch(nextStarted(home))), "Beef Brisket Noodles", "HK$58", "Wonton Noodle Soup", "HK$48");
		search[0].setQuery("pizza", true);
		TextView empty = (TextView) launch(nextStarted(home)).findViewById(android.R.id.empty);
		waitFor("no match", () -> empty.isShown() && empty.getText().toString().equals(home.getString(R.string.Alert_emptyList)));
	}

	@Test
	public void itemDetailShowsTheItemVotesOnceAndAddsToTheCart() throws Exception {
		SlidingItemDetailActivity d = openN001();
		View vote = d.findViewById(R.id.voteButton), cart = d.findViewById(R.id.addToCartButton);
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		waitFor("campaigns, branch prices and both images", () -> vote.hasOnClickListeners() && cart.hasOnClickListeners() && images(pager) == 2);
		assertEquals(Arrays.asList("Beef Brisket Noodles", "HK$58"), texts(d.findViewById(R.id.TextView_ItemName).getParent()));
		assertEquals("Slow-braised beef brisket with egg noodles in clear broth.", ((TextView) d.findViewById(R.id.TextView_ItemDescription)).getText().toString());
		vote.performClick();
		View icon = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.campaignVote)).getChildAt(0);
		icon.performClick();
		alert(d.getString(R.string.Alert_ConfirmVote)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert(d.getString(R.string.Alert_ConfirmVoteSuccessful)).onBackPressed(); // back closes the message, the vote list stays open
		icon.performClick();
		alert(d.getString(R.string.Alert_ConfirmVote)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert(d.getString(R.string.Alert_AlreadyVote));
		String login = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		assertEquals(1, server.table("Vote").stream().filter(v -> login.equals(v.get("Login_ID")) && "N001".equals(v.get("Item_No"))).count());
		cart.performClick();
		Dialog c = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Central: HK$58bowl", "Mong Kok: HK$60bowl"), texts(c.findViewById(R.id.ll_price_list)));
		int before = AppConfig.getInstance().takeaway.getItemQuantity("N001");
		c.findViewById(R.id.imageView_buttonPlus).performClick();
		assertEquals(before + 1, AppConfig.getInstance().takeaway.getItemQuantity("N001"));
		assertEquals("" + (before + 1), ((TextView) c.findViewById(R.id.textView_quantity)).getText().toString());
		c.findViewById(R.id.imageView_buttonMinus).performClick();
		assertEquals(before, AppConfig.getInstance().takeaway.getItemQuantity("N001"));
	}

	@Test
	public void itemDetailDialsReservationShowsStreetViewAndSharesTheImage() throws Exception {
		SlidingItemDetailActivity d = openN001();
		View location = d.findViewById(R.id.locationButton);
		waitFor("item", () -> location.hasOnClickListeners());
		d.findViewById(R.id.dialButton).performClick();
		assertEquals(ReservationActivity.class.getName(), nextStarted(d).getComponent().getClassName());
		location.performClick();
		waitFor("map chooser", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity map = launch(nextStarted(d));
		assertEquals(Arrays.asList(d.getString(R.string.Map_Choose_Street_View) + "\n22.2819, 114.1586"), texts(map.findViewById(R.id.base_ll)));
		ArrayList<View> share = new ArrayList<>();
		waitFor("share action", () -> {
			root(d).findViewsWithText(share, d.getString(R.string.Menu_Share), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !share.isEmpty();
		});
		share.get(0).performClick();
		Intent send = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File image = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(image.getName().startsWith("N001_0@") && image.length() > 0);
	}

	// ---- helpers

	private SlidingItemDetailActivity openN001() throws Exception {
		ImprovedGridActivity home = startHome();
		ViewGroup hot = (ViewGroup) tab(home, "tagHotItem").findViewById(R.id.ll_hotItem);
		waitFor("hot items", () -> hot.getChildCount() == 3);
		hot.getChildAt(0).performClick();
		return launch(nextStarted(home));
	}

	private static long votes(String itemNo) {
		return server.table("Vote").stream().filter(v -> itemNo.equals(v.get("Item_No"))).count();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}


	/** Waits until the shown grid or list under root shows exactly these texts, in order. */
	private static AdapterView<?> list(View root, String... shown) {
		AdapterView<?>[] a = new AdapterView<?>[1];
		waitFor(Arrays.toString(shown), () -> (a[0] = find(root, AdapterView.class)) != null && texts(a[0]).equals(Arrays.asList(shown)));
		return a[0];
	}

	/** Taps the cell showing this text: its own click listener if it has one, else the list's item click. */
	private static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i);
			if (!texts(cell).contains(text)) continue;
			if (cell.hasOnClickListeners()) cell.performClick();
			else list.performItemClick(cell, list.getPositionForView(cell), 0);
			return;
		}
		fail("no cell " + text);
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	private static List<String> texts(Object v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && ((TextView) v).isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Image views under v that show a picture. */
	private static int images(View v) {
		int n = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += images(((ViewGroup) v).getChildAt(i));
		return n;
	}

	private static View page(VerticalViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getTop() == position * pager.getHeight()) return pager.getChildAt(i);
		throw new AssertionError("no page " + position);
	}

	/** Tapping the page opens the document the server sent, saved on the device. */
	private static void opens(Activity from, View page, String type, String document) throws Exception {
		page.performClick();
		Intent view = nextStarted(from);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		assertArrayEquals(CatalogueTest.class.getResourceAsStream("/standin/data/" + document).readAllBytes(),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	private static void assertDetail(Intent detail, String itemNo) {
		assertEquals(SlidingItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(itemNo, detail.getStringExtra("Key_ItemNO"));
	}

	// ---- the item page and the map when the server fails, and after a rotation

	/** A failed item load or vote says the server is busy: no crash, no vote reported as done. */
	@Test
	public void itemDetailSaysServerBusyWhenTheItemOrTheVoteFails() throws Exception {
		com.solledex.QuoteNOW_GOURMETHALL.AppMain main = org.robolectric.Robolectric.buildActivity(com.solledex.QuoteNOW_GOURMETHALL.AppMain.class).setup().get();
		nextStarted(main);
		Intent open = new Intent(main, SlidingItemDetailActivity.class).putExtra("Key_ItemNO", "N002").putExtra("Key_Category_Description", "Noodles")
				.putStringArrayListExtra("Key_ItemNo_Array", new ArrayList<>(Arrays.asList("N001", "N002")));
		List<Map<String, String>> votes = server.table("Vote");
		try {
			synchronized (server) { votes.add(null); } // a broken row: the server answers the item's calls with a fault
			SlidingItemDetailActivity failed = launch(open);
			alert(failed.getString(R.string.Alert_ServerBusy)).dismiss();
			synchronized (server) { votes.remove(null); }
			SlidingItemDetailActivity d = launch(open);
			View vote = d.findViewById(R.id.voteButton);
			waitFor("campaigns", () -> vote.hasOnClickListeners());
			vote.performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.campaignVote)).getChildAt(0).performClick();
			synchronized (server) { votes.add(null); }
			confirm(d.getString(R.string.Alert_ConfirmVote));
			alert(d.getString(R.string.Alert_ServerBusy));
		} finally {
			synchronized (server) { votes.remove(null); }
		}
	}

	/** The map the system re-creates after a rotation stays interactive. */
	@Test
	public void mapStaysInteractiveAfterRotation() throws Exception {
		com.solledex.QuoteNOW_GOURMETHALL.AppMain main = org.robolectric.Robolectric.buildActivity(com.solledex.QuoteNOW_GOURMETHALL.AppMain.class).setup().get();
		nextStarted(main);
		org.robolectric.android.controller.ActivityController<MapActivity> c = org.robolectric.Robolectric.buildActivity(MapActivity.class,
				new Intent(main, MapActivity.class).putExtra("KEY_Latitude", 22.2819f).putExtra("KEY_Longitude", 114.1586f)).setup();
		c.recreate();
		int maps = 0;
		for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments())
			if (f instanceof MyMapFragment) {
				assertTrue(((MyMapFragment) f).getMap().isMyLocationEnabled());
				maps++;
			}
		assertTrue(maps > 0);
	}

	@Test
	public void itemListTurnedWhileLoadingLeavesNoTimeoutOnTheOldScreenAndStillGoesBack() throws Exception {
		ImprovedGridActivity home = startHome();
		tap(list(tab(home, "tagMainMenu"), "Full Menu", "Drinks", "Best Dish Award", "What's On", "Hong Kong Milk Tea", "HK$20"), "Full Menu");
		Intent menu = nextStarted(home);
		waitFor("the home's loading done", () -> GridParentActivity.mLoadingDialog == null);
		ActivityController<ItemListActivity> c;
		ItemListActivity turned;
		synchronized (server) { // the server answers once the screen has turned and the loading has timed out
			c = Robolectric.buildActivity(ItemListActivity.class, menu).setup();
			turned = c.get();
			c.recreate();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		}
		String timeout = home.getString(R.string.Alert_ConnectionTimeOut);
		assertEquals("timeout alerts of the screen turned away", 0, ShadowDialog.getShownDialogs().stream()
				.filter(x -> x instanceof AlertDialog && timeout.equals(String.valueOf(shadowOf((AlertDialog) x).getMessage()))
						&& ((ContextWrapper) x.getContext()).getBaseContext() == turned).count());
		list(root(c.get()), "Noodles", "Rice", "Desserts");
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void listLayoutProgramsShowAsRowsAndAnEmptyListEndsItsPullToRefresh() throws Exception {
		ImprovedGridActivity home = startHome();
		tap(list(tab(home, "tagProgramCategory_WHATSON"), "Events", "Videos"), "Events");
		ItemListActivity events = launch(nextStarted(home));
		AdapterView<?> rows = list(root(events), "Wine Pairing Night", "Chef's Table");
		// a list category shows each program as a row: its caption beside its image
		View image = rows.findViewById(R.id.layout_image);
		int[] at = new int[2], captionAt = new int[2];
		image.getLocationInWindow(at);
		((View) image.getParent()).findViewById(R.id.textView_caption).getLocationInWindow(captionAt);
		assertTrue(image.getWidth() > 0 && captionAt[0] >= at[0] + image.getWidth());
		// pulling an empty search result to refresh ends the refresh
		SearchView[] search = new SearchView[1];
		waitFor("search box", () -> (search[0] = find(root(home), SearchView.class)) != null);
		search[0].setQuery("pizza", true);
		ItemListActivity none = launch(nextStarted(home));
		TextView empty = (TextView) none.findViewById(android.R.id.empty);
		waitFor("no match", () -> empty.isShown() && empty.getText().toString().equals(home.getString(R.string.Alert_emptyList)));
		PullToRefreshListView shown = (PullToRefreshListView) none.findViewById(R.id.listView_mixed);
		pull(shown);
		waitFor("the empty refresh to end", () -> !shown.isRefreshing());
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	private static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 30; y <= 610; y += 20) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
		assertTrue("refreshing", list.isRefreshing());
	}
	@Test
	public void nilCampaignFieldsLoadAsDefaults() throws Exception {
		Map<String, String> cat = server.table("ItemCategory").stream().filter(c -> "VOTE".equals(c.get("Category_Code"))).findFirst().get();
		String alt, end;
		synchronized (server) { // a null value is answered as a nil element
			alt = cat.put("Category_Desc_Alt", null);
			end = cat.put("Campaign_End_Date", null);
		}
		try {
			ImprovedGridActivity home = startHome();
			list(tab(home, "tagMainMenu"), "Full Menu", "Drinks", "Best Dish Award", "What's On", "Hong Kong Milk Tea", "HK$20");
			ViewGroup hot = (ViewGroup) tab(home, "tagHotItem").findViewById(R.id.ll_hotItem);
			waitFor("hot items", () -> hot.getChildCount() == 3);
			hot.getChildAt(0).performClick();
			View vote = launch(nextStarted(home)).findViewById(R.id.voteButton);
			waitFor("the campaigns", () -> vote.hasOnClickListeners());
		} finally {
			synchronized (server) {
				cat.put("Category_Desc_Alt", alt);
				cat.put("Campaign_End_Date", end);
			}
		}
	}
}
