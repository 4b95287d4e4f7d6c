/*
 * Builds a navigation drawer from a server-provided program list and shows one page fragment at a
 * time in the content frame. init starts SetTabTask, which fetches programs and stamp settings on
 * a background thread and turns them into TabPage entries. On the UI thread it then filters those
 * entries into the display list, builds the drawer titles and icons, and selects the home page.
 * Each drawer position caches its fragment in mFragmentList, and a per-selection listener keeps a
 * stack of replaced fragments so child pages can step back. After each selection the bottom banner
 * and carousel are refreshed by ad level; the ad download and the tab task each set a done flag,
 * and whichever finishes second redraws the banner.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.adapter.MenuListAdapter;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.beans.TabPage;
import com.solledex.QuoteNOW.beans.TabPage.TabPageType;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.widget.AdvertisementBannerImageView;
import com.solledex.QuoteNOW.widget.BounceListView;
import com.solledex.QuoteNOW.widget.CrazyBanner;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DrawerActivity extends GridParentActivity implements View.OnClickListener
{
	/******** STRING ************************************************************************************************************/
	public static final String tagPromotion = "tagPromotion"; // 促销Tag
	public static final String tagHotItem = "tagHotItem"; // 推荐产品Tag(按条目区分)
	public static final String tagMainMenu = "tagMainMenu"; // 主菜单Tag
	/**
	 * Ends with an underscore because it is a prefix: createTabPagesByProgramListForGrid appends
	 * the upper-cased category code, giving tags such as tagProgramCategory_YOUTUBE.
	 */
	public static final String tagProgramCategory = "tagProgramCategory_"; // 程序类别Tag
	public static final String tagReservation = "tagReservation"; // 预约Tag
	public static final String tagTakeawayItemList = "tagTakeawayItemList"; // 外卖Tag
	public static final String tagMore = "tagMore"; // 更多Tag
	public static final String tagSearch = "tagSearch"; // 搜索Tag
	public static final String tagNotice = "tagNotice"; // Notice Tag
	public static final String tagTicket = "tagTicket"; // Ticket Tag
	/**
	 * Also a prefix; the item category code is appended, so each category page gets its own tag.
	 */
	public static final String tagItemCategory = "tagItemCategory_"; // 一级分类Tag(按条目区分)
	public static final String tagCoverPage = "tagCoverPage";
	public static final String tagStampMain = "tagStampMain"; // Stamp Main Tag
	public static final String tagStampItemList = "tagStampItemList"; // Stamp ItemList Tag
	public static final String tagStampProcess = "tagStampProcess"; // Stamp Process Tag
	public static final String tagItem = "tagItem"; // Item Tag
	public static final String tagTakeawayOrder = "tagTakeawayOrder"; // 外卖购物Tag
	
	/******** CONSTANTS ************************************************************************************************************/
	/** 菜单图标 **/
	public static final int[] customDrawerIcon = new int[] 
	{ 
		R.drawable.drawer_item_star1, 
		R.drawable.drawer_item_star2,
		R.drawable.drawer_item_star3, 
		R.drawable.drawer_item_star4, 
		R.drawable.drawer_item_star5 
	};
	
	/******** VARIABLES ************************************************************************************************************/
	public Intent mItItem = null;
	public Intent mItSearch = null;
	
	/**** Drawer ****/
	private DrawerLayout mDrawerLayout;
	/**
	 * The drawer's list view, which is also passed to openDrawer, closeDrawer and isDrawerOpen as
	 * the drawer itself.
	 */
	private BounceListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set once in init to the activity title at that moment, and shown whenever the drawer is
	 * open.
	 */
	private CharSequence mDrawerTitle;
	/**
	 * Last title passed through setTitle, already colored; onDrawerClosed puts it back on the
	 * action bar.
	 */
	private CharSequence mTitle;
	/**
	 * Index-aligned with mTabPageDisplayList and the drawer rows; selectItem and the listener
	 * callbacks take the action bar title from here by position.
	 */
	private String[] mTabPageTitles;
	
	/**** Drawer Data ****/
	public ArrayList<TabPage> mTabPageList = null; // 记录从web service 返回的所有页面信息
	public ArrayList<TabPage> mTabPageDisplayList = null; // 记录从mTabPageList中筛选后的可显示页面列表（有可能有些页面不显示）
	
	/**** Layout objects ****/
	private LinearLayout llCompanyWallpaper = null;
	public TextView tvHeader = null;
	/**
	 * Read by getHomeScreenPosition when SetTabTask finishes: when true, the first Notice page
	 * opens instead of the first Promotion page.
	 */
	public boolean haveLatestNotice = false;
	public CrazyBanner crazyBanner = null; // 轮播图广告
	
	/**** Advertisement ****/
	private AdvertisementBannerImageView bannerAd = null;
	/**
	 * Recomputed from the page's ad level on every banner refresh and shared by the image banner
	 * and the carousel.
	 */
	private AdData.AdType bannerType = null;
	
	/**** Fragment ****/
	private MyFragment[] mFragmentList; // 用来保存主页面（搜索/促销.......）
	/**
	 * Container id of the most recently attached fragment; -1 until any fragment attaches, which
	 * makes getCurrentFragment return null.
	 */
	private int mCurrentFragmentId = -1;
	
	/******** VARIABLES (OTHERS) ************************************************************************************************************/
	private Handler loadAdHandler = null;
	/**
	 * The two flags pair up: the ad handler checks setTabTaskDone and the tab task checks
	 * loadAdDataDone, so the banner redraw happens once both have finished, in either order.
	 */
	private boolean setTabTaskDone = false;
	private boolean loadAdDataDone = false;
	/**
	 * Next index into customDrawerIcon for category rows without a dedicated icon; it stops at 4,
	 * so the fifth and later such rows all reuse the last star.
	 */
	private int mCustomIconNumber = 0;
	
	
	/******** onCreate *****************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.restart();
		
		// The layout must be in place before bindLayoutObjects looks up its views.
		this.setContentView(R.layout.activity_drawer);
        
		// Layout objects binding
		this.bindLayoutObjects();

		// init relies on the drawer layout and wallpaper view that were bound just above.
		this.init();
	}
	
	/******** CALLBACK ********************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only the takeaway item list page gets the basket action. onAttachFragment invalidates
		// the menu, so this runs again whenever a new page attaches.
		MyFragment mf = this.getCurrentFragment();
		if(mf != null && mf.tag.equals(DrawerActivity.tagTakeawayItemList))
		{
			/** ActionBar 按钮-购物车 **/
			MenuItem miOrder = menu.add(mNavigationGroup, Const.Menu_EBasket, 0, this.getResources().getString(R.string.empty_string));
			miOrder.setIcon(R.drawable.actionbar_icon_order);
			miOrder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Returns true even when nothing was added, so the menu is still displayed.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The app icon toggles the drawer. It is set up as a home button in init.
		if(item.getItemId() == android.R.id.home)
		{
			if (mDrawerLayout.isDrawerOpen(mDrawerList))
				mDrawerLayout.closeDrawer(mDrawerList);
			else mDrawerLayout.openDrawer(mDrawerList);
		}
		if(item.getItemId() == Const.Menu_LoginSetup) // actionBar自定义Menu，登录按钮
		{
			Intent intent = new Intent(DrawerActivity.this, LoginActivity.class);
			intent.putExtra("UpdateLoginData", true);
			startActivity(intent);
		}
		else if(item.getItemId() == Const.Menu_About) // actionBar自定义Menu，关于按钮
		{
			Intent intent = new Intent(DrawerActivity.this, AboutScreen.class);
			startActivity(intent);
		}
		else if(item.getItemId() == Const.Menu_Exit) // actionBar自定义Menu，退出按钮
        {
			this.quitApp();
        }
		else if(item.getItemId() == Const.Menu_EBasket) // actionBar自定义Menu，我的订单按钮
        {
        	// Opens the order page as a child of the current page, one ad level deeper; nothing
        	// happens if no MyFragment is attached yet.
        	MyFragment mf = this.getCurrentFragment();
        	if(mf != null)
        	{
        		mf.switchFragment(TakeawayOrderFragment.newInstance(null, 
						DrawerActivity.tagTakeawayOrder, 
						this.getString(R.string.takeaway_order), 
						mf.mAdLevel + 1));
        	}
        }
		
		// Every item is reported as handled, including ids not matched above.
		return true;
	}
	
	public void quitApp()
	{
		// Asks before quitting. "No" only closes the dialog. "Yes" sends a run-time hit and
		// dispatches queued analytics hits before finishing, so the hits are pushed out while the
		// activity still exists.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.about)
				.setTitle(R.string.Alert_Friendly)
				.setMessage(
						R.string.Alert_Exit)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								// mAppTracker and appComId come from the parent activity.
								mAppTracker.sendHit(appComId, "App Run Time");
								GoogleAnalytics.getInstance(DrawerActivity.this).dispatchLocalHits(); 
								
								DrawerActivity.this.finish();
							}
						}).show();
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) 
	{
		super.onAttachFragment(fragment);
		
		// All pages go into content_frame, so recording the attached fragment's container id lets
		// getCurrentFragment find whichever page now occupies that frame.
		this.mCurrentFragmentId = fragment.getId();
		// Rebuilds the action bar menu, so the basket appears and disappears as pages change.
		this.invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed()
	{
		// Back is handed to the page, which can return within its own stack through the listener;
		// only when no page is attached does back ask to quit.
		MyFragment mf = this.getCurrentFragment();
		if(mf != null)
		{
			mf.onBackPressed();
		}
		else
		{
			this.quitApp();
		}
	}
	
	//登录与未登录界面根据广告链接跳转到相应的网页
	@Override
	public void onClick(View v) 
    {
		if(v.getId() == R.id.imageViewAdvertisingLink)
		{
			// Only the first top-banner link is used; a link that is empty after trimming makes
			// the click do nothing.
			String adContentLink = DataStorage.getInstance().company.bannerTopAdvertisingContentLink.get(0);
			if(!adContentLink.trim().equals("")) // 如果设置了ContentLink
			{
				Uri uri = Uri.parse(DataStorage.getInstance().company.bannerTopAdvertisingContentLink.get(0));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				this.startActivity(it);
			}
		}
		else if(v.getId() == R.id.buttonBack)
		{
			this.onBackPressed();
		}
		else if(v.getId() == R.id.buttonScan)
		{
			// Implicit intent with a custom action and a category built from the company id, so
			// Android resolves it only to an activity that declares both. The result returns to
			// onActivityResult under BarcodeScannerRequestCode.
			Intent it = new Intent("com.solledex.QuoteNOW_DININGAPPS");
			it.addCategory("com.solledex.QuoteNOW_" + DataStorage.getInstance().company.comId);
			it.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(it, Const.BarcodeScannerRequestCode);
		}
		else
		{
			// Any other view that uses this activity as its click listener ends up here.
			Toast.makeText(this.getBaseContext(), "Unknown object clicked", Toast.LENGTH_SHORT).show();
		}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{		
		if (requestCode == Const.BarcodeScannerRequestCode) // 扫描普通二维码（URL）
		{
			if (resultCode == RESULT_OK)
			{
				// handle scan result
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(contents.toLowerCase().startsWith("http://") || contents.toLowerCase().startsWith("https://"))
				{
					try
					{
						// openURL declares FileNotFoundException, which is only logged.
						ToolKit.openURL(this, contents);
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else if (requestCode == Const.StampRequestCode) // 扫描Stamp二维码
		{
			if (resultCode == RESULT_OK) 
			{
				// handle scan result
				String contents = intent.getStringExtra("SCAN_RESULT");
				// Stamp codes go to the server on a background task, which shows a loading dialog
				// and reports the result as a toast.
				new ManualCollectMultipleStampTask().execute(contents);
			}
		}

		// Passed on to the parent for every request code, including the two handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/******** CLASS ********************************************************************************/
	public interface SwitchFragmentListener
	{
		/**
		 * Callbacks a page uses to push a child page, pop back one level or to the root, and read
		 * the tag and caption of the page it replaced.
		 */
		public void onSwitchFragment(MyFragment mf);
		public void onReturnFragment();
		public void onReturnToFirstFragment();
		public String getParentTag();
		public String getParentCaption();
	}
	
	/**
	 * One instance per drawer selection, bound to one drawer position. parentList is a stack of
	 * the fragments that position showed before: the root is at index 0 and the most recent parent
	 * is at the end.
	 */
	private final class SwitchPageFragmentListener implements SwitchFragmentListener, GridFragmentPagerAdapter.SwitchFragmentListener
	{
		/**
		 * Must be set through setPosition before any callback; -1 would index outside
		 * mFragmentList.
		 */
		int position = -1;
		
		private ArrayList<MyFragment> parentList = new ArrayList<MyFragment>(); 
		
		@Override
		public void onSwitchFragment(MyFragment mf)
		{
			// Pushes the page now shown, then makes mf the cached page for this position, so
			// selecting the same drawer entry later shows mf rather than the root.
			this.parentList.add(mFragmentList[this.position]);
			mFragmentList[this.position] = mf;
			FragmentManager fragmentManager = DrawerActivity.this.getSupportFragmentManager();
			// Uses commit(), which throws if the activity has already saved its state.
			fragmentManager.beginTransaction().replace(R.id.content_frame, mFragmentList[this.position]).commit();
			
			// The title stays the drawer entry's title, not the child page's caption.
			DrawerActivity.this.setTitle(DrawerActivity.this.mTabPageTitles[this.position]);
		}

		@Override
		public void onReturnFragment() 
		{
			// An empty stack means the page is already the root, so nothing happens.
			if(this.parentList.size() > 0)
			{
				// Pops the stack: the last parent becomes the cached and shown page again.
				mFragmentList[this.position] = this.parentList.get(this.parentList.size() - 1);
				this.parentList.remove(this.parentList.size() - 1);
				FragmentManager fragmentManager = DrawerActivity.this.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, mFragmentList[this.position]).commit();
				
				DrawerActivity.this.setTitle(DrawerActivity.this.mTabPageTitles[this.position]);
			}
		}
		
		@Override
		public void onReturnToFirstFragment() 
		{
			if(this.parentList.size() > 0)
			{
				// Jumps to the root, the first fragment placed at this position, and drops every
				// intermediate parent.
				mFragmentList[this.position] = this.parentList.get(0);
				this.parentList.clear();
				FragmentManager fragmentManager = DrawerActivity.this.getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, mFragmentList[this.position]).commit();
				
				DrawerActivity.this.setTitle(DrawerActivity.this.mTabPageTitles[this.position]);
			}
		}

		public void setPosition(int position) 
		{
			this.position = position;
		}
		
		public String getParentTag()
		{
			// Null when this page is the root of its position; otherwise the tag of the page
			// directly beneath it.
			return this.parentList.size() > 0 ? this.parentList.get(this.parentList.size() - 1).tag : null;
		}
		
		public String getParentCaption()
		{
			return this.parentList.size() > 0 ? this.parentList.get(this.parentList.size() - 1).caption : null;
		}
	}
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Row positions equal indices in mTabPageDisplayList, because the adapter is built
			// from titles taken from that list in order.
			DrawerActivity.this.selectItem(position);
		}
		
	}
	
	public void refreshBanner(int level)
	{
		// The Conzoomer, SMERP and JITS publishers show no banner ads, so the whole refresh is
		// skipped for them.
		if(publisher == Publisher.Conzoomer || 
				publisher == Publisher.SMERP ||
				publisher == Publisher.JITS)
			return;
		
		// Closes any carousel left open by the previous page before the ad type changes.
		if(this.crazyBanner != null)
			if(this.crazyBanner.isShowing)
				this.crazyBanner.dismiss();
		
		// The ad type comes from the page's ad level, so the same level always maps to the same
		// banner.
		this.bannerType = this.getAdTypeByLevel(level);
		this.bannerAd.setAdType(this.bannerType);
		// An image ad that fails to initialise is hidden and gets no impression; a valid one
		// counts an impression for this page view.
		if(!this.bannerAd.init()) // 如果图片广告无效
			this.bannerAd.setVisibility(View.GONE);
		else
			this.bannerAd.updateImpressionCount();
		
		// More than one image link for the type means a carousel. Its content link is taken from
		// index 1 and its counter from index 0 of the type's lists.
		if(AdData.getImageLinkByType(this.bannerType).size() > 1) // 有轮播图广告
		{
			this.crazyBanner = (CrazyBanner)this.findViewById(R.id.crazy_banner);
			this.bannerAd.setCrazyBanner(crazyBanner);
			
			this.crazyBanner.setImageData(this.bannerType, 
					AdData.getImageContentLinkByType(this.bannerType).get(1), 
					AdData.getImageCounterByType(this.bannerType).get(0));
			// A carousel that fails to initialise is dropped, so later dismiss checks skip it.
			if(!this.crazyBanner.init()) // 如果广告无效
				this.crazyBanner = null;
		}
		else
		{
			this.crazyBanner = null;
		}
	}
	
	/**
	 * Same as refreshBanner but records no impression. It is called from the ad-download and
	 * tab-task completion paths to redraw the banner for a page that is already showing.
	 */
	public void refreshBannerWithoutImpression(int level)
	{
		if(publisher == Publisher.Conzoomer || 
				publisher == Publisher.SMERP ||
				publisher == Publisher.JITS)
			return;
		
		if(this.crazyBanner != null)
			if(this.crazyBanner.isShowing)
				this.crazyBanner.dismiss();
		
		this.bannerType = this.getAdTypeByLevel(level);
		this.bannerAd.setAdType(this.bannerType);
		if(!this.bannerAd.init()) // 如果图片广告无效
			this.bannerAd.setVisibility(View.GONE);
		
		if(AdData.getImageLinkByType(this.bannerType).size() > 1) // 有轮播图广告
		{
			this.crazyBanner = (CrazyBanner)this.findViewById(R.id.crazy_banner);
			this.bannerAd.setCrazyBanner(crazyBanner);
			
			this.crazyBanner.setImageData(this.bannerType, 
					AdData.getImageContentLinkByType(this.bannerType).get(1), 
					AdData.getImageCounterByType(this.bannerType).get(0));
			if(!this.crazyBanner.init()) // 如果广告无效
				this.crazyBanner = null;
		}
		else
		{
			this.crazyBanner = null;
		}
	}
	
	/** Swaps fragments in the main content view */
	public void selectItem(int position)
	{
		// position must be valid in both mTabPageDisplayList and mFragmentList, which SetTabTask
		// fills before its first call here.
		TabPage tp = this.mTabPageDisplayList.get(position);
		String mTag = tp.tag;
		String mCaption = tp.caption;
		int mAdLevel = tp.adLevel;
		
		/** 生成Fragment **/
		SwitchPageFragmentListener listener = new SwitchPageFragmentListener(); // 创建传给Fragment的回调对象
		listener.setPosition(position); // 设置该页面在Drawer列表中的位置
		// For every known page type, a fragment is created only when the slot is empty; otherwise
		// the cached fragment, possibly a child page pushed through the listener, is shown again.
		if(tp.tabPageType == TabPageType.PROMOTION)
		{
			if(this.mFragmentList[position] == null)
			{
				// HILTONGRID and the default branch both use PromotionFragment; only SUPERLAYOUT8
				// gets a different class.
				if(appLayout == AppLayout.HILTONGRID) // Hilton的ListView内容不一样
				{
					this.mFragmentList[position] = PromotionFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				}
				else if(appLayout == AppLayout.SUPERLAYOUT8) // Super gird-8 layout
				{
					this.mFragmentList[position] = SuperPromotionFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				}
				else // GridLayout默认方式
				{
					this.mFragmentList[position] = PromotionFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				}
			}
		}
		else if(tp.tabPageType == TabPageType.HOTITEM)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = HotItemFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.MAINMENU)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = ItemListFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				Bundle data1 = new Bundle();
				data1.putString("Key_Tag_Name", tp.tag);
				data1.putString("Key_TItle_Text", tp.caption);
				data1.putString("Key_Parent_Tag", tp.parentTag);
				// The page type travels as the enum ordinal, so the receiving page must map it
				// back with the same PageType order.
				data1.putInt("Key_Page_Type", PageType.MAINMENU.ordinal());
				
				// The main menu has no category code, and a child count of -1 marks it as not
				// counted.
				data1.putString("Key_Category_CODE", "");
				data1.putString("Key_Category_Description", tp.caption);
				data1.putInt("Key_Category_Child_Count", -1); // 主菜单不区分子节点数量
				
				this.mFragmentList[position].setArguments(data1);
			}
		}
		else if(tp.tabPageType == TabPageType.ITEMCATEGORY)
		{
			if(this.mFragmentList[position] == null)
			{
				Bundle data1 = new Bundle();
				data1.putString("Key_Tag_Name", tp.tag);
				data1.putString("Key_TItle_Text", tp.caption);
				data1.putString("Key_Parent_Tag", tp.parentTag);
				data1.putInt("Key_Page_Type", PageType.ITEMCATEGORY.ordinal());
				
				data1.putString("Key_Category_CODE", tp.categoryCode);
				data1.putString("Key_Category_Description", tp.caption);
				data1.putInt("Key_Category_Child_Count", tp.childCount);
				
				// Item categories pass their category code and the number of sub-categories found
				// when the tab list was built.
				this.mFragmentList[position] = ItemListFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				this.mFragmentList[position].setArguments(data1);
			}
		}
		else if(tp.tabPageType == TabPageType.PROGRAMCATEGORY)
		{
			if(this.mFragmentList[position] == null)
			{
				Bundle data1 = new Bundle();
				data1.putString("Key_Tag_Name", tp.tag);
				data1.putString("Key_TItle_Text", tp.caption);
				data1.putString("Key_Parent_Tag", tp.parentTag);
				data1.putInt("Key_Page_Type", PageType.PROGRAMCATEGORY.ordinal());
				
				data1.putString("Key_Category_CODE", tp.categoryCode);
				data1.putString("Key_Category_Description", tp.caption);
				data1.putInt("Key_Category_Child_Count", tp.childCount);
				
				// Program categories use the same bundle keys as item categories and differ only
				// in the page type ordinal.
				this.mFragmentList[position] = ItemListFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				this.mFragmentList[position].setArguments(data1);
			}
		}
		else if(tp.tabPageType == TabPageType.NOTICE)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = NoticeFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.RESERVATION)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = ReservationFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.TAKEAWAYITEMLIST)
		{
			if(this.mFragmentList[position] == null)
			{
				Bundle data1 = new Bundle();
				data1.putString("Key_Tag_Name", tp.tag);
				data1.putString("Key_TItle_Text", tp.caption);
				data1.putString("Key_Parent_Tag", tp.parentTag);
				data1.putInt("Key_Page_Type", PageType.TAKEAWAYITEMLIST.ordinal());
				
				// The takeaway page uses page code and description keys instead of the category
				// keys; its code is always empty.
				data1.putString("Key_Page_Code", "");
				data1.putString("Key_Page_Description", tp.caption);
				
				this.mFragmentList[position] = TakeawayItemListFragment.newInstance(listener, mTag, mCaption, mAdLevel);
				this.mFragmentList[position].setArguments(data1);
			}
		}
		else if(tp.tabPageType == TabPageType.MORE)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = MoreFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.SEARCH)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = SearchFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.STAMPMAIN)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = StampMainFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else if(tp.tabPageType == TabPageType.TICKET)
		{
			if(this.mFragmentList[position] == null)
			{
				this.mFragmentList[position] = TicketFragment.newInstance(listener, mTag, mCaption, mAdLevel);
			}
		}
		else
		{
			// Unrecognised types get a new placeholder on every selection instead of a cached one,
			// and no ad level is passed to it.
			this.mFragmentList[position] = ComingSoonFragment.newInstance(listener, mTag, mCaption);
		}
		
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// On the first selection nothing is attached yet, so the fragment is added; later
		// selections replace whatever occupies content_frame.
		if(this.getCurrentFragment() == null) // 如果是第一次进入Activity，是没有Fragment的
			ft.add(R.id.content_frame, this.mFragmentList[position]);
		else
			ft.replace(R.id.content_frame, this.mFragmentList[position]);
		
		// commitAllowingStateLoss lets this run from SetTabTask's completion even if the activity
		// has already saved its state.
		ft.commitAllowingStateLoss();

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		// Sets the drawer entry's title; the drawer is then closed, so onDrawerClosed shows this
		// title.
		this.setTitle(mTabPageTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
		
		// The banner follows the ad level of the fragment in this slot, which can be a deeper
		// child page when a cached entry is reselected.
		this.refreshBanner(this.mFragmentList[position].mAdLevel);
	}
	
	public int getPromotionPosition()
	{
		// Index of the first promotion page, or 0 when there is none, so a missing promotion is
		// indistinguishable from one at index 0.
		int position = 0;
		for(int i = 0; i < this.mTabPageDisplayList.size(); i++)
		{
			TabPage tp = this.mTabPageDisplayList.get(i);
			if(tp.tabPageType == TabPageType.PROMOTION)
			{
				position = i;
				break;
			}
		}
		
		return position;
	}

	@Override
	public void setTitle(CharSequence title) 
	{
        // Every title is colored across its full length with the company caption color, so company
        // data must already be loaded and title must not be null.
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(
        		DataStorage.getInstance().company.applicationCaptionColor), 
        		0, title.length(), 0);

        // Stored colored, so onDrawerClosed restores the same look.
        mTitle = s;
        getSupportActionBar().setTitle(s);
	}
	
	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		 // Aligns the drawer indicator with the drawer's state after the activity has been
		 // restored.
		 if(this.mDrawerToggle != null)
			 mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Lets the toggle adjust its indicator to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	public MyFragment getCurrentFragment()
	{
		// Returns null when nothing has attached yet (-1) or when the fragment in that container
		// is not a MyFragment; otherwise returns the page currently in the frame.
		return this.mCurrentFragmentId == -1 ?  
					null :
						(this.getSupportFragmentManager().findFragmentById(this.mCurrentFragmentId) instanceof MyFragment ? 
								(MyFragment)this.getSupportFragmentManager().findFragmentById(this.mCurrentFragmentId) : 
									null);
	}
	
