package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solledex.QuoteNOW.PagerAdapter.VerticalViewPager;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.widget.AdvertisementBannerImageView;
import com.solledex.QuoteNOW_GOURMETHALL.AppMain;

public class OtherLayoutsTest extends AppTestBase {

	@Test
	public void gridHomeLayout() throws Exception {
		try {
			final GridHomeActivity home = launch(new Intent(appMainFor(GridParentActivity.AppLayout.SUPERLAYOUT8), GridHomeActivity.class));
			// The pager adapter is set once the tabs have loaded, so its being non-null marks them
			// ready.
			waitFor("tabs", new Callable<Boolean>() { public Boolean call() { return home.pagerAdapter != null; } });
			assertEquals("Promotions", home.tvHeader.getText().toString());
			// the instruction page opens; unticking "show again" and tapping it closes it for good
			Activity instruction = launch(nextStarted(home));
			instruction.findViewById(R.id.show_again).performClick();
			instruction.findViewById(R.id.iv_instruction).performClick();
			// hideInstruction is the setting that keeps the instruction page from opening again.
			assertTrue(instruction.isFinishing() && AppConfig.getInstance().hideInstruction);
			// the super promotion page pages through the server's programs; its corner button opens the main menu tab
			View promo = page(home, "tagPromotion");
			final VerticalViewPager programs = (VerticalViewPager) promo.findViewById(R.id.program_pager);
			waitFor("programs", new Callable<Boolean>() { public Boolean call() { return programs.getChildCount() == 2; } });
			promo.findViewById(R.id.iv_right_bottom).performClick();
			assertEquals(home.pagerAdapter.getPositionByTag("tagMainMenu"), home.pager.getCurrentItem());
			assertEquals("Main Menu", home.tvHeader.getText().toString());

			// search page: an empty keyword is refused, a keyword lists the matches in place
			View search = page(home, "tagSearch");
			// Search goes on only once the More list beside it is either absent or has its
			// adapter.
			waitFor("the more tab beside it", new Callable<Boolean>() { public Boolean call() { ListView more = (ListView) home.findViewById(R.id.listView_tabPage); return more == null || more.getAdapter() != null; } });
			search.findViewById(R.id.search).performClick();
			// An empty keyword only shows a toast; no page changes.
			assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
			((EditText) search.findViewById(R.id.keyword)).setText("rice");
			search.findViewById(R.id.search).performClick();
			assertEquals("[Yangzhou Fried Rice, Barbecue Pork Rice]", captions(home, "tagSearch", 2));
			// a result opens its item page under the search caption
			grid(home, "tagSearch").getChildAt(0).performClick();
			final ItemDetailActivity found = launch(nextStarted(home));
			final TextView name = (TextView) found.findViewById(R.id.TextView_ItemName);
			waitFor("item", new Callable<Boolean>() { public Boolean call() { return name.getText().length() > 0; } });
			// The first result is Yangzhou Fried Rice, so its item page must show that name and
			// the price HK$62.
			assertEquals("Yangzhou Fried Rice HK$62", name.getText() + " " + ((TextView) found.findViewById(R.id.TextView_SellingPrice)).getText());

			// category drill-down in place, then an item opens ItemDetailActivity
			assertEquals("[Noodles, Rice, Desserts]", captions(home, "tagItemCategory_MENU", 3));
			// Tapping the first category, Noodles, lists its two items in the same page and puts
			// the category in the header.
			grid(home, "tagItemCategory_MENU").getChildAt(0).performClick();
			assertEquals("[Beef Brisket Noodles, Wonton Noodle Soup]", captions(home, "tagItemCategory_MENU", 2));
			assertEquals("Noodles", home.tvHeader.getText().toString());
			grid(home, "tagItemCategory_MENU").getChildAt(0).performClick();
			Intent detail = nextStarted(home);
			assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("N001", detail.getStringExtra("Key_ItemNO"));

			// the takeaway page shows the basket, which opens the order in place
			page(home, "tagTakeawayItemList");
			View basket = home.findViewById(R.id.imageViewShoppingBasket);
			assertEquals(View.VISIBLE, basket.getVisibility());
			basket.performClick();
			// The order opens as a fragment inside the pager, not as a new activity.
			int pos = home.pagerAdapter.getPositionByTag("tagTakeawayOrder");
			assertTrue(home.pagerAdapter.getFragment(pos) instanceof TakeawayOrderFragment);
			assertEquals("My order", home.tvHeader.getText().toString());
		} finally {
			// appLayout is static and outlives this test, so it is put back to IMPROVEDLAYOUT8 for
			// the other tests.
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	private static View page(GridHomeActivity home, String tag) {
		int pos = home.pagerAdapter.getPositionByTag(tag);
		home.pager.setCurrentItem(pos);
		// Idling runs the pager's posted work, so the selected fragment has a view before it is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return home.pagerAdapter.getFragment(pos).getView();
	}

	private static GridView grid(GridHomeActivity home, String tag) {
		View v = home.pagerAdapter.getFragmentByTag(tag).getView();
		// Gives null while the fragment has no view yet. captions treats null as "not ready" and
		// keeps waiting.
		return v == null ? null : ((PullToRefreshGridView) v.findViewById(R.id.gridView_mixed)).getRefreshableView();
	}

	/** Waits until the in-place item list of that page shows n cells, and gives their captions. */
	private static String captions(final GridHomeActivity home, final String tag, final int n) {
		waitFor(n + " cells on " + tag, new Callable<Boolean>() { public Boolean call() {
			GridView g = grid(home, tag);
			return g != null && g.getChildCount() == n; } });
		List<String> l = new ArrayList<String>();
		GridView g = grid(home, tag);
		// Reads exactly n cells. The wait above has already made sure there are n.
		for (int i = 0; i < n; i++) l.add(((TextView) g.getChildAt(i).findViewById(R.id.textView_caption)).getText().toString());
		return l.toString();
	}

	@Test
	public void drawerLayout() throws Exception {
		try {
			final DrawerActivity home = launch(new Intent(appMainFor(GridParentActivity.AppLayout.DRAWER), DrawerActivity.class));
			final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
			final ListView menu = (ListView) home.findViewById(R.id.left_drawer);
			waitFor("drawer", new Callable<Boolean>() { public Boolean call() { return menu.getAdapter() != null; } });
			// The drawer starts out open here. slide lets its movement settle before its state is
			// checked.
			slide(drawer);
			// the drawer opens on the promotion page and lists every page
			assertTrue(drawer.isDrawerOpen(menu));
			assertTrue(home.getCurrentFragment() instanceof PromotionFragment);
			assertEquals(12, menu.getAdapter().getCount());
			// Child 1 of a drawer row holds its title, and row 3 is Stamps.
			assertEquals("Stamps", ((TextView) ((ViewGroup) menu.getChildAt(3)).getChildAt(1)).getText().toString());
			// the home button closes it; a row switches the page in place
			shadowOf(home).clickMenuItem(android.R.id.home);
			slide(drawer);
			assertFalse(drawer.isDrawerOpen(menu));
			shadowOf(home).clickMenuItem(android.R.id.home);
			slide(drawer);
			menu.performItemClick(menu.getChildAt(3), 3, 3);
			slide(drawer);
			assertFalse(drawer.isDrawerOpen(menu));
			assertEquals("Stamps", home.getSupportActionBar().getTitle().toString());
			// the stamp page opens its offer list in place
			final View card = home.getCurrentFragment().getView();
			waitFor("stamp card", new Callable<Boolean>() { public Boolean call() {
				// A new device has no stamps, and both texts fill in after the stamp card loads.
				return ((TextView) card.findViewById(R.id.tv_stamps_number)).getText().toString().startsWith("You have 0 stamps")
						&& ((TextView) card.findViewById(R.id.tv_last_offer_date)).getText().length() > 0; } });
			card.findViewById(R.id.ib_redeem).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Redeem swaps the card for the offer list in place, so the view is fetched again from
			// the current fragment.
			final ListView offers = (ListView) home.getCurrentFragment().getView().findViewById(R.id.listView_mixed);
			waitFor("offers", new Callable<Boolean>() { public Boolean call() { return offers.getChildCount() == 2; } });
			// the takeaway page offers the order button, which opens the order in place
			menu.performItemClick(menu.getChildAt(10), 10, 10);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.getCurrentFragment() instanceof TakeawayItemListFragment);
			// Menu item 12 is the order button, the same raw id the improved home's order icon
			// uses.
			shadowOf(home).clickMenuItem(12);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(home.getCurrentFragment() instanceof TakeawayOrderFragment);
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	/** Lets the drawer's slide run to its end: Robolectric draws no frames, so the test steps the drawer's scroll. */
	private static void slide(DrawerLayout drawer) {
		// Three steps of 500 ms, 1.5 s in all. Each step calls computeScroll so the drawer moves
		// on.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			drawer.computeScroll();
		}
	}

	@Test
	public void itemDetailOpensDocuments() throws Exception {
		try {
			// opened as ItemListFragment opens an item in the grid layouts
			final ItemDetailActivity detail = launch(new Intent(appMainFor(GridParentActivity.AppLayout.HILTONGRID), ItemDetailActivity.class).putExtra("Key_ItemNO", "N001")
					.putExtra("Key_Category_CODE", "NOODLE").putExtra("Key_Category_Description", "Noodles")
					.putStringArrayListExtra("Key_ItemNo_Array", new ArrayList<String>(Arrays.asList("N001", "N002"))).putExtra("Key_Ad_Level", 3));
			final TextView name = (TextView) detail.findViewById(R.id.TextView_ItemName);
			waitFor("item", new Callable<Boolean>() { public Boolean call() { return name.getText().length() > 0; } });
			assertEquals("Beef Brisket Noodles", name.getText().toString());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.LinearLayout_4Buttons).getVisibility());
			// specification and fact sheet: the server's PDF is saved and handed to a viewer
			long pdf = Long.parseLong(server.table("Item").get(0).get("Item_Spec"));
			for (int button : new int[] { R.id.Button_ItemSpec, R.id.Button_ItemFactSheet }) {
				// Deleting the saved spec before each tap means neither tap can pass on a copy
				// left by an earlier run.
				new File(AppConfig.getInstance().getItemFolder() + "N001_Spec.pdf").delete();
				detail.findViewById(button).performClick();
				Intent view = nextStarted(detail);
				assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
				assertEquals(pdf, new File(view.getData().getPath()).length());
			}
			// the 360 view: the zip is unpacked into frames that the product view turns through
			View frame = open360View(detail);
			// The zip unpacks into three frame files.
			assertEquals(3, new File(AppConfig.getInstance().getItemFolder() + "N001_360").list().length);
			// measure(0, 0) asks for the unspecified size in both directions, so a positive width
			// shows the view has a frame to size itself by.
			frame.measure(0, 0);
			assertTrue(frame.getMeasuredWidth() > 0);
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	@Test
	public void fingerAdPopupBannerAndAbout() throws Exception {
		// the provider links of the FingerAd publisher, set on the company for this test
		String[] keys = { "Popup_Advertising_Provider_Link", "Banner_Advertising_Provider_Link", "Banner_Advertising_Provider_Link_2",
				"Banner_Advertising_Provider_Link_3", "Banner_Advertising_Provider_Link_4", "Banner_Advertising_Provider_Link_5" };
		try {
			// The popup link serves ad_popup.txt and every banner link serves ad_banner.txt.
			final ImprovedGridActivity home = fingerAdHome(keys, k -> k.startsWith("Popup") ? "ad_popup.txt" : "ad_banner.txt");
			// the popup ad shows the provider's image, and can be closed after a moment
			Activity popup = launch(nextStarted(home));
			final ImageView popupImage = (ImageView) popup.findViewById(R.id.imageView_advertising);
			final View close = popup.findViewById(R.id.imageView_buttonClose);
			waitFor("popup ad", new Callable<Boolean>() { public Boolean call() { return popupImage.getDrawable() != null && close.getVisibility() == View.VISIBLE; } });
			close.performClick();
			// popupAdFinished is a static flag set when the popup is closed.
			assertTrue(popup.isFinishing() && GridParentActivity.popupAdFinished);
			// the page's banner opens its content link and reports the click; its pin shows the crazy banner
			final AdvertisementBannerImageView banner = (AdvertisementBannerImageView) home.findViewById(R.id.iv_AdBannerBottom);
			// The two children are the banner image and its pin. The pin is child 1, tapped
			// further down.
			waitFor("banner", new Callable<Boolean>() { public Boolean call() { return banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 2; } });
			banner.performClick();
			assertEquals(server.baseUrl() + "/files/info.html", nextStarted(home).getDataString());
			final String login = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
			// The click reaches the server after the tap, so the test waits for an
			// AdvertisingRequest row of this login with operation ParseAdvertisingLink and a link
			// ending in /files/image.png.
			waitFor("ad click stored", new Callable<Boolean>() { public Boolean call() {
				synchronized (server) {
					for (Map<String, String> r : server.table("AdvertisingRequest"))
						if (login.equals(r.get("Login_ID")) && "ParseAdvertisingLink".equals(r.get("Operation"))
								&& r.get("Advertising_Link").endsWith("/files/image.png")) return true;
				}
				return false; } });
			// with no installed app that opens the content link, a tap opens nothing and the page stays
			shadowOf(home.getApplication()).checkActivities(true);
			try {
				banner.performClick();
			} finally {
				shadowOf(home.getApplication()).checkActivities(false);
			}
			banner.getChildAt(1).performClick();
			assertTrue(home.crazyBanner.isShowing);
			// the about screen, as menu item 17 opens it, shows the version and the top banner ad
			Activity about = launch(new Intent(home, AboutScreen.class));
			final View bottomAd = about.findViewById(R.id.ImageView_ItemList_BottomAD);
			waitFor("about ad", new Callable<Boolean>() { public Boolean call() { return bottomAd.getVisibility() == View.VISIBLE; } });
			assertTrue(((TextView) about.findViewById(R.id.TextView_About)).getText().toString().startsWith("Version 3.1 Build"));
		} finally {
			noFingerAd(keys);
		}
	}

	/** Points the company's FingerAd provider links at those served files and opens the improved home as that publisher. */
	private static ImprovedGridActivity fingerAdHome(String[] keys, java.util.function.Function<String, String> file) throws Exception {
		synchronized (server) {
			// The links go into the first company row before AppMain runs, so the company the app
			// loads already carries them.
			for (String k : keys) server.table("Company").get(0).put(k, server.baseUrl() + "/files/" + file.apply(k));
		}
		AppMain main = appMainFor(GridParentActivity.AppLayout.IMPROVEDLAYOUT8);
		// publisher is static. noFingerAd resets it to Conzoomer.
		GridParentActivity.publisher = GridParentActivity.Publisher.FingerAd;
		return launch(new Intent(main, ImprovedGridActivity.class));
	}

	private static void noFingerAd(String[] keys) {
		// Resets the publisher and drops the links, so later tests see the company without
		// FingerAd providers.
		GridParentActivity.publisher = GridParentActivity.Publisher.Conzoomer;
		synchronized (server) {
			for (String k : keys) server.table("Company").get(0).remove(k);
		}
	}

	/**
	 * Runs AppMain as the user does up to its home intent (company loaded, device registered), then sets the layout
	 * as AppMain's settings would; the test opens the screen AppMain.gotoHomeView opens for it. Tests restore the layout.
	 */
	/** Taps the item's 360 button and returns the product view that the popup shows. */
	private static View open360View(final ItemDetailActivity detail) {
		detail.findViewById(R.id.Button_Item360view).performClick();
		final View[] frames = new View[1];
		waitFor("360 view", new Callable<Boolean>() { public Boolean call() {
			// The 360 view opens in a separate window, so it is looked for among the window
			// manager's views. The first match is kept.
			for (View w : ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews())
				if (frames[0] == null) frames[0] = w.findViewById(R.id.ProductImageView);
			return frames[0] != null; } });
		return frames[0];
	}

	private static AppMain appMainFor(GridParentActivity.AppLayout layout) {
		noticesRead(); // the start page is Promotion, not an unread notice's
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// Takes AppMain's own home intent off the started list, so the test opens its own target
		// screen.
		nextStarted(main);
		// Set after AppMain has run, so it affects only the screen the test opens.
		GridParentActivity.appLayout = layout;
		return main;
	}

	/** ItemDetailActivity: a failed item load or vote says the server is busy, with no crash and no vote reported as done. */
	@Test
	public void itemDetailSaysServerBusyWhenTheItemOrTheVoteFails() throws Exception {
		// votes is the live server table, so rows added to it reach the server at once.
		final List<Map<String, String>> votes = server.table("Vote");
		try {
			Intent open = new Intent(appMainFor(GridParentActivity.AppLayout.HILTONGRID), ItemDetailActivity.class).putExtra("Key_ItemNO", "R001")
					.putExtra("Key_Category_Description", "Rice").putStringArrayListExtra("Key_ItemNo_Array", new ArrayList<String>(Arrays.asList("R001")));
			synchronized (server) { votes.add(null); } // a broken row: the server answers the item's calls with a fault
			ItemDetailActivity failed = launch(open);
			// Dismissed so that the alerts of the second launch are the latest ones.
			alert(failed.getString(R.string.Alert_ServerBusy)).dismiss();
			synchronized (server) { votes.remove(null); }
			final ItemDetailActivity d = launch(open);
			final ViewGroup icons = (ViewGroup) d.findViewById(R.id.campaignVote);
			waitFor("campaigns", new Callable<Boolean>() { public Boolean call() { return icons.getChildCount() > 0; } });
			icons.getChildAt(0).performClick();
			// The broken row goes in after the campaign icons have loaded and before the vote is
			// confirmed, so only the vote call fails.
			synchronized (server) { votes.add(null); }
			confirm(d.getString(R.string.Alert_ConfirmVote));
			alert(d.getString(R.string.Alert_ServerBusy));
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
			// remove(null) drops one null row, and on every path at most one is left by this
			// point.
			synchronized (server) { votes.remove(null); }
		}
	}

	/** A 360 folder that also holds a subfolder shows the frames, and back closes the view. */
	@Test
	public void itemDetail360ViewSkipsWhatIsNoFrame() throws Exception {
		File sub = null;
		try {
			final ItemDetailActivity detail = launch(new Intent(appMainFor(GridParentActivity.AppLayout.HILTONGRID), ItemDetailActivity.class).putExtra("Key_ItemNO", "N001")
					.putExtra("Key_Category_Description", "Noodles").putStringArrayListExtra("Key_ItemNo_Array", new ArrayList<String>(Arrays.asList("N001"))));
			final TextView name = (TextView) detail.findViewById(R.id.TextView_ItemName);
			waitFor("item", new Callable<Boolean>() { public Boolean call() { return name.getText().length() > 0; } });
			sub = new File(AppConfig.getInstance().getItemFolder() + "N001_360", "sub");
			// A subfolder holding a file sits among the frame files, and the 360 view must still
			// open.
			assertTrue(sub.mkdirs() && new File(sub, "frame.txt").createNewFile());
			View frame = open360View(detail);
			detail.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			// Back closes the 360 popup, which detaches its product view.
			assertFalse(frame.isAttachedToWindow());
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
			// sub is still null if the item page failed before the folder was made.
			if (sub != null) {
				new File(sub, "frame.txt").delete();
				sub.delete();
			}
		}
	}

	@Test
	public void gridHomeAndDrawerSayTheServerIsBusyWhenTheirPagesFailToLoad() throws Exception {
		Map<String, String> bad = HomeScreenTest.badTabPage();
		try {
			// Both layouts load the same faulty tab page in turn, and each must end in the busy
			// alert and close.
			for (GridParentActivity.AppLayout layout : new GridParentActivity.AppLayout[] { GridParentActivity.AppLayout.SUPERLAYOUT8, GridParentActivity.AppLayout.DRAWER }) {
				Activity home = launch(new Intent(appMainFor(layout), layout == GridParentActivity.AppLayout.DRAWER ? DrawerActivity.class : GridHomeActivity.class));
				confirm(home.getString(R.string.Alert_ServerBusyAndExit));
				waitFor("the home to close", home::isFinishing);
			}
		} finally {
			synchronized (server) { server.table("Program").remove(bad); }
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	@Test
	public void gridHomeOpensAScannedSecureLinkAndItsPromotionsStopWithIt() throws Exception {
		try {
			ActivityController<GridHomeActivity> c = Robolectric.buildActivity(GridHomeActivity.class,
					new Intent(appMainFor(GridParentActivity.AppLayout.SUPERLAYOUT8), GridHomeActivity.class)).setup();
			final GridHomeActivity home = c.get();
			waitFor("tabs", () -> home.pagerAdapter != null);
			// Clears the starts made while launching, so the next started intent is the scanner's.
			shadowOf(home).clearNextStartedActivities();
			// a scanned code with a secure link, written in capitals, opens it
			home.findViewById(R.id.buttonScan).performClick();
			// The scan's result comes back as SCAN_RESULT. An HTTPS link written in capitals must
			// still be opened.
			shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HTTPS://GOURMETHALL.EXAMPLE/MENU"));
			assertEquals("HTTPS://GOURMETHALL.EXAMPLE/MENU", nextStarted(home).getDataString());
			// the promotion pages turn by themselves only while the home is open
			final VerticalViewPager programs = (VerticalViewPager) page(home, "tagPromotion").findViewById(R.id.program_pager);
			final TextView ticketUpdate = (TextView) home.pagerAdapter.getFragmentByTag("tagTicket").getView().findViewById(R.id.tv_last_update);
			// All pages must have loaded and the static loading dialog be gone before teardown, so
			// a page change below can only come from the automatic paging.
			waitFor("programs and the other pages loaded", () -> programs.getChildCount() == 2 && ticketUpdate.length() > 0 && GridParentActivity.mLoadingDialog == null);
			c.pause().stop().destroy();
			int shown = programs.getCurrentItem();
			// Six seconds pass after destroy, and the program pager must still be on the same
			// page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(shown, programs.getCurrentItem());
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	@Test
	public void drawerMainMenuReopenedWhileItLoadsShowsItsCategories() throws Exception {
		try {
			final DrawerActivity home = launch(new Intent(appMainFor(GridParentActivity.AppLayout.DRAWER), DrawerActivity.class));
			final ListView menu = (ListView) home.findViewById(R.id.left_drawer);
			waitFor("drawer", () -> menu.getAdapter() != null);
			List<Object> titles = new ArrayList<Object>();
			for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(menu.getAdapter().getItem(i));
			int mainMenu = titles.indexOf("Main Menu"), promotion = titles.indexOf("Promotions");
			synchronized (server) { // the main menu's list comes only after the user has left it and come back
				for (int row : new int[] { mainMenu, promotion, mainMenu }) {
					// Only the position and id are passed. Main Menu, then Promotions, then Main
					// Menu again, with the looper idled after each tap.
					menu.performItemClick(null, row, row);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			final ArrayList<View> shown = new ArrayList<View>();
			waitFor("the main menu's categories", () -> {
				// findViewsWithText adds to shown, so a match on any poll ends the wait.
				home.getCurrentFragment().getView().findViewsWithText(shown, "Full Menu", View.FIND_VIEWS_WITH_TEXT);
				return !shown.isEmpty();
			});
		} finally {
			GridParentActivity.appLayout = GridParentActivity.AppLayout.IMPROVEDLAYOUT8;
		}
	}

	@Test
	public void adSectionsLoadPastALineWithoutLinks() throws Exception {
		// the top and main page providers answer a page without links, the run page one two ads, the others are unset
		String[] keys = { "Banner_Advertising_Provider_Link", "Banner_Advertising_Provider_Link_2", "Banner_Advertising_Provider_Link_3" };
		try {
			// Only the _3 link serves ads (ad_banner.txt). The other two serve info.html, a page
			// without ad links.
			final ImprovedGridActivity home = fingerAdHome(keys, k -> k.endsWith("_3") ? "ad_banner.txt" : "info.html");
			Company c = DataStorage.getInstance().company;
			// The top and main page lists stay empty because info.html has no links. The run page
			// gets the two ads of ad_banner.txt.
			assertEquals(Arrays.asList(0, 0, 0, 2), Arrays.asList(c.bannerTopAdvertisingContentLink.size(), c.mainPageAdvertisingContentLink.size(),
					c.mainPageAdvertisingImageLink.size(), c.runPageAdvertisingImageLink.size()));
			// loadAdDataDone is a private field of the home, read by reflection.
			waitFor("the ad images", () -> ReflectionHelpers.<Boolean>getField(home, "loadAdDataDone"));
		} finally {
			noFingerAd(keys);
		}
	}
}
