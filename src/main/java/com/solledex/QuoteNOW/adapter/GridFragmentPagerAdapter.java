/*
 * Supplies one pager page per TabPage, choosing the fragment class and its argument bundle from
 * the tab's type. Fragments are created lazily and cached by position in mFragmentList. Each page
 * also gets its own SwitchPageFragmentListener, which can replace the fragment in that slot with a
 * child and keep a stack of parents, so a page can drill down and come back. After every swap the
 * listener calls notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, the
 * pager then asks getItem again, and that returns whatever fragment the slot holds now. Header and
 * banner updates on a swap happen only when the host is a GridHomeActivity.
 */
package com.solledex.QuoteNOW.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.solledex.QuoteNOW.ComingSoonFragment;
import com.solledex.QuoteNOW.GridHomeActivity;
import com.solledex.QuoteNOW.GridParentActivity;
import com.solledex.QuoteNOW.GridParentActivity.AppLayout;
import com.solledex.QuoteNOW.GridParentActivity.PageType;
import com.solledex.QuoteNOW.HotItemFragment;
import com.solledex.QuoteNOW.ItemListFragment;
import com.solledex.QuoteNOW.MoreFragment;
import com.solledex.QuoteNOW.MyFragment;
import com.solledex.QuoteNOW.NoticeFragment;
import com.solledex.QuoteNOW.PromotionFragment;
import com.solledex.QuoteNOW.ReservationFragment;
import com.solledex.QuoteNOW.SearchFragment;
import com.solledex.QuoteNOW.StampMainFragment;
import com.solledex.QuoteNOW.SuperPromotionFragment;
import com.solledex.QuoteNOW.TakeawayItemListFragment;
import com.solledex.QuoteNOW.TicketFragment;
import com.solledex.QuoteNOW.beans.TabPage;
import com.solledex.QuoteNOW.beans.TabPage.TabPageType;

import java.util.ArrayList;

public class GridFragmentPagerAdapter extends FragmentStatePagerAdapter{
	/**
	 * Fixed at construction from the list size, so later changes to tabPageList change neither the
	 * page count nor the array length.
	 */
	private int PAGE_COUNT;
	private GridParentActivity mParent;
	/**
	 * Indexed by page position. Each slot holds the fragment currently shown at that position,
	 * which may be a child swapped in by a listener, not the fragment getItem first built.
	 */
	private MyFragment mFragmentList[];
	
	private int homeScreenPosition = 0;
	private ArrayList<TabPage> tabPageList = null;
	private FragmentManager fm;

	public GridFragmentPagerAdapter(FragmentManager fm, ArrayList<TabPage> mTabPageList, GridParentActivity mParent) {
		super(fm);
		this.fm = fm;
		this.mParent = mParent;
		tabPageList = mTabPageList;
		// mTabPageList must be non-null, because its size is read immediately.
		PAGE_COUNT = tabPageList.size();
		mFragmentList = new MyFragment[PAGE_COUNT];
	}
	
	@Override
	public String getPageTitle(int pos) {
		return tabPageList.get(pos).caption;
	}
	
	public String getCaption(int pos){
		return tabPageList.get(pos).caption;
	}
	
	public String getTag(int pos){
		return tabPageList.get(pos).tag;
	}
	
	public MyFragment getFragment(int pos){
		return mFragmentList[pos];
	}
	
	/**
	 * Matching uses TextUtils.equals, which is case-sensitive and null-tolerant. Slots not built
	 * yet are skipped, and the first match is returned.
	 */
	public MyFragment getFragmentByTag(String tag){
		for(int i=0;i<mFragmentList.length;i++){
			if (mFragmentList[i] != null && TextUtils.equals(mFragmentList[i].tag, tag)){
				return mFragmentList[i];
			}
		}
		return null;
	}
	
