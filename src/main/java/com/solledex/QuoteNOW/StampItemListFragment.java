/*
 * Shows the list of stamp reward offers inside whichever of four host activities is running it,
 * and starts the redeem step for an offer the user can afford. onCreateView binds the views, init
 * sets up touch handling and the terms panel, and getOfferList either reuses the list cached in
 * DataStorage or runs RefreshItemListTask, which caches its result and then builds the adapter.
 * The adapter and the click listener both read mStampOfferList, and the click listener reads the
 * stamp balance from the arguments bundle. Back handling first pops saved page states from
 * mListParamsList, and otherwise leaves the screen in a way that depends on the host type.
 */
package com.solledex.QuoteNOW;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.StampOffer;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.OfferImageView;

import java.util.ArrayList;

public class StampItemListFragment extends MyFragment {

	private ListView mListViewMixed;
	private TextView mEmptyView = null;
	private TextView tvTNC = null;
	private LinearLayout llTNC = null;
	private GestureDetector mGestureScanner;
	/**
	 * Offers shown by the adapter and read by the click listener; once loaded it is the same list
	 * object held in DataStorage.stampOfferList.
	 */
	private ArrayList<StampOffer> mStampOfferList = null;
	/**
	 * Guard so a back press arriving while one is being handled is ignored; the finally block in
	 * onBackPressed always clears it.
	 */
	private boolean isBackPressed = false;
	/**
	 * Stack of earlier page states; onBackPressed restores and pops its last entry before it falls
	 * back to leaving the screen.
	 */
	private ArrayList<ListParams> mListParamsList = new ArrayList<ListParams>();
	private View v = null;
	/**
	 * Fragment arguments: they supply the stamp balance on tap, and onBackPressed writes restored
	 * page values into them, so they must be set before back navigation.
	 */
	private Bundle data;