/****** Initialization **********************************************************************/
	/** Activity定制 **/
	private void init()
	{
		// Created on the UI thread, so ad-download messages are handled there. arg1 == 1 marks a
		// successful download; any other value is ignored.
		this.loadAdHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.arg1 == 1) // 如果广告下载结束且成功
				{
					DrawerActivity.this.loadAdDataDone = true;
					
					// If the tab list is not ready, SetTabTask.onPostExecute does this redraw when
					// it sees loadAdDataDone.
					if(DrawerActivity.this.setTabTaskDone) // 如果SetTabTask已经完成
					{
						MyFragment mf = DrawerActivity.this.getCurrentFragment();
						if(mf != null) // 加入了判断，因为有时候Current Fragment没有生成
							DrawerActivity.this.refreshBannerWithoutImpression(mf.mAdLevel);
					}
				}
			}
		};
		
		// Only FingerAd downloads ad images. For other publishers loadAdDataDone stays false, and
		// neither completion path redraws the banner.
		if(publisher == Publisher.FingerAd)
			AdData.downloadAdImage(this.loadAdHandler);
		
		/** Drawer **/
		mTitle = mDrawerTitle = getTitle();
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Enables the home button, so onOptionsItemSelected receives android.R.id.home and toggles
        // the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
            // Restores the page title when the drawer closes and rebuilds the menu.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // While the drawer is open, the title is the one captured in init, not the page title.
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // The toggle receives the drawer's open and close events, which drive the title swaps
        // above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        /** 生成TabPage List **/
        new SetTabTask().execute(appLayout);
        
        /** 设定背景图片 **/
        this.loadWallPaper(llCompanyWallpaper);

        /*** 加载POPUP广告 ***/
        if(publisher == Publisher.FingerAd)
        {
        	// The popup activity starts only for FingerAd with a non-empty image link; in that
        	// case popupAdFinished is not set here.
        	String ImageLink = DataStorage.getInstance().company.popupAdvertisingImageLink;
        	if(ImageLink != null && ImageLink.length() > 0)
        	{
        		Intent it = new Intent(DrawerActivity.this, PopupActivity.class);
        		startActivity(it);
        	}
        	else // 如果没有POPUP广告
        	{
        		// Marks the popup stage as done, so SetTabTask opens the drawer when it finishes.
        		popupAdFinished = true;
        	}
        }
        else
        {
        	// Every other publisher skips the popup stage.
        	popupAdFinished = true;
        }
	}
	
	private void bindLayoutObjects()
	{
		this.llCompanyWallpaper = (LinearLayout) this.findViewById(R.id.linearLayoutCompanyWallpaper);
		
		// The gradient is applied only when company data exists and neither color is -1; otherwise
		// the action bar keeps its default background.
		if(DataStorage.getInstance().company != null && 
				DataStorage.getInstance().company.Title_Bar_Start_Color != -1 && 
				DataStorage.getInstance().company.Title_Bar_End_Color != -1)
        {
			int mStartColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
        	int mEndColor = DataStorage.getInstance().company.Title_Bar_End_Color;
        	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mStartColor,mEndColor});
        	gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        	getSupportActionBar().setBackgroundDrawable(gd);
        }
		
		// Also looked up again in refreshBanner before each use.
		this.crazyBanner = (CrazyBanner)findViewById(R.id.crazy_banner);
		this.bannerAd = (AdvertisementBannerImageView)this.findViewById(R.id.iv_AdBannerBottom);
		
		/** Drawer **/
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer views must be bound before init sets the shadow and creates the toggle.
        mDrawerList = (BounceListView) findViewById(R.id.left_drawer);
	}
	
	
	
