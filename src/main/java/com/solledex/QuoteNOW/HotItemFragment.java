/*
 * Shows the items of the "DEFAULT" category as a vertical list of tappable images, each opening a
 * detail screen. On the first view creation an AsyncTask fetches the list from the web service
 * behind a loading dialog. It stores the list in a static field shared by every instance, collects
 * the item numbers, then builds the rows. Later view creations rebuild the rows from that stored
 * list without fetching again. Back navigation either returns to the listener's parent fragment or
 * moves the host activity to its promotion page. A vertical pager adapter can build captioned
 * full-size pages from the same shared list.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.PagerAdapter.VerticalPagerAdapter;
import com.solledex.QuoteNOW.PagerAdapter.VerticalViewPager;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.ItemImageView;

import java.util.ArrayList;

public class HotItemFragment extends MyFragment{
	/**
	 * Builds the fragment through the private constructor and attaches the listener that
	 * switchFragment and onBackPressed rely on; an instance made with the empty constructor has no
	 * listener, tag or caption set.
	 */
	public static HotItemFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel){
		HotItemFragment mFragment = new HotItemFragment(tag, caption, adLevel);
		mFragment.setListener(mListener);
		return mFragment;
	}
	
	public HotItemFragment(){}
	
	/**
	 * The caption is later sent to the detail screen as the category description.
	 */
	private HotItemFragment(String tag, String caption, int adLevel){
		this.tag = tag;
		this.caption = caption;
		this.mAdLevel = adLevel;
	}
	
	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}
	
	@Override
	public void switchFragment(MyFragment mFragment) {
		// The new fragment inherits this fragment's listener before the switch, so it can navigate
		// back the same way.
		mFragment.setListener(mListener);
		mListener.onSwitchFragment(mFragment);
	}


	private Bundle data;
	/**
	 * Static, so one fetched list is shared by all instances and outlives this fragment; it stays
	 * null until a fetch finishes, and becomes null again after a failed one.
	 */
	private static ArrayList<Item> mDefaultItemList = null;
	/**
	 * Item numbers in list order, rebuilt on every fetch and passed whole to each detail screen.
	 */
	private ArrayList<String> mDefaultItemNoList = new ArrayList<String>();
	
	private LinearLayout llHotItem = null;
	
	private View mView = null;
	private TextView mEmptyView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.data = getArguments();
		// mParent is assigned only for these three host types; any other host leaves it as it was.
		if (getActivity() instanceof GridHomeActivity){
			mParent = (GridHomeActivity)getActivity();
		}else if (getActivity() instanceof DrawerActivity){
			mParent = (DrawerActivity)getActivity();
		}
		else if (getActivity() instanceof ImprovedGridActivity){
			mParent = (ImprovedGridActivity)getActivity();
		}
		mContext = getActivity();
	}

	@Override
	public void onBackPressed() {
		// Each host branch follows the same rule: with a listener that has a parent tag, go back
		// to that parent; otherwise go to the promotion page.
		if (getActivity() instanceof GridHomeActivity){
			if (mListener != null){
				if (mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					// getPositionByTag gives -1 when no page carries "tagPromotion", and then the
					// pager stays where it is.
					int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1){
						((GridHomeActivity) mParent).pager.setCurrentItem(position);
					}
				}
			}else{
				int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if (position != -1){
					((GridHomeActivity) mParent).pager.setCurrentItem(position);
				}
			}
		}else if (getActivity() instanceof DrawerActivity){
			if (mListener != null){
				if (mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					((DrawerActivity) mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
				}
			}else{
				((DrawerActivity) mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
			}
		}
		else if (getActivity() instanceof ImprovedGridActivity){
			if (mListener != null){
				if (mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1){
						((ImprovedGridActivity) mParent).pager.setCurrentItem(position);
					}
				}
			}else{
				int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if (position != -1){
					((ImprovedGridActivity) mParent).pager.setCurrentItem(position);
				}
			}
		}

	}
	
	/**
	 * Per instance, the fetch runs once; when this instance's view is created again, the rows come
	 * from the stored list.
	 */
	private boolean initialized = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_hot_item, container, false);
		// When checkIsCompanyNull() reports true, the bare layout is returned without binding,
		// fetching or setting initialized, so the next view creation tries again.
		if (checkIsCompanyNull()){
			return mView;
		}
		bindLayoutObjects(mView);
		Log.d("HotItem==============================", String.valueOf(initialized));
		if (!initialized){
			new UpdateDefaultItemListTask().execute((String)null);
			// The flag is set as soon as the task starts, so a view recreated before the task
			// finishes builds from whatever list is stored at that moment.
			initialized = true;
		}else{
			showContent();
		}
		
		return mView;
	}

	private void showContent(){
		updateHotItemScrollView();
	}
	
	private void updateHotItemScrollView(){
		// Old rows are cleared first so repeated calls don't duplicate them; a null list leaves
		// the container empty.
		llHotItem.removeAllViews();
		if (mDefaultItemList != null){
			// Each row is half the screen height, for example 960 px rows on a 1920 px screen,
			// with a 10 px bottom margin.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mParent.getScreenHeight() / 2);
			mLayoutParams.setMargins(0, 0, 0, 10);
			for(int itemIndex = 0; itemIndex < mDefaultItemList.size(); itemIndex++){
				Item item = mDefaultItemList.get(itemIndex);
				ItemImageView itemImageView = new ItemImageView(mContext);
				itemImageView.setTag(item.itemNO);
				itemImageView.setItemNo(item.itemNO).setImageIndex(0).setCaption(item.itemName).setCenterCrop().setImageTimeTick(item.mainImageSize).setLayoutParams(mLayoutParams);
				itemImageView.setPadding(0, 0, 0, ToolKit.px2dip(mContext, 10));
				// Each row gets its own listener holding its own item, so a tap opens that item.
				HotItemClickListener clickListener = new HotItemClickListener();
				clickListener.setItem(item);
				itemImageView.setOnClickListener(clickListener);
				llHotItem.addView(itemImageView);
			}
			llHotItem.invalidate();
		}
	}
	
	private class HotItemClickListener implements View.OnClickListener{
		Item mItem = null;
		@Override
		public void onClick(View v) {
			Intent itItem = null;
			// The IMPROVEDLAYOUT8 layout opens the sliding detail screen; every other layout opens
			// ItemDetailActivity.
			if (GridParentActivity.appLayout == GridParentActivity.AppLayout.IMPROVEDLAYOUT8){
				itItem = new Intent(mContext, SlidingItemDetailActivity.class);
			}else{
				itItem = new Intent(mContext, ItemDetailActivity.class);
			}
			itItem.putExtra("Key_ItemNO", mItem.itemNO);
			itItem.putExtra("Key_Category_CODE", "DEFAULT");
			itItem.putExtra("Key_Category_Description", caption);
			// The whole list of item numbers is sent along with the tapped one.
			itItem.putStringArrayListExtra("Key_ItemNo_Array", mDefaultItemNoList);
			mContext.startActivity(itItem);
		}
		
		public void setItem(Item mItem){
			this.mItem = mItem;
		}
	}
	
	private void bindLayoutObjects(View v) {
		mEmptyView = (TextView)v.findViewById(android.R.id.empty);
		// Reads the company from DataStorage, so this runs only after checkIsCompanyNull() has
		// returned false.
		mEmptyView.setTextColor(DataStorage.getInstance().company.menuTextColor);
		llHotItem = (LinearLayout)v.findViewById(R.id.ll_hotItem);
	}
	
	/**
	 * One page per stored item; both the constructor and getCount read mDefaultItemList, so the
	 * list must be non-null when the adapter is built or used.
	 */
	public class ItemImageViewPagerAdapter extends VerticalPagerAdapter{
		private final Context context;
		private int[] scrollPosition = null;
		public ItemImageViewPagerAdapter(Context context){
			this.context = context;
			// One scroll slot per item, each starting at 0.
			scrollPosition = new int[mDefaultItemList.size()];
			for (int i = 0; i < mDefaultItemList.size(); i++){
				scrollPosition[i] = 0;
			}
		}
		
		@Override
		public int getCount() {
			return mDefaultItemList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			Item item = mDefaultItemList.get(position);
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// A diagonal gradient from translucent black at the top-left to transparent sits
			// behind the caption so the white text stays readable over the image.
			GradientDrawable gd = new GradientDrawable(
	                GradientDrawable.Orientation.TL_BR,
	                new int[] {Color.parseColor("#AA000000"), Color.parseColor("#00000000")});
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			TextView tvCaption = new TextView(context);
			tvCaption.setText(item.itemName);
			tvCaption.setTextColor(Color.WHITE);
			tvCaption.setTextSize(getResources().getInteger(R.integer.hot_item_caption_size));
			tvCaption.setBackgroundDrawable(gd);
			tvCaption.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A repeat limit of -1 loops the marquee forever; the marquee only moves on a
			// single-line view that is selected, hence the calls that follow.
			tvCaption.setMarqueeRepeatLimit(-1);
			tvCaption.setSingleLine();
			tvCaption.setFocusable(true);
			tvCaption.setSelected(true);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			tvCaption.setLayoutParams(mLayoutParams);
			int padding = ToolKit.px2dip(context, 5);
			// The left padding is twice the other three sides.
			tvCaption.setPadding(padding * 2, padding, padding, padding);
			ItemImageView itemImageView = new ItemImageView(context).setItemNo(item.itemNO).setImageIndex(0);
			// The image shares the page's match-parent params and fills it; the caption is added
			// after it, so it draws on top, aligned to the bottom.
			itemImageView.setLayoutParams(relativeLayout.getLayoutParams());
			HotItemClickListener clickListener = new HotItemClickListener();
			clickListener.setItem(item);
			itemImageView.setOnClickListener(clickListener);
			relativeLayout.addView(itemImageView);
			relativeLayout.addView(tvCaption);
			((VerticalViewPager)collection).addView(relativeLayout, 0);
			// The returned layout is the key that isViewFromObject compares against and that
			// destroyItem removes from the pager.
			return relativeLayout;
		}
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((VerticalViewPager) pager).removeView((RelativeLayout) view);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no saved state for this adapter.
			return null;
		}
		
	}
	
	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground calls the web
	 * service, and onPostExecute publishes the result and closes the dialog.
	 */
	private class UpdateDefaultItemListTask extends AsyncTask<String, Integer, ArrayList<Item>>{
		/**
		 * The timer is created with the task, started in the background step and reported as a
		 * "HotItem" hit once the rows are shown.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> itemList = null;
			mTracker.start();
			try{
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				itemList = WebServiceUtil.getInstance().getItemByCategory_TimeTicks(appComId, deviceId, "DEFAULT");
			}catch (Exception e){
				// Any failure is printed and leaves itemList null, which onPostExecute treats as a
				// busy server.
				e.printStackTrace();
			}
			return itemList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Item> itemList) {
			try{
				// The list is stored even when it is null, so a failed fetch clears the list shown
				// before.
				mDefaultItemList = itemList;
				mDefaultItemNoList.clear();
				if (itemList != null){
					for(int itemIndex = 0; itemIndex < mDefaultItemList.size(); itemIndex++){
						mDefaultItemNoList.add(mDefaultItemList.get(itemIndex).itemNO);
					}
				} else {
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_ServerBusy);
				}
				// Runs in both cases; with a null list it only empties the rows.
				showContent();
				mTracker.sendHit("HotItem");
			}finally{
				// The loading dialog is dismissed even if building the rows or sending the hit
				// throws.
				mParent.dismissLoadingDialog();
			}
		}
	}
}