	public static StampItemListFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel) {
		StampItemListFragment stampItemListFragment = new StampItemListFragment(tag, caption, adLevel);
		stampItemListFragment.setListener(mListener);
		
		return stampItemListFragment;
	}
	
	public StampItemListFragment() {}
	
	/**
	 * Used by newInstance; when the framework recreates the fragment it calls the public
	 * no-argument constructor instead, so these values are not set then.
	 */
	@SuppressLint("ValidFragment")
	private StampItemListFragment(String tag,String caption,int adLevel){
		super();
		this.tag = tag;
		this.caption = caption;
		this.mAdLevel = adLevel;
	}
	
	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void switchFragment(MyFragment myFragment) {
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.data = this.getArguments();
		
		// mParent is assigned only when the host is one of these four activity types; any other
		// host leaves it unassigned here.
		if(this.getActivity() instanceof GridHomeActivity)
			mParent = (GridHomeActivity)this.getActivity();
		else if(this.getActivity() instanceof DrawerActivity)
			mParent = (DrawerActivity)this.getActivity();
		else if(this.getActivity() instanceof ImprovedGridActivity)
			mParent = (ImprovedGridActivity)this.getActivity();
		else if(this.getActivity() instanceof StampItemListActivity)
			this.mParent = (StampItemListActivity)this.getActivity();
		
		mContext = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		v = inflater.inflate(R.layout.fragment_stamp_item_list, container, false);
		// Views are bound and offers loaded only when checkIsCompanyNull returns false; otherwise
		// the bare inflated layout is returned and the view fields stay unbound.
		if(!checkIsCompanyNull()){
			bindLayoutObjects(v);
			init();
			getOfferList();
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// When StampMainFragment raises its refresh flag, the host activity is finished as soon as
		// this fragment resumes.
		if(StampMainFragment.needRefresh){
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		if(!isBackPressed){
			isBackPressed = true;
			try{
				// No saved page state: what back does depends on the host type.
				if(mListParamsList.size()==0){
					if(this.getActivity() instanceof GridHomeActivity){
						if(mListener!=null){
							// With a parent tag the listener returns to the previous fragment;
							// otherwise the pager jumps to the promotion tab, where -1 means the
							// adapter has no such tab.
							if(mListener.getParentTag()!=null)
								mListener.onReturnFragment();
							else{
								int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
								if(position != -1)
									((GridHomeActivity)mParent).pager.setCurrentItem(position);							
							}
						}else{
							int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
							if(position != -1)
								((GridHomeActivity)mParent).pager.setCurrentItem(position);
						}	
							
					}else if(this.getActivity() instanceof DrawerActivity){
						if(mListener!=null){
							if(mListener.getParentTag()!=null)
								mListener.onReturnFragment();
							else			
								((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
						}else			
							((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
						
					}else if(this.getActivity() instanceof ImprovedGridActivity){
						if(mListener!=null){
							if(mListener.getParentTag()!=null)
								mListener.onReturnFragment();
							else{
								int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
								if(position != -1)
									((ImprovedGridActivity)mParent).pager.setCurrentItem(position);							
							}
						}else{
							int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
							if(position != -1)
								((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
						}					
					}else if(this.getActivity() instanceof StampItemListActivity){
						this.getActivity().finish();
					}
				}else{
					// Restores the most recent saved state by writing its values into the
					// arguments under the same keys, removing the entry, then re-running init and
					// the offer load; with two saved entries, one back press restores the second
					// and leaves one.
					ListParams listParams = mListParamsList.get(mListParamsList.size()-1);
					GridParentActivity.PageType pageType = listParams.pageType;
					String categoryCode = listParams.pageCode;
					String categoryDescription = listParams.pageDescription;
					int childCount = listParams.childCount;
					mAdLevel = listParams.adLevel;
					this.data.putInt("Key_Page_Type", pageType.ordinal());
					this.data.putString("Key_Category_CODE", categoryCode);
					this.data.putString("Key_Category_Description", categoryDescription);
					this.data.putInt("Key_Category_Child_Count", childCount);
					mListParamsList.remove(mListParamsList.size()-1);
					
					init();
					((GridHomeActivity)mParent).refreshBanner(this.mAdLevel);
					getOfferList();
				}
			}finally{
				isBackPressed = false;
			}
		}
	}
	
	/**
	 * One saved page state; adLevel starts at 1 unless overwritten.
	 */
	private class ListParams {
		public GridParentActivity.PageType pageType=null;
		public String pageCode=null;
		public String pageDescription=null;
		public int childCount=0;
		public int adLevel=1;
	}

	/**
	 * A cached list is reused even if it is empty; only a null cache starts a network fetch, and
	 * that fetch fills the cache, so later visits skip it.
	 */
	private void getOfferList(){
		mStampOfferList = DataStorage.getInstance().stampOfferList;
		if(mStampOfferList == null)
			new RefreshItemListTask().execute((String) null);
		else
			updateMixedView();
	}
	
	private void updateMixedView() {
		updateListView();
	}
	
	/**
	 * Builds a new adapter over the current mStampOfferList on each call.
	 */
	private void updateListView(){
		mListViewMixed.setAdapter(new StampOfferGridAdapter(this.mContext));
		mListViewMixed.setOnItemClickListener(new ItemClickListener());
	}
		
	private void init() {
		if(this.getActivity() instanceof StampItemListActivity)
			((StampItemListActivity)mParent).setTitle(getResources().getString(R.string.stamp));
		
		// The fragment itself is passed in as the gesture listener.
		mGestureScanner = new GestureDetector(this);

		mListViewMixed.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means any touch it consumes never reaches the
				// list.
				return mGestureScanner.onTouchEvent(event);
			}
		});

		// The list shows mEmptyView whenever it has no rows, for example after a failed fetch
		// leaves an empty list.
		if (mListViewMixed  != null) {
			mListViewMixed.setEmptyView(mEmptyView);
		}
		// The terms panel is shown only for non-null, non-empty text; scrolling movement lets long
		// text scroll inside the TextView, and the panel's background shape takes the company item
		// colour.
		if(DataStorage.getInstance().company.termsAndConditions != null && !DataStorage.getInstance().company.termsAndConditions.equals("")){
			tvTNC.setText(DataStorage.getInstance().company.termsAndConditions);
			tvTNC.setMovementMethod(new ScrollingMovementMethod());
			llTNC.setVisibility(View.VISIBLE);
			GradientDrawable bgCustomShape = (GradientDrawable) llTNC.getBackground();
			if (bgCustomShape != null) {
				bgCustomShape.setColor(DataStorage.getInstance().company.itemBackgroundColor);
			}
		}else{
			llTNC.setVisibility(View.GONE);
		}
	}
	
	private void bindLayoutObjects(View v) {
		mListViewMixed = (ListView) v.findViewById(R.id.listView_mixed);
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		tvTNC = (TextView) v.findViewById(R.id.tv_tnc);
		llTNC = (LinearLayout) v.findViewById(R.id.layout_tnc);
	}
	
	@SuppressLint("InflateParams")
	private class StampOfferGridAdapter extends ArrayAdapter<StampOffer> {
		private Context mContext;

		public StampOfferGridAdapter(Context context) {
			super(context, 0, mStampOfferList);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mStampOfferList.size();
		}

		@Override
		public StampOffer getItem(int position) {
			return mStampOfferList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// Each call inflates a new cell and a new image view without reusing convertView; the
			// image view is tagged with the offer id.
			StampOffer stampOffer = mStampOfferList.get(position);
			OfferImageView offerImageView = new OfferImageView(mContext)
			.setOfferNo(stampOffer.id)
			.setCenterCrop(true);
			offerImageView.setTag(stampOffer.id);	
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			offerImageView.setLayoutParams(lp);
						
			LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cellView = inflater.inflate(R.layout.listcell_stamp_item_list, null);
			LinearLayout llImage = (LinearLayout) cellView.findViewById(R.id.layout_image);
			TextView tvItemName = (TextView) cellView.findViewById(R.id.tv_item_name);
			TextView tvStampRequire = (TextView) cellView.findViewById(R.id.tv_stamp_require);
			llImage.addView(offerImageView);		
			tvItemName.setTextColor(DataStorage.getInstance().company.menuTextColor);
			tvStampRequire.setTextColor(DataStorage.getInstance().company.menuTextColor);
			
			// The string's %d placeholder is replaced by plain text substitution; for example, an
			// offer with requireStampNo 5 has 5 written in its place.
			String requireStamps = getResources().getString(R.string.Require_Stamp);
			requireStamps = requireStamps.replace("%d", String.valueOf(stampOffer.requireStampNo));
			
			tvItemName.setText(stampOffer.name);
			tvStampRequire.setText(requireStamps);
			
			return cellView;
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The balance defaults to 0 when the key is missing, so any offer needing at least one
			// stamp then shows the shortfall dialog.
			int stampsOwn = data.getInt("Key_Active_Stamp", 0);			
			int stampsNeeded = mStampOfferList.get(position).requireStampNo;
			
			// With enough stamps, the chosen offer is stored in DataStorage for the next screen,
			// and the company's isManual flag selects manual or automatic redeem. A
			// StampItemListActivity host launches StampProcessActivity; any other host swaps in a
			// StampProcessFragment one ad level deeper.
			if(stampsOwn >= stampsNeeded){
				DataStorage.getInstance().stampOffer = mStampOfferList.get(position);
				
				if(getActivity() instanceof StampItemListActivity){
					Intent intent = new Intent(getActivity(), StampProcessActivity.class);
					if(DataStorage.getInstance().company.isManual)
						intent.putExtra("Key_Stamp_Process", Process.MANUALREDEEM);
					else
						intent.putExtra("Key_Stamp_Process", Process.AUTOREDEEM);
					getActivity().startActivity(intent);
				}else{
					MyFragment myFragment = StampProcessFragment.newInstance(null, "tagStampProcess", getString(R.string.stamp),mAdLevel + 1);
					
					Bundle newFragmentData = new Bundle();
					if(DataStorage.getInstance().company.isManual)
						newFragmentData.putSerializable("Key_Stamp_Process", Process.MANUALREDEEM);
					else
						newFragmentData.putSerializable("Key_Stamp_Process", Process.AUTOREDEEM);					
					
					myFragment.setArguments(newFragmentData);
					switchFragment(myFragment);	
				}								
			}else{	
				String stillNeeded = getResources().getString(R.string.Still_Need);
				// The shortfall is needed minus owned; for example, owning 3 stamps with 10 needed
				// puts 7 into the message.
				stillNeeded = stillNeeded.replace("%d", String.valueOf(stampsNeeded - stampsOwn));
											
				ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, 0,stillNeeded , R.string.Menu_OK, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
			}			
		}
	}
	
	private class RefreshItemListTask extends AsyncTask<String, Integer, ArrayList<StampOffer>> {		
		/**
		 * Created together with the task; timing starts in doInBackground, and the hit is sent
		 * after the list is shown.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		@Override
		protected void onPreExecute() {
			// The loading dialog stays up until the finally block in onPostExecute dismisses it,
			// even if updating the view throws.
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<StampOffer> doInBackground(String... params) {
			ArrayList<StampOffer> stampOfferList = null;
			this.mTracker.start();			

			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				stampOfferList = WebServiceUtil_XE.getInstance().getStampOfferList(appComId, deviceId);				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return stampOfferList;
		}
				
		@Override
		protected void onPostExecute(ArrayList<StampOffer> stampOfferList) {
			try {
				// Null becomes an empty list, so a failed fetch shows the empty view and is cached
				// as an empty list, which later visits reuse without fetching again.
				mStampOfferList = stampOfferList != null ? stampOfferList : new ArrayList<StampOffer>();
				DataStorage.getInstance().stampOfferList = mStampOfferList;
				updateMixedView();
				mTracker.sendHit("StampOffer");
			} finally {
				mParent.dismissLoadingDialog();
			}
		}
	}
}