	/**
	 * Unlike getFragmentByTag, this compares case-insensitively and, for unbuilt slots, falls back
	 * to the tab page's tag. For example, if slot 2 is empty and its TabPage tag is "MENU", asking
	 * for "menu" returns 2.
	 */
	public int getPositionByTag(String tag){
		for(int i=0;i<mFragmentList.length;i++){
			if ((mFragmentList[i] != null ? mFragmentList[i].tag : getTag(i)).equalsIgnoreCase(tag)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public MyFragment getItem(int pos) {
		TabPage tabPage = tabPageList.get(pos);
		String mTag = tabPage.tag;
		String mCaption = tabPage.caption;
		int mAdLevel = tabPage.adLevel;
		
		// A new listener bound to this position is created on every call, but it is only handed to
		// a fragment when the slot is empty and a fragment is built.
		SwitchPageFragmentListener listener = new SwitchPageFragmentListener();
		listener.setPosition(pos);

		if (tabPage.tabPageType == TabPageType.PROMOTION){ // Promotion
			if (mFragmentList[pos] == null) {
				// If appLayout is none of these three layouts, the slot stays null and null is
				// returned.
				if (GridParentActivity.appLayout == AppLayout.HILTONGRID) {
					mFragmentList[pos] = PromotionFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				} else if (GridParentActivity.appLayout == AppLayout.IMPROVEDLAYOUT8) {
					mFragmentList[pos] = PromotionFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				} else if (GridParentActivity.appLayout == AppLayout.SUPERLAYOUT8) {
					mFragmentList[pos] = SuperPromotionFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				}
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.HOTITEM){ // HotItem
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = HotItemFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.MAINMENU){ // MainMenu
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = ItemListFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				// The main menu passes an empty category code and a child count of -1, while the
				// category branches pass the TabPage's own categoryCode and childCount.
				Bundle data = new Bundle();
				data.putString("Key_Tag_Name", tabPage.tag);
				data.putString("Key_TItle_Text", tabPage.caption);
				data.putString("Key_Parent_Tag", tabPage.parentTag);
				data.putInt("Key_Page_Type", PageType.MAINMENU.ordinal());
				data.putString("Key_Category_CODE", "");
				data.putString("Key_Category_Description", tabPage.caption);
				data.putInt("Key_Category_Child_Count", -1);
				mFragmentList[pos].setArguments(data);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.ITEMCATEGORY){ // MENU
			if (mFragmentList[pos] == null) {
				Bundle data = new Bundle();
				data.putString("Key_Tag_Name", tabPage.tag);
				data.putString("Key_TItle_Text", tabPage.caption);
				data.putString("Key_Parent_Tag", tabPage.parentTag);
				data.putInt("Key_Page_Type", PageType.ITEMCATEGORY.ordinal());
				data.putString("Key_Category_CODE", tabPage.categoryCode);
				data.putString("Key_Category_Description", tabPage.caption);
				data.putInt("Key_Category_Child_Count", tabPage.childCount);
				// Only item category pages also pass a page layout.
				data.putInt("Key_Page_Layout", tabPage.pageLayout);
				
				mFragmentList[pos] = ItemListFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				mFragmentList[pos].setArguments(data);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.PROGRAMCATEGORY){ // Program
			if (mFragmentList[pos] == null) {
				Bundle data = new Bundle();
				data.putString("Key_Tag_Name", tabPage.tag);
				data.putString("Key_TItle_Text", tabPage.caption);
				data.putString("Key_Parent_Tag", tabPage.parentTag);
				data.putInt("Key_Page_Type", PageType.PROGRAMCATEGORY.ordinal());
				data.putString("Key_Category_CODE", tabPage.categoryCode);
				data.putString("Key_Category_Description", tabPage.caption);
				data.putInt("Key_Category_Child_Count", tabPage.childCount);
				
				mFragmentList[pos] = ItemListFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				mFragmentList[pos].setArguments(data);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.NOTICE){ // Notice
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = NoticeFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.RESERVATION){ // Reservation
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = ReservationFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.TAKEAWAYITEMLIST){ // TakeAwayItemList
			if (mFragmentList[pos] == null) {
				Bundle data = new Bundle();
				data.putString("Key_Tag_Name", tabPage.tag);
				data.putString("Key_TItle_Text", tabPage.caption);
				data.putString("Key_Parent_Tag", tabPage.parentTag);
				data.putInt("Key_Page_Type", PageType.TAKEAWAYITEMLIST.ordinal());
				// Takeaway pages use page code and description keys instead of the category keys
				// used by ItemListFragment pages.
				data.putString("Key_Page_Code", "");
				data.putString("Key_Page_Description", tabPage.caption);
				
				mFragmentList[pos] = TakeawayItemListFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
				mFragmentList[pos].setArguments(data);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.MORE){ // More
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = MoreFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.SEARCH){ // Search
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = SearchFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.STAMPMAIN){ // StampMain
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = StampMainFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else if (tabPage.tabPageType == TabPageType.TICKET){ // Ticket
			if (mFragmentList[pos] == null) {
				mFragmentList[pos] = TicketFragment.newInstance(listener,  mTag, mCaption, mAdLevel);
			}
			return mFragmentList[pos];
		} else {	// ComingSoon
			// Unlike the other branches, this one is not cached: a new ComingSoonFragment replaces
			// the slot on every call, and it gets no ad level.
			mFragmentList[pos] = ComingSoonFragment.newInstance(listener,  mTag, mCaption);
			return mFragmentList[pos];
		}
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	/**
	 * Together with the cache, this means that after notifyDataSetChanged the pager drops the old
	 * page and calls getItem, which returns the slot's current fragment. That is how swaps made by
	 * the listener become visible.
	 */
	@Override
    public int getItemPosition(Object object) {
        // always return POSITION_NONE so swapped fragments are re-created
        return POSITION_NONE;
    }
	
	public int getHomeScreenPosition() {
		return homeScreenPosition;
	}
	
	public void setHomeScreenPosition(int pos) {
		homeScreenPosition = pos;
	}

	// Lets a page fragment replace itself or return to its parent within its page slot
	public interface SwitchFragmentListener {
		//Adapter Listener
		public void onSwitchFragment(MyFragment newFragment);
		/**
		 * Steps back one level to the most recent parent.
		 */
		public void onReturnFragment();
		/**
		 * Jumps back to the fragment that was at the bottom of the stack, discarding all
		 * intermediate levels.
		 */
		public void onReturnToFirstFragment();
		//Adapter Getter
		public String getParentTag();
		/**
		 * Returns the immediate parent's caption, or null when the page is at its root.
		 */
		public String getParentCaption();
	}

	//position specific listener
	private final class SwitchPageFragmentListener implements SwitchFragmentListener{
		/**
		 * Stays -1 until getItem calls setPosition, which it does before handing the listener to a
		 * fragment.
		 */
		int position = -1;
		/**
		 * Used as a stack. The last element is the immediate parent, and the first is the fragment
		 * that occupied the slot before the first switch.
		 */
		private ArrayList<MyFragment> parentList = new ArrayList<MyFragment>();	//store parent fragment list

		// For Page fragments which in the adapter
		@Override
		public void onSwitchFragment(MyFragment newFragment) {
			// When the host is not a GridHomeActivity, the call is ignored and the slot is
			// unchanged.
			if (mParent instanceof GridHomeActivity){
				GridHomeActivity ctx = (GridHomeActivity) mParent;
				// The current fragment is pushed before it is replaced. For example, starting at
				// root A, switching to B and then to C leaves parentList [A, B] with C in the
				// slot.
				parentList.add(mFragmentList[position]);
				mFragmentList[position] = newFragment;
				ctx.updatePageHeaderCaption(mFragmentList[position].caption);
				ctx.refreshBannerWithoutImpression(mFragmentList[position].mAdLevel);
				ctx.updatePageHeaderIcons(mFragmentList[position]);
				// This triggers getItemPosition and then getItem, which shows the new fragment at
				// this position.
				notifyDataSetChanged();
			}
		}

		@Override
		public void onReturnFragment() {
			// With an empty stack the page is already at its root, so nothing happens.
			if (mParent instanceof GridHomeActivity && parentList.size() >0){
				GridHomeActivity ctx = (GridHomeActivity) mParent;
				// Pops the top parent. From parentList [A, B] with C shown, this leaves B shown
				// and parentList [A].
				mFragmentList[position] = parentList.get(parentList.size()-1);	//assign the last Parent fragment to array
				parentList.remove(parentList.size()-1);
				ctx.updatePageHeaderCaption(mFragmentList[position].caption);
				ctx.refreshBannerWithoutImpression(mFragmentList[position].mAdLevel);
				ctx.updatePageHeaderIcons(mFragmentList[position]);
				notifyDataSetChanged();
			}			
		}

		@Override
		public void onReturnToFirstFragment() {
			if (mParent instanceof GridHomeActivity && parentList.size() >0){
				GridHomeActivity ctx = (GridHomeActivity) mParent;
				// The current fragment is explicitly removed from the FragmentManager before the
				// root is restored. Intermediate parents are only dropped from the list. From [A,
				// B] with C shown, A is shown and the list becomes empty.
				fm.beginTransaction().remove(mFragmentList[position]).commit();
				mFragmentList[position] = parentList.get(0);	//assign the first Parent fragment to array
				parentList.clear();	//clear the parent list
				ctx.updatePageHeaderCaption(mFragmentList[position].caption);
				ctx.refreshBannerWithoutImpression(mFragmentList[position].mAdLevel);
				ctx.updatePageHeaderIcons(mFragmentList[position]);
				notifyDataSetChanged();
			}			
		}
		
		public void setPosition(int pos){
			position = pos;
		}

		@Override
		public String getParentTag() {
			// Peeks at the top of the stack without popping it, and returns null when the page is
			// at its root.
			return parentList.size()>0?parentList.get(parentList.size()-1).tag :null;
		}

		@Override
		public String getParentCaption() {
			return parentList.size()>0?parentList.get(parentList.size()-1).caption :null;
		}
	}

}
