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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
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
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.AdvertisementBannerImageView;
import com.solledex.QuoteNOW.widget.CrazyBanner;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ImprovedGridActivity extends GridParentActivity implements
		View.OnClickListener {
	private static TabHost tabHost = null;
	private FragmentPageListener mFragmentPageListener;

	public LocalActivityManager mLocalActivityManager = null;

	public Intent mItItem = null;
	public Intent mItSearch = null;

	public GridFragmentPagerAdapter pagerAdapter;
	public ArrayList<TabPage> mTabPageList = null;
	public ArrayList<TabPage> mTabPageDisplayList = null;
	private LinearLayout llCompanyWallpaper = null;
	private ImageView ivLeftArrow = null;
	private ImageView ivRightArrow = null;
	public ViewPager pager = null;
	private FragmentManager fm;

	public boolean haveLatestNotice = false;
	public CrazyBanner crazyBanner = null;
	private AdvertisementBannerImageView bannerAd = null;
	private AdData.AdType bannerType = null;
	private Handler loadAdHandler = null;

	private boolean setTabTaskDone = false;
	private boolean loadAdDataDone = false;

	private int homeScreenPosition = 0;

	private WebserviceTimeTrack mWebserviceTracker = null;

	private ActionBar.TabListener tabListener = null;

	private SearchView searchView = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When restart() returns true, none of the layout, tracker or tab setup below runs.
		if (!restart()) {
			setContentView(R.layout.activity_improved_grid);

			bindLayoutObjects();

			// Web service tracker
			mWebserviceTracker = new WebserviceTimeTrack(this);
			mWebserviceTracker.start();

			init();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setIconified(true);
		
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(final String newText) {
						// Each submitted query opens a search result list at ad level 1.
						// onQueryTextChange consumes typing without searching.
						Intent it = new Intent(ImprovedGridActivity.this,
								ItemListActivity.class);
						Bundle b = new Bundle();
						b.putInt("Key_Page_Type", PageType.SEARCH.ordinal());
						b.putInt("Key_Ad_Level", 1);
						b.putString("Search_Key", newText);
						b.putString("Key_Category_Description", getResources()
								.getString(R.string.searchResut));
						it.putExtra("Key_Bundle", b);
						startActivity(it);
						return true;
					}

					@Override
					public boolean onQueryTextChange(final String newText) {
						return true;
					}
				});

		searchView
				.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View v,
							final boolean hasFocus) {
						// The home-as-up arrow shows only while the search field has focus. Losing
						// focus collapses the view and clears the query without submitting it.
						if (hasFocus) {
							getSupportActionBar().setHomeButtonEnabled(true);
							getSupportActionBar().setDisplayHomeAsUpEnabled(
									true);
						} else {
							getSupportActionBar().setHomeButtonEnabled(false);
							getSupportActionBar().setDisplayHomeAsUpEnabled(
									false);
							searchView.onActionViewCollapsed();
							searchView.setQuery("", false);
						}
					}
				});

		// Add takeaway order and search menus

		if(DataStorage.getInstance().company != null)
		{
			if (DataStorage.getInstance().company.isTakeawayVisible) {
				// The order menu appears only when company data exists and takeaway is visible.
				// Its order value 1 places it after search (0).
				MenuItem orderMenu = menu.add(mNavigationGroup, Const.Menu_EBasket, 1, getResources()
						.getString(R.string.empty_string))
						.setIcon(R.drawable.actionbar_icon_order);
				orderMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		MenuItem searchMenu = menu.add(mNavigationGroup, Const.Menu_Search, 0, getResources()
				.getString(R.string.empty_string))
				.setIcon(R.drawable.btn_search)
				.setActionView(searchView);
		searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		Intent intent = null;

		if (item.getItemId() == Const.Menu_LoginSetup) {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("UpdateLoginData", true);
			startActivity(intent);
		} else if (item.getItemId() == Const.Menu_About) {
			intent = new Intent(this, AboutScreen.class);
			startActivity(intent);
		} else if (item.getItemId() == Const.Menu_Exit) {
			quitApp();
		} else if (item.getItemId() == Const.Menu_EBasket) {
			intent = new Intent(this, TakeawayOrderActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == android.R.id.home){
			// The home arrow only appears during search, so here it just closes the search view.
			searchView.onActionViewCollapsed();
			searchView.setQuery("", false);
		}
		return true;
	}

	public int getPageCurrentItemPosition() {
		return pager.getCurrentItem();
	}

	public void quitApp() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.about)
				.setTitle(R.string.Alert_Friendly)
				.setMessage(R.string.Alert_Exit)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								// The run-time hit is sent and local hits are dispatched before
								// finish(), so pending analytics are flushed while the activity
								// still exists.
								mAppTracker.sendHit(appComId, "App Run Time");
								GoogleAnalytics.getInstance(
										ImprovedGridActivity.this)
										.dispatchLocalHits();

								ImprovedGridActivity.this.finish();
							}

						}).show();

	}

	@Override
	public void onBackPressed() {
		// In grid layouts, back is handled by the current page's fragment. Other layouts ask
		// before exiting.
		if (appLayout == AppLayout.HILTONGRID
				|| appLayout == AppLayout.SUPERLAYOUT8
				|| appLayout == AppLayout.IMPROVEDLAYOUT8) {
			pagerAdapter.getFragment(pager.getCurrentItem()).onBackPressed();
		} else {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.about)
					.setTitle(R.string.Alert_Friendly)
					.setMessage(R.string.Alert_Exit)
					.setNegativeButton(R.string.no, null)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									mAppTracker.sendHit(appComId,
											"App Run Time");
									GoogleAnalytics.getInstance(
											ImprovedGridActivity.this).dispatchLocalHits();

									ImprovedGridActivity.this.finish();
								}

							}).show();
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.imageViewCompanyMainButton02) {
			String websiteAddress = DataStorage.getInstance().company.mainButtonLink02
					.trim();
			if (!websiteAddress.equals("")) {
				ToolKit.openURI(this, websiteAddress);
			}
		} else if (v.getId() == R.id.imageViewCompanyMainButton04) {
			String websiteAddress = DataStorage.getInstance().company.mainButtonLink04
					.trim();
			if (!websiteAddress.equals("")) {
				ToolKit.openURI(this, websiteAddress);
			}
		} else if (v.getId() == R.id.imageViewNotice) {
			switchTabByTag("tagNotice");
		} else if (v.getId() == R.id.imageViewAdvertisingLink) {
			if (!DataStorage.getInstance().company.bannerTopAdvertisingContentLink
					.get(0).trim().equals("")) {
				Uri uri = Uri.parse(DataStorage.getInstance().company.bannerTopAdvertisingContentLink
						.get(0));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.imageViewCompanyBanner) {
			// Do nothing
		} else if (v.getId() == R.id.buttonBack) {
			onBackPressed();
		} else if (v.getId() == R.id.imageViewShoppingBasket) {
			// The takeaway order fragment opens inside the current page, one ad level deeper than
			// that page.
			pagerAdapter
					.getFragment(pager.getCurrentItem())
					.switchFragment(
							TakeawayOrderFragment
									.newInstance(
											null,
											"tagTakeawayOrder",
											getString(R.string.takeaway_order),
											pagerAdapter
													.getFragment(getPageCurrentItemPosition()).mAdLevel + 1));
		} else if (v.getId() == R.id.buttonScan) {
			// The scan intent is addressed by a company-specific category. The result comes back
			// in onActivityResult under BarcodeScannerRequestCode.
			Intent it = new Intent("com.solledex.QuoteNOW_DININGAPPS");
			it.addCategory("com.solledex.QuoteNOW_"
					+ DataStorage.getInstance().company.comId);
			it.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(it, Const.BarcodeScannerRequestCode);
		} else {
			Toast.makeText(this.getBaseContext(), "Unknown object clicked",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The tag must belong to a page in the display list, since the position comes from the pager
	 * adapter.
	 */
	public void switchTabByTag(final String tag) {
		pager.setCurrentItem(pagerAdapter.getPositionByTag(tag));
	}

	private class FragmentPageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			getSupportActionBar().setSelectedNavigationItem(position);
			MyFragment theFragment = pagerAdapter.getFragment(position);
			refreshBanner(theFragment.mAdLevel);
		}
	}

	private class ManualCollectMultipleStampTask extends
			AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(ImprovedGridActivity.this, false,
					getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected Integer doInBackground(final String... params) {
			String qrCode = params[0];
			int result = -1;
			try {
				String comId = AppConfig.getInstance().getAppComId();
				String userId = AppConfig.getInstance().getDeviceId();
				result = WebServiceUtil.getInstance().multipleStampCollectManual(comId, userId, qrCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			try {
				// Codes: 0 success, -105 invalid QR code, -106 server busy (code shown), -1 the
				// default left when the call throws. Success and any other failure both reload the
				// current page.
				if (result == 0) {
					Toast.makeText(ImprovedGridActivity.this.getBaseContext(),
							R.string.Collect_Stamp_Success, Toast.LENGTH_SHORT)
							.show();
					pagerAdapter.getFragment(getPageCurrentItemPosition()).refresh();
				} else if (result == -105) {
					Toast.makeText(ImprovedGridActivity.this.getBaseContext(), R.string.Invalid_QR_Code, Toast.LENGTH_SHORT).show();
				} else if (result == -106) {
					Toast.makeText(ImprovedGridActivity.this.getBaseContext(),
							getResources().getString(R.string.Alert_ServerBusy)
									+ "(-106)", Toast.LENGTH_SHORT).show();
				} else if (result == -1) {
					Toast.makeText(ImprovedGridActivity.this.getBaseContext(),
							R.string.Alert_ServerBusy, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ImprovedGridActivity.this.getBaseContext(),
							R.string.Collect_Notice_Fail, Toast.LENGTH_SHORT)
							.show();
					pagerAdapter.getFragment(getPageCurrentItemPosition())
							.refresh();
				}
			} finally {
				// The loading dialog shown in onPreExecute is always dismissed, even if a toast or
				// refresh throws.
				dismissLoadingDialog();
			}

		}
	}

	/**
	 * An AsyncTask set tab and tab content.
	 */
	private class SetTabTask extends
			AsyncTask<AppLayout, Integer, ArrayList<TabPage>> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(ImprovedGridActivity.this, false,
					getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<TabPage> doInBackground(final AppLayout... params) {
			AppLayout appLayout = params[0];
			ArrayList<TabPage> tabPageList = null;
			try {
				// get appComId and userId
				String comId = AppConfig.getInstance().getAppComId();
				String userId = AppConfig.getInstance().getDeviceId();

				// Only these three layouts build pages. Any other layout returns null and ends in
				// the exit dialog in onPostExecute.
				if (appLayout == AppLayout.HILTONGRID
						|| appLayout == AppLayout.SUPERLAYOUT8
						|| appLayout == AppLayout.IMPROVEDLAYOUT8) {
					ArrayList<Program> programList = null;

						programList = WebServiceUtil_XE.getInstance()
								.getProgramByCategory(comId, userId, "TABPAGE");
						// This must run before createTabPagesByProgramListForGrid, which reads
						// haveStampFunc to decide whether to add the stamp pages.
						if (DataStorage.getInstance().company.haveStampFunc) {
							try {
								String stampPara[] = WebServiceUtil_XE
										.getInstance().getUserStampPara(comId,
												userId);
								// The first value must be "1" (manual) or "0"; anything else,
								// including an empty array, turns the stamp feature off. A second
								// value of zero or less is stored as 0. So {"1","5"} gives
								// isManual true and effectiveAfter 5, while {"0","-3"} gives false
								// and 0.
								if (stampPara != null && stampPara.length > 0
										&& (stampPara[0].equals("1") || stampPara[0].equals("0"))) {
									if (stampPara[0].equals("1")) {
										DataStorage.getInstance().company.isManual = true;
									} else if (stampPara[0].equals("0")) {
										DataStorage.getInstance().company.isManual = false;
									}
									if (Integer.parseInt(stampPara[1]) > 0) {
										DataStorage.getInstance().company.effectiveAfter = Integer
												.parseInt(stampPara[1]);
									} else {
										DataStorage.getInstance().company.effectiveAfter = 0;
									}
								} else {
									DataStorage.getInstance().company.haveStampFunc = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					// Create tab pages.
					tabPageList = createTabPagesByProgramListForGrid(programList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tabPageList;
		}

		@Override
		protected void onPostExecute(final ArrayList<TabPage> tabPageList) {
			// A null list comes from a web service exception or a non-grid layout. The user can
			// only acknowledge, and the activity then finishes.
			if (tabPageList == null) { // the tab pages could not be loaded
				dismissLoadingDialog();
				ToolKit.showAlertDialog(ImprovedGridActivity.this, R.string.Alert_Friendly, R.string.Alert_ServerBusyAndExit, null,
						R.string.Menu_OK, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						});
				return;
			}
			try {
				setTabTaskDone = true;
				mTabPageList = tabPageList;
				mTabPageDisplayList = HiltonGridOrder(mTabPageList);

				fm = getSupportFragmentManager();
				pagerAdapter = new GridFragmentPagerAdapter(fm,
						mTabPageDisplayList, ImprovedGridActivity.this);

				mFragmentPageListener = new FragmentPageListener();
				pager.setAdapter(pagerAdapter);
				// Keeping every page alive means off-screen pages are never destroyed while
				// swiping.
				pager.setOffscreenPageLimit(pagerAdapter.getCount());
				pagerAdapter.setHomeScreenPosition(homeScreenPosition);

				// The current item is set before the page listener is attached, so this first
				// selection does not call refreshBanner and count an impression. The banner is
				// refreshed without an impression in the finally block instead.
				if (haveLatestNotice) {
					pager.setCurrentItem(0);
				} else {
					pager.setCurrentItem(pagerAdapter.getHomeScreenPosition());
				}
				pager.setOnPageChangeListener(mFragmentPageListener);

				// Tabs are added in display-list order, so tab index and pager position match one
				// to one. onTabSelected and onPageSelected rely on that mapping.
				for (int i = 0; i < mTabPageDisplayList.size(); i++) {
					getSupportActionBar().addTab(
							getSupportActionBar().newTab()
									.setText(mTabPageDisplayList.get(i).caption)
									.setTabListener(tabListener));
				}
				
				if (haveLatestNotice) {
					getSupportActionBar().setSelectedNavigationItem(0);
				} else {
					getSupportActionBar().setSelectedNavigationItem(
							pagerAdapter.getHomeScreenPosition());
				}
			} finally {
				// Tab setup and ad image download finish independently. Whichever completes second
				// refreshes the banner, here or in loadAdHandler.
				if (loadAdDataDone) {
					refreshBannerWithoutImpression(pagerAdapter.getFragment(
							pager.getCurrentItem()).mAdLevel);
				}

				dismissLoadingDialog();

				// The instruction screen opens here only when no popup ad is pending, as recorded
				// by popupAdFinished in init().
				promotionReady = true;
				if (appLayout == AppLayout.HILTONGRID
						&& !AppConfig.getInstance().hideInstruction
						&& popupAdFinished) {
					Intent it = new Intent(ImprovedGridActivity.this,
							InstructionActivity.class);
					startActivity(it);
				}

				// Upload tracker to Server.
				mWebserviceTracker.sendHit("TabPage");
			}
		}

		private ArrayList<TabPage> HiltonGridOrder(
				final ArrayList<TabPage> tabPageList) {
			ArrayList<TabPage> hiltonGridOrderedList = new ArrayList<TabPage>();
			for (TabPage page : tabPageList) {
				if (page.tabPageType == TabPage.TabPageType.MORE) {
					hiltonGridOrderedList.add(page);
					break;
				} else {
					if (page.tabPageType == TabPage.TabPageType.STAMPITEMLIST
							|| page.tabPageType == TabPage.TabPageType.STAMPPROCESS) {
						continue;
					}
					hiltonGridOrderedList.add(page);
				}
			}
			return hiltonGridOrderedList;
		}

		private void createSearchPageForGrid(
				final ArrayList<TabPage> tabPageList) {
			// The tag search page
			TabPage tabPageSearch = new TabPage();
			tabPageSearch.tag = "tagSearch";
			tabPageSearch.parentTag = null;
			tabPageSearch.tabPageProgramCode = null;
			tabPageSearch.caption = getString(R.string.keyword_search);
			tabPageSearch.drawable = null;
			tabPageSearch.visible = false;
			tabPageSearch.tabPageType = TabPage.TabPageType.SEARCH;
			tabPageList.add(tabPageSearch);
		}

		private void createNoticePageForGrid(
				final ArrayList<TabPage> tabPageList) {
			// The tag notice page.
			TabPage tabPageNotice = new TabPage();
			tabPageNotice.tag = "tagNotice";
			tabPageNotice.parentTag = null;
			tabPageNotice.tabPageProgramCode = null;
			tabPageNotice.caption = getString(R.string.notice);
			tabPageNotice.drawable = null;
			tabPageNotice.visible = true;
			tabPageNotice.tabPageType = TabPage.TabPageType.NOTICE;
			tabPageList.add(tabPageNotice);
		}

		private void createTicketForGrid(final ArrayList<TabPage> tabPageList) {
			// The tag ticket page.
			TabPage tabPageTicket = new TabPage();
			tabPageTicket.tag = "tagTicket";
			tabPageTicket.parentTag = null;
			tabPageTicket.tabPageProgramCode = null;
			tabPageTicket.caption = getString(R.string.ticket_caption);
			tabPageTicket.drawable = null;
			tabPageTicket.visible = false;
			tabPageTicket.tabPageType = TabPage.TabPageType.TICKET;
			tabPageList.add(tabPageTicket);
		}

		private void createStampPageForGrid(final ArrayList<TabPage> tabPageList) {
			TabPage tabPageStamp = new TabPage();
			tabPageStamp.tag = "tagStampMain";
			tabPageStamp.parentTag = null;
			tabPageStamp.tabPageProgramCode = null;
			tabPageStamp.caption = getString(R.string.stamp);
			tabPageStamp.drawable = null;
			tabPageStamp.visible = false;
			tabPageStamp.tabPageType = TabPage.TabPageType.STAMPMAIN;
			tabPageList.add(tabPageStamp);

			TabPage tabPageStampItemList = new TabPage();
			tabPageStampItemList.tag = "tagStampItemList";
			tabPageStampItemList.parentTag = null;
			tabPageStampItemList.tabPageProgramCode = null;
			tabPageStampItemList.caption = getString(R.string.stamp);
			tabPageStampItemList.drawable = null;
			tabPageStampItemList.visible = false;
			tabPageStampItemList.tabPageType = TabPage.TabPageType.STAMPITEMLIST;
			tabPageList.add(tabPageStampItemList);

			TabPage tabPageMultipleStamp = new TabPage();
			tabPageMultipleStamp.tag = "tagStampProcess";
			tabPageMultipleStamp.parentTag = null;
			tabPageMultipleStamp.tabPageProgramCode = null;
			tabPageMultipleStamp.caption = getString(R.string.stamp);
			tabPageMultipleStamp.drawable = null;
			tabPageMultipleStamp.visible = false;
			tabPageMultipleStamp.tabPageType = TabPage.TabPageType.STAMPPROCESS;
			tabPageList.add(tabPageMultipleStamp);
		}

		/**
		 * Create TabPages by program list return by web service
		 * 
		 * @param programList
		 * @return ArrayList of TabPage return to calling activity
		 */
		private ArrayList<TabPage> createTabPagesByProgramListForGrid(
				final ArrayList<Program> programList) {
			ArrayList<TabPage> tabPageList = new ArrayList<TabPage>();
			boolean isSystemTabPagesCreated = false;
			boolean isMoreTabPageCreated = false;

			String appComId = AppConfig.getInstance().getAppComId();
			String userId = AppConfig.getInstance().getDeviceId();

			// homeScreenPosition counts the system pages placed ahead of the program pages, so
			// that the first program page becomes the home screen. Stamp adds three pages but
			// counts as one, because HiltonGridOrder keeps only STAMPMAIN. With notice, ticket and
			// stamp all present, the display list is notice, ticket, stamp and the home position
			// is 3.
			homeScreenPosition = 0;

			if (!isSystemTabPagesCreated) {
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

			for (Program program : programList) {
				String programLink = program.programLink.trim().toLowerCase();
				TabPage tabPageTemp = new TabPage();
				tabPageTemp.tabPageProgramCode = program.programCode;
				tabPageTemp.caption = program.programDesc;
				tabPageTemp.link = programLink;

				if (programLink.startsWith("func://promotion".toLowerCase())) {
					tabPageTemp.tag = "tagPromotion";
					tabPageTemp.adLevel = 0;
					if (isMoreTabPageCreated) {
						tabPageTemp.parentTag = "tagMore";
					} else {
						tabPageTemp.parentTag = null;
					}
					tabPageTemp.visible = true;
					tabPageTemp.tabPageType = TabPage.TabPageType.PROMOTION;
					tabPageTemp.caption = DataStorage.getInstance().company.menuCaptionText01;
					tabPageList.add(tabPageTemp);

					// Grid layouts always follow the promotion page with a hidden hot-item page at
					// ad level 1. The promotion page itself stays at ad level 0.
					if (appLayout == AppLayout.HILTONGRID
							|| appLayout == AppLayout.SUPERLAYOUT8
							|| appLayout == AppLayout.IMPROVEDLAYOUT8) {
						TabPage tabPageHotItem = new TabPage();
						tabPageHotItem.tag = "tagHotItem";
						tabPageHotItem.adLevel = 1;
						tabPageHotItem.parentTag = null;
						tabPageHotItem.tabPageProgramCode = null;
						tabPageHotItem.drawable = null;
						tabPageHotItem.visible = false;
						tabPageHotItem.tabPageType = TabPage.TabPageType.HOTITEM;
						tabPageHotItem.caption = DataStorage.getInstance().company.menuCaptionText02;
						tabPageList.add(tabPageHotItem);
					}

				} else if (programLink.startsWith("func://mainmenu".toLowerCase())) {
					tabPageTemp.tag = "tagMainMenu";
					if (isMoreTabPageCreated) {
						tabPageTemp.parentTag = "tagMore";
						// Pages reached through the More page sit one ad level deeper than
						// top-level pages.
						tabPageTemp.adLevel++;
					} else {
						tabPageTemp.parentTag = null;
					}
					tabPageTemp.visible = true;
					tabPageTemp.tabPageType = TabPage.TabPageType.MAINMENU;
					tabPageList.add(tabPageTemp);
				} else if (programLink.startsWith("func://itemcategory"
						.toLowerCase())) {
					String categoryCode = programLink
							.replace("func://itemcategory?categorycode=".toLowerCase(), "")
							.trim().toUpperCase();
					tabPageTemp.tag = "tagItemCategory_" + categoryCode;
					if (isMoreTabPageCreated) {
						tabPageTemp.parentTag = "tagMore";
						tabPageTemp.adLevel++;
					} else {
						tabPageTemp.parentTag = null;
					}
					tabPageTemp.visible = true;
					tabPageTemp.tabPageType = TabPage.TabPageType.ITEMCATEGORY;
					tabPageTemp.categoryCode = categoryCode;

					ArrayList<Item> itemList = new ArrayList<Item>();
					ArrayList<Category> categoryList = new ArrayList<Category>();
					Category category = null;
					try {
						itemList = WebServiceUtil_XE.getInstance()
								.getItemByCategory(appComId, userId,
										categoryCode);
						categoryList = WebServiceUtil_XE.getInstance()
								.getItemCategory(appComId, userId, categoryCode);
						category = WebServiceUtil_XE.getInstance()
								.getItemCategoryDetails(appComId, userId,
										categoryCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An item number is kept only when the category holds exactly one item. If the
					// web calls above throw, the empty lists leave itemNo null and childCount 0.
					if (itemList.size() != 1) {
						tabPageTemp.itemNo = null;
					} else {
						tabPageTemp.itemNo = itemList.get(0).itemNO;
					}

					if (category != null) {
						tabPageTemp.pageLayout = category.pageLayout;
					}

					tabPageTemp.childCount = categoryList.size();

					tabPageList.add(tabPageTemp);
				} else if (programLink.startsWith("func://programcategory"
						.toLowerCase())) {
					String categoryCode = programLink.replace(
							"func://programcategory?categorycode=".toLowerCase(), "").trim()
							.toUpperCase();
					tabPageTemp.tag = "tagProgramCategory_" + categoryCode;
					if (isMoreTabPageCreated) {
						tabPageTemp.parentTag = "tagMore";
						tabPageTemp.adLevel++;
					} else {
						tabPageTemp.parentTag = null;
					}
					tabPageTemp.visible = true;
					tabPageTemp.tabPageType = TabPage.TabPageType.PROGRAMCATEGORY;
					tabPageTemp.categoryCode = categoryCode;

					ArrayList<Category> categoryList = new ArrayList<Category>();
					try {
						categoryList = WebServiceUtil_XE.getInstance()
								.getProgramCategory(appComId, userId,
										categoryCode);
					} catch (Exception e) {
						e.printStackTrace();
					}

					tabPageTemp.childCount = categoryList.size();

					tabPageList.add(tabPageTemp);
				} else if (programLink.startsWith("func://reservation"
						.toLowerCase())) {
					if (DataStorage.getInstance().company.isReservationVisible) {
						// The reservation caption is stored whenever reservation is visible. The
						// page itself is added only once ToolKit.checkReservationStarted() is
						// true.
						DataStorage.getInstance().reservationTabPageName = tabPageTemp.caption;
						if (ToolKit.checkReservationStarted()) {
							tabPageTemp.tag = "tagReservation";
							if (isMoreTabPageCreated) {
								tabPageTemp.parentTag = "tagMore";
								tabPageTemp.adLevel++;
							} else {
								tabPageTemp.parentTag = null;
							}
							tabPageTemp.tabPageType = TabPage.TabPageType.RESERVATION;
							tabPageTemp.visible = true;
							tabPageList.add(tabPageTemp);
						}
					}
				} else if (programLink.startsWith("func://takeaway".toLowerCase())) {
					if (DataStorage.getInstance().company.isTakeawayVisible) {
						DataStorage.getInstance().takeawayTabPageName = tabPageTemp.caption;
						tabPageTemp.tag = "tagTakeawayItemList";
						if (isMoreTabPageCreated) {
							tabPageTemp.parentTag = "tagMore";
							tabPageTemp.adLevel++;
						} else {
							tabPageTemp.parentTag = null;
						}
						tabPageTemp.tabPageType = TabPage.TabPageType.TAKEAWAYITEMLIST;
						tabPageTemp.visible = true;
						tabPageList.add(tabPageTemp);
					}
				} else if (programLink.startsWith("func://more".toLowerCase())) {
					// From here on, every later program page is parented under "tagMore" and gets
					// a raised ad level. Links that match no prefix add no page at all.
					isMoreTabPageCreated = true;
					tabPageTemp.tag = "tagMore";
					tabPageTemp.parentTag = null;
					tabPageTemp.visible = true;
					tabPageTemp.tabPageType = TabPage.TabPageType.MORE;
					tabPageList.add(tabPageTemp);
				}
			}

			return tabPageList;
		}
	}

	public void updatePageHeaderIcons(final MyFragment theFragment) {
	}

	public void showBackButton(final boolean isShow) {
	}
	
	@Override
	public void setTitle(CharSequence title) {
		SpannableString spannableString = new SpannableString(title);
		// The span covers the whole title, from 0 to its length, in the company caption colour.
		spannableString.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0, title.length(), 0);
		getSupportActionBar().setTitle(spannableString);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == Const.BarcodeScannerRequestCode) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				// Only http and https results are opened; any other scanned content is ignored.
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
				String contents = data.getStringExtra("SCAN_RESULT");
				// A stamp scan result is sent as the QR code for manual multiple-stamp collection.
				new ManualCollectMultipleStampTask().execute(contents);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateLeftRightArrow() {
		// The arrows stay fully visible for 3000 ms, then fade out over 1000 ms, starting at
		// offset 3000. At the end both are hidden.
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
			@Override
			public void onAnimationEnd(final Animation animation) {
				ivLeftArrow.setVisibility(View.GONE);
				ivRightArrow.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationStart(final Animation animation) {
			}

		});
		ivLeftArrow.clearAnimation();
		ivRightArrow.clearAnimation();

		// Alpha 170 of 255 draws the arrows at about two thirds opacity.
		ivLeftArrow.setAlpha(170);
		ivRightArrow.setAlpha(170);

		if (pager.getCurrentItem() == 0) {
			ivLeftArrow.setVisibility(View.GONE);
			ivRightArrow.setVisibility(View.VISIBLE);
			ivRightArrow.startAnimation(arrowAnimation);
		} else if (pager.getCurrentItem() == pager.getChildCount() - 1) {
			ivLeftArrow.setVisibility(View.VISIBLE);
			ivRightArrow.setVisibility(View.GONE);
			ivLeftArrow.startAnimation(arrowAnimation);
		} else {
			ivLeftArrow.setVisibility(View.VISIBLE);
			ivRightArrow.setVisibility(View.VISIBLE);
			ivLeftArrow.startAnimation(arrowAnimation);
			ivRightArrow.startAnimation(arrowAnimation);
		}
	}

	/**
	 * Three publishers show no banner. The crazy banner is used only when the ad type has more
	 * than one image link: it takes content link 1 and counter 0. Otherwise it is cleared.
	 */
	public void refreshBanner(final int adLevel) {
		if (publisher == Publisher.Conzoomer || publisher == Publisher.SMERP
				|| publisher == Publisher.JITS) {
			return;
		}

		if (crazyBanner != null && crazyBanner.isShowing) {
			crazyBanner.dismiss();
		}
		bannerType = getAdTypeByLevel(adLevel);
		bannerAd.setAdType(bannerType);

		if (!bannerAd.init()) {
			bannerAd.setVisibility(View.GONE);
		} else {
			// Only this method counts an impression, so page changes count and setup refreshes do
			// not.
			bannerAd.updateImpressionCount();
		}

		if (AdData.getImageLinkByType(bannerType).size() > 1) {
			crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
			bannerAd.setCrazyBanner(crazyBanner);
			crazyBanner.setImageData(bannerType, AdData
					.getImageContentLinkByType(bannerType).get(1), AdData
					.getImageCounterByType(bannerType).get(0));
			if (!crazyBanner.init()) {
				crazyBanner = null;
			}
		} else {
			crazyBanner = null;
		}

	}

	/**
	 * Same as refreshBanner but without counting an impression. It is used for the initial banner
	 * and after the ad images load.
	 */
	public void refreshBannerWithoutImpression(final int adLevel) {
		if (publisher == Publisher.Conzoomer || publisher == Publisher.SMERP
				|| publisher == Publisher.JITS) {
			return;
		}
		
		if (crazyBanner != null && crazyBanner.isShowing) {
			crazyBanner.dismiss();
		}
		bannerType = getAdTypeByLevel(adLevel);
		bannerAd.setAdType(bannerType);

		if (!bannerAd.init()) {
			bannerAd.setVisibility(View.GONE);
		}

		if (AdData.getImageLinkByType(bannerType).size() > 1) {
			crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
			bannerAd.setCrazyBanner(crazyBanner);
			crazyBanner.setImageData(bannerType, AdData
					.getImageContentLinkByType(bannerType).get(1), AdData
					.getImageCounterByType(bannerType).get(0));
			if (!crazyBanner.init()) {
				crazyBanner = null;
			}
		} else {
			crazyBanner = null;
		}

	}

	private void init() {
		// Set Action Bar backgound
		if (DataStorage.getInstance().company != null
				&& DataStorage.getInstance().company.Title_Bar_Start_Color != -1
				&& DataStorage.getInstance().company.Title_Bar_End_Color != -1) {
			int startColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
			int endColor = DataStorage.getInstance().company.Title_Bar_End_Color;

			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { startColor, endColor }); // orientation and
															// colours
			gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			getSupportActionBar().setBackgroundDrawable(gradient);
		}
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		
		setTitle(DataStorage.getInstance().company.comName);

		tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab,
					FragmentTransaction ft) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab,
					FragmentTransaction ft) {
				// nothing
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab,
					FragmentTransaction ft) {
				// nothing
			}
		};

		loadAdHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.arg1 == 1) {
					// Image load success.
					loadAdDataDone = true;
					// The handler is created on the UI thread, so both flags are read and written
					// on that thread only. The pager is used only after SetTabTask has installed
					// the adapter.
					if (setTabTaskDone) {
						refreshBannerWithoutImpression(pagerAdapter.getFragment(
								pager.getCurrentItem()).mAdLevel);
					}
				}
			}
		};

		if (publisher == Publisher.FingerAd) {
			AdData.downloadAdImage(loadAdHandler);
		}

		// The tab task starts after loadAdHandler exists, so either completion order is handled.
		SetTabTask setTabTask = new SetTabTask();
		setTabTask.execute(appLayout);

		loadWallPaper(llCompanyWallpaper);

		// popupAdFinished is true at once when the publisher is not FingerAd or there is no popup
		// link.
		if (publisher == Publisher.FingerAd) {
			String popupLink = DataStorage.getInstance().company.popupAdvertisingImageLink;
			if (popupLink != null && popupLink.length() > 0) {
				Intent it = new Intent(this, PopupActivity.class);
				startActivity(it);
			} else {
				popupAdFinished = true;
			}
		} else {
			popupAdFinished = true;
		}
	}

	private void bindLayoutObjects() {
		llCompanyWallpaper = (LinearLayout) findViewById(R.id.linearLayoutCompanyWallpaper);
		pager = (ViewPager) findViewById(R.id.content_pager);
		ivLeftArrow = (ImageView) findViewById(R.id.doubleArrowLeft);
		ivRightArrow = (ImageView) findViewById(R.id.doubleArrowRight);
		crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
		bannerAd = (AdvertisementBannerImageView) findViewById(R.id.iv_AdBannerBottom);
		
		TextView tvDummy = (TextView) findViewById(R.id.textview_dummyText);
		// The dummy text view's shape background is recoloured to the company menu background
		// colour. Nothing is recoloured when it has no background.
		GradientDrawable bgCustomShape = (GradientDrawable) tvDummy.getBackground();
		if (bgCustomShape != null) {
			bgCustomShape.setColor(DataStorage.getInstance().company.menuBackgroundColor);
		}
	}
}
