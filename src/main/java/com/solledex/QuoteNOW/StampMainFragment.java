/*
 * Shows the user's stamp card as a grid of filled and empty cells, with a summary line, the last
 * redeemable offer date, and buttons to refresh, redeem and collect. onCreateView binds the views
 * and builds a default card, then starts three background loads: the stamp image, the stamp count
 * and the offer list. The image and count tasks share the isLoadingStampIcon and
 * isLoadingStampCard flags so that whichever finishes second rebuilds the grid adapter. The count
 * saved in AppConfig before a refresh (previousNoOfStamps) is compared with the new count so that
 * only gained or lost cells animate. The static needRefresh flag makes onResume reload the count
 * and offers.
 */
package com.solledex.QuoteNOW;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Stamp;
import com.solledex.QuoteNOW.beans.StampOffer;
import com.solledex.QuoteNOW.beans.UserStampSummary;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StampMainFragment extends MyFragment{

	/**
	 * Smallest number of cells on the card; counts above it grow the card by whole rows of
	 * StampsPerRow.
	 */
	public static final int	StampCardSize = 20;
	/**
	 * Grid column count, and also the step by which a card larger than StampCardSize grows.
	 */
	public static final int	StampsPerRow = 5;
	/**
	 * Static, so it is shared by all instances; when true, onResume clears it and reloads the
	 * count and offers once.
	 */
	public static boolean needRefresh = false;
	
	private TextView tvNumberOfStamp = null;
	private TextView tvLastOfferDate = null;
	private GridView gvStamp = null;
	
	private ArrayList<Stamp> mStampList = null;
	private ImageView ivRefresh = null;
	private View ivRedeem = null;
	private View ivCollect = null;
	
	/**
	 * Count read from AppConfig just before the latest server fetch; together with
	 * currentNoOfStamps it picks which cells play a gain or loss animation. Stays -1 until
	 * RefreshStampCardTask runs.
	 */
	private int previousNoOfStamps = -1;
	/**
	 * Total stamps from the latest server reply, or the UserStampSummary default when the fetch
	 * fails; cells with a lower index are drawn as filled.
	 */
	private int currentNoOfStamps = -1;
	/**
	 * Active stamp count, shown in the summary and passed to the redeem screen under
	 * "Key_Active_Stamp".
	 */
	private int activeStamps = -1;
	/**
	 * Index of the cell whose details are being fetched; written in
	 * GetStampDetailsTask.doInBackground and read again in its onPostExecute.
	 */
	private int posOfStampClicked = -1;
	private View mView = null;
	/**
	 * True while GetStampImageTask runs; RefreshStampCardTask checks it before rebuilding the
	 * grid, and isLoadingStampCard is checked the other way round.
	 */
	private boolean isLoadingStampIcon = false;
	private boolean isLoadingStampCard = false;
	private boolean initialized = false;
	public boolean refreshStampOnly = false;
	
	/**
	 * Started before each count and offer load; RefreshItemListTask sends the "Stamp" hit once the
	 * offers arrive.
	 */
	private WebserviceTimeTrack mTracker = null; 
	
	/**
	 * Use this factory rather than the empty constructor, which leaves tag, caption, ad level and
	 * listener unset.
	 */
	public static StampMainFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel){
		StampMainFragment myFragment = new StampMainFragment(tag, caption, adLevel);
		myFragment.setListener(mListener);
		return myFragment;
	}
	
	public StampMainFragment(){
		//does nothing, required empty constructor
	}
	
	private StampMainFragment(String tag, String caption, int adLevel){
		this.tag = tag;
		this.caption = caption;
		mAdLevel = adLevel;
	}
	
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener){
		this.mListener = mListener;
	}
	
	/**
	 * Passes this fragment's listener on to the new fragment before asking the listener to show
	 * it, so the new fragment can switch or return in turn. Requires mListener to be set.
	 */
	public void switchFragment(MyFragment myFragment){
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mParent is set only for these three host types; the rest of the fragment calls through
		// mParent, so it expects to live in one of them.
		if(getActivity() instanceof GridHomeActivity){
			mParent = (GridHomeActivity)getActivity();
		}else if(getActivity() instanceof DrawerActivity){
			mParent = (DrawerActivity)getActivity();
		}else if(getActivity() instanceof ImprovedGridActivity){
			mParent = (ImprovedGridActivity)getActivity();
		}
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both layouts must contain every id looked up in bindLayoutObjects.
		if(GridParentActivity.publisher == GridParentActivity.Publisher.FingerAd){
			mView = inflater.inflate(R.layout.fragment_stamp_main, container, false);
		}else{
			mView = inflater.inflate(R.layout.conzoomer_fragment_stamp_main, container, false);
		}
		
		// When checkIsCompanyNull is true, the bare layout is returned without binding views,
		// building the card or starting any task.
		if(checkIsCompanyNull()){
			return mView;
		}
		
		// Order matters: views must be bound before initView configures them, and initView creates
		// mStampList before any task's onPostExecute resizes it.
		bindLayoutObjects(mView);
		initView();
		mTracker = new WebserviceTimeTrack(mContext);
		mTracker.start();
		loadStampImage();
		refresh();
		new RefreshItemListTask().execute((String)null);
		
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the count and offers only; the stamp image loaded in onCreateView is kept.
		if(needRefresh){
			needRefresh = false;
			mTracker.start();
			refresh();
			new RefreshItemListTask().execute((String)null);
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
		// In every host, a listener with a parent tag returns to that parent fragment; otherwise
		// the user is sent to the promotion page, found by tag "tagPromotion" in the pager
		// (nothing happens when it returns -1) or by the drawer's promotion item.
		if(getActivity() instanceof GridHomeActivity){
			if(mListener != null){
				if(mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if(position != -1){
						((GridHomeActivity)mParent).pager.setCurrentItem(position);
					}
				}
			}else{
				int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if(position != -1){
					((GridHomeActivity)mParent).pager.setCurrentItem(position);
				}
			}
		}else if(getActivity() instanceof DrawerActivity){
			if(mListener != null){
				if(mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
				}
			}else{
				((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
			}
		}else if(getActivity() instanceof ImprovedGridActivity){
			if(mListener != null){
				if(mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if(position != -1){
						((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
					}
				}
			}else{
				int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if(position != -1){
					((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
				}
			}
		}
	}
	
	private void showContent(){
		isLoadingStampIcon = false;
		isLoadingStampCard = false;
			//set stamp card size
			if(currentNoOfStamps <= StampCardSize){
				setStampsCardSize(StampCardSize);
			}else{
				int size = StampCardSize + StampsPerRow;
				while(currentNoOfStamps > size){
					size += StampsPerRow;
				}
				setStampsCardSize(size);
			}
			
			
			
			gvStamp.setAdapter(new StampAdapter(mContext));
			//scroll to position
			if(currentNoOfStamps > StampCardSize)gvStamp.smoothScrollToPosition(currentNoOfStamps - 1);
			
			///set the text (no of stamps)
			String stampText = String.format(getResources().getString(R.string.Stamp_Summary), currentNoOfStamps, activeStamps);
			tvNumberOfStamp.setText(stampText);
			clearEmptyStampData();
			updateLastOffer(DataStorage.getInstance().stampOfferList);
			
	}
	
	private void updateStampCount(){
		refresh();
		clearEmptyStampData();
		updateLastOffer(DataStorage.getInstance().stampOfferList);
	}
	
	/**
	 * A cached image stored with timestamp -1 is shown at once if present; in both branches
	 * GetStampImageTask then checks the server for a newer image at the same pixel size.
	 */
	public void loadStampImage(){
		int size = ToolKit.dip2px(mContext, 80);
		Bitmap image = ToolKit.getStampImage(size, size, -1);
		if(image!=null){
			DataStorage.getInstance().company.stampBitmap = image;
			new GetStampImageTask().setContext(mContext).setImageSize(size, size).execute((String)null);
		}else{
			new GetStampImageTask().setContext(mContext).setImageSize(size, size).execute((String)null);
		}
	}
	
	/**
	 * Keeps offers whose start lies strictly before now and whose end lies strictly after now; an
	 * offer starting or ending exactly now is dropped. Both dates must be non-null.
	 */
	private ArrayList<StampOffer> getRedeemableOffer(ArrayList<StampOffer> stampOfferList){
		ArrayList<StampOffer> redeemableOfferList = new ArrayList<StampOffer>();
		Date currentTime = new Date(System.currentTimeMillis());
		for(int i=0 ; i< stampOfferList.size() ; i++){
			if(stampOfferList.get(i).startDate.before(currentTime) && stampOfferList.get(i).endDate.after(currentTime))redeemableOfferList.add(stampOfferList.get(i));
		}
		return redeemableOfferList;
	}
	
	/**
	 * For a non-empty list the label shows the latest endDate, starting the search from now, so
	 * with ends on 05-03 and 20-03 of a year after now it shows "20-03-" plus that year. An empty
	 * list shows the end-of-offer message instead and replaces the redeem listener from initView
	 * with an alert.
	 */
	private void updateLastOffer(ArrayList<StampOffer> stampOfferList){
		if(!stampOfferList.isEmpty()){
			Date lastEndDate = new Date(System.currentTimeMillis());
			for(int i=0 ; i< stampOfferList.size() ; i++){
				if(lastEndDate.before(stampOfferList.get(i).endDate)){
					lastEndDate = stampOfferList.get(i).endDate;
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String dateString = sdf.format(lastEndDate);
			tvLastOfferDate.setText(mContext.getResources().getString(R.string.Stamp_Valid_Date) + dateString);
		}else{
			tvLastOfferDate.setText(mContext.getResources().getString(R.string.Offer_End));
			ivRedeem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Offer_End, null, R.string.Menu_OK, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing.							
						}						
					});
					
				}
			});
		}
	}
	
	/**
	 * Each call starts a new RefreshStampCardTask; tasks are not reused or cancelled.
	 */
	public void refresh(){
		new RefreshStampCardTask().execute((String)null);
	}
	
	
	/**
	 * Fields whose date is null keep whatever text the dialog layout gives them.
	 */
	private void showStampDetails(int position){
		Stamp stamp = this.mStampList.get(position);
		if(stamp != null){
			Dialog dialog = new Dialog(mContext);
			dialog.setContentView(R.layout.dialog_stamp_info);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(R.string.Stamp_Info);
			TextView collectionDate = (TextView) dialog.findViewById(R.id.tv_collection_date);
			TextView activationDate = (TextView) dialog.findViewById(R.id.tv_activation_date);
			TextView expirationDate = (TextView) dialog.findViewById(R.id.tv_expiration_date);
			if(stamp.collectionDate != null){
				String formatString = "MMM dd, yyyy h:mmaa";
				collectionDate.setText(DateFormat.format(formatString, stamp.collectionDate).toString());
			}
			if(stamp.activationDate != null){
				String formatString = "MMM dd, yyyy h:mmaa";
				activationDate.setText(DateFormat.format(formatString, stamp.activationDate).toString());
			}
			if(stamp.expirationDate != null){
				String formatString = "MMM dd, yyyy h:mmaa";
				expirationDate.setText(DateFormat.format(formatString, stamp.expirationDate).toString());
			}
			dialog.show();
		}
		
	}
	
	/**
	 * Only grows the card: a list already at or above size is left as it is. With 20 cells and
	 * size 25, five blank Stamp objects are appended.
	 */
	private void setStampsCardSize(int size){
		if(mStampList.size() == 0){
			//simply add the blank stamps
			for(int i=0 ; i<size ; i++){
				mStampList.add(new Stamp());
			}
		}else if(mStampList.size() < size){
			//grow the stamps card to the requested size
			int sizeToAdd = size - mStampList.size();
			for(int i=0 ; i<sizeToAdd ; i++){
				mStampList.add(new Stamp());
			}
		}
	}
	
	/**
	 * Cells at or past currentNoOfStamps get clear() and earlier cells get clearAnimation(); while
	 * the count is still -1, every cell gets clear().
	 */
	private void clearEmptyStampData(){
		for(int i=0 ; i<mStampList.size()	; i ++){
			if(i >= currentNoOfStamps){
				mStampList.get(i).clear();
			}else{
				mStampList.get(i).clearAnimation();
			}
		}
	}
	
	/**
	 * Reads mStampList directly rather than a copy, so a replaced entry shows after
	 * notifyDataSetChanged.
	 */
	private class StampAdapter extends ArrayAdapter<Stamp>{
		
		private Context mContext = null;
		
		public StampAdapter(Context c){ 
			super(c, 0, mStampList);
			mContext = c;
        }

        public int getCount() {
            return mStampList.size();
        }

        public Stamp getItem(int position) {
            return mStampList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // inflate a new stamp cell for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell view is inflated on every call; convertView is not reused.
            final int mPosition = position;
            final Stamp stamp = mStampList.get(mPosition);
        	
            LayoutInflater mInflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cellView = mInflater.inflate(R.layout.stamp_view, null);
			final RelativeLayout rl = (RelativeLayout)cellView.findViewById(R.id.rl_stamp);
			final ImageView stampView = (ImageView)cellView.findViewById(R.id.iv_stamp);
			final ImageView emptyView = (ImageView)cellView.findViewById(R.id.iv_empty_stamp);
			final ImageView starView = (ImageView)cellView.findViewById(R.id.iv_shining_star);
			final ImageView explodeView = (ImageView)cellView.findViewById(R.id.iv_explosion);
			
			View.OnClickListener showStampInfo = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A stamp without a stampId is first fetched from the server by its position;
					// otherwise its stored details are shown straight away.
					if(stamp.stampId == null || stamp.stampId.equals("")){
						new GetStampDetailsTask().execute(mPosition);
					}else{
						showStampDetails(mPosition);
					}
				}
				
			};
			// Every cell gets the same company bitmap; empty cells hide it below.
			stampView.setImageBitmap(DataStorage.getInstance().company.stampBitmap);
			
			///hide / show stamps
			if(mPosition < currentNoOfStamps){
				//show
				stampView.setOnClickListener(showStampInfo);
				stampView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}else{
				//hide
				emptyView.setVisibility(View.VISIBLE);
				stampView.setVisibility(View.GONE);
			}
			
			//start the animation
			if(mPosition >= previousNoOfStamps && mPosition < currentNoOfStamps && (!stamp.isAnimationPlayed)){
				final int startOffset = (mPosition - previousNoOfStamps) * 500;
				Animation animation = stamp.animationGain;
				animation.setStartOffset(startOffset);
				animation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						mStampList.get(mPosition).isAnimationPlayed = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}

					@Override
					public void onAnimationStart(Animation animation) {
						// do nothing
					}
					
				});
				rl.startAnimation(animation);
				starView.setVisibility(View.INVISIBLE);
				Animation starAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_and_rotate);
				starAnimation.setStartOffset(startOffset + 3000);
				starView.startAnimation(starAnimation);
				
			}else if(mPosition >= currentNoOfStamps && mPosition < previousNoOfStamps && (!stamp.isAnimationPlayed)){
				emptyView.setVisibility(View.GONE);
				stampView.setVisibility(View.VISIBLE);
				// The discount rises from 0.6 toward 1.0 across the lost range. With previous 6
				// and current 2, modifier is 0.1 and cells 2, 3, 4, 5 start at 1200, 1050, 800 and
				// 450 ms, so higher cells burst first.
				double modifier = 0.4 / ((double)previousNoOfStamps - (double)currentNoOfStamps);
				double discount = 0.6 + ((double)(mPosition - currentNoOfStamps) * modifier);
				final int startOffset = (int)(Math.abs(mPosition - previousNoOfStamps) * 500 * discount);
				explodeView.setVisibility(View.INVISIBLE);
				Animation explodeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.small_to_large);
				explodeAnimation.setStartOffset(startOffset);
				explodeAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						// After the burst the cell vibrates for 200 ms and turns back into an
						// empty slot.
						mStampList.get(mPosition).isAnimationPlayed = true;
						Vibrator v = (Vibrator) mParent.getSystemService(Context.VIBRATOR_SERVICE);
					    v.vibrate(200);
						stampView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// do nothing
					}

					@Override
					public void onAnimationStart(Animation animation) {
						// do nothing
					}
					
				});
				explodeView.startAnimation(explodeAnimation);
			}
			
			
            return cellView;
        }

    }
    
    /**
     * Starts with StampCardSize blank cells so an empty card shows before the server answers; grid
     * touches go to the gesture detector, whose return value decides whether the grid consumes
     * them.
     */
    private void initView(){
    	mGestureScanner = new GestureDetector(this);
    	mStampList = new ArrayList<Stamp>(); 
    	setStampsCardSize(StampCardSize); //default stamp card
    	gvStamp.setNumColumns(StampsPerRow);
    	gvStamp.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
    	});
    	
    	// Placeholder until a count arrives.
    	tvNumberOfStamp.setText(" ");
    	tvNumberOfStamp.setTextColor(DataStorage.getInstance().company.itemCaptionColor);
    	
    	// The date label's parent must be a LinearLayout with a GradientDrawable background for
    	// this cast to work; a null background is skipped.
    	GradientDrawable bgCustomShape = (GradientDrawable)((LinearLayout)tvLastOfferDate.getParent()).getBackground();
    	if(bgCustomShape != null){
    		bgCustomShape.setColor(DataStorage.getInstance().company.itemBackgroundColor);
    	}
    	
    	//append on click listener
    	ivRefresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new RefreshStampCardTask().execute((String)null);
			}
    		
    	});
    	
    	// Both paths pass activeStamps under "Key_Active_Stamp"; a pushed fragment gets an ad
    	// level one higher than this one.
    	ivRedeem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(getActivity() instanceof ImprovedGridActivity){
					Intent intent = new Intent(getActivity(), StampItemListActivity.class);
					
					intent.putExtra("Key_Active_Stamp", activeStamps);
			        
					getActivity().startActivity(intent);
				}else{
					MyFragment myFragment = StampItemListFragment.newInstance(null, "tagStampItemList", getString(R.string.stamp), mAdLevel+1);
					Bundle newFragmentData = new Bundle();
					newFragmentData.putInt("Key_Active_Stamp", activeStamps);
					myFragment.setArguments(newFragmentData);
					switchFragment(myFragment);
				}
			}
    		
    	});
    	
    	// Manual collection starts a scan through the host activity with Const.StampRequestCode,
    	// so the result goes back to that activity; otherwise an automatic collect screen opens.
    	ivCollect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				///collect stamps
				//Manual Stamp Collect 
				if(DataStorage.getInstance().company.isManual)
				{
					Intent intent = new Intent("com.solledex.QuoteNOW_DININGAPPS");				        
			        // The category is tied to the company id, so only a handler registered for
			        // this company's category can receive the intent.
			        intent.addCategory("com.solledex.QuoteNOW_" + DataStorage.getInstance().company.comId);
			        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			        if(getActivity() instanceof GridHomeActivity){
			        	((GridHomeActivity)mParent).startActivityForResult(intent, Const.StampRequestCode);
					}else if(getActivity() instanceof DrawerActivity){
						((DrawerActivity)mParent).startActivityForResult(intent, Const.StampRequestCode);
					}else if(getActivity() instanceof ImprovedGridActivity){
						((ImprovedGridActivity)mParent).startActivityForResult(intent, Const.StampRequestCode);
					}
			        
				}
				else
				{
					// The activity route passes the process as an intent extra; the fragment route
					// passes it in the arguments bundle under the same key.
					if(getActivity() instanceof ImprovedGridActivity){
						Intent intent = new Intent(getActivity(), StampProcessActivity.class);
						intent.putExtra("Key_Stamp_Process", MyFragment.Process.AUTOCOLLECT);
				        
						getActivity().startActivity(intent);
					}else{
						MyFragment myFragment = StampProcessFragment.newInstance(null, "tagStampProcess", getString(R.string.stamp), mAdLevel+1);
						Bundle newFragmentData = new Bundle();
						newFragmentData.putSerializable("Key_Stamp_Process", MyFragment.Process.AUTOCOLLECT);
						myFragment.setArguments(newFragmentData);
						switchFragment(myFragment);	
					}	
					
				
				}
			}
    		
    	});
    	
    	
    }
    
    /**
     * The redeem and collect controls can be an ImageView or a Button depending on the layout;
     * storing them as View lets both work, and either stays null if the id matches neither type.
     */
    private void bindLayoutObjects(View v){
    	tvNumberOfStamp = (TextView)v.findViewById(R.id.tv_stamps_number);
		tvLastOfferDate = (TextView)v.findViewById(R.id.tv_last_offer_date);
		gvStamp = (GridView)v.findViewById(R.id.gridView_stamp);

		ivRefresh = (ImageView)v.findViewById(R.id.iv_refresh);
		
		if(v.findViewById(R.id.ib_redeem) instanceof ImageView){
			ivRedeem = (ImageView)v.findViewById(R.id.ib_redeem);
		}else if(v.findViewById(R.id.ib_redeem) instanceof Button)
		{
			ivRedeem = (Button)v.findViewById(R.id.ib_redeem);
		}
		
		if(v.findViewById(R.id.ib_collect) instanceof ImageView){
			ivCollect = (ImageView)v.findViewById(R.id.ib_collect);
		}else if(v.findViewById(R.id.ib_collect) instanceof Button)
		{
			ivCollect = (Button)v.findViewById(R.id.ib_collect);
		}
		
    }
    
    /**
     * Reads the saved count before fetching and writes the new one back, so the next refresh
     * animates only the difference. Fields written here on the background thread are read in
     * onPostExecute.
     */
    private class RefreshStampCardTask extends AsyncTask<String, Integer, UserStampSummary>{
    	
		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			isLoadingStampCard = true;
		}

		@Override
		protected UserStampSummary doInBackground(String... params) {
			UserStampSummary stampSummary = null;
			previousNoOfStamps = AppConfig.getInstance().numberOfStamps;
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				stampSummary = WebServiceUtil_XE.getInstance().getNumberOfStamps(appComId, deviceId);
				currentNoOfStamps = stampSummary.totalStamp;
				activeStamps = stampSummary.activeStamp;
				AppConfig.getInstance().numberOfStamps = currentNoOfStamps;
				AppConfig.getInstance().saveConfig(mContext);
			} catch (Exception e) {
				stampSummary = new UserStampSummary();
				currentNoOfStamps = stampSummary.totalStamp;
				activeStamps = stampSummary.activeStamp;
				AppConfig.getInstance().numberOfStamps = currentNoOfStamps;
				AppConfig.getInstance().saveConfig(mContext);
				e.printStackTrace();
			}
			return stampSummary;
		}

		@Override
		protected void onPostExecute(UserStampSummary stampSummary) {
			try {
				// The card is the smallest whole number of rows that holds the total. Total 27
				// starts at 25, 27 exceeds 25, so it becomes 30; total 25 stays 25; totals up to
				// 20 keep 20.
				if(stampSummary.totalStamp <= StampCardSize){
					setStampsCardSize(StampCardSize);
				}else{
					int size = StampCardSize + StampsPerRow;
					while(stampSummary.totalStamp > size){
						size += StampsPerRow;
					}
					setStampsCardSize(size);
				}
				
				clearEmptyStampData();
				
			}finally{
				mParent.dismissLoadingDialog();
				isLoadingStampCard = false;
				if(!isLoadingStampIcon){
					gvStamp.setAdapter(new StampAdapter(mContext));
					// Scrolls to the last filled cell only when the card is larger than the
					// default and may not fit on screen.
					if(currentNoOfStamps > StampCardSize)gvStamp.smoothScrollToPosition(currentNoOfStamps - 1);
					String stampText = String.format(mContext.getResources().getString(R.string.Stamp_Summary), stampSummary.totalStamp, stampSummary.activeStamp);
					tvNumberOfStamp.setText(stampText);
				}
			}
		}
		
    }
    
    /**
     * A failed fetch returns null, which leaves the stored offer list and the date label as they
     * were.
     */
    private class RefreshItemListTask extends AsyncTask<String, Integer, ArrayList<StampOffer>>{
    	
		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<StampOffer> doInBackground(String... params) {
			ArrayList<StampOffer> stampOfferList = null;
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
			if(stampOfferList != null){
				try {
					
					DataStorage.getInstance().stampOfferList = getRedeemableOffer(stampOfferList);
					updateLastOffer(DataStorage.getInstance().stampOfferList);
					mTracker.sendHit("Stamp");
				}catch(Throwable e){
					mParent.dismissLoadingDialog();
					throw e;
				}
			}
			mParent.dismissLoadingDialog();
		}
		
    }
    
    /**
     * Fetches one stamp by its cell index and sets its activation time to collectionDate plus
     * company.effectiveAfter hours; collected at 10:00 with effectiveAfter 24, it activates at
     * 10:00 the next day. The fetched stamp is marked as already animated before it replaces the
     * cell.
     */
    private class GetStampDetailsTask extends AsyncTask<Integer, Integer, Stamp>{

		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected Stamp doInBackground(Integer... params) {
			posOfStampClicked = params[0];
			Stamp stamp = null;
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				stamp = WebServiceUtil_XE.getInstance().getStampDetails(appComId, deviceId, posOfStampClicked);
				/*compute the stamp activation date(collectionDate + offset hour)*/
				Calendar cal = Calendar.getInstance();
				cal.setTime(stamp.collectionDate);
				cal.add(Calendar.HOUR_OF_DAY, DataStorage.getInstance().company.effectiveAfter);
				stamp.activationDate = cal.getTime();
				
				stamp.isAnimationPlayed = true;
				mStampList.set(posOfStampClicked, stamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stamp;
		}

		@Override
		protected void onPostExecute(Stamp stamp) {
			try{
				// The adapter is notified so the grid redraws the replaced entry.
				showStampDetails(posOfStampClicked);
				((StampAdapter)gvStamp.getAdapter()).notifyDataSetChanged();
			}finally{
				mParent.dismissLoadingDialog();
			}
		}
		
    }
    
    /**
     * Context and pixel size must be set through the chained setters before execute.
     */
    private class GetStampImageTask extends AsyncTask<String, Integer, Bitmap>{

		Context mContext = null;
		int mWidth = 0;
		int mHeight = 0;
		
		public GetStampImageTask setContext(Context context){
			mContext = context;
			return this;
		}
		
		public GetStampImageTask setImageSize(int imageWidth, int imageHeight){
			mWidth = imageWidth;
			mHeight = imageHeight;
			return this;
		}
    	
		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			isLoadingStampIcon = true;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();
			try{
				// Asks the server for the image's last update time and downloads only when no
				// cached image exists for this size and time; a downloaded image is saved under
				// that time. Cancellation is checked before each network step.
				if(!isCancelled()){
					/*To avoid frequent downloading the image, check with the server for the last update time*/
					long lastUpdateTimeStamp = WebServiceUtil.getInstance().getStampImageTimeTicks(appComId, deviceId);
					boolean isImageExists = ToolKit.isStampImageExists(mWidth, mHeight, lastUpdateTimeStamp);
					if(!isCancelled()){
						if(!isImageExists){
							bitmap = WebServiceUtil.getInstance().getStampBitmap(appComId, deviceId, mWidth, mHeight);
							ToolKit.saveStampImage(bitmap, mWidth, mHeight, lastUpdateTimeStamp);
						}else{
							bitmap = ToolKit.getStampImage(mWidth, mHeight, lastUpdateTimeStamp);
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(!isCancelled()){
				// Compared by reference: if the task returned the very bitmap already stored, only
				// the dialog is closed. A null result falls back to the bundled stamp drawable.
				if(result == null || result != DataStorage.getInstance().company.stampBitmap){
					try{
						if(result != null){
							DataStorage.getInstance().company.stampBitmap = result;
						}else{
							DataStorage.getInstance().company.stampBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stamp3);
						}
					}catch(Exception ex){
						DataStorage.getInstance().company.stampBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.stamp3);
						ex.printStackTrace();
					}finally{
						mParent.dismissLoadingDialog();
						isLoadingStampIcon = false;
						// The grid is rebuilt only when the count task has finished; otherwise
						// RefreshStampCardTask rebuilds it.
						if(!isLoadingStampCard){
							gvStamp.setAdapter(new StampAdapter(mContext));
							if(currentNoOfStamps > StampCardSize)gvStamp.smoothScrollToPosition(currentNoOfStamps - 1);
							String stampText = String.format(mContext.getResources().getString(R.string.Stamp_Summary), currentNoOfStamps, activeStamps);
							tvNumberOfStamp.setText(stampText);
						}
					}
				}else{ 
					
					mParent.dismissLoadingDialog();
				}
			}
			
		}
		
    }
    
    
    
    
    
}
