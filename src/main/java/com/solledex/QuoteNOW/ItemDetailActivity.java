/*
 * Shows one catalogue item and lets the user act on it. A background task reads the item number,
 * category and entry type from the launching intent and fetches the item from the web service; a
 * UI-thread Handler then caches the item in the local item table, fills the name, price,
 * description, dial button, map and an image pager, and shows alerts for errors. Worker threads
 * download the spec, fact sheet and 360 zip. The 360 frames are decoded into bitmaps for a
 * full-screen popup and freed again on resume, back press or tap. After the item loads, a campaign
 * list with vote buttons is fetched, and on pause mItem is written back to the e-basket or
 * quotation table.
 */
package com.solledex.QuoteNOW;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.solledex.QuoteNOW.beans.Campaign;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.data.EBasketData;
import com.solledex.QuoteNOW.data.ItemData;
import com.solledex.QuoteNOW.data.QuotationItemsData;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.FileWrapper;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebException;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.widget.AdvertisementBannerImageView;
import com.solledex.QuoteNOW.widget.CompanyMainButtonImageView;
import com.solledex.QuoteNOW.widget.CrazyBanner;
import com.solledex.QuoteNOW.widget.ItemImageView;
import com.solledex.QuoteNOW.widget.ProductImageView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own click listener for the header buttons and its own gesture listener. Its
 * fling and single-tap callbacks fire for touches on any view that forwards events to
 * mGestureScanner.
 */
