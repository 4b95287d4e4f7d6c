/*
 * Builds and runs the app's swipeable home screen: a ViewPager whose fragments come from a
 * server-supplied program list, with a header, paging arrows, ad banners and QR-driven actions
 * around it. onCreate binds the views and starts two independent loads, the ad image download
 * through loadAdHandler and SetTabTask, which fetches programs and stamp settings off the main
 * thread and turns them into TabPage entries. The flags setTabTaskDone and loadAdDataDone let
 * whichever load finishes second draw the first banner, because the banner needs both the ad data
 * and the pager adapter. After setup, FragmentPageListener keeps the header, icons, arrows and
 * banner in step with the selected page. onActivityResult routes scanner results either to a URL
 * or to ManualCollectMultipleStampTask.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.beans.TabPage;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.widget.AdvertisementBannerImageView;
import com.solledex.QuoteNOW.widget.CrazyBanner;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Fields such as publisher, appLayout, appComId, mAppTracker, popupAdFinished and promotionReady
 * are used but not declared in this class, so they come from GridParentActivity.
 */
public class GridHomeActivity extends GridParentActivity implements
		View.OnClickListener {
	// Local Activity Manager
	public LocalActivityManager mLocalActivityManager = null;

	// System Tags
	public static final String tagCoverPage = "tagCoverPage";
	public static final String tagSearch = "tagSearch";
	/**
	 * switchTabByTag(tagNotice) looks a page up by this tag, so it must match the tag given to the
	 * notice page in createNoticePageForGrid.
	 */
	public static final String tagNotice = "tagNotice";
	public static final String tagTakeawayOrder = "tagTakeawayOrder";

	// System Tab Pages
	public static final String tagPromotion = "tagPromotion";
	public static final String tagReservation = "tagReservation";
	public static final String tagMainMenu = "tagMainMenu";
	public static final String tagHotItem = "tagHotItem";
	public static final String tagItem = "tagItem";
	public static final String tagMore = "tagMore";

	public static final String tagTicket = "tagTicket";

	public static final String tagTakeawayItemList = "tagTakeawayItemList";

	/**
	 * Prefix only: the upper-cased category code is appended, so code ABC gives the tag
	 * "tagItemCategory_ABC".
	 */
	public static final String tagItemCategory = "tagItemCategory_";
	public static final String tagProgramCategory = "tagProgramCategory_";

	private static TabHost tabHost = null;

	public Intent mItItem = null;
	public Intent mItSearch = null;

	public static final String tagStampMain = "tagStampMain";
	public static final String tagStampItemList = "tagStampItemList";
	public static final String tagStampProcess = "tagStampProcess";

	/**
	 * mTabPageList holds every page built from the server. mTabPageDisplayList is the filtered
	 * subset from HiltonGridOrder that the pager adapter actually shows.
	 */
	public ArrayList<TabPage> mTabPageList = null;
	public ArrayList<TabPage> mTabPageDisplayList = null;

	private FragmentManager fm;
	private FragmentPageListener mFragmentPageListener;
	private LinearLayout llCompanyWallpaper = null;
	public TextView tvHeader = null;
	private ImageView ivShoppingBasket = null;
	private ImageButton btnScan = null;
	private ImageButton btnBack = null;
	private ImageView ivLeftArrow = null;
	private ImageView ivRightArrow = null;
	public ViewPager pager = null;
	public GridFragmentPagerAdapter pagerAdapter;
	/**
	 * When true, SetTabTask opens the pager on position 1, which is the notice page because the
	 * search page is always added first and the notice page second.
	 */
	public boolean haveLatestNotice = false;

	/**
	 * Set to null whenever the current ad type has fewer than two image links or its init() fails,
	 * so every use checks for null first.
	 */
	public CrazyBanner crazyBanner = null;
	private AdvertisementBannerImageView bannerAd = null;
	private AdData.AdType bannerType = null;

	private Handler loadAdHandler = null;
	/**
	 * Both flags are only touched on the main thread (in loadAdHandler and onPostExecute), so
	 * exactly one of the two paths sees the other flag set and draws the first banner.
	 */
	private boolean setTabTaskDone = false;
	private boolean loadAdDataDone = false;

	private boolean haveStampFunc = false;

	/**
	 * Number of system pages placed before the first program page. Because the three stamp pages
	 * add only 1 here and HiltonGridOrder later drops two of them, the count still matches the
	 * display list. With ticket and stamp on, it is 4 and the first program page sits at display
	 * index 4.
	 */
	private int homeScreenPosition = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup runs only when restart() returns false. Otherwise no layout is set and no task
		// is started here.
		if (!restart()) {
			setContentView(R.layout.fragment_activity);
			bindLayoutObjects();

			// --------------------------------
			// Setup Action Bar
			// --------------------------------
			getSupportActionBar().hide();

			// --------------------------------
			// Download Ad Image
			// --------------------------------
			loadAdHandler = new Handler() {
				// The ad download reports success with arg1 == 1. Any other message is ignored, so
				// loadAdDataDone stays false.
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						loadAdDataDone = true;

						// Before SetTabTask finishes, pagerAdapter is still null, so the refresh
						// waits. onPostExecute does it instead once it sees loadAdDataDone.
						if (setTabTaskDone) {
							refreshBannerWithoutImpression(pagerAdapter
									.getFragment(pager.getCurrentItem()).mAdLevel);
						}
					}
				}
			};

			// Only the FingerAd publisher downloads ad images. For the others loadAdDataDone never
			// becomes true, so neither path draws the first banner.
			if (publisher == Publisher.FingerAd) {
				// Download Ad Image Here
				AdData.downloadAdImage(loadAdHandler);
			}

			// --------------------------------
			// Initialize the tab pages
			// --------------------------------
			new SetTabTask().execute(appLayout);

			// --------------------------------
			// Set Wallpaper
			// --------------------------------
			loadWallPaper(llCompanyWallpaper);

			// ----------------------------------------
			// Show popup for all Layouts
			// ----------------------------------------
			if (publisher == Publisher.FingerAd) {
				String popupAdvertisingImageLink = DataStorage.getInstance().company.popupAdvertisingImageLink;

				// popupAdFinished is left unchanged when the popup is launched. The instruction
				// page in onPostExecute opens only if that flag is already true.
				if (popupAdvertisingImageLink != null
						&& popupAdvertisingImageLink.length() > 0) {
					Intent intent = new Intent(this, PopupActivity.class);
					startActivity(intent);
				} else {
					popupAdFinished = true;
				}
			} else {
				popupAdFinished = true;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated here. onOptionsItemSelected still handles the Const menu ids if
		// they are delivered.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Const.Menu_LoginSetup) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("UpdateLoginData", true);
			startActivity(intent);
		} else if (item.getItemId() == Const.Menu_About) {
			Intent intent = new Intent(this, AboutScreen.class);
			startActivity(intent);
		} else if (item.getItemId() == Const.Menu_Exit) {
			quitApp();
		}

		return true;
	}

	public int getPageCurrentItemPosition() {
		return pager.getCurrentItem();
	}

	public void quitApp() {
		// Asks for confirmation first. On yes, it sends the run-time hit, dispatches stored Google
		// Analytics hits and only then finishes, so the hit is queued before the activity goes
		// away.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.about)
				.setTitle(R.string.Alert_Friendly)
				.setMessage(R.string.Alert_Exit)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mAppTracker.sendHit(appComId, "App Run Time");
								GoogleAnalytics ga = GoogleAnalytics
										.getInstance(GridHomeActivity.this);
								ga.dispatchLocalHits();
								finish();
							}
						}).show();
	}

	@Override
	public void onBackPressed() {
		// In the grid layouts, back is handed to the current fragment, which can step back through
		// its own pages. Other layouts ask whether to exit, as quitApp does.
		if (appLayout == AppLayout.HILTONGRID
				|| appLayout == AppLayout.SUPERLAYOUT8) {
			pagerAdapter.getFragment(pager.getCurrentItem()).onBackPressed();
		} else {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.about)
					.setTitle(R.string.Alert_Friendly)
					.setMessage(R.string.Alert_Exit)
					.setNegativeButton(R.string.no, null)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mAppTracker.sendHit(appComId,
											"App Run Time");
									GoogleAnalytics ga = GoogleAnalytics
											.getInstance(GridHomeActivity.this);
									ga.dispatchLocalHits();
									finish();
								}
							}).show();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.imageViewCompanyMainButton02) {
			String mainButtonLink02 = DataStorage.getInstance().company.mainButtonLink02
					.trim();
			// A link that is empty after trimming is ignored, so the button does nothing.
			if (!mainButtonLink02.equals(""))
				ToolKit.openURI(this, mainButtonLink02);
		} else if (v.getId() == R.id.imageViewCompanyMainButton04) {
			String mainButtonLink04 = DataStorage.getInstance().company.mainButtonLink04
					.trim();
			if (!mainButtonLink04.equals(""))
				ToolKit.openURI(this, mainButtonLink04);
		} else if (v.getId() == R.id.imageViewNotice) {
			switchTabByTag(tagNotice);
		} else if (v.getId() == R.id.imageViewAdvertisingLink) {
			// Only the first entry of bannerTopAdvertisingContentLink is used. A blank entry makes
			// the click do nothing.
			if (!DataStorage.getInstance().company.bannerTopAdvertisingContentLink
					.get(0).trim().equals("")) {
				Uri uri = Uri
						.parse(DataStorage.getInstance().company.bannerTopAdvertisingContentLink
								.get(0));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.imageViewCompanyBanner) {
			// Banner clicks are ignored
		} else if (v.getId() == R.id.buttonBack) {
			onBackPressed();
		} else if (v.getId() == R.id.imageViewShoppingBasket) {
			// Opens the takeaway order inside the current page's fragment, one ad level deeper
			// than that fragment, so the banner type can differ for the nested screen.
			pagerAdapter.getFragment(pager.getCurrentItem()).switchFragment(
					TakeawayOrderFragment.newInstance(null, tagTakeawayOrder,
							getString(R.string.takeaway_order),
							pagerAdapter.getFragment(
									getPageCurrentItemPosition()).mAdLevel + 1));
		} else if (v.getId() == R.id.buttonScan) {
			// Sends an implicit intent whose category carries the company id. The scan result
			// comes back in onActivityResult under BarcodeScannerRequestCode.
			Intent intent = new Intent("com.solledex.QuoteNOW_DININGAPPS");
			intent.addCategory("com.solledex.QuoteNOW_"
					+ DataStorage.getInstance().company.comId);
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, Const.BarcodeScannerRequestCode);
		} else {
			Toast.makeText(getBaseContext(), "Unknown object clicked",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void switchTabByTag(String tag) {
		// getPositionByTag maps the tag to an index in the displayed list.
		pager.setCurrentItem(pagerAdapter.getPositionByTag(tag));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Const.BarcodeScannerRequestCode) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");

				// The case-insensitive check means only http and https results are opened. Any
				// other scanned text is dropped without a message.
				if (contents.toLowerCase().startsWith("http://") || contents.toLowerCase().startsWith("https://")) {
					try {
						ToolKit.openURL(this, contents);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == Const.StampRequestCode) {
			if (resultCode == RESULT_OK) {
				// A stamp scan's text is sent to the server as-is by
				// ManualCollectMultipleStampTask. The result codes are handled in its
				// onPostExecute.
				String contents = data.getStringExtra("SCAN_RESULT");

				new ManualCollectMultipleStampTask().execute(contents);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on each user page change, after setup. Unlike the first display, it uses refreshBanner,
	 * which also counts an impression.
	 */
	private class FragmentPageListener extends
			ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			MyFragment currentFragment = pagerAdapter.getFragment(position);
			updatePageHeaderCaption(currentFragment.caption);
			updatePageHeaderIcons(currentFragment);
			updateLeftRightArrow();
			refreshBanner(currentFragment.mAdLevel);
		}
	}

	public void updatePageHeaderIcons(MyFragment currentFragment) {
		// The back button appears only when the fragment's listener reports a parent tag, meaning
		// the fragment has something to go back to.
		if (currentFragment.mListener.getParentTag() == null) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}

		if (currentFragment.tag == null) {
			ivShoppingBasket.setVisibility(View.GONE);
		} else if (currentFragment.tag == tagTakeawayItemList) {
			ivShoppingBasket.setVisibility(View.VISIBLE);
		} else {
			ivShoppingBasket.setVisibility(View.GONE);
		}
	}

	public void showBackButton(boolean flag) {
		if (flag) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
	}

	public void updatePageHeaderCaption(String caption) {
		tvHeader.setText(caption);
	}

	private void updateLeftRightArrow() {
		// Timing: 3000 ms at full opacity, then a 1000 ms decelerating fade starting at offset
		// 3000, so the arrows vanish 4 seconds after each page change. The listener then sets both
		// arrows to GONE.
		AnimationSet arrowAnimation = new AnimationSet(false);

		Animation stayVisible = new AlphaAnimation(1.0f, 1.0f);
		stayVisible.setDuration(3000);

		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setStartOffset(3000);
		fadeOut.setDuration(1000);

		arrowAnimation.addAnimation(stayVisible);
		arrowAnimation.addAnimation(fadeOut);

		arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				ivLeftArrow.setVisibility(View.GONE);
				ivRightArrow.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		// Clearing before restarting gives the arrows a fresh four-second run on every page change
		// instead of continuing an earlier one.
		ivLeftArrow.clearAnimation();
		ivRightArrow.clearAnimation();

		// ImageView.setAlpha(int) takes 0 to 255, so 170 draws the arrows at about two thirds
		// opacity while they are visible.
		ivLeftArrow.setAlpha(170);
		ivRightArrow.setAlpha(170);

		// On the first page there is nothing to the left, so only the right arrow is shown and
		// animated.
		if (pager.getCurrentItem() == 0) {
			// --------------------------
			// First page
			// --------------------------
			ivLeftArrow.setVisibility(View.GONE);
			ivRightArrow.setVisibility(View.VISIBLE);

			ivRightArrow.startAnimation(arrowAnimation);
		} else {
			if (pager.getCurrentItem() == pager.getChildCount() - 1) {
				// --------------------------
				// Last page
				// --------------------------
				ivLeftArrow.setVisibility(View.VISIBLE);
				ivRightArrow.setVisibility(View.GONE);

				ivLeftArrow.startAnimation(arrowAnimation);
			} else {
				// --------------------------
				// Middle page
				// --------------------------
				ivLeftArrow.setVisibility(View.VISIBLE);
				ivRightArrow.setVisibility(View.VISIBLE);

				ivLeftArrow.startAnimation(arrowAnimation);
				// Both arrows share one AnimationSet, so they fade together and the single end
				// listener hides both.
				ivRightArrow.startAnimation(arrowAnimation);
			}
		}
	}

	private class SetTabTask extends
			AsyncTask<AppLayout, Integer, ArrayList<TabPage>> {
		/**
		 * Blocks the screen with a loading dialog. Both exits of onPostExecute dismiss it.
		 */
		protected void onPreExecute() {
			// Show dialog
			showLoadingDialog(GridHomeActivity.this, false, getResources()
					.getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<TabPage> doInBackground(AppLayout... params) {
			AppLayout appLayout = params[0];

			ArrayList<TabPage> tabPageList = null;

			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();

				if (appLayout == AppLayout.HILTONGRID
						|| appLayout == AppLayout.SUPERLAYOUT8) {
					// --------------------------------
					// Get tab pages
					// --------------------------------
					ArrayList<Program> programList = WebServiceUtil_XE
							.getInstance().getProgramByCategory(appComId,
									deviceId, "TABPAGE");

					// ----------------------------------
					// Get stamp promotion parameters
					// ----------------------------------
					if (DataStorage.getInstance().company.haveStampFunc) {
						// value[0] "1" means manual stamps and "0" means not manual. value[1]
						// becomes effectiveAfter, floored at zero, so "5" gives 5 and "-3" gives
						// 0. Any other first value, or a null or empty array, turns haveStampFunc
						// off so no stamp pages are built. If value[1] is missing or not a number,
						// the exception is caught after isManual was already set, and
						// effectiveAfter and haveStampFunc stay as they were.
						try {
							String[] value = WebServiceUtil_XE.getInstance()
									.getUserStampPara(appComId, deviceId);

							if (value != null && value.length > 0
									&& (value[0].equals("1")
											|| value[0].equals("0"))) {
								if (value[0].equals("1")) {
									DataStorage.getInstance().company.isManual = true;
								} else if (value[0].equals("0")) {
									DataStorage.getInstance().company.isManual = false;
								}

								if (Integer.parseInt(value[1]) > 0) {
									DataStorage.getInstance().company.effectiveAfter = Integer
											.parseInt(value[1]);
								} else {
									DataStorage.getInstance().company.effectiveAfter = 0;
								}
							} else {
								DataStorage.getInstance().company.haveStampFunc = false;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// --------------------------------
					// Create Tab page by config
					// --------------------------------
					tabPageList = createTabPagesByProgramListForGrid(programList);
				}
			} catch (Exception ex) {
				// Any failure, including the program fetch, leaves tabPageList null, and
				// onPostExecute then alerts and finishes the activity.
				ex.printStackTrace();
			}

			return tabPageList;
		}

		protected void onPostExecute(ArrayList<TabPage> tabPageList) {
			// The activity finishes only when the user presses OK. The early return skips the
			// finally block below, so no banner refresh or instruction page happens.
			if (tabPageList == null) { // the tab pages could not be loaded
				dismissLoadingDialog();
				ToolKit.showAlertDialog(GridHomeActivity.this, R.string.Alert_Friendly, R.string.Alert_ServerBusyAndExit, null,
						R.string.Menu_OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				return;
			}
			try {
				// Set before the adapter exists, but this method and loadAdHandler both run on the
				// main thread, so the handler cannot act in between.
				setTabTaskDone = true;

				// -----------------------------
				// Adjust the visibility
				// -----------------------------
				mTabPageList = tabPageList;

				mTabPageDisplayList = HiltonGridOrder(mTabPageList);

				// Set Fragment Pager Adapter
				fm = getSupportFragmentManager();
				pagerAdapter = new GridFragmentPagerAdapter(fm,
						mTabPageDisplayList, GridHomeActivity.this);
				mFragmentPageListener = new FragmentPageListener();
				pager.setAdapter(pagerAdapter);
				// With the offscreen limit equal to the page count, every page's fragment stays
				// alive while the user swipes.
				pager.setOffscreenPageLimit(pagerAdapter.getCount());

				pagerAdapter.setHomeScreenPosition(homeScreenPosition);

				if (haveLatestNotice) {
					pager.setCurrentItem(1);
				} else {
					pager.setCurrentItem(pagerAdapter.getHomeScreenPosition());
				}

				// The listener is attached after the initial setCurrentItem, so that first
				// selection does not trigger onPageSelected. The header and arrows are therefore
				// set by hand just below, and the banner in the finally block.
				pager.setOnPageChangeListener(mFragmentPageListener);

				tvHeader.setText(pagerAdapter.getCaption(pager
						.getCurrentItem()));
				updateLeftRightArrow();
			} finally {
				// The first banner is drawn without counting an impression, because it comes from
				// setup finishing and not from a user page change.
				if (loadAdDataDone) {
					refreshBannerWithoutImpression(pagerAdapter.getFragment(
							pager.getCurrentItem()).mAdLevel);
				}

				// --------------------------------
				// Dismiss dialog
				// --------------------------------
				dismissLoadingDialog();

				// --------------------------------
				// Set flag for promotion
				// --------------------------------
				promotionReady = true;

				// The instruction page opens only when it is not hidden by AppConfig and the popup
				// ad is already finished. Otherwise it is not shown from here.
				if (AppConfig.getInstance().hideInstruction == false
						&& popupAdFinished == true) {
					// --------------------------------
					// Pop up instruction page
					// --------------------------------
					Intent intent = new Intent(GridHomeActivity.this,
							InstructionActivity.class);
					startActivity(intent);
				}
			}
		}

		/**
		 * Copies pages in order, drops STAMPITEMLIST and STAMPPROCESS, and stops right after the
		 * first MORE page. Pages after MORE (those with parentTag tagMore) therefore stay only in
		 * mTabPageList. For example, search, notice, stampMain, stampItemList, stampProcess,
		 * promotion, more, mainmenu becomes search, notice, stampMain, promotion, more.
		 */
		private ArrayList<TabPage> HiltonGridOrder(
				ArrayList<TabPage> tabPageList) {
			ArrayList<TabPage> result = new ArrayList<TabPage>();

			for (TabPage tp : tabPageList) {
				if (tp.tabPageType == TabPage.TabPageType.MORE) {
					result.add(tp);

					break;
				} else {
					if (tp.tabPageType != TabPage.TabPageType.STAMPITEMLIST
							&& tp.tabPageType != TabPage.TabPageType.STAMPPROCESS) {
						result.add(tp);
					}
				}
			}

			return result;
		}

		private void createSearchPageForGrid(ArrayList<TabPage> tabPageList) {
			// Create Search page
			TabPage tabPageSearch = new TabPage();
			tabPageSearch.tag = tagSearch;
			tabPageSearch.parentTag = null;
			tabPageSearch.tabPageProgramCode = null;
			tabPageSearch.caption = getString(R.string.keyword_search);
			tabPageSearch.drawable = null;
			// Built but marked invisible. It is still added as the first page, so it sits at
			// position 0.
			tabPageSearch.visible = false;
			tabPageSearch.tabPageType = TabPage.TabPageType.SEARCH;
			tabPageList.add(tabPageSearch);
		}

		private void createNoticePageForGrid(ArrayList<TabPage> tabPageList) {
			// Create Notice page
			TabPage tabPageNotice = new TabPage();
			tabPageNotice.tag = tagNotice;
			tabPageNotice.parentTag = null;
			tabPageNotice.tabPageProgramCode = null;
			tabPageNotice.caption = getString(R.string.notice);
			tabPageNotice.drawable = null;
			// Unlike the other system pages, the notice page is visible.
			tabPageNotice.visible = true;
			tabPageNotice.tabPageType = TabPage.TabPageType.NOTICE;
			tabPageList.add(tabPageNotice);
		}

		private void createTicketForGrid(ArrayList<TabPage> tabPageList) {
			// Create Ticket page
			TabPage tabPageTicket = new TabPage();
			tabPageTicket.tag = tagTicket;
			tabPageTicket.parentTag = null;
			tabPageTicket.tabPageProgramCode = null;
			tabPageTicket.caption = getString(R.string.ticket_caption);
			tabPageTicket.drawable = null;
			tabPageTicket.visible = false;
			tabPageTicket.tabPageType = TabPage.TabPageType.TICKET;
			tabPageList.add(tabPageTicket);
		}

		/**
		 * Adds three pages that share the stamp caption. Only the main page survives
		 * HiltonGridOrder, which is why homeScreenPosition counts this call as one.
		 */
		private void createStampPageForGrid(ArrayList<TabPage> tabPageList) {
			// Create Stamp Main Page
			TabPage tabPageStampMain = new TabPage();
			tabPageStampMain.tag = tagStampMain;
			tabPageStampMain.parentTag = null;
			tabPageStampMain.tabPageProgramCode = null;
			tabPageStampMain.caption = getString(R.string.stamp);
			tabPageStampMain.drawable = null;
			tabPageStampMain.visible = false;
			tabPageStampMain.tabPageType = TabPage.TabPageType.STAMPMAIN;
			tabPageList.add(tabPageStampMain);

			// Create Stamp Item List
			TabPage tabPageStampItemList = new TabPage();
			tabPageStampItemList.tag = tagStampItemList;
			tabPageStampItemList.parentTag = null;
			tabPageStampItemList.tabPageProgramCode = null;
			tabPageStampItemList.caption = getString(R.string.stamp);
			tabPageStampItemList.drawable = null;
			tabPageStampItemList.visible = false;
			tabPageStampItemList.tabPageType = TabPage.TabPageType.STAMPITEMLIST;
			tabPageList.add(tabPageStampItemList);

			// Create Stamp Process Page
			TabPage tabPageStampProcess = new TabPage();
			tabPageStampProcess.tag = tagStampProcess;
			tabPageStampProcess.parentTag = null;
			tabPageStampProcess.tabPageProgramCode = null;
			tabPageStampProcess.caption = getString(R.string.stamp);
			tabPageStampProcess.drawable = null;
			tabPageStampProcess.visible = false;
			tabPageStampProcess.tabPageType = TabPage.TabPageType.STAMPPROCESS;
			tabPageList.add(tabPageStampProcess);
		}

		private ArrayList<TabPage> createTabPagesByProgramListForGrid(
				ArrayList<Program> programList) {
			ArrayList<TabPage> tabPageList = new ArrayList<TabPage>();
			boolean isSystemTabPagesCreated = false;
			boolean isMoreTabPageCreated = false;
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();

			// Reset on each build, then incremented once per system page group added below.
			homeScreenPosition = 0;

			if (isSystemTabPagesCreated == false) {
				isSystemTabPagesCreated = true;

				createSearchPageForGrid(tabPageList);
				homeScreenPosition++;

				createNoticePageForGrid(tabPageList);
				homeScreenPosition++;

				if (DataStorage.getInstance().company.haveTicketFunc) {
					createTicketForGrid(tabPageList);
					homeScreenPosition++;
				}

				if (DataStorage.getInstance().company.haveStampFunc) {
					createStampPageForGrid(tabPageList);
					homeScreenPosition++;
				}
			}

			for (Program p : programList) {
				// The link is lower-cased before matching, so prefixes match in any case. Category
				// codes are cut from this lower-case form and then upper-cased.
				String programLink = p.programLink.trim().toLowerCase();

				TabPage tp = new TabPage();
				tp.tabPageProgramCode = p.programCode;
				tp.caption = p.programDesc;
				tp.link = programLink;

				// Promotion pages always get adLevel 0 and take their caption from
				// menuCaptionText01 instead of the program description.
				if (programLink.startsWith("func://promotion".toLowerCase())) {
					tp.tag = tagPromotion;
					tp.adLevel = 0;

					if (isMoreTabPageCreated) {
						tp.parentTag = tagMore;
					} else {
						tp.parentTag = null;
					}

					tp.visible = true;
					tp.tabPageType = TabPage.TabPageType.PROMOTION;

					tp.caption = DataStorage.getInstance().company.menuCaptionText01;

					tabPageList.add(tp);

					// --------------------------------
					// Hilton Grid add hot item
					// --------------------------------
					if (appLayout == AppLayout.HILTONGRID
							|| appLayout == AppLayout.SUPERLAYOUT8) {
						// An invisible hot-item page with adLevel 1 is placed right after each
						// promotion page, captioned from menuCaptionText02.
						TabPage tpHotItem = new TabPage();
						tpHotItem.tag = tagHotItem;
						tpHotItem.adLevel = 1;
						tpHotItem.parentTag = null;
						tpHotItem.tabPageProgramCode = null;
						tpHotItem.drawable = null;
						tpHotItem.visible = false;
						tpHotItem.tabPageType = TabPage.TabPageType.HOTITEM;

						tpHotItem.caption = DataStorage.getInstance().company.menuCaptionText02;

						tabPageList.add(tpHotItem);
					}
				} else if (programLink.startsWith("func://mainmenu"
						.toLowerCase())) {
					tp.tag = tagMainMenu;

					if (isMoreTabPageCreated) {
						tp.parentTag = tagMore;
						// Pages that come after the MORE program are nested under it. Their
						// adLevel is raised by one from TabPage's initial value.
						tp.adLevel++;
					} else {
						tp.parentTag = null;
					}

					tp.visible = true;
					tp.tabPageType = TabPage.TabPageType.MAINMENU;
					tabPageList.add(tp);
				} else if (programLink.startsWith("func://itemcategory"
						.toLowerCase())) {
					String categoryCode = programLink.replace(
							"func://itemcategory?categorycode=".toLowerCase(),
							"").trim().toUpperCase();
					tp.tag = tagItemCategory + categoryCode;

					if (isMoreTabPageCreated) {
						tp.parentTag = tagMore;
						tp.adLevel++;
					} else {
						tp.parentTag = null;
					}

					tp.visible = true;
					tp.tabPageType = TabPage.TabPageType.ITEMCATEGORY;
					tp.categoryCode = categoryCode;

					// Hard code to handle one item exception
					ArrayList<Item> itemList = new ArrayList<Item>();
					ArrayList<Category> categoryList = new ArrayList<Category>();

					// If either call throws, its list stays empty, which gives itemNo null and
					// childCount 0.
					try {
						itemList = WebServiceUtil_XE.getInstance()
								.getItemByCategory(appComId, deviceId,
										categoryCode);

						categoryList = WebServiceUtil_XE
								.getInstance()
								.getItemCategory(appComId, deviceId,
										categoryCode);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A category with exactly one item records that item's number on the page. Any
					// other count stores null.
					if (itemList.size() == 1) {
						tp.itemNo = itemList.get(0).itemNO;
					} else {
						tp.itemNo = null;
					}

					// childCount is the number of subcategories the server returned for this code.
					tp.childCount = categoryList.size();

					tabPageList.add(tp);
				} else if (programLink.startsWith("func://programcategory"
						.toLowerCase())) {
					String categoryCode = programLink.replace(
							"func://programcategory?categorycode="
									.toLowerCase(), "").trim().toUpperCase();
					tp.tag = tagProgramCategory + categoryCode;

					if (isMoreTabPageCreated) {
						tp.parentTag = tagMore;
						tp.adLevel++;
					} else {
						tp.parentTag = null;
					}
					tp.visible = true;
					tp.tabPageType = TabPage.TabPageType.PROGRAMCATEGORY;
					tp.categoryCode = categoryCode;

					ArrayList<Category> categoryList = new ArrayList<Category>();

					try {
						categoryList = WebServiceUtil_XE.getInstance()
								.getProgramCategory(appComId, deviceId,
										categoryCode);
					} catch (Exception e) {
						e.printStackTrace();
					}

					tp.childCount = categoryList.size();
					tabPageList.add(tp);
				} else if (programLink.startsWith("func://reservation"
						.toLowerCase())) {
					if (DataStorage.getInstance().company.isReservationVisible) {
						// The caption is stored whenever reservation is visible. The page itself
						// is added only once ToolKit reports that reservation has started.
						DataStorage.getInstance().reservationTabPageName = tp.caption;

						if (ToolKit.checkReservationStarted()) {
							tp.tag = tagReservation;
							if (isMoreTabPageCreated) {
								tp.parentTag = tagMore;
								tp.adLevel++;
							} else {
								tp.parentTag = null;
							}
							tp.tabPageType = TabPage.TabPageType.RESERVATION;
							tp.visible = true;

							tabPageList.add(tp);
						}
					}
				} else if (programLink.startsWith("func://takeaway"
						.toLowerCase())) {
					// When takeaway is hidden, the program is skipped entirely and its caption is
					// not stored.
					if (DataStorage.getInstance().company.isTakeawayVisible) {
						DataStorage.getInstance().takeawayTabPageName = tp.caption;

						tp.tag = tagTakeawayItemList;
						if (isMoreTabPageCreated) {
							tp.parentTag = tagMore;
							tp.adLevel++;
						} else {
							tp.parentTag = null;
						}
						tp.tabPageType = TabPage.TabPageType.TAKEAWAYITEMLIST;
						tp.visible = true;

						tabPageList.add(tp);
					}
				} else if (programLink.startsWith("func://more".toLowerCase())) {
					// From here on, every later program gets parentTag tagMore. A link that
					// matches none of the prefixes is dropped without a page.
					isMoreTabPageCreated = true;

					tp.tag = tagMore;
					tp.parentTag = null;
					tp.visible = true;
					tp.tabPageType = TabPage.TabPageType.MORE;
					tabPageList.add(tp);
				}
			}

			return tabPageList;
		}
	}

	private class ManualCollectMultipleStampTask extends
			AsyncTask<String, Integer, Integer> {
		protected void onPreExecute() {
			// Show dialog
			showLoadingDialog(GridHomeActivity.this, false, getResources()
					.getString(R.string.Alert_DataLoading));
		}

		@Override
		protected Integer doInBackground(String... params) {
			String qrCode = params[0];

			// Stays -1 if the call throws, which onPostExecute reports as server busy.
			int result = -1;
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();

				result = WebServiceUtil.getInstance()
						.multipleStampCollectManual(appComId, deviceId, qrCode);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(Integer result) {
			try {
				// 0 shows success and refreshes the current page. -105 shows the Invalid_QR_Code
				// message. -106 shows server busy with "(-106)" appended. -1 shows plain server
				// busy. Any other code shows Collect_Notice_Fail and also refreshes the page.
				if (result == 0) {
					Toast.makeText(getBaseContext(),
							R.string.Collect_Stamp_Success, Toast.LENGTH_SHORT)
							.show();

					pagerAdapter.getFragment(getPageCurrentItemPosition())
							.refresh();
				} else if (result == -105) {
					Toast.makeText(getBaseContext(), R.string.Invalid_QR_Code,
							Toast.LENGTH_SHORT).show();
				} else if (result == -106) {
					Toast.makeText(
							getBaseContext(),
							getResources().getString(
									R.string.Alert_ServerBusy)
									+ "(-106)", Toast.LENGTH_SHORT).show();
				} else if (result == -1) {
					Toast.makeText(getBaseContext(), R.string.Alert_ServerBusy,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), R.string.Collect_Notice_Fail,
							Toast.LENGTH_SHORT).show();

					pagerAdapter.getFragment(getPageCurrentItemPosition())
							.refresh();
				}
			} finally {
				// Dismiss dialog
				dismissLoadingDialog();
			}
		}
	}

	/**
	 * Must run after setContentView, since every lookup here reads the fragment_activity layout.
	 */
	private void bindLayoutObjects() {
		// LinearLayout Objects
		llCompanyWallpaper = (LinearLayout) findViewById(R.id.linearLayoutCompanyWallpaper);

		// TextView Objects
		tvHeader = (TextView) findViewById(R.id.textViewHeader);
		tvHeader.setTextColor(DataStorage.getInstance().company.applicationCaptionColor);
		// The header starts empty until SetTabTask sets the first page caption.
		tvHeader.setText(R.string.empty_string);

		pager = (ViewPager) findViewById(R.id.content_pager);
		ivShoppingBasket = (ImageView) findViewById(R.id.imageViewShoppingBasket);
		btnScan = (ImageButton) findViewById(R.id.buttonScan);
		btnBack = (ImageButton) findViewById(R.id.buttonBack);

		// Right Left Arrow
		ivLeftArrow = (ImageView) findViewById(R.id.doubleArrowLeft);
		ivRightArrow = (ImageView) findViewById(R.id.doubleArrowRight);

		// --------------------------------
		// Get Crazy Banner
		// --------------------------------
		crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);

		// --------------------------------
		// Get AD Banner
		// --------------------------------
		bannerAd = (AdvertisementBannerImageView) findViewById(R.id.iv_AdBannerBottom);

		// Set listeners
		ivShoppingBasket.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// Both start hidden. updatePageHeaderIcons and showBackButton show the back button later,
		// and nothing in this class shows the scan button.
		btnScan.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);

		TextView tvDummy = (TextView) findViewById(R.id.textview_dummyText);

		// The dummy view's shape background is recolored with the company menu color. If the view
		// has no background, nothing is recolored.
		GradientDrawable bgCustomShape = (GradientDrawable) tvDummy
				.getBackground();

		if (bgCustomShape != null)
			bgCustomShape
					.setColor(DataStorage.getInstance().company.menuBackgroundColor);
	}

	public void refreshBanner(int level) {
		// Banners are skipped entirely for the Conzoomer, SMERP and JITS publishers.
		if (!(publisher == Publisher.Conzoomer || publisher == Publisher.SMERP || publisher == Publisher.JITS)) {

			if (crazyBanner != null && crazyBanner.isShowing) {
				crazyBanner.dismiss();
			}

			// Each ad level maps to its own ad type, so nested screens can show a different banner
			// from top-level pages.
			bannerType = getAdTypeByLevel(level);
			bannerAd.setAdType(bannerType);

			// A banner that fails init() is hidden. Only a successful init counts an impression.
			if (!bannerAd.init()) {
				bannerAd.setVisibility(View.GONE);
			} else {
				bannerAd.updateImpressionCount();
			}

			// A second banner is set up only when the type has more than one image link. It uses
			// content link index 1 and image counter index 0, and it is kept only if its init()
			// succeeds.
			if (AdData.getImageLinkByType(bannerType).size() > 1) {
				crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
				bannerAd.setCrazyBanner(crazyBanner);
				crazyBanner.setImageData(
						bannerType,
						AdData.getImageContentLinkByType(bannerType).get(1),
						AdData.getImageCounterByType(bannerType).get(0));
				if (!crazyBanner.init()) {
					crazyBanner = null;
				}
			} else {
				crazyBanner = null;
			}
		}
	}

	/**
	 * Same steps as refreshBanner without updateImpressionCount. It is used for the first draw
	 * after setup, when no user page change has happened.
	 */
	public void refreshBannerWithoutImpression(int level) {
		if (!(publisher == Publisher.Conzoomer || publisher == Publisher.SMERP || publisher == Publisher.JITS)) {
			if (crazyBanner != null && crazyBanner.isShowing) {
				crazyBanner.dismiss();
			}

			bannerType = getAdTypeByLevel(level);
			bannerAd.setAdType(bannerType);

			if (!bannerAd.init()) {
				bannerAd.setVisibility(View.GONE);
			}

			if (AdData.getImageLinkByType(bannerType).size() > 1) {
				crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
				bannerAd.setCrazyBanner(crazyBanner);
				crazyBanner.setImageData(
						bannerType,
						AdData.getImageContentLinkByType(bannerType).get(1),
						AdData.getImageCounterByType(bannerType).get(0));
				if (!crazyBanner.init()) {
					crazyBanner = null;
				}
			} else {
				crazyBanner = null;
			}
		}
	}

	public void test() {
	}
}