/*** SUB MODULE ***********************************************************************************************************************/
	private class SetTabTask extends AsyncTask<GridParentActivity.AppLayout, Integer, ArrayList<TabPage>>
	{
		@Override
		protected void onPreExecute() 
		{
			// The loading dialog stays up until onPostExecute dismisses it, on both the failure
			// and the success path.
			showLoadingDialog(DrawerActivity.this, false,
					getResources().getString(R.string.Alert_DataLoading));
		}
		@Override
		protected ArrayList<TabPage> doInBackground(GridParentActivity.AppLayout... arg)
		{
			// Only the first argument is used.
			AppLayout appLayout = arg[0];
			
			ArrayList<TabPage> tabPageList = null; // 最终返回的结果
			try
			{
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				
				ArrayList<Program> programList = null; 
				
				/**** 如果是Hilton Layout **/
				if(appLayout == AppLayout.HILTONGRID 
						|| appLayout == AppLayout.SUPERLAYOUT8
						|| appLayout == AppLayout.DRAWER)
				{
					// Tab pages are built only for HILTONGRID, SUPERLAYOUT8 and DRAWER. Any other
					// layout returns null, which onPostExecute treats like a server failure by
					// finishing the activity.
					programList = WebServiceUtil_XE.getInstance()
							.getProgramByCategory(appComId, deviceId, "TABPAGE");
					
					/**Stamp可用性检查**/
					if(DataStorage.getInstance().company.haveStampFunc)
					{
						try
						{
							/** 如果有Stamp功能，但是没有Stamp数据的话，隐藏Stamp按钮 **/
							String[] userStampPara = null;
							// The first element is "1" or "0" for the manual flag, and the second
							// is the effective-after count. For example, {"1","3"} sets isManual
							// to true and effectiveAfter to 3.
							userStampPara = WebServiceUtil_XE.getInstance().getUserStampPara(appComId, deviceId);
							
							// A null or empty answer, or any other first value, turns the stamp
							// feature off, so no stamp pages are added to the tab list.
							if(userStampPara != null && 
								userStampPara.length > 0 && 
								 (userStampPara[0].equals("1") || userStampPara[0].equals("0")))
							{
								if(userStampPara[0].equals("1"))
									DataStorage.getInstance().company.isManual = true;
								else if(userStampPara[0].equals("0"))
									DataStorage.getInstance().company.isManual = false;
								
								// Zero or negative values are stored as 0. A missing or
								// non-numeric second element throws, is logged, and leaves
								// isManual as already set and the stamp feature on.
								if(Integer.parseInt(userStampPara[1]) > 0)
								{
									DataStorage.getInstance().company.effectiveAfter = Integer.parseInt(userStampPara[1]);
								}
								else
								{
									DataStorage.getInstance().company.effectiveAfter = 0;
								}
							}
							else // 如果没有Stamp数据
							{
								DataStorage.getInstance().company.haveStampFunc = false;
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					// Reached only after the program fetch; a throw here, or from the fetch,
					// reaches the outer catch and the task returns null.
					tabPageList = createTabPagesByProgramListForGrid(programList);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return tabPageList;
		}

		@Override
		protected void onPostExecute(ArrayList<TabPage> tabPageList)
		{
			// Null means the fetch or build failed; the dialog's only button finishes the
			// activity.
			if(tabPageList == null) // 无法取得TabPage
			{
				dismissLoadingDialog();
				ToolKit.showAlertDialog(DrawerActivity.this, R.string.Alert_Friendly, R.string.Alert_ServerBusyAndExit, null,
						R.string.Menu_OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						});
				return;
			}
			try
			{
				// Set before the drawer is built, so an ad download finishing after this point can
				// redraw the banner once a page exists.
				DrawerActivity.this.setTabTaskDone = true;
				
				DrawerActivity.this.mTabPageList = tabPageList; // 保存全局变量
				
				/** 产生TabPage列表 **/		

				mTabPageDisplayList = HiltonGridOrder(mTabPageList);
				
				// 生成Drawer标题表
				mTabPageTitles = new String[mTabPageDisplayList.size()]; 
				// Icons are chosen by page type and are index-aligned with the titles; a type not
				// listed keeps the array default of 0.
				int[] mDrawerItemIcon = new int[mTabPageDisplayList.size()];
				for(int i = 0; i < mTabPageDisplayList.size(); i++)
				{
					mTabPageTitles[i] = mTabPageDisplayList.get(i).caption;
					if(mTabPageDisplayList.get(i).tabPageType == TabPageType.PROMOTION)
						mDrawerItemIcon[i] = R.drawable.drawer_item_offer;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.HOTITEM)
						mDrawerItemIcon[i] = R.drawable.drawer_item_hot;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.MAINMENU)
						mDrawerItemIcon[i] = R.drawable.drawer_item_menu;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.ITEMCATEGORY)
					{
						// Item categories coded "about" and "campaign" (any letter case) and the
						// program category "youtube" get fixed icons.
						if(mTabPageDisplayList.get(i).categoryCode.equalsIgnoreCase("about"))
							mDrawerItemIcon[i] = R.drawable.drawer_item_aboutus;
						else if(mTabPageDisplayList.get(i).categoryCode.equalsIgnoreCase("campaign"))
							mDrawerItemIcon[i] = R.drawable.drawer_item_voting;
						else
						{
							// Other categories take the star icons in turn: six such rows get
							// stars 1, 2, 3, 4, 5 and 5.
							mDrawerItemIcon[i] = customDrawerIcon[mCustomIconNumber];
							if(mCustomIconNumber < 4) mCustomIconNumber++;
						}
					}
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.PROGRAMCATEGORY)
					{
						if(mTabPageDisplayList.get(i).categoryCode.equalsIgnoreCase("youtube"))
							mDrawerItemIcon[i] = R.drawable.drawer_item_youtube;
						else
						{
							mDrawerItemIcon[i] = customDrawerIcon[mCustomIconNumber];
							if(mCustomIconNumber < 4) mCustomIconNumber++;
						}
					}
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.NOTICE)
						mDrawerItemIcon[i] = R.drawable.drawer_item_message;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.RESERVATION)
						mDrawerItemIcon[i] = R.drawable.drawer_item_reservation;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.TAKEAWAYITEMLIST)
						mDrawerItemIcon[i] = R.drawable.drawer_item_order;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.MORE)
						mDrawerItemIcon[i] = R.drawable.drawer_item_others;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.SEARCH)
						mDrawerItemIcon[i] = R.drawable.drawer_item_search;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.STAMPMAIN)
						mDrawerItemIcon[i] = R.drawable.drawer_item_stamp;
					else if(mTabPageDisplayList.get(i).tabPageType == TabPageType.TICKET)
						mDrawerItemIcon[i] = R.drawable.drawer_item_ticket;
				}
				
				// One empty slot per drawer row; selectItem fills slots as they are selected.
				mFragmentList = new MyFragment[mTabPageDisplayList.size()]; // Fragment缓存
				
				// set up the drawer's list view with items and click listener
				mDrawerList.setAdapter(new MenuListAdapter(DrawerActivity.this, 
						mTabPageTitles,
						mDrawerItemIcon));
				mDrawerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				mDrawerList.setSelector(R.drawable.activated_background_holo_dark); // Drawer列表的阴影
				mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
				
	            // Selecting the home page also adds the first fragment and refreshes the banner
	            // for it.
	            selectItem(getHomeScreenPosition());
			}
			finally
			{
				// This runs in finally, so the dialog is dismissed and promotionReady is set even
				// if building the drawer threw. If the ads finished first, the banner is redrawn
				// here without an impression.
				if(DrawerActivity.this.loadAdDataDone)
				{
					MyFragment mf = DrawerActivity.this.getCurrentFragment();
					if(mf != null) // 加入了判断，因为有时候Current Fragment没有生成。比如一个MainMenu
						DrawerActivity.this.refreshBannerWithoutImpression(mf.mAdLevel);
				}
				dismissLoadingDialog();
				
				// Static flag shared through GridParentActivity, set once the tab list has been
				// processed.
				GridParentActivity.promotionReady = true;
				
				// The drawer opens on its own only when the popup stage has already finished.
				if(GridParentActivity.popupAdFinished)
					DrawerActivity.this.mDrawerLayout.openDrawer(DrawerActivity.this.mDrawerList);
			}
		}
		
		/** 默认打开的页面位置：有最新消息时为Notice，否则为Promotion **/
		private int getHomeScreenPosition()
		{
			// Looks for the first Notice page when haveLatestNotice is true, otherwise the first
			// Promotion page; falls back to 0 when that type is absent.
			int position = 0;
			for(int i = 0; i < mTabPageDisplayList.size(); i++)
			{
				TabPage tp = mTabPageDisplayList.get(i);
				if(haveLatestNotice)
				{
					if(tp.tabPageType == TabPageType.NOTICE)
					{
						position = i;
						break;
					}
				}
				else
				{
					if(tp.tabPageType == TabPageType.PROMOTION)
					{
						position = i;
						break;
					}
				}
			}
			
			return position;
		}
		
		/** 重新编排模拟HiltonGrid的TabPageList **/
		private ArrayList<TabPage> HiltonGridOrder(ArrayList<TabPage> tpl)
		{
			// Keeps entries in order up to and including the first MORE entry and drops every
			// entry after it; stamp item-list and stamp process pages are skipped. The visible
			// flag is not read here. For example, [Search, Notice, Promotion, HotItem, More,
			// Reservation] becomes [Search, Notice, Promotion, HotItem, More].
			ArrayList<TabPage> output = new ArrayList<TabPage>();
			for(int i = 0; i <tpl.size(); i++ )
			{
				TabPage tp = tpl.get(i);
				if(tp.tabPageType == TabPageType.MORE)
				{
					output.add(tp);
					break;
				}
				else if(tp.tabPageType == TabPageType.STAMPITEMLIST ||
						tp.tabPageType == TabPageType.STAMPPROCESS)
					continue;
				else
					output.add(tp);
			}
			return output;
		}
		
		/** 生成实时SearchTab **/
		private void createSearchPageForGrid(ArrayList<TabPage> tabPageList)
		{
			// No program code and no parent; it is added before any program pages, so it comes
			// first in the list.
			TabPage tabPageSearch = new TabPage();
			tabPageSearch.tag = DrawerActivity.tagSearch;
			tabPageSearch.parentTag = null;
			tabPageSearch.tabPageProgramCode = null;
			tabPageSearch.caption = DrawerActivity.this.getString(R.string.keyword_search);
			tabPageSearch.drawable = null;
			tabPageSearch.visible = false;
			tabPageSearch.tabPageType = TabPageType.SEARCH;
			
			tabPageList.add(tabPageSearch);
		}
		
		/** 生成实时NoticeTab **/
		private void createNoticePageForGrid(ArrayList<TabPage> tabPageList)
		{
			// Notice page, always the second system page.
			TabPage tabPageNotice = new TabPage();
			tabPageNotice.tag = DrawerActivity.tagNotice;
			tabPageNotice.parentTag = null;
			tabPageNotice.tabPageProgramCode = null;
			tabPageNotice.caption = DrawerActivity.this.getString(R.string.notice);
			tabPageNotice.drawable = null;
			tabPageNotice.visible = true; // 无论latest notice是否存在，这个入口都是显示的
			tabPageNotice.tabPageType = TabPageType.NOTICE;
			
			tabPageList.add(tabPageNotice);
		}
		
		
		/** 生成实时TicketTab **/
		private void createTicketForGrid(ArrayList<TabPage> tabPageList)
		{
			// Ticket page, added only when the company has the ticket feature.
			TabPage tabPageTicket = new TabPage();
			tabPageTicket.tag = DrawerActivity.tagTicket;
			tabPageTicket.parentTag = null;
			tabPageTicket.tabPageProgramCode = null;
			tabPageTicket.caption = DrawerActivity.this.getString(R.string.ticket_caption);
			tabPageTicket.drawable = null;
			tabPageTicket.visible = false;
			tabPageTicket.tabPageType = TabPageType.TICKET;
			
			tabPageList.add(tabPageTicket);
		}
		
		/** 生成实时StampTab **/
		private void createStampPageForGrid(ArrayList<TabPage> tabPageList)
		{
			// Three stamp pages share the stamp caption. Only STAMPMAIN survives HiltonGridOrder
			// into the drawer, while all three stay in mTabPageList.
			TabPage tabPageStampMain = new TabPage();
			tabPageStampMain.tag = tagStampMain;
			tabPageStampMain.parentTag = null;
			tabPageStampMain.tabPageProgramCode = null;
			tabPageStampMain.caption = DrawerActivity.this.getString(R.string.stamp);
			tabPageStampMain.drawable = null;
			tabPageStampMain.visible = false;
			tabPageStampMain.tabPageType = TabPageType.STAMPMAIN;
			tabPageList.add(tabPageStampMain);
			
			TabPage tabPageStampItemList = new TabPage();
			tabPageStampItemList.tag = tagStampItemList;
			tabPageStampItemList.parentTag = null;
			tabPageStampItemList.tabPageProgramCode = null;
			tabPageStampItemList.caption = DrawerActivity.this.getString(R.string.stamp);
			tabPageStampItemList.drawable = null;
			tabPageStampItemList.visible = false;
			tabPageStampItemList.tabPageType = TabPageType.STAMPITEMLIST;
			tabPageList.add(tabPageStampItemList);
			
			TabPage tabPageStampProcess = new TabPage();
			tabPageStampProcess.tag = tagStampProcess;
			tabPageStampProcess.parentTag = null;
			tabPageStampProcess.tabPageProgramCode = null;
			tabPageStampProcess.caption = DrawerActivity.this.getString(R.string.stamp);
			tabPageStampProcess.drawable = null;
			tabPageStampProcess.visible = false; 
			tabPageStampProcess.tabPageType = TabPageType.STAMPPROCESS;
			tabPageList.add(tabPageStampProcess);
		}
		
		/** 生成Fragment用Tab列表 **/
		private ArrayList<TabPage> createTabPagesByProgramListForGrid(ArrayList<Program> programList)
        {
        	ArrayList<TabPage> tabPageList = new ArrayList<TabPage>();
        	
        	/** 有些程序菜单是否需要生成 **/
        	boolean isSystemTabPagesCreated = false;
        	boolean isMoreTabPageCreated = false;
        	
        	/** 取出AppComId **/
        	String appComId = AppConfig.getInstance().getAppComId(); 
			String deviceId = AppConfig.getInstance().getDeviceId();
			
        	// isSystemTabPagesCreated is still false here, so the system pages are always added,
        	// in the order search, notice, ticket (if enabled) and stamp (if enabled).
        	if(!isSystemTabPagesCreated)
        	{
        		this.createSearchPageForGrid(tabPageList); // 实时检索
        		this.createNoticePageForGrid(tabPageList); // 消息
        		if(DataStorage.getInstance().company.haveTicketFunc)
        		{
        			this.createTicketForGrid(tabPageList); // Ticket
        		}
    			if(DataStorage.getInstance().company.haveStampFunc)
    			{
    				this.createStampPageForGrid(tabPageList); // Stamp
    			}
        	}
        	
        	/** 算法开始 **/
            for(Program program : programList) // 遍历在App显示中能显示的程序
            {
            	// Links are trimmed and lower-cased, so prefix matching ignores letter case. The
            	// first matching branch decides the page type, and a link matching none adds no
            	// page.
            	String programLink = program.programLink.trim().toLowerCase(); // program对应的流程
            	
            	/** program流程分解，第一步 - 生成TabPage **/
            	TabPage tabPage = new TabPage();
            	tabPage.tabPageProgramCode = program.programCode; // program code
            	tabPage.caption = program.programDesc; // 默认caption等于program名称
            	tabPage.link = programLink;
            	
            	if(programLink.startsWith("func://promotion".toLowerCase())) // 促销页面
            	{
            		tabPage.tag = tagPromotion;
            		tabPage.adLevel = 0; // 促销页面始终处于第一级（0）
            		
            		if(isMoreTabPageCreated == true)
            			tabPage.parentTag = tagMore;
            		else
            			tabPage.parentTag = null;
            		
            		tabPage.visible = true;
            		tabPage.tabPageType = TabPageType.PROMOTION;
            		
            		// The company's caption text replaces the program name for promotion pages.
            		tabPage.caption = DataStorage.getInstance().company.menuCaptionText01;
            		
            		tabPageList.add(tabPage);
            		
            		/** Gird额外加的页面 **/
            		if(appLayout == AppLayout.HILTONGRID || 
            				appLayout == AppLayout.SUPERLAYOUT8 ||
            				appLayout == AppLayout.DRAWER)
            		{
            			// Each promotion program is followed by a hidden hot-item page at ad level
            			// 1. This test reads the activity's appLayout field.
            			TabPage tabPageHotItem = new TabPage();
                		tabPageHotItem.tag = DrawerActivity.tagHotItem;
                		tabPageHotItem.adLevel = 1; // 推荐产品页面始终处于第二级
                		tabPageHotItem.parentTag = null;
                		tabPageHotItem.tabPageProgramCode = null;
                		tabPageHotItem.drawable = null;
                		tabPageHotItem.visible = false; // 这个不出现在菜单中
                		tabPageHotItem.tabPageType = TabPageType.HOTITEM;
                		
                		tabPageHotItem.caption = DataStorage.getInstance().company.menuCaptionText02;
                		
                		tabPageList.add(tabPageHotItem);
            		}
            	}
            	else if(programLink.startsWith("func://mainmenu".toLowerCase())) // 主菜单
            	{
            		tabPage.tag = tagMainMenu;
            		
            		if(isMoreTabPageCreated == true)
            		{
            			tabPage.parentTag = tagMore;
            			tabPage.adLevel++; // 在More之下的页面，adLevel递增一次
            		}
            		else
            		{
            			tabPage.parentTag = null;
            		}
            		
            		tabPage.visible = true;
            		tabPage.tabPageType = TabPageType.MAINMENU;
            		
            		tabPageList.add(tabPage);
            	}
            	else if(programLink.startsWith("func://itemcategory".toLowerCase())) // 商品类别
            	{
            		/** 生成itemcategory的page **/
            		String categoryCode = programLink.replace("func://itemcategory?categorycode=".toLowerCase(), "").trim().toUpperCase();
            		tabPage.tag = tagItemCategory + categoryCode;
            		
            		if(isMoreTabPageCreated == true)
            		{
            			tabPage.parentTag = tagMore;
            			tabPage.adLevel++; // 在More之下的页面，adLevel递增一次
            		}
            		else
            		{
            			tabPage.parentTag = null;
            		}

            		tabPage.visible = true;
            		tabPage.tabPageType = TabPageType.ITEMCATEGORY; // 从Item Category生成
            		tabPage.categoryCode = categoryCode;
            		
            		ArrayList<Item> itemList = new ArrayList<Item>(); // 商品列表
                	ArrayList<Category> categoryList = new ArrayList<Category>(); // 类别列表
                	// 查询商品列表和类别列表
            		try
					{
						// Failures are only logged and leave the lists as they were: both empty,
						// or only the category list empty if the second call failed. The page is
						// still added.
						itemList = WebServiceUtil_XE.getInstance()
								.getItemByCategory(appComId, deviceId, categoryCode);
						categoryList = WebServiceUtil_XE.getInstance()
							.getItemCategory(appComId, deviceId, categoryCode);
					} 
            		catch (Exception e) 
            		{
						e.printStackTrace();
					}
					
	            	// 如果子商品列表只有一件，则记录该商品编号
					if(itemList.size() != 1)
					{
						// itemNo is kept only when the category holds exactly one item; zero or
						// several items leave it null.
						tabPage.itemNo = null;
					}
					else
					{
						tabPage.itemNo = itemList.get(0).itemNO;
					}
					// Number of sub-categories, later passed to the page as
					// Key_Category_Child_Count.
					tabPage.childCount = categoryList.size();
					
            		tabPageList.add(tabPage);
            	}
            	else if(programLink.startsWith("func://programcategory".toLowerCase())) // 软件类别（比如YOUTUBE）
            	{
            		String categoryCode = programLink.replace("func://programcategory?categorycode=".toLowerCase(), "").trim().toUpperCase();
            		tabPage.tag = tagProgramCategory + categoryCode;
            		
            		if(isMoreTabPageCreated == true)
            		{
            			tabPage.parentTag = tagMore;
            			tabPage.adLevel++; // 在More之下的页面，adLevel递增一次
            		}
            		else
            		{
            			tabPage.parentTag = null;
            		}

            		tabPage.visible = true;
            		tabPage.tabPageType = TabPageType.PROGRAMCATEGORY; // 从Program Category生成
            		
            		tabPage.categoryCode = categoryCode;
            		
            		ArrayList<Category> categoryList = new ArrayList<Category>(); // 类别列表
                	// 查询类别列表
            		try 
            		{
						categoryList = WebServiceUtil_XE.getInstance()
							.getProgramCategory(appComId, deviceId, categoryCode);
					} 
            		catch (Exception e) 
            		{
						e.printStackTrace();
					}
					
					
					// A failed fetch leaves the count at 0.
					tabPage.childCount = categoryList.size();
            		tabPageList.add(tabPage);
            	}
            	else if(programLink.startsWith("func://reservation".toLowerCase())) // 预约订座
            	{
            		// A hidden reservation program is skipped entirely; a visible one is added
            		// only while ToolKit reports reservations as started.
            		if(!DataStorage.getInstance().company.isReservationVisible)
            			continue;
            		
            		if(ToolKit.checkReservationStarted()) // 只有预约功能被激活才显示
            		{
            			tabPage.tag = tagReservation;
                		
                		if(isMoreTabPageCreated == true)
                		{
                			tabPage.parentTag = tagMore;
                			tabPage.adLevel++; // 在More之下的页面，adLevel递增一次
                		}
                		else
                		{
                			tabPage.parentTag = null;
                		}

                		tabPage.tabPageType = TabPageType.RESERVATION;
                		tabPage.visible = true;
                		
                		tabPageList.add(tabPage);
            		}
            	}
            	else if(programLink.startsWith("func://takeaway".toLowerCase())) // 订单/外卖
            	{
            		// A hidden takeaway program is skipped before any page is built.
            		if(!DataStorage.getInstance().company.isTakeawayVisible)
            			continue;
            		
            		tabPage.tag = tagTakeawayItemList;
            		
            		if(isMoreTabPageCreated == true)
            		{
            			tabPage.parentTag = tagMore;
            			tabPage.adLevel++; // 在More之下的页面，adLevel递增一次
            		}
            		else
            		{
            			tabPage.parentTag = null;
            		}

            		tabPage.tabPageType = TabPageType.TAKEAWAYITEMLIST;
            		tabPage.visible = true;
            		
            		tabPageList.add(tabPage);
            	}
            	else if(programLink.startsWith("func://more".toLowerCase())) // 再看看
            	{
            		// More keeps a null parent and its default adLevel; HiltonGridOrder cuts the
            		// drawer list right after it.
            		isMoreTabPageCreated = true; // 之后生成的页面都归在More之下
            		
            		tabPage.tag = tagMore;
            		tabPage.parentTag = null; // More没有上级节点
            		tabPage.visible = true;
            		tabPage.tabPageType = TabPageType.MORE;
            		tabPageList.add(tabPage);
            	}
            }
            
        	return tabPageList;
        }
	}

	
	/**** 手动领取多个Stamp的任务 ****/
	private class ManualCollectMultipleStampTask extends AsyncTask<String, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			DrawerActivity.this.showLoadingDialog(DrawerActivity.this, false,
					DrawerActivity.this.getResources().getString(R.string.Alert_DataLoading));
		}
		
		@Override
		protected Integer doInBackground(String... arg)
		{
			// The only argument is the scanned QR content.
			String qrCode = arg[0];
			// Stays -1 when the call throws, which onPostExecute reports as server busy.
			int result = -1;
			
			try
			{
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				
				result = WebServiceUtil.getInstance()
						.multipleStampCollectManual(appComId, deviceId, qrCode);
				
				return result;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return result;
		}

		protected void onPostExecute(Integer result)
		{
			try
			{
				// 0 is success: a toast is shown and the current page is refreshed.
				if(result == 0) // 领取成功
				{
					Toast.makeText(DrawerActivity.this.getBaseContext(), 
							R.string.Collect_Stamp_Success, Toast.LENGTH_SHORT).show();
					MyFragment mf = DrawerActivity.this.getCurrentFragment();
					if(mf != null) 
						mf.refresh();
				}
				else if(result == -105) // 无效二维码
				{
					Toast.makeText(DrawerActivity.this.getBaseContext(), 
							R.string.Invalid_QR_Code, Toast.LENGTH_SHORT).show();
				}
				else if(result == -106)
				{
					// -106 shows the server-busy text with the code appended, for example
					// "…(-106)".
					Toast.makeText(DrawerActivity.this.getBaseContext(), 
							DrawerActivity.this.getResources().getString(R.string.Alert_ServerBusy)
							+ "(" + result + ")", 
							Toast.LENGTH_SHORT).show();
				}
				else if(result == -1) // Web service调用失败
				{
					// -1 comes from a failed call and shows server busy without a code.
					Toast.makeText(DrawerActivity.this.getBaseContext(), 
							R.string.Alert_ServerBusy, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any other code shows the collect-failed toast and still refreshes the
					// current page.
					Toast.makeText(DrawerActivity.this.getBaseContext(), 
							R.string.Collect_Notice_Fail, Toast.LENGTH_SHORT).show();
					MyFragment mf = DrawerActivity.this.getCurrentFragment();
					if(mf != null)
						mf.refresh();
				}
			}
			finally
			{
				// In finally, so the dialog closes even if a toast or a refresh throws.
				DrawerActivity.this.dismissLoadingDialog();
			}
		}
		
	}
	

}