public class ItemDetailActivity extends GridParentActivity implements View.OnClickListener, View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private MyViewPagerAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Decoded frames of the 360 view. show360view rebuilds this list, and bitmapRecycle recycles
	 * the frames and sets it to null.
	 */
	private ArrayList<Bitmap> mImage360List = null;
	private PageIndicator mIndicator;

	private TextView tvHeader = null;

	private ImageButton btnHome = null;
	private ImageButton btnBack = null;
	private ImageButton btnSearch = null;
	private ImageButton btnScan = null;
	private ImageView ivCompanyMainButton02 = null;
	private ImageView ivCompanyMainButton04 = null;
	private ImageView ivShare = null;
	private ImageView ivShoppingBasket = null;

	private RelativeLayout noticeLayout = null;

	/**
	 * Position of mItemNo inside mItemNoArray, found with indexOf in
	 * RefreshItemDetailTask.onPreExecute, so it is -1 when the number is not in the array. The
	 * spec and fact-sheet downloads use it to pick the item number.
	 */
	private int mItemIndex = 0;
	/**
	 * Filled only on the search reload path of loadingItemFromWeb, where it holds the search
	 * results.
	 */
	private ArrayList<Item> mItemList = null;
	private String mCategoryCode = null;
	private String mCategoryDescription = null;
	private String mItemNo;
	private Item mItem;
	private ArrayList<String> mItemNoArray;
	/**
	 * Where the screen was opened from, read from the Key_EnterFrom extra with default 0. It picks
	 * the reload branch in loadingItemFromWeb and the table that onPause writes mItem back to.
	 */
	private int mEntryType;
	/**
	 * A fling counts only if the finger moves up by more than 100 px while the vertical speed
	 * exceeds 200 px/s. For example, a fling from y 500 to y 380 at velocityY -450 passes, because
	 * 120 > 100 and 450 > 200.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Full-screen popup showing either the enlarged image pager or the 360 view. Only the latest
	 * one is referenced, and null means none is open.
	 */
	private PopupWindow mPopupImage = null;

	/**
	 * Set while the image click handler builds the enlarged popup, so a second click during that
	 * work is ignored.
	 */
	private boolean isLoadingLargeImage;

	/**
	 * Positive image time ticks of the current item, in image order 1 to 4; its size is the page
	 * count of the inline pager. It stays null until the first ITEM_SUCCESS message is handled.
	 */
	private ArrayList<Long> mImageSizeList = null;
	private GestureDetector mGestureScanner;

	private RelativeLayout item_Detail_Manager;
	private LinearLayout wallPaperLayout;

	private LinearLayout mLayoutStoreLocation;
	private Button itemSpec;
	private Button itemFactSheet;

	/**
	 * Paths of the extracted 360 frames. The 360 worker thread writes them and show360view reads
	 * them on the UI thread.
	 */
	private String[] imagePath;
	private Button item360view;

	private String PHOTO_ID = "PHOTO_ID_PLACEHOLDER";

	private QuotationItemsData itemsDatabase;
	/**
	 * onPause writes mItem back to the quotation table only while this is 0.
	 */
	private int quotationStatus;
	private EBasketData ebDatabase;
	private ItemData itemData;

	/**
	 * Static so that scrollViewIntercept can reach it without an instance. It holds the inner
	 * ScrollView of the most recently initialised screen.
	 */
	private static ScrollView mScrollView = null;
	private LinearLayout layoutItemDescription;
	private TextView mTextViewItemName;
	private TextView mTextViewSellingPrice;
	private TextView itemDescription;
	private ScrollView sv_ItemDescription;

	private ImageView dialButton;
	private ImageButton like;
	private ImageView fbShareButton;

	private Handler handler;

	/**
	 * Touch tracking for the inline pager: the x and y travel added up since ACTION_DOWN decides
	 * whether the outer scroll view may take over the drag.
	 */
	private float lastX;
	private float lastY;
	private float xDistance;
	private float yDistance;

	protected ProgressDialog loading;

	private LinearLayout mListCampaignDesc = null;
	private LinearLayout mListCampaignVote = null;
	private LinearLayout mListCampaign = null;
	private ArrayList<Campaign> mCampaignList = null;

	private PullToRefreshScrollView largeScrollView = null;
	/**
	 * Set when a pull gesture started the reload, so that onPostExecute knows to call
	 * onRefreshComplete and then clears it.
	 */
	private boolean isPulltoRefresh = false;

	/**
	 * Secondary banner that onFling shows. It is null when the ad type has fewer than two image
	 * links or when its init fails.
	 */
	private CrazyBanner crazyBanner = null;
	private AdvertisementBannerImageView bannerAd = null;
	private AdData.AdType bannerType = null;

	/**
	 * onBackPressed finishes the activity only while this static list is empty.
	 */
	private static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Runnables that show short confirmation toasts when run on the UI thread.
	 */
	final Runnable likePhotoNotification = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getBaseContext(), "You Like This Photo", Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable mUpdateFacebookNotification = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getBaseContext(), "Posted", Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable shareNotification = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getBaseContext(), "Shared", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * restart() comes from the parent class; the layout is built and the item load started only
	 * when it returns false. bindLayoutObjects must run first, because initView uses tvHeader and
	 * largeScrollView. initView in turn must come before the task, because it creates the handler
	 * that the task posts to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!restart()) {

			setContentView(R.layout.activity_item_detail);
			bindLayoutObjects();
			initActionBar();
			initView();

			new RefreshItemDetailTask().execute((String) null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result for the barcode request code is handled.
		if (requestCode == Const.BarcodeScannerRequestCode) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				if (contents.startsWith("http://".toLowerCase())) {
					try {
						ToolKit.openURL(this, contents);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// restart() runs again on every resume. Then any 360 frames left from a popup are freed,
		// which also clears the list that initView created.
		restart();

		bitmapRecycle();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		// mItem goes back to the table it came from: the e-basket table for From_EBasket, or the
		// quotation items table for From_Quotation while quotationStatus is 0. Other entry types
		// write nothing.
		if (mEntryType == Const.From_EBasket) {
			ebDatabase.openDatabase();
			ebDatabase.updateRowData(mItem);
			ebDatabase.closeDatabase();
		} else if (mEntryType == Const.From_Quotation) {
			if (quotationStatus == 0) {
				itemsDatabase.openDatabase();
				itemsDatabase.updateRowData(mItem);
				itemsDatabase.closeDatabase();
			}
		}

		// The item table is closed on every pause, even though the ITEM_SUCCESS handler already
		// closes it after each insert.
		itemData.closeDatabase();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open popup and frees the 360 frames. The activity
		// itself is finished on a later press, and only while mActivityList is empty; with a
		// non-empty list, back does nothing more.
		if (mPopupImage != null && mPopupImage.isShowing()) {
			mPopupImage.dismiss();
			mPopupImage = null;
			bitmapRecycle();
		} else {

			if (mPopupImage != null) {
				mPopupImage = null;
			}
			if (mActivityList.size() == 0) {				
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single always-visible share action in the navigation group. onOptionsItemSelected
		// handles it the same way as the header share icon.
		menu.add(mNavigationGroup, Const.Menu_Share, 0,
				getResources().getString(R.string.Menu_Share)).setIcon(R.drawable.ic_action_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like back. Every selection returns true, so none is passed on to the
		// parent class.
		if (item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		else if (item.getItemId() == Const.Menu_Share) {
			String mComId = AppConfig.getInstance().getAppComId();
			String mDeviceId = AppConfig.getInstance().getDeviceId();
			// Shares the image of the current inline pager page, passing -1 for both width and
			// height to the cache and download calls.
			new ShareTask().setContext(getBaseContext()).setComId(mComId).setDeviceId(mDeviceId)
					.setImageSize(-1, -1).execute((String) null);
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		// Only back, scan, the advertising link and the header share icon do anything. The other
		// views registered in bindLayoutObjects reach no matching branch, and the share-button
		// branch has no body.
		if (v.getId() == R.id.buttonBack) {

			onBackPressed();
		} else if (v.getId() == R.id.buttonScan) {
			// The scan request uses a custom action plus a category built from the company comId;
			// the result comes back in onActivityResult under BarcodeScannerRequestCode.
			Intent intent = new Intent("com.solledex.QuoteNOW_DININGAPPS");
			intent.addCategory("com.solledex.QuoteNOW_" + DataStorage.getInstance().company.comId); // Remember to set manifest
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, Const.BarcodeScannerRequestCode);

		} else if (v.getId() == R.id.imageViewAdvertisingLink) {
			// The browser opens only when the first top-banner link is not blank after trimming.
			// get(0) needs the list to hold at least one entry.
			if (!DataStorage.getInstance().company.bannerTopAdvertisingContentLink.get(0).trim().equals("")) {
				Uri uri = Uri.parse(DataStorage.getInstance().company.bannerTopAdvertisingContentLink.get(0));
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(launchBrowser);
			}

		} else if (v.getId() == R.id.imageViewShare) {
			String mComId = AppConfig.getInstance().getAppComId();
			String mDeviceId = AppConfig.getInstance().getDeviceId();
			new ShareTask().setContext(getBaseContext()).setComId(mComId).setDeviceId(mDeviceId)
			.setImageSize(-1, -1).execute((String) null);
		} else if (v.getId() == R.id.shareButton) {
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		try {
			// e1 minus e2 is positive only when the finger moved up, so only upward flings open
			// the crazy banner. Any exception is printed and dropped, and false is returned so the
			// fling is not consumed.
			if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
				if (crazyBanner != null) {
					crazyBanner.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true makes the detector report the down event as handled, so the forwarding
		// view keeps getting the rest of the gesture and flings and taps can be detected.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// A tap on any forwarding view closes an open popup. Unlike onBackPressed, this does not
		// recycle the 360 frames.
		if (mPopupImage != null && mPopupImage.isShowing()) {
			mPopupImage.dismiss();
			mPopupImage = null;
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureScanner.onTouchEvent(event);
	}

	/**
	 * Fetches the item again; pull-to-refresh calls this. The task re-reads the intent extras, so
	 * the same item number is fetched.
	 */
	public void refreshData() {
		new RefreshItemDetailTask().execute((String) null);
	}

	private void requestItemInformation(String NoString, int entryType, boolean isFirst) {
		// No fetch happens when no item number was passed.
		if (NoString != null) {
			loadingItemFromWeb(NoString, entryType, isFirst);
		}
	}

	/**
	 * Runs on the RefreshItemDetailTask worker thread and never touches views. It reports only by
	 * posting ITEM_SUCCESS or an error code to handler, so all view work happens on the UI thread.
	 * The branch is chosen by the field mEntryType, not the from parameter, and the only caller
	 * passes isFirst as true.
	 */
	private void loadingItemFromWeb(String NoString, int from, boolean isFirst) {
		try {
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();

			// Reload path. Search entries run the search again with mCategoryCode as the input and
			// take the result at mItemIndex. Other entries fetch by item number. ITEM_SUCCESS is
			// posted only when an item was found, and a failed fetch leaves mItem unchanged.
			if (!isFirst) {
				if (mEntryType == Const.From_Search) {
					mItemList = WebServiceUtil.getInstance().searchItemByInputString(appComId, mCategoryCode, deviceId);
					if (mItemList != null && mItemList.size() != 0) {

						// mItemIndex was computed from mItemNoArray, not from this result list.
						mItem = mItemList.get(mItemIndex);

						Message msg = handler.obtainMessage(Const.ITEM_SUCCESS);
						handler.sendMessage(msg);
					}
				} else {
					try {
						mItem = WebServiceUtil.getInstance().getItemDataByNo_TimeTicks(appComId, deviceId, mItemNo);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (mItem != null) {
						Message msg = handler.obtainMessage(Const.ITEM_SUCCESS);
						handler.sendMessage(msg);
					}
				}

			} else {
				// This catch takes every exception from the fetch and reports
				// MESSAGE_WEB_EXCEPTION. So the outer WebException and IOException handlers are
				// reached only from code outside the inner try blocks, such as the search call.
				try {
					mItem = WebServiceUtil.getInstance().getItemDataByNo_TimeTicks(appComId, deviceId, mItemNo);
				} catch (Exception ex) {
					ex.printStackTrace();
					Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
					handler.sendMessage(msg);
					return;
				}

				Message msg = handler.obtainMessage(Const.ITEM_SUCCESS);
				handler.sendMessage(msg);

			}

		} catch (WebException ex) {
			ex.printStackTrace();
			Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
			handler.sendMessage(msg);
		} catch (IOException ex) {
			ex.printStackTrace();
			Message msg = handler.obtainMessage(Const.MESSAGE_EXCEPTION);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Copies mItem into the views; the ITEM_SUCCESS handler calls it on the UI thread. A document
	 * button whose size is zero is made unclickable and gets its dim background.
	 */
	private void updateItemInformation() {

		tvHeader.setText(mCategoryDescription);

		if (mItem.itemSpecSize > 0) {
			itemSpec.setClickable(true);
		} else {
			itemSpec.setClickable(false);
			itemSpec.setBackgroundResource(R.drawable.button_spec_dim);
		}
		if (mItem.itemFactSize > 0) {
			itemFactSheet.setClickable(true);
		} else {
			itemFactSheet.setClickable(false);
			itemFactSheet.setBackgroundResource(R.drawable.button_factsheet_dim);
		}
		if (mItem.item360Size > 0) {
			item360view.setClickable(true);
		} else {
			item360view.setClickable(false);
			item360view.setBackgroundResource(R.drawable.button_360_dim);
		}
		mTextViewItemName.setText(mItem.itemName);
		// The price shows as the company currency followed by numberFormat's output, and only when
		// it is above zero; a price of 0 hides the view.
		if (mItem.sellingPrice > 0) {

			mTextViewSellingPrice.setText(DataStorage.getInstance().company.currency
					+ numberFormat.format(mItem.sellingPrice));
			mTextViewSellingPrice.setVisibility(View.VISIBLE);
		} else {
			mTextViewSellingPrice.setVisibility(View.GONE);
		}
		if (mItem.itemDescription != null && mItem.itemDescription.length() > 0) {
			itemDescription.setText(mItem.itemDescription);
			layoutItemDescription.setVisibility(View.VISIBLE);
		} else {
			layoutItemDescription.setVisibility(View.GONE);
		}
		// The like and share buttons stay hidden for every entry type.
		like.setVisibility(View.GONE);
		fbShareButton.setVisibility(View.GONE);
		if (mEntryType == Const.From_Quotation) {
			if (quotationStatus == 1) {

			}
		}

		dialButton = (ImageView) findViewById(R.id.dialButton);
		// itemTel is compared with equals, so it must not be null. An empty string hides the dial
		// button.
		if (!mItem.itemTel.equals("")) {

			dialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ReservationActivity opens only when both reservation times are set,
					// reservations are visible and the reservation window has started. Every other
					// case opens the dialer with the item's number filled in; ACTION_DIAL does not
					// place the call itself.
					if (DataStorage.getInstance().company.reservationStartTime != null
							&& DataStorage.getInstance().company.reservationEndTime != null ){
						if (DataStorage.getInstance().company.isReservationVisible){
							if (ToolKit.checkReservationStarted()){
								startActivity(new Intent(ItemDetailActivity.this,
										ReservationActivity.class));						
							}else{
								try {
									startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri
											.parse("tel:" + mItem.itemTel)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
							try {
								startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri
										.parse("tel:" + mItem.itemTel)));
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
					}else{
						try {
							startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri
									.parse("tel:" + mItem.itemTel)));
						} catch (Exception e) {
							e.printStackTrace();
						}			
					}
				}
			});
			
			dialButton.setVisibility(View.VISIBLE);
		} else {
			dialButton.setVisibility(View.GONE);
		}

		// Coordinates of exactly 0,0 mean no location. Otherwise a MyMapFragment is added into the
		// store-location layout under the tag MAP.
		if (mItem.latitude == 0 && mItem.longitude == 0) {
			mLayoutStoreLocation.setVisibility(View.GONE);
		} else {
			MyMapFragment mMapFragment = MyMapFragment.newInstance(this, false);
			mMapFragment.setLatLng(new LatLng(mItem.latitude, mItem.longitude));
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(mLayoutStoreLocation.getId(), mMapFragment, "MAP");
			fragmentTransaction.commit();

			mLayoutStoreLocation.setVisibility(View.VISIBLE);
		}
	}

	public void showLargeMap() {

		// Opens MapActivity with the item's coordinates as the double extras KEY_Latitude and
		// KEY_Longitude.
		Intent map = new Intent(this, MapActivity.class);

		map.putExtra("KEY_Latitude", mItem.latitude);
		map.putExtra("KEY_Longitude", mItem.longitude);
		startActivity(map);
	}

	private void loadingItemImage() {
		// Only posts ITEM_IMAGE_SUCCESS, whose handler rebuilds the inline pager adapter from
		// mImageSizeList. No image data is read here.
		Message msg = handler.obtainMessage(Const.ITEM_IMAGE_SUCCESS);
		handler.sendMessage(msg);
	}

	/**
	 * Recycles every frame not yet recycled and then drops the list. It also works when the list
	 * is null or empty.
	 */
	private void bitmapRecycle() {
		if (mImage360List != null && mImage360List.size() > 0) {
			for (Bitmap bitmap : mImage360List) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		mImage360List = null;
	}

	private void refreshBanner(int level) {
		// The bottom banner takes the ad type for this level and is hidden if its init fails.
		bannerType = getAdTypeByLevel(level);

		bannerAd.setAdType(bannerType);

		if (!bannerAd.init()) {
			bannerAd.setVisibility(View.GONE);
		}

		// The crazy banner is set up only when the ad type has at least two image links. It uses
		// the content link at index 1 and the counter at index 0, and it becomes null if its own
		// init fails, which turns onFling into a no-op.
		if (AdData.getImageLinkByType(bannerType).size() > 1) {
			crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);

			bannerAd.setCrazyBanner(crazyBanner);

			crazyBanner.setImageData(bannerType, AdData.getImageContentLinkByType(bannerType).get(1), AdData
					.getImageCounterByType(bannerType).get(0));

			if (!crazyBanner.init()) {
				crazyBanner = null;
			}

		} else {
			crazyBanner = null;
		}
	}

	private void initActionBar() {

		// The DRAWER and IMPROVEDLAYOUT8 layouts use the action bar with an up arrow and hide the
		// header background from the layout. Every other layout hides the action bar and keeps the
		// header from the layout.
		if (appLayout == AppLayout.DRAWER || appLayout == AppLayout.IMPROVEDLAYOUT8) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);			
			findViewById(R.id.page_header_background).setVisibility(View.GONE);
		}else {
			getSupportActionBar().hide();
		}
		// A top-to-bottom title bar gradient is applied only when the company is loaded and
		// neither colour is -1.
		if (DataStorage.getInstance().company != null
				&& DataStorage.getInstance().company.Title_Bar_Start_Color != -1
				&& DataStorage.getInstance().company.Title_Bar_End_Color != -1) {
			int startColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
			int endColor = DataStorage.getInstance().company.Title_Bar_End_Color;

			GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					startColor, endColor });

			background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			getSupportActionBar().setBackgroundDrawable(background);
		}
		// Starts with an empty title; onPostExecute sets it to the category description.
		setTitle("");
	}

	@Override
	public void setTitle(CharSequence title) {
		// Colours the whole title with the company caption colour. title must not be null, since
		// its length sets the span.
		SpannableString spannable = new SpannableString(title);
		spannable.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0,
				title.length(), 0);
		getSupportActionBar().setTitle(spannable);
	}

	/**
	 * Creates the databases, handlers and listeners. An empty Item and item number give the views
	 * and onPause objects to work with before the first load finishes.
	 */
	private void initView() {
		tvHeader.setTextColor(DataStorage.getInstance().company.applicationCaptionColor);

		String appComId = AppConfig.getInstance().getAppComId();

		wallPaperLayout = (LinearLayout) findViewById(R.id.linearLayoutCompanyWallpaper);

		layoutItemDescription = (LinearLayout) findViewById(R.id.layout_ItemDescription);

		loadWallPaper(wallPaperLayout);

		itemData = new ItemData(this, appComId);

		ebDatabase = new EBasketData(this, appComId);
		itemsDatabase = new QuotationItemsData(this, appComId);
		mItem = new Item();
		mItemNo = new String();

		mImage360List = new ArrayList<Bitmap>();

		item_Detail_Manager = (RelativeLayout) findViewById(R.id.Item_Detail_Manager);
		// With the activity as listener, onFling and onSingleTapUp fire for touches forwarded from
		// the wallpaper, the detail container and the inner scroll view.
		mGestureScanner = new GestureDetector(this);
		wallPaperLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});
		item_Detail_Manager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});

		// Created on the UI thread, so show360view, which builds a PopupWindow, runs there after
		// the 360 worker posts its result.
		handler360 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Const.VIEW360_SUCCEED) {
					dismissLoadingDialog();
					show360view();
				}
			}
		};

		// Carries worker-thread results back to the UI thread: item success, image success and the
		// error alerts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Const.ITEM_SUCCESS) {
					// Only positive ticks are kept, so the inline pager gets one page per image
					// that exists. For example, ticks 5, 0, 7, 0 give a two-entry list and two
					// pages.
					mImageSizeList = new ArrayList<Long>();
					if (mItem.imageTimeTicks1 > 0) {
						mImageSizeList.add(mItem.imageTimeTicks1);
					}
					if (mItem.imageTimeTicks2 > 0) {
						mImageSizeList.add(mItem.imageTimeTicks2);
					}
					if (mItem.imageTimeTicks3 > 0) {
						mImageSizeList.add(mItem.imageTimeTicks3);
					}
					if (mItem.imageTimeTicks4 > 0) {
						mImageSizeList.add(mItem.imageTimeTicks4);
					}

					// Every successful load also stores the fetched item in the local item table.
					itemData.openDatabase();
					itemData.insertOneRow(mItem);
					itemData.closeDatabase();

					updateItemInformation();
					loadingItemImage();
				} else if (msg.what == Const.ITEM_IMAGE_SUCCESS) {
					// On the first load this runs after RefreshItemDetailTask.onPostExecute. The
					// message is queued from the ITEM_SUCCESS handler after the task's result was
					// already queued on the same looper, so mPager and mIndicator are set by then.
					mAdapter = new MyViewPagerAdapter(getBaseContext());

					mPager.setAdapter(mAdapter);

					// The offscreen limit equals the page count, so every image page stays created
					// while the user swipes.
					mPager.setOffscreenPageLimit(mAdapter.getCount());

					mIndicator.setViewPager(mPager);
				} else if (msg.what == Const.MESSAGE_WEB_EXCEPTION) {
					ToolKit.showAlertDialog(ItemDetailActivity.this, R.string.Alert_Friendly, R.string.Alert_ServerBusy,
							null, R.string.Menu_OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else if (msg.what == Const.EXCEPTION_FILENOTFOUND) {
					ToolKit.showAlertDialog(ItemDetailActivity.this, R.string.Alert_Friendly, R.string.Menu_OK,
							R.string.Alert_FieldNotFound);
				} else if (msg.what == Const.EXCEPTION_IOEXCPETION) {
					ToolKit.showAlertDialog(ItemDetailActivity.this, R.string.Alert_Friendly, R.string.Menu_OK,
							R.string.Alert_IOException);
				}
			}
		};

		// The spec download runs on a plain thread. The PDF bytes go into the shared static
		// fileBytes and are handed to UItoolkit.openFile under the name itemNO_Spec in the item
		// folder. The item number sent to the server comes from mItemNoArray at mItemIndex.
		itemSpec = (Button) findViewById(R.id.Button_ItemSpec);
		itemSpec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog(ItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataLoading));
				new Thread() {
					@Override
					public void run() {
						// Marks mItem as a document item before openFile gets it.
						mItem.itemType = Const.ItemType_ItemDocument;
						try {
							GridHomeActivity.fileBytes = WebServiceUtil.getInstance().getItemSpecification(
									AppConfig.getInstance().getAppComId(), mItemNoArray.get(mItemIndex),
									AppConfig.getInstance().getDeviceId());

							UItoolkit.openFile(ItemDetailActivity.this, mItem, ToolKit.FileType.PDF_File, mItem.itemNO + "_Spec", ToolKit.DocumentType.Item_Spec, GridParentActivity.fileBytes,
									AppConfig.getInstance().getItemFolder());

						} catch (IOException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.EXCEPTION_IOEXCPETION);
							handler.sendMessage(msg);
						} catch (WebException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
							handler.sendMessage(msg);
						} catch (XmlPullParserException ex) {
							ex.printStackTrace();
						} finally {
							dismissLoadingDialog();
						}
					}
				}.start();
			}
		});

		// Same flow as the spec button but fetches the fact sheet. It passes the same _Spec name
		// suffix and DocumentType.Item_Spec as the spec button.
		itemFactSheet = (Button) findViewById(R.id.Button_ItemFactSheet);
		itemFactSheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog(ItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataLoading));
				new Thread() {
					@Override
					public void run() {
						mItem.itemType = Const.ItemType_ItemDocument;
						try {
							GridHomeActivity.fileBytes = WebServiceUtil.getInstance().getItemFactSheet(
									AppConfig.getInstance().getAppComId(), mItemNoArray.get(mItemIndex),
									AppConfig.getInstance().getDeviceId());

							UItoolkit.openFile(ItemDetailActivity.this, mItem, ToolKit.FileType.PDF_File, mItem.itemNO + "_Spec", ToolKit.DocumentType.Item_Spec, GridParentActivity.fileBytes,
									AppConfig.getInstance().getItemFolder());

						} catch (IOException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.EXCEPTION_IOEXCPETION);
							handler.sendMessage(msg);
						} catch (WebException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
							handler.sendMessage(msg);
						} catch (XmlPullParserException ex) {
							ex.printStackTrace();
						} finally {
							dismissLoadingDialog();
						}
					}
				}.start();
			}
		});

		item360view = (Button) findViewById(R.id.Button_Item360view);
		// Downloads the 360 zip for mItem.itemNO and lets openFile handle it as a ZIP in the item
		// folder. It then lists the frames from the itemNO_360 folder and signals handler360. Any
		// failure skips the popup, and an XmlPullParserException is only printed.
		item360view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog(ItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataLoading));
				new Thread() {
					@Override
					public void run() {

						try {
							// forcing system to invoke the garbage collector
							System.gc();
							GridHomeActivity.fileBytes = WebServiceUtil.getInstance().getItemZip360(
									AppConfig.getInstance().getAppComId(), mItem.itemNO,
									AppConfig.getInstance().getDeviceId());
							// forcing system to invoke the garbage collector
							System.gc();
							UItoolkit.openFile(ItemDetailActivity.this, mItem, ToolKit.FileType.ZIP_File, mItem.itemNO, ToolKit.DocumentType.Item_360, GridParentActivity.fileBytes,
									AppConfig.getInstance().getItemFolder());
							// forcing system to invoke the garbage collector
							System.gc();
							// A missing frame folder throws FileNotFoundException, which is an
							// IOException, so it reaches the catch below and shows the IO alert.
							imagePath = get360ViewImage(mItem.itemNO);
							Message msg = handler360.obtainMessage(Const.VIEW360_SUCCEED);
							handler360.sendMessage(msg);
						} catch (IOException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.EXCEPTION_IOEXCPETION);
							handler.sendMessage(msg);
						} catch (WebException ex) {
							ex.printStackTrace();
							Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
							handler.sendMessage(msg);
						} catch (XmlPullParserException ex) {
							ex.printStackTrace();
						} finally {
							dismissLoadingDialog();
						}

					}
				}.start();
			}
		});

		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.LinearLayout_4Buttons);

		// The row of document buttons shows only when the company allows document import; a null
		// company hides it.
		if (DataStorage.getInstance().company != null && DataStorage.getInstance().company.canImportDocument) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

		mTextViewItemName = (TextView) findViewById(R.id.TextView_ItemName);
		mTextViewSellingPrice = (TextView) findViewById(R.id.TextView_SellingPrice);

		sv_ItemDescription = (ScrollView) findViewById(R.id.ScrollView_ItemDescription);
		// The outer scroll view is kept from taking drags inside the description box only while
		// the text is taller than the box. Returning false lets the inner ScrollView still handle
		// the touch.
		sv_ItemDescription.setOnTouchListener(new View.OnTouchListener() {		

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (itemDescription.getHeight() > sv_ItemDescription.getHeight()) {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
					// Disallow the touch request for parent scroll on touch of
					// child view
					break;
				case MotionEvent.ACTION_UP:
					mScrollView.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					if (itemDescription.getHeight() > sv_ItemDescription.getHeight()) {
						mScrollView.requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				return false;
			}
		});
		// Assigned after the listener above but before any touch can reach it.
		itemDescription = (TextView) findViewById(R.id.TextView_ItemDescription);

		isLoadingLargeImage = false;
		mLayoutStoreLocation = (LinearLayout) findViewById(R.id.Layout_StoreLocation);

		mTextViewItemName.setTextColor(DataStorage.getInstance().company.itemCaptionColor);
		mTextViewSellingPrice.setTextColor(DataStorage.getInstance().company.itemPriceColor);
		itemDescription.setTextColor(DataStorage.getInstance().company.itemDescriptionColor);

		// The description panel's shape background is filled with the company item background
		// colour; a panel without a background is left as it is.
		GradientDrawable bgCustomShape = (GradientDrawable) layoutItemDescription.getBackground();
		if(bgCustomShape != null){
	     bgCustomShape.setColor(DataStorage.getInstance().company.itemBackgroundColor);
		}

		like = (ImageButton) findViewById(R.id.likeButton);
		fbShareButton = (ImageView) findViewById(R.id.shareButton);
		like.setVisibility(View.GONE);
		fbShareButton.setVisibility(View.GONE);
		fbShareButton.setOnClickListener(this);

		// Pull-to-refresh starts disabled, so the refresh listener below fires only once the mode
		// is enabled.
		largeScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		largeScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isPulltoRefresh = true;
				refreshData();
			}
		});

		// Stores the inner scroll view in the static field that scrollViewIntercept and the touch
		// listeners use.
		mScrollView = largeScrollView.getRefreshableView();

		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});
	}

	/**
	 * Returns the paths of the sorted entries in the item folder plus itemNO_360; for item AB1
	 * that is the folder followed by AB1_360 and a separator. A sub-folder entry leaves a null
	 * slot at its index.
	 */
	private String[] get360ViewImage(String ItemNO) throws FileNotFoundException {
		String[] imagePath = null;

		File file = new File(AppConfig.getInstance().getItemFolder() + ItemNO + "_360" + File.separator);

		File[] files = listSortedFiles(file);
		if (files == null) {
			throw new FileNotFoundException(file.getPath());
		}

		imagePath = new String[files.length];

		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()){
				imagePath[i] = files[i].getPath();
			}    
		}
		
		return imagePath;
	}
	
	/**
	 * Returns null when folder is not a directory. Otherwise every entry is wrapped in
	 * FileWrapper, sorted with Arrays.sort using FileWrapper's ordering, and unwrapped into a new
	 * array of the same length; an empty folder gives an empty array.
	 */
	private File[] listSortedFiles(File folder) {
        File[] returnFiles = null;
        File[] files = null;
        FileWrapper[] sortedFiles = null;

        if (!folder.isDirectory()) {
            return returnFiles;
        }
 
        files = folder.listFiles();
        sortedFiles = new FileWrapper[files.length];
        for (int i=0; i<files.length; i++) {
            sortedFiles[i] = new FileWrapper(files[i]);
        }
        Arrays.sort(sortedFiles);

        returnFiles = new File[files.length];
        for (int i=0; i<files.length; i++) {
            returnFiles[i] = sortedFiles[i].getFile();
        }

        return returnFiles;
    }

	private Handler handler360;

	/**
	 * Runs on the UI thread through handler360. Each frame is decoded at full size in RGB_565, two
	 * bytes per pixel, so a 1000x800 frame takes about 1.6 MB. Frames that fail to decode are
	 * skipped.
	 */
	private void show360view() {
		try {
			mImage360List = new ArrayList<Bitmap>();

			for (int i = 0; i < imagePath.length; i++) {
				BitmapFactory.Options opt;

				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inSampleSize = 1;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				Bitmap bitmap = BitmapFactory.decodeFile(imagePath[i], opt);
				if (bitmap != null) {
					mImage360List.add(bitmap);
				}
			}

			// A focusable full-screen popup anchored under the header; tapping it recycles the
			// frames before closing it. Any exception is shown in an alert with its message.
			mPopupImage = new PopupWindow(ItemDetailActivity.this);

			mPopupImage.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupImage.setFocusable(true);

			View view360 = getLayoutInflater().inflate(R.layout.show_360view, null);

			ProductImageView imageView = (ProductImageView) view360.findViewById(R.id.ProductImageView);

			if (mImage360List != null && mImage360List.size() != 0) {
				imageView.setImageArrayList(mImage360List);
			}

			view360.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bitmapRecycle();
					mPopupImage.dismiss();
					mPopupImage = null;
				}
			});

			mPopupImage.setContentView(view360);

			mPopupImage.showAsDropDown(tvHeader);

		} catch (Exception ex) {
			ex.printStackTrace();
			ToolKit.showAlertDialog(this, R.string.Alert_Friendly, R.string.Menu_OK, ex.getMessage());
		}
	}

	/**
	 * Rebuilds the campaign panel from mCampaignList. Both columns are cleared first, so the
	 * reload after a vote does not duplicate rows, and a null or empty list hides the panel. Each
	 * campaign adds a two-line text block to the description column and a vote icon at the same
	 * index to the vote column.
	 */
	private void updateDefaultItemScrollView() {
		mListCampaignDesc.removeAllViews();
		mListCampaignVote.removeAllViews();

		if (mCampaignList == null || mCampaignList.size() == 0) {
			mListCampaign.setVisibility(View.GONE);
		} else {
			mListCampaign.setVisibility(View.VISIBLE);

			Resources res = getResources();

			LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv_lp.setMargins(0, 5, 0, 5);

			// The vote icon is a square whose side is the campaign_vote_size integer resource,
			// passed through ToolKit.dip2px.
			LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(
					ToolKit.dip2px(this, res.getInteger(R.integer.campaign_vote_size)),
					ToolKit.dip2px(this, res.getInteger(R.integer.campaign_vote_size)));
			iv_lp.setMargins(0, 5, 0, 5);

			for (int CampaignLoop = 0; CampaignLoop < mCampaignList.size(); CampaignLoop++) {
				final int itemIndexFinal = CampaignLoop;
				final Campaign campaign = mCampaignList.get(itemIndexFinal);
								
				LinearLayout campaignInfo = new LinearLayout(this);
				TextView campaignDesc = new TextView(this);
				TextView campaignVoteCount = new TextView(this);
				ImageView vote = new ImageView(this);

				campaignInfo.setOrientation(LinearLayout.VERTICAL);
				campaignInfo.setLayoutParams(tv_lp);

				campaignDesc.setText(campaign.categoryDesc);
				campaignDesc.setTextColor(DataStorage.getInstance().company.menuTextColor);
				campaignDesc.setMaxLines(1);
				campaignDesc.setHorizontallyScrolling(true);
				campaignDesc.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
				campaignDesc.setTextSize(res.getInteger(R.integer.campaign_desc_textsize));
				campaignDesc.setGravity(Gravity.CENTER_VERTICAL);
				campaignDesc.setLayoutParams(tv_lp);
				campaignVoteCount.setText(res.getString(R.string.vote_count) + " " + campaign.voteCount);
				campaignVoteCount.setTextColor(DataStorage.getInstance().company.menuTextColor);
				campaignVoteCount.setMaxLines(1);
				campaignVoteCount.setHorizontallyScrolling(true);
				campaignVoteCount.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
				campaignVoteCount.setTextSize(res.getInteger(R.integer.campaign_desc_textsize));
				campaignVoteCount.setGravity(Gravity.CENTER_VERTICAL);
				campaignVoteCount.setLayoutParams(tv_lp);
				// Only campaigns with canVote equal to 1 get a clickable vote icon; every other
				// value shows the dim, unclickable icon.
				if (campaign.canVote == 1) {
					vote.setImageResource(R.drawable.btn_vote_normal);
					vote.setClickable(true);

					vote.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index was captured as final, so the campaign is read again from
							// the list that is current at click time.
							final Campaign campaign = mCampaignList.get(itemIndexFinal);

							ToolKit.showConfirmDialog(ItemDetailActivity.this, R.string.Alert_Friendly,
									R.string.Alert_ConfirmVote, null, R.string.Menu_OK,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The vote is sent only after the user confirms;
											// cancel just closes the dialog.
											new VoteCampaignTask().execute(campaign);
											dialog.dismiss();
										}
									}, R.string.Menu_Cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					});
				} else {
					vote.setImageResource(R.drawable.btn_vote_dim);
					vote.setClickable(false);
				}
				vote.setLayoutParams(iv_lp);

				campaignInfo.addView(campaignDesc);
				campaignInfo.addView(campaignVoteCount);

				mListCampaignDesc.addView(campaignInfo);
				mListCampaignVote.addView(vote);
			}

			mListCampaignDesc.invalidate();
			mListCampaignVote.invalidate();
		}
	}

	/**
	 * Static hook that lets other views switch whether the outer scroll view may intercept
	 * touches. It acts on the latest screen's scroll view, so initView must have run first.
	 */
	public static void scrollViewIntercept(boolean flag) {
		mScrollView.requestDisallowInterceptTouchEvent(flag);
	}

	/**
	 * Finds the header views, campaign columns, banners and pull-to-refresh view, and makes the
	 * activity their click listener. Every header control except back and share is then hidden.
	 */
	private void bindLayoutObjects() {
		tvHeader = (TextView) findViewById(R.id.textViewHeader);
		btnHome = (ImageButton) findViewById(R.id.buttonHome);
		btnBack = (ImageButton) findViewById(R.id.buttonBack);
		btnSearch = (ImageButton) findViewById(R.id.buttonSearch);
		btnScan = (ImageButton) findViewById(R.id.buttonScan);
		ivCompanyMainButton02 = (ImageView) findViewById(R.id.imageViewCompanyMainButton02);
		ivCompanyMainButton04 = (ImageView) findViewById(R.id.imageViewCompanyMainButton04);
		ivShare = (ImageView) findViewById(R.id.imageViewShare);
		ivShoppingBasket = (ImageView) findViewById(R.id.imageViewShoppingBasket);

		noticeLayout = (RelativeLayout) findViewById(R.id.imageViewNoticeLayout);

		mListCampaignDesc = (LinearLayout) findViewById(R.id.campaignDesc);
		mListCampaignVote = (LinearLayout) findViewById(R.id.campaignVote);
		mListCampaign = (LinearLayout) findViewById(R.id.LinearLayout_CampaignList);

		crazyBanner = (CrazyBanner) findViewById(R.id.crazy_banner);
		bannerAd = (AdvertisementBannerImageView) findViewById(R.id.iv_AdBannerBottom);

		largeScrollView = (PullToRefreshScrollView) findViewById(R.id.ScrollView_ItemDetail);

		btnHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		ivCompanyMainButton02.setOnClickListener(this);
		ivCompanyMainButton04.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		ivShoppingBasket.setOnClickListener(this);

		((CompanyMainButtonImageView) ivCompanyMainButton02).setImageIndex(1);

		btnHome.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnSearch.setVisibility(View.GONE);
		btnScan.setVisibility(View.GONE);
		ivCompanyMainButton02.setVisibility(View.GONE);
		ivCompanyMainButton04.setVisibility(View.GONE);
		noticeLayout.setVisibility(View.GONE);
		ivShoppingBasket.setVisibility(View.GONE);

		ivShare.setVisibility(View.VISIBLE);

		// The header stays empty until onPostExecute sets the category description.
		tvHeader.setText(null);
	}

	/**
	 * Adapter for the enlarged popup pager. It shows one page per positive entry of
	 * mImageSizeList, and getItemId maps each page position back to a list index. scrollPosition
	 * is sized to the page count and filled with zeros.
	 */
	public class MyLargeViewPagerAdapter extends PagerAdapter {

		private int[] scrollPosition = null;

		private final Context context;

		public MyLargeViewPagerAdapter(Context context, View view) {
			this.context = context;
			scrollPosition = new int[getCount()];
			for (int i = 0; i < getCount(); i++) {
				scrollPosition[i] = 0;
			}

			// The indicator row is looked up in the popup view and shown only when there are at
			// least two pages.
			LinearLayout mIndicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);
			if (getCount() > 1) {
				mIndicatorLayout.setVisibility(View.VISIBLE);
			} else {
				mIndicatorLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			int imageCount = 0;

			for (Long imageSize : mImageSizeList) {
				if (imageSize > 0) {
					imageCount++;
				}
			}

			return imageCount;
		}

		/**
		 * Counts only positive entries. For sizes [5, 0, 7], position 0 maps to index 0, position
		 * 1 to index 2, and position 2 or higher to -1.
		 */
		public long getItemId(int position) {
			int imageCount = 0;

			for (int iLoop = 0; iLoop < mImageSizeList.size(); iLoop++) {
				if (mImageSizeList.get(iLoop) > 0) {
					if (imageCount == position) {
						return iLoop;
					}
					imageCount++;
				}
			}

			return -1;
		}

		/**
		 * The page view is added at index 0 of the pager and returned as its own key, which
		 * isViewFromObject matches by equality.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			int imageIndex = (int) getItemId(position);

			ItemImageView itemImageView = new ItemImageView(context).setItemNo(mItemNo).setImageIndex(imageIndex);

			ImageClickListener mListener = new ImageClickListener();
			itemImageView.setOnClickListener(mListener);

			((ViewPager) pager).addView(itemImageView, 0);
			return itemImageView;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((ItemImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		/**
		 * Tapping an enlarged image closes the popup.
		 */
		private class ImageClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (mPopupImage != null) {
					mPopupImage.dismiss();
					mPopupImage = null;
				}
			}
		}
	}

	/**
	 * Adapter for the inline pager: one centre-cropped ItemImageView with an enlarge icon for each
	 * entry of mImageSizeList. The indicator row is looked up in the activity layout and shown
	 * only when there are at least two pages.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private int[] scrollPosition = null;

		private final Context context;

		public MyViewPagerAdapter(Context context) {
			this.context = context;
			scrollPosition = new int[getCount()];
			for (int i = 0; i < getCount(); i++) {
				scrollPosition[i] = 0;
			}

			LinearLayout mIndicatorLayout = (LinearLayout) findViewById(R.id.ll_indicator);
			if (getCount() > 1) {
				mIndicatorLayout.setVisibility(View.VISIBLE);
			} else {
				mIndicatorLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			return mImageSizeList.size();
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			ItemImageView itemImageView = new ItemImageView(context).setItemNo(mItemNo).setImageIndex(position)
					.setCenterCrop().setEnlargeIcon();

			// Positions 0 to 3 take imageTimeTicks1 to 4; a higher position gets no time tick.
			if (position == 0) {
				itemImageView.setImageTimeTick(mItem.imageTimeTicks1);
			}
			if (position == 1) {
				itemImageView.setImageTimeTick(mItem.imageTimeTicks2);
			}
			if (position == 2) {
				itemImageView.setImageTimeTick(mItem.imageTimeTicks3);
			}
			if (position == 3) {
				itemImageView.setImageTimeTick(mItem.imageTimeTicks4);
			}

			ImageClickListener mListener = new ImageClickListener();
			itemImageView.setOnClickListener(mListener);

			((ViewPager) pager).addView(itemImageView, 0);
			return itemImageView;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((ItemImageView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		private class ImageClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {

				// Opens the enlarged pager in a focusable full-screen popup under the header. The
				// flag is set and cleared within this one UI-thread call.
				if (!isLoadingLargeImage) {
					isLoadingLargeImage = true;
					mPopupImage = new PopupWindow(ItemDetailActivity.this);

					mPopupImage.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mPopupImage.setFocusable(true);

					View newView = getLayoutInflater().inflate(R.layout.show_image, null);

					mPopupImage.setContentView(newView);

					MyLargeViewPagerAdapter mAdapter = new MyLargeViewPagerAdapter(getBaseContext(), newView);

					ViewPager mPager = (ViewPager) newView.findViewById(R.id.pager);

					PageIndicator mIndicator = (CirclePageIndicator) newView.findViewById(R.id.indicator);

					TextView tvPressBackToClose = (TextView) newView.findViewById(R.id.textView_pressBackToClose);

					// On API levels 11 to 15 a press-back hint is shown. On other levels, tapping
					// the popup background closes it instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
							&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						tvPressBackToClose.setVisibility(View.VISIBLE);
					} else {
						newView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupImage.dismiss();
								mPopupImage = null;
							}
						});
						tvPressBackToClose.setVisibility(View.GONE);
					}

					mPopupImage.showAsDropDown(tvHeader);

					mPager.setAdapter(mAdapter);

					mPager.setOffscreenPageLimit(mAdapter.getCount());

					mIndicator.setViewPager(mPager);

					isLoadingLargeImage = false;
				}
			}
		}
	}

	/**
	 * Shares the image on the current inline pager page. In the background it asks the server for
	 * that image's time ticks, reuses the cached file when ToolKit finds one with those ticks and
	 * size, and otherwise downloads and saves it. It then sends an image/jpeg ACTION_SEND chooser
	 * with the file URI. Any failure leaves filePath null.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String> {

		Context mContext = null;

		String mComId = null;
		String mDeviceId = null;

		int mWidth = 0;
		int mHeight = 0;

		Bitmap result = null;

		/**
		 * The setters return the task so they can be chained; call them before execute.
		 */
		public ShareTask setContext(Context context) {
			mContext = context;
			return this;
		}

		public ShareTask setComId(String comId) {
			mComId = comId;
			return this;
		}

		public ShareTask setDeviceId(String deviceId) {
			mDeviceId = deviceId;
			return this;
		}

		public ShareTask setImageSize(int imageWidth, int imageHeight) {
			mWidth = imageWidth;
			mHeight = imageHeight;
			return this;
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected String doInBackground(String... params) {
			String filePath = null;

			try {

				long timeTicks = WebServiceUtil.getInstance().getItemImageTimeTicks(mComId, mDeviceId, mItemNo,
						mPager.getCurrentItem());

				boolean isFileExists = ToolKit.isItemImageExists(mItemNo, mPager.getCurrentItem(), mWidth, mHeight,
						timeTicks);

				if (!isFileExists) {

					result = WebServiceUtil.getInstance().getItemBigImage(mComId, mDeviceId, mItemNo,
							mPager.getCurrentItem(), mWidth, mHeight);
					filePath = ToolKit.saveItemImage(result, mItemNo, mPager.getCurrentItem(), mWidth, mHeight,
							timeTicks);

				} else {
					filePath = ToolKit.getItemImageFilePath(mItemNo, mPager.getCurrentItem(), mWidth, mHeight,
							timeTicks);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);

				shareCaptionIntent.setType("image/jpeg");

				shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result));

				startActivity(Intent.createChooser(shareCaptionIntent, ""));

			} finally {
				// The loading dialog is closed even if building or starting the chooser throws.
				dismissLoadingDialog();
			}
		}
	}

	/**
	 * Loads the item named by the launch intent. onPreExecute reads every extra on the UI thread,
	 * and doInBackground runs the fetch, which reports through handler and always returns null.
	 * onPostExecute then wires the inline pager, starts the campaign task, refreshes the banner
	 * and closes the dialog.
	 */
	private class RefreshItemDetailTask extends AsyncTask<String, Integer, Item> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(ItemDetailActivity.this, false,
					getResources().getString(R.string.Alert_DataLoading));
			mItemNo = ItemDetailActivity.this.getIntent().getStringExtra("Key_ItemNO");
			mCategoryCode = ItemDetailActivity.this.getIntent().getStringExtra("Key_Category_CODE");
			mCategoryDescription = ItemDetailActivity.this.getIntent().getStringExtra("Key_Category_Description");
			// The Key_ItemNo_Array extra must be present, because indexOf is called on it next.
			mItemNoArray = ItemDetailActivity.this.getIntent().getStringArrayListExtra("Key_ItemNo_Array");
			mItemIndex = mItemNoArray.indexOf(mItemNo);
			mEntryType = ItemDetailActivity.this.getIntent().getIntExtra("Key_EnterFrom", 0);
		}

		@Override
		protected Item doInBackground(String... params) {
			Item item = null;

			requestItemInformation(mItemNo, mEntryType, true);

			return item;
		}

		@Override
		protected void onPostExecute(Item item) {

			try {
				// The header and action bar title both show the category description.
				tvHeader.setText(mCategoryDescription);
				setTitle(mCategoryDescription);
				// The finally block still runs on this early return, so the banner refresh and
				// dialog dismissal happen either way.
				if (mImageSizeList == null) {
					return; // the item did not load
				}

				mAdapter = new MyViewPagerAdapter(getBaseContext());

				mPager = (ViewPager) findViewById(R.id.pager);

				mPager.setAdapter(mAdapter);

				mPager.setOffscreenPageLimit(mAdapter.getCount());

				// Horizontal drags stay with the pager, vertical drags go back to the outer scroll view
				mPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							xDistance = yDistance = 0f;
							lastX = event.getX();
							lastY = event.getY();
							mScrollView.requestDisallowInterceptTouchEvent(true);
							// Disallow the touch request for parent scroll on
							// touch of child view
							break;

						case MotionEvent.ACTION_UP:
							mScrollView.requestDisallowInterceptTouchEvent(false);
							break;
						case MotionEvent.ACTION_MOVE:
							final float curX = event.getX();
							final float curY = event.getY();
							// For example, a drag of 30 px across and 10 px down gives x 30 and y
							// 10, so the pager keeps the gesture. A mostly downward drag gives the
							// scroll view back control once the y total passes the x total.
							xDistance += Math.abs(curX - lastX);
							yDistance += Math.abs(curY - lastY);
							lastX = curX;
							lastY = curY;

							if (yDistance > xDistance) {
								mScrollView.requestDisallowInterceptTouchEvent(false);
							} else {
								mScrollView.requestDisallowInterceptTouchEvent(true);
							}
						}

						return false;
					}
				});

				mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
				mIndicator.setViewPager(mPager);

				// Started only after the item has loaded, because the campaign request uses
				// mItem.itemNO.
				new RefreshCampaignListTask().execute((String) null);
			} finally {

				if (isPulltoRefresh == true) {
					largeScrollView.onRefreshComplete();
					isPulltoRefresh = false;
				}

				// The ad level comes from the Key_Ad_Level extra, with 2 as the default.
				refreshBanner(getIntent().getIntExtra("Key_Ad_Level", 2));
				dismissLoadingDialog();
				ItemDetailActivity.this.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Fetches the campaigns for mItem.itemNO through WebServiceUtil_XE. Any exception gives null,
	 * which hides the campaign panel.
	 */
	private class RefreshCampaignListTask extends AsyncTask<String, Integer, ArrayList<Campaign>> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(ItemDetailActivity.this, false,
					getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Campaign> doInBackground(String... params) {
			ArrayList<Campaign> campaignList = null;

			try {
				String comId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();

				campaignList = WebServiceUtil_XE.getInstance().getCampaignListByLoginUser(comId, deviceId,
						mItem.itemNO);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return campaignList;
		}

		@Override
		protected void onPostExecute(ArrayList<Campaign> campaignList) {
			try {
				mCampaignList = campaignList;
				updateDefaultItemScrollView();
			} finally {
				dismissLoadingDialog();
			}
		}
	}

	/**
	 * Sends one vote for the campaign's category code and item number. -100 stays as the result
	 * when the call throws.
	 */
	private class VoteCampaignTask extends AsyncTask<Campaign, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(ItemDetailActivity.this, false,
					getResources().getString(R.string.Alert_DataUploading));
		}

		@Override
		protected Integer doInBackground(Campaign... params) {
			Campaign campaign = params[0];
			String categoryCode = campaign.categoryCode;
			String itemNo = campaign.itemNo;

			int result = -100;

			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();

				result = WebServiceUtil.getInstance().Vote(appComId, deviceId, categoryCode, itemNo);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissLoadingDialog();
			// The campaign list is reloaded whatever the vote outcome, so the vote counts and
			// icons update.
			new RefreshCampaignListTask().execute((String) null);

			int resultMessage = R.string.Alert_ServerBusy;

			// Maps the server code to a message: 0 success, -1 invalid user, -2 invalid email, -3
			// item not found, -4 already voted. Any other value, including -100, keeps the
			// server-busy message.
			switch (result) {
			case 0: {
				resultMessage = R.string.Alert_ConfirmVoteSuccessful;
				break;
			}
			case -1: {
				resultMessage = R.string.Alert_InvalidUser;
				break;
			}
			case -2: {
				resultMessage = R.string.Alert_InvalidEmail;
				break;
			}
			case -3: {
				resultMessage = R.string.Alert_ItemNotFound;
				break;
			}
			case -4: {
				resultMessage = R.string.Alert_AlreadyVote;
				break;
			}
			case -100: {
				resultMessage = R.string.Alert_ServerBusy;
				break;
			}
			}

			ToolKit.showAlertDialog(ItemDetailActivity.this, R.string.Alert_Friendly, resultMessage, null,
					R.string.Menu_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
}
