/*
 * Shows the signed-in device's notices in one ListView with three tabs: promotions, reservations
 * and takeaway orders. Each tab's list comes from a web service through its own AsyncTask and is
 * drawn by its own ArrayAdapter. onCreate starts a background check for notices newer than the
 * stored read date and then sets that date to now. onCreateView binds the views, picks a tab,
 * loads the branch list once and then loads the selected tab. A tab click sets selectedView and
 * calls invalidListView, which recolours the tab bar and starts the matching refresh task; that
 * task's onPostExecute replaces the list field and the adapter. Reservation and takeaway rows look
 * up branch names in mBranchList and can send a cancellation, and a successful one reloads that
 * tab.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Notice;
import com.solledex.QuoteNOW.beans.Notification;
import com.solledex.QuoteNOW.beans.Reservation;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.ProgramImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The lists and the initialized flag live on the fragment, not the view, so a view created again
 * after the first one can be redrawn from them without a network call. The code branches on which
 * of three host activity types holds it.
 */
public class NoticeFragment extends MyFragment implements View.OnClickListener {
    private ImageView ivRefresh = null;
	private ListView mListViewNotice = null;
	private TextView mEmptyView = null;
    private TextView tvPromotion = null;
    private TextView tvReservation = null;
    private TextView tvTakeaway = null;
    /**
     * The tab whose list is shown. showContent and invalidListView compare it by identity against
     * the three tab TextViews, so a value that is none of them leaves the list unchanged.
     */
    private View selectedView = null;
    private LinearLayout baseLayout = null;
    /**
     * Filled by RefreshBranchListTask and read only by getBranchName to label reservation and
     * takeaway rows.
     */
    private ArrayList<Branch> mBranchList = null;
    /**
     * Holds the service result in reverse order. It is rebuilt as a new list on each refresh and
     * passed straight to the adapter, so list positions and click positions refer to the same
     * list.
     */
    private ArrayList<Notice> mPromotionNoticeList = null;
    private ArrayList<Reservation> mReservationList = null;
    private ArrayList<Takeaway> mTakeawayList = null;
    /**
     * Set to true after the first onCreateView in a supported host, so later onCreateView calls
     * redraw the cached lists instead of fetching them.
     */
    private boolean initialized = false;
    /**
     * Set to true only by haveUnreadNotice, and never reset. init uses these flags to pick the
     * opening tab.
     */
    private boolean havePromotion = false;
    private boolean haveReservation = false;
    private boolean haveTakeaway = false;
    
    /**
     * Factory that uses the private constructor to set tag, caption and ad level, then attaches
     * the listener that switchFragment and onBackPressed rely on.
     */
    public static NoticeFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener listener, String tag, String caption, int adLevel) {
    	NoticeFragment f = new NoticeFragment(tag, caption, adLevel);
    	f.setListener(listener);
    	return f;
    }

    /**
     * Android creates fragments again through a public no-argument constructor. An instance made
     * this way has no tag, caption, ad level or listener until they are set.
     */
    public NoticeFragment() {
    	super();
    }

    private NoticeFragment(String tag, String caption, int adLevel) {
    	super();
    	this.tag = tag;
    	this.caption = caption;
    	this.mAdLevel = adLevel;
    }
    
    @Override
    public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener listener) {
		mListener = listener;
	}

    /**
     * Hands this fragment's listener to the new fragment before asking the listener to show it, so
     * the new fragment can switch or return in its turn.
     */
    @Override
    public void switchFragment(MyFragment f) {
		f.setListener(mListener);
		mListener.onSwitchFragment(f);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        // All setup, including the unread check and the read-date update, is skipped when
        // checkIsCompanyNull returns true.
        if(!checkIsCompanyNull()) {
        	// mParent is typed by the host activity, and the later casts of mParent depend on this
        	// choice. A host of any other type leaves mParent unset.
        	if (getActivity() instanceof GridHomeActivity) {
        		mParent = (GridHomeActivity) getActivity();
        	} else if (getActivity() instanceof DrawerActivity) {
        		mParent = (DrawerActivity) getActivity();
        	} else if (getActivity() instanceof ImprovedGridActivity) {
        		mParent = (ImprovedGridActivity) getActivity();
        	}
        	
    		mContext = getActivity();
    		final Date readDate = AppConfig.getInstance().noticeReadDate; // read before it is set to now below
    		
    		// The unread check makes a network call, so it runs on a plain thread. It writes its
    		// result into the host's haveLatestNotice field and, through haveUnreadNotice, sets
    		// the have flags. readDate is final, so the thread still uses the date read before the
    		// config is overwritten below.
    		if (getActivity() instanceof GridHomeActivity) {
    			new Thread()
    	        {
    	            public void run() {
            			((GridHomeActivity)mParent).haveLatestNotice = haveUnreadNotice(readDate);
            		}
    	        }.start();
    		} else if (getActivity() instanceof DrawerActivity) {
    			new Thread()
    	        {
    	            public void run() {
            			((DrawerActivity)mParent).haveLatestNotice = haveUnreadNotice(readDate);
            		}
    	        }.start();
    		} else if (getActivity() instanceof ImprovedGridActivity) {
    			new Thread()
    			{
    				public void run() {
    					((ImprovedGridActivity)mParent).haveLatestNotice = haveUnreadNotice(readDate);
    				}
    			}.start();
    		}
    		
            //紀錄最後讀取時間
            AppConfig.getInstance().noticeReadDate = new Date();
            // Saving the config stores the new read date, so the next onCreate counts only notices
            // that arrived after this visit.
            AppConfig.getInstance().saveConfig(mContext);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The layout is inflated even when the company check fails. In that case the view is
		// returned without any binding or loading.
		View v = inflater.inflate(R.layout.fragment_notice, container, false);
		
		if(!checkIsCompanyNull()) {
	        // Must run before init, because init sets listeners and text on the views that this
	        // call looks up.
	        bindLayoutObjects(v);
	        init();
	        
			Log.d("Notice=================", String.valueOf(initialized));
			// On first display, each supported host sets selectedView to promotions. This
			// overrides the tab init chose from the unread flags, so the first screen always opens
			// on the promotion list.
			if(!initialized) {
	        	if (getActivity() instanceof GridHomeActivity) {
	                selectedView = tvPromotion;
	                ((GridHomeActivity)mParent).resetLoadingDialog();
	                // The branch list is fetched only once per fragment instance, here.
	                // invalidListView then starts the promotion fetch, and both tasks show and
	                // dismiss the host's loading dialog.
	                new RefreshBranchListTask().execute((String)null);
	        		invalidListView();
	        		initialized = true;
	        	} else if (getActivity() instanceof DrawerActivity) {
	                selectedView = tvPromotion;
	                new RefreshBranchListTask().execute((String)null);
	        		invalidListView();
	        		initialized = true;
	        	} else if (getActivity() instanceof ImprovedGridActivity) {
	        		selectedView = tvPromotion;
	        		((ImprovedGridActivity)mParent).resetLoadingDialog();
	        		new RefreshBranchListTask().execute((String)null);
	        		invalidListView();
	        		initialized = true;
	        	}				
			} else {
				// The view was created again, so the cached lists are drawn straight into the new
				// ListView without a fetch.
				showContent();
			}
        }
        
		return v;
	}
	
	/**
	 * If the listener reports a parent tag, back returns to that parent fragment. Otherwise the
	 * host moves to its promotion page.
	 */
	@Override
	public void onBackPressed() {
     	if (getActivity() instanceof GridHomeActivity) {
     		if (mListener != null) {
     			if (mListener.getParentTag() != null) {
     				mListener.onReturnFragment();
     			} else {
             		// Grid hosts find the page by the tag "tagPromotion". A position of -1 means
             		// no such page exists, and back then does nothing.
             		int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
             		if (position != -1) {
             			((GridHomeActivity)mParent).pager.setCurrentItem(position);
             		}
     			}
     		} else {
         		int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
         		if (position != -1) {
         			((GridHomeActivity)mParent).pager.setCurrentItem(position);
         		}
     		}
     	} else if (getActivity() instanceof DrawerActivity) {
     		if (mListener != null) {
     			if (mListener.getParentTag() != null) {
     				mListener.onReturnFragment();
     			} else {
         			((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
     			}
     		} else {
     			((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
     		}
     	} else if (getActivity() instanceof ImprovedGridActivity) {
     		if (mListener != null) {
     			if (mListener.getParentTag() != null) {
     				mListener.onReturnFragment();
     			} else {
         			int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
         			if (position != -1) {
         				((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
         			}
     			}
     		} else {
     			int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
     			if (position != -1) {
     				((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
     			}
     		}
     	}
 	}
	
	/**
	 * Refresh reloads the current tab. A tab click first changes selectedView and then reloads, so
	 * every tab switch fetches from the service again.
	 */
	@Override
    public void onClick(View v) {
       	if (v.getId() == R.id.imageView_Refresh)
        {
       		invalidListView();
        }
       	else if (v.getId() == R.id.tv_Promotion)
        {
       		selectedView = tvPromotion;
       		invalidListView();
        }
       	else if (v.getId() == R.id.tv_Reservation)
        {
       		selectedView = tvReservation;
       		invalidListView();
        }
        else if (v.getId() == R.id.tv_Takeaway)
        {
            selectedView = tvTakeaway;
       		invalidListView();
        }
    }
	
	private void init(){
		// Touches on the base layout go to mGestureScanner. Its return value decides whether the
		// touch is consumed.
		baseLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});
        tvPromotion.setOnClickListener(this);
        tvReservation.setOnClickListener(this);
        tvTakeaway.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        
        // All three tabs are marked selected together. Which tab is highlighted is shown only by
        // the colours set in showContent and invalidListView.
        tvPromotion.setSelected(true);
        tvReservation.setSelected(true);
        tvTakeaway.setSelected(true);
        
        // Company-configured captions replace the layout text for the reservation and takeaway
        // tabs. A null name keeps the layout's caption.
        if(DataStorage.getInstance().reservationTabPageName != null) {
			tvReservation.setText(DataStorage.getInstance().reservationTabPageName);
		}
        if(DataStorage.getInstance().takeawayTabPageName != null) {
        	tvTakeaway.setText(DataStorage.getInstance().takeawayTabPageName);
		}
        
        // Picks the first tab that has unread items, in the order promotion, reservation,
        // takeaway. Example: counts of 0 promotions, 2 reservations and 5 takeaways set
        // haveReservation and haveTakeaway, which opens the reservation tab. With no flags set, it
        // falls back to promotions.
        if (havePromotion) {
        	selectedView = tvPromotion;
        } else if(haveReservation) {
        	selectedView = tvReservation;
        } else if(haveTakeaway) {
            selectedView = tvTakeaway;
        } else {
            selectedView = tvPromotion;
        }
	}
	
	/**
	 * Redraws the selected tab from its cached list. Only the promotion tab gets an item-click
	 * listener.
	 */
	private void showContent() {
		if (selectedView == tvPromotion)//Promotion
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);

            mListViewNotice.setAdapter(new PromotionNoticeListAdapter(mContext, 0, mPromotionNoticeList));
        	mListViewNotice.setOnItemClickListener(new promotionNoticeClickListener());
        }
		else if (selectedView == tvReservation)//Reservation
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);

            mListViewNotice.setAdapter(new ReservationListAdapter(mContext, 0, mReservationList));
            // The click listener is cleared, because the promotion listener would read
            // mPromotionNoticeList at positions that belong to this list.
            mListViewNotice.setOnItemClickListener(null);
        }
        else if (selectedView == tvTakeaway)//Takeaway
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            
            mListViewNotice.setAdapter(new TakeawayListAdapter(mContext, 0, mTakeawayList));
            mListViewNotice.setOnItemClickListener(null);
        }
	}
	
	/**
	 * Uses the same colour scheme as showContent, but loads fresh data: the started task sets the
	 * adapter in its onPostExecute. Being public, it can be called from outside to reload the
	 * shown tab.
	 */
	public void invalidListView() {
		if (selectedView == tvPromotion)//Promotion
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);

    		new RefreshPromotionNoticeListTask().execute(new String[] {(String)null});
        }
		else if (selectedView == tvReservation)//Reservation
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);

    		new RefreshReservationListTask().execute(new String[] {(String)null});
        }
        else if (selectedView == tvTakeaway)//Takeaway
        {
            tvPromotion.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvReservation.setBackgroundColor(DataStorage.getInstance().company.noticeBarColor);
            tvTakeaway.setBackgroundColor(DataStorage.getInstance().company.noticeBarSelectedColor);

            tvPromotion.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvReservation.setTextColor(DataStorage.getInstance().company.noticeBarTextColor);
            tvTakeaway.setTextColor(DataStorage.getInstance().company.noticeBarSelectedTextColor);
            
    		new RefreshTakeawayListTask().execute(new String[] {(String)null});
        }
	}
	
	/**
	 * Opens the program document linked to a tapped promotion notice.
	 */
	private class promotionNoticeClickListener implements AdapterView.OnItemClickListener {
		public promotionNoticeClickListener() {
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes mPromotionNoticeList directly, which works because the same
			// list backs the adapter.
			String programCode = mPromotionNoticeList.get(position).programCode;
			int programPDFSize = mPromotionNoticeList.get(position).programPDFSize;
			// A notice with a PDF size of zero or less does nothing when tapped.
			if(programPDFSize > 0)
				getProgramPDF(programCode, programPDFSize);
		}
	}
	
	/**
	 * Shows the wait dialog on the calling thread, then does the file check, download and open on
	 * a worker thread. The cache file path is the program folder plus the program code plus
	 * ".pdf".
	 */
	private void getProgramPDF(final String programCode, final int programPDFSize){
		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_Wait));
		new Thread() {
			public void run() {
				try {
					String deviceId = AppConfig.getInstance().getDeviceId();
					String tempPath = AppConfig.getInstance().getProgramFolder();
					File file = new File(tempPath + programCode + ".pdf");

					if (!file.exists()) {
						// There is no cached file, so the document is downloaded. The bytes go
						// into the static GridParentActivity.fileBytes and are passed to
						// UItoolkit.openFile together with the folder.
						GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, programCode);
						UItoolkit.openFile(NoticeFragment.this.mContext, null, ToolKit.FileType.PDF_File, programCode, ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes, tempPath);
					} else {
						// a cached file of a different size is downloaded again
						if (file.length() == programPDFSize) {
							ToolKit.openDocument(NoticeFragment.this.mContext, null, tempPath + programCode + ".pdf", ToolKit.DocumentType.Program_File);
						} else {
					    	GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, programCode);
					    	UItoolkit.openFile(NoticeFragment.this.mContext, null, ToolKit.FileType.PDF_File, programCode, ToolKit.DocumentType.Program_File, GridParentActivity.fileBytes, tempPath);
						}
					}
				} catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		        	// The finally block dismisses the dialog on every path, including a failed
		        	// download or open.
		        	mParent.dismissLoadingDialog();
		        }
			}
		}.start();
	}
	
	/**
	 * Loads the promotion notices for this app company and device and shows them
	 * newest-last-reversed in the list.
	 */
	private class RefreshPromotionNoticeListTask extends AsyncTask<String, Integer, ArrayList<Notice>>{
		/**
		 * The tracker is created with the task. It is started just before the request and sends a
		 * hit labelled "Notice" once the list is shown.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

		@Override
		protected void onPreExecute() {
    		// The empty view shows the loading text while the list is still empty, and the
    		// blocking dialog appears as well.
    		mEmptyView.setText(R.string.Alert_DataLoading);
    		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Notice> doInBackground(String... params) {
            // Stays null if the request throws. onPostExecute treats null as an empty list.
            ArrayList<Notice> mNoticeList = null;

            mTracker.start();

            try {
            	String appComId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                mNoticeList = WebServiceUtil_XE.getInstance().getNotificationNoticeByLoginUser(appComId, deviceId);
            } catch (Exception e) {
				e.printStackTrace();
			}

            return mNoticeList;
		}

		@Override
		protected void onPostExecute(ArrayList<Notice> result) {
			try {
				// Switching to the empty-list text here means that both a failed and an empty
				// result show that message.
				mEmptyView.setText(R.string.Alert_emptyList);
				// A new list is built instead of clearing the old one, so the adapter on screen
				// keeps its own data until it is replaced below.
				mPromotionNoticeList = new ArrayList<Notice>();

				if (result != null){
					// Copies the result in reverse. Example: a result of [A, B, C] becomes [C, B,
					// A].
					for (int i = result.size() - 1; i >= 0; i--){
						mPromotionNoticeList.add(result.get(i));
					}
				}

				mListViewNotice.setAdapter(new PromotionNoticeListAdapter(mContext, 0, mPromotionNoticeList));
	        	// The click listener is attached again, because the other tabs clear it.
	        	mListViewNotice.setOnItemClickListener(new promotionNoticeClickListener());
	        	mTracker.sendHit("Notice");
			} finally {
				// The dialog is dismissed even if updating the view throws.
				mParent.dismissLoadingDialog();
			}
		}
	}
	
	/**
	 * Draws promotion notices from the list it was given. Its count and items come from that list,
	 * and each item id is simply the position.
	 */
	private class PromotionNoticeListAdapter extends ArrayAdapter<Notice> {
		private Context mContext = null;
		private ArrayList<Notice> mNotice = null;

		public PromotionNoticeListAdapter(Context context, int resource, ArrayList<Notice> objects) {
			super(context, resource, objects);
			mContext = context;
			mNotice = objects;
		}

    	@Override	
        public int getCount() {
    		return mNotice.size();
        }

    	@Override
    	public Notice getItem(int position) {
    		return mNotice.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@Override
		public View getView (int position, View convertView, ViewGroup parent) {
    		View view = convertView;
    		// A recycled row is reused when one is given. Because of that, every field below is
    		// set or cleared on each call.
    		if (convertView == null) {
    			LayoutInflater inflater =  (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    			view = inflater.inflate(R.layout.gridcell_notice_promotion, null);
    		}

    		Notice notice = mNotice.get(position);

	    	LinearLayout lyImage = (LinearLayout)view.findViewById(R.id.layout_image);
	    	
	    	TextView tvTickerText = (TextView)view.findViewById(R.id.textview_tickerText);
	    	
	    	LinearLayout lyUnderline = (LinearLayout)view.findViewById(R.id.layout_tickerTextUnderline);
	    	
	    	TextView tvContextText = (TextView)view.findViewById(R.id.textview_contextText);
	    	TextView tvSentTime = (TextView)view.findViewById(R.id.textview_sentTime);
	    	
		    tvTickerText.setTextColor(DataStorage.getInstance().company.menuTextColor);
	    	tvContextText.setTextColor(DataStorage.getInstance().company.menuTextColor);
	    	tvSentTime.setTextColor(DataStorage.getInstance().company.menuTextColor);
	    	
	    	// The image holder is emptied first, so a recycled row does not keep the previous
	    	// notice's image.
	    	lyImage.removeAllViews();
	    	// A program image is added only when the notice has a non-empty program code, and it
	    	// fills the holder.
	    	if(notice.programCode != null && notice.programCode.length() > 0)
	    	{
	    		ProgramImageView imageView = 
					new ProgramImageView(mContext).setProgramCode(notice.programCode);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				lyImage.addView(imageView);
	    	}
	    	
	    	// The ticker text and its underline are shown or hidden together. GONE removes both
	    	// from the layout for notices without a ticker.
	    	if(notice.tickerText != null && notice.tickerText.length() > 0)
	    	{
	    		tvTickerText.setText(notice.tickerText);
	    		tvTickerText.setVisibility(View.VISIBLE);
	    		lyUnderline.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		tvTickerText.setVisibility(View.GONE);
	    		lyUnderline.setVisibility(View.GONE);
	    	}
	    	
	    	// findViewById returns null when the layout has no view with that id, so these fields
	    	// are filled only when present.
	    	if (tvContextText != null) {
				tvContextText.setText(notice.contentText);
			}
	    	
	    	if (tvSentTime != null) {
	    		// A null sent time clears the text, so a recycled row does not show the previous
	    		// notice's time.
	    		if(notice.sentTime != null)
	    		{
	    			tvSentTime.setText(notice.sentTime.toLocaleString());
	    		}
	    		else
	    		{
	    			tvSentTime.setText(null);
	    		}
			}

	    	return view;
		}
	}
	
	/**
	 * Does a linear, case-insensitive search of mBranchList by branch number. Example: "b01"
	 * matches a branch numbered "B01". With no match it returns null, and TextView shows that as
	 * empty text.
	 */
	private String getBranchName(String branchNo){
		for (Branch branch : mBranchList){
			if (branch.branchNo.equalsIgnoreCase(branchNo)){
				return branch.branchName;
			}
		}
		return null;
	}
	
	/**
	 * Fetches the branch list used for branch names. Unlike the list tasks, it does not touch the
	 * adapter or the empty view.
	 */
	private class RefreshBranchListTask extends AsyncTask<String, Integer, ArrayList<Branch>> {
        private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

    	protected void onPreExecute() {
        	mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
        }

    	protected ArrayList<Branch> doInBackground(String... params) {
            ArrayList<Branch> branchList = new ArrayList<Branch>(); // stays empty if the request fails

            mTracker.start();

            try {
            	String appComId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                branchList = WebServiceUtil_XE.getInstance().getBranchList(appComId, deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return branchList;
        }
    	
		protected void onPostExecute(ArrayList<Branch> result) {
			// Rows that are already drawn show the new names only when the list draws them again.
			mBranchList = result;
			
			mParent.dismissLoadingDialog();
    		mTracker.sendHit("Branch");
        }
    }

    /**
     * Loads this device's reservations, reverses their order and shows them without an item-click
     * listener. It is also started again after a successful cancellation.
     */
    private class RefreshReservationListTask extends AsyncTask<String, Integer, ArrayList<Reservation>> {
        private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

    	protected void onPreExecute() {
    		mEmptyView.setText(R.string.Alert_DataLoading);
    		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
    	}

    	protected ArrayList<Reservation> doInBackground(String... params) {
            // Stays null if the request throws, and onPostExecute then shows an empty list.
            ArrayList<Reservation> reservationList = null;
            
            mTracker.start();

            try {
            	String appComId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                reservationList = WebServiceUtil_XE.getInstance().getReservationByLoginUser(appComId, deviceId);
            } catch (Exception e) {
				e.printStackTrace();
			}

            return reservationList;
        }

		protected void onPostExecute(ArrayList<Reservation> result) {
			try {
				mEmptyView.setText(R.string.Alert_emptyList);
				mReservationList = new ArrayList<Reservation>();

				if (result != null){
					// Reversed in the same way as promotions. Example: [R1, R2] is shown as [R2,
					// R1].
					for (int i = result.size() - 1; i >= 0; i--){
						mReservationList.add(result.get(i));
					}
				}

				mListViewNotice.setAdapter(new ReservationListAdapter(mContext, 0, mReservationList));
	        	mListViewNotice.setOnItemClickListener(null);
	        	// The hit uses the same "Notice" label as the promotion task.
	        	mTracker.sendHit("Notice");
			} finally {
				mParent.dismissLoadingDialog();
			}
        }
    }
    
    /**
     * Loads this device's takeaway orders. It follows the same steps as the reservation task: a
     * loading message, a reversed copy, no click listener, and the dialog dismissed in finally.
     */
    private class RefreshTakeawayListTask extends AsyncTask<String, Integer, ArrayList<Takeaway>> {
        private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

    	protected void onPreExecute() {
    		mEmptyView.setText(R.string.Alert_DataLoading);
    		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
    	}

    	protected ArrayList<Takeaway> doInBackground(String... params) {
    		// Stays null if the request throws, and onPostExecute then shows an empty list.
    		ArrayList<Takeaway> takeawayList = null;

    		mTracker.start();

    		try {
    			String appComId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                takeawayList = WebServiceUtil_XE.getInstance().getTakeawayByLoginUser(appComId, deviceId);
            } catch (Exception e) {
				e.printStackTrace();
            }

            return takeawayList;
        }

		protected void onPostExecute(ArrayList<Takeaway> result) {
			try {
				mEmptyView.setText(R.string.Alert_emptyList);
				mTakeawayList = new ArrayList<Takeaway>();

				if (result != null){
					// Reversed in the same way. Example: [T1, T2, T3] is shown as [T3, T2, T1].
					for (int i = result.size() - 1; i >= 0; i--){
						mTakeawayList.add(result.get(i));
					}
				}

				mListViewNotice.setAdapter(new TakeawayListAdapter(mContext, 0, mTakeawayList));
	        	mListViewNotice.setOnItemClickListener(null);
	        	mTracker.sendHit("Notice");
			} finally {
				mParent.dismissLoadingDialog();
			}
        }
    }
    
    /**
     * Runs on a background thread. It asks for the notice counts since readDate and returns true
     * when their sum is positive. Each positive count sets its matching flag. Example: counts of 0
     * promotions, 0 reservations and 3 takeaways return true and set only haveTakeaway.
     */
    private boolean haveUnreadNotice(Date readDate) {
		boolean result = false;
		Notification mNotification = null;
		
		try {
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();
			mNotification = WebServiceUtil_XE.getInstance().getNoticeCountByLoginUser(appComId, deviceId,
					readDate);
			// A null notification, or any exception, leaves the result false and the flags
			// unchanged.
			if (mNotification != null){
				int count = mNotification.promotion + mNotification.reservation + mNotification.takeaway;
				if(count > 0)
				{
					result = true;
					
					if(mNotification.takeaway > 0)
						haveTakeaway = true;
					
					if(mNotification.reservation > 0)
						haveReservation = true;
					
					if(mNotification.promotion > 0)
						havePromotion = true;
				}
		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
    
    /**
     * Looks up the views in the given fragment layout and hides the tabs the company has turned
     * off.
     */
    private void bindLayoutObjects(View v) {
		mListViewNotice = (ListView) v.findViewById(R.id.listView_Notice);
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		mEmptyView.setTextColor(DataStorage.getInstance().company.applicationCaptionColor);
		// The ListView shows mEmptyView whenever its adapter has no items, which is how the
		// loading and empty-list texts appear.
		mListViewNotice.setEmptyView(mEmptyView);
		tvPromotion = (TextView) v.findViewById(R.id.tv_Promotion);
        tvReservation = (TextView) v.findViewById(R.id.tv_Reservation);
        tvTakeaway = (TextView) v.findViewById(R.id.tv_Takeaway);
        ivRefresh = (ImageView) v.findViewById(R.id.imageView_Refresh);
        baseLayout = (LinearLayout) v.findViewById(R.id.base_layout);
        
        ivRefresh.setOnClickListener(this);
        
        boolean isReservationVisible = DataStorage.getInstance().company.isReservationVisible;
        boolean isTakeawayVisible = DataStorage.getInstance().company.isTakeawayVisible;
        // GONE removes a disabled tab from the layout entirely instead of leaving a blank space.
        tvReservation.setVisibility(isReservationVisible ? View.VISIBLE : View.GONE);
        tvTakeaway.setVisibility(isTakeawayVisible ? View.VISIBLE : View.GONE);
	}
    
	/**
	 * Draws reservation rows with branch names and a cancel button for reservations that can still
	 * be cancelled.
	 */
	private class ReservationListAdapter extends ArrayAdapter<Reservation> {
		private Context mContext = null;
		private ArrayList<Reservation> mReservation = null;

		public ReservationListAdapter(Context context, int resource, ArrayList<Reservation> objects) {
			super(context, resource, objects);
			mContext = context;
			mReservation = objects;
		}

    	@Override	
        public int getCount() {
    		return mReservation.size();
        }

    	@Override
    	public Reservation getItem(int position) {
    		return mReservation.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
		public View getView (int position, View convertView, ViewGroup parent) {
    		View view = convertView;
    		// A recycled row is reused when one is given. Because of that, the cancel button's
    		// visibility is set on every call.
    		if (convertView == null) {
    			LayoutInflater inflater =  (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    			view = inflater.inflate(R.layout.gridcell_reservation, null);
    		}

    		Reservation reservation = mReservation.get(position);

    		TextView laReservationNo = (TextView) view.findViewById(R.id.textView_reservationNo_label);
    		TextView laBranch = (TextView) view.findViewById(R.id.textView_branch_label);
    		TextView laReservationTime = (TextView) view.findViewById(R.id.textView_reservationTime_label);
    		TextView laPeopleCount = (TextView) view.findViewById(R.id.textView_peopleCount_label);
    		TextView laContactPerson = (TextView) view.findViewById(R.id.textView_contactPerson_label);
    		TextView laContactTelephone = (TextView) view.findViewById(R.id.textView_contactTelephone_label);
    		TextView laRemark = (TextView) view.findViewById(R.id.textView_remark_label);
    		TextView laReservationStatus = (TextView) view.findViewById(R.id.textView_reservationStatus_label);
    		TextView laResponseMessage = (TextView) view.findViewById(R.id.textView_responseMessage_label);

    		TextView txReservationNo = (TextView) view.findViewById(R.id.textView_reservationNo);
    		TextView txBranch = (TextView) view.findViewById(R.id.textView_branch);
    		TextView txReservationTime = (TextView) view.findViewById(R.id.textView_reservationTime);
    		TextView txPeopleCount = (TextView) view.findViewById(R.id.textView_peopleCount);
    		TextView txContactPerson = (TextView) view.findViewById(R.id.textView_contactPerson);
    		TextView txContactTelephone = (TextView) view.findViewById(R.id.textView_contactTelephone);
    		TextView txRemark = (TextView) view.findViewById(R.id.textView_remark);
    		TextView txReservationStatus = (TextView) view.findViewById(R.id.textView_reservationStatus);
    		TextView txResponseMessage = (TextView) view.findViewById(R.id.textView_responseMessage);
            Button btnCancel = (Button) view.findViewById(R.id.button_cancel);

            laReservationNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laBranch.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laReservationTime.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laPeopleCount.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laContactPerson.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laContactTelephone.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laRemark.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laReservationStatus.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		laResponseMessage.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		
    		txReservationNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txBranch.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txReservationTime.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txPeopleCount.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txContactPerson.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txContactTelephone.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txRemark.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txReservationStatus.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txResponseMessage.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		
    		txReservationNo.setText(reservation.reservationNo); 
    		// The branch name comes from mBranchList, filled by RefreshBranchListTask.
    		txBranch.setText(getBranchName(reservation.branchNo));
    		txReservationTime.setText(reservation.reservationTime.toLocaleString());
    		txPeopleCount.setText(String.valueOf(reservation.peopleCount));
    		txContactPerson.setText(reservation.contactPerson);
    		txContactTelephone.setText(reservation.contactTelephone);
    		txRemark.setText(reservation.remark);
    		txReservationStatus.setText(reservation.getReservationStatusString(mContext));
    		txResponseMessage.setText(reservation.responseMessage);
    		
    		// Only pending or accepted reservations show a cancel button. Any other status hides
    		// it, so a recycled row cannot keep a button from an earlier reservation.
    		if (reservation.reservationStatus == Reservation.STATUS_PENDING || reservation.reservationStatus == Reservation.STATUS_ACCEPTED){    			
    			btnCancel.setVisibility(View.VISIBLE);
    			
    			// The number is copied into a final local, so each row's button cancels that row's
    			// own reservation.
    			final String reservationNo = reservation.reservationNo;
    			btnCancel.setOnClickListener(new View.OnClickListener(){	
    				@Override
    				public void onClick(View v) {
    					// Asks for confirmation first. "No" only closes the dialog, and "Yes"
    					// starts the cancellation task.
    					new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.about)
                        .setTitle(R.string.Alert_Friendly)
                        .setMessage(R.string.Alert_ConfirmReservationCancellation)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	new CancelReservationTask().execute(new String[]{reservationNo});
                            }
                        })
                        .show();
    				}
    			});
    		}
    		else {
    			btnCancel.setVisibility(View.GONE);
    		}
    			
	    	return view;
		}

		/**
		 * Sends a status change from pending to cancelled with an empty message, for the
		 * reservation number passed as the first parameter.
		 */
		private class CancelReservationTask extends AsyncTask<String, Integer, Boolean> {
    		protected void onPreExecute() {
    			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataUploading));
            }

    		protected Boolean doInBackground(String... params) {
    			String reservationNo = params[0];
                // Stays false if the request throws, and that is reported as a failed
                // cancellation.
                Boolean responseMessage = false;

                try {
                	String appComId = AppConfig.getInstance().getAppComId();
                    String deviceId = AppConfig.getInstance().getDeviceId();
                	responseMessage = WebServiceUtil.getInstance().changeReservationStatus2(
                            appComId, deviceId, reservationNo, Reservation.STATUS_PENDING, Reservation.STATUS_CANCELLED, "");
                } catch (Exception e) {
					e.printStackTrace();
				}

                return responseMessage;
            }

    		protected void onPostExecute(Boolean result) {
            	mParent.dismissLoadingDialog();

            	// A successful cancellation reloads the reservation tab to show the new status,
            	// while a failure leaves the list as it is. Either way, an alert with a matching
            	// title and message follows.
            	if (result){
	            	new RefreshReservationListTask().execute((String)null);
            	}

            	ToolKit.showAlertDialog(mContext, (result?R.string.Alert_Friendly:R.string.Alert_Error),
            			(result?R.string.Alert_CancellationSentSuccessful:R.string.Alert_CancellationSentFailed), 
            			null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    		}
		}
	}
	
	/**
	 * Draws takeaway rows, each with an item list loaded separately, and a cancel button for
	 * pending orders.
	 */
	private class TakeawayListAdapter extends ArrayAdapter<Takeaway> {
		private Context mContext = null;
		private ArrayList<Takeaway> mTakeaway = null;

		public TakeawayListAdapter(Context context, int resource, ArrayList<Takeaway> objects) {
			super(context, resource, objects);
			mContext = context;
			mTakeaway = objects;
		}

    	@Override	
        public int getCount() {
    		return mTakeaway.size();
        }

    	@Override
    	public Takeaway getItem(int position) {
    		return mTakeaway.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
		public View getView (int position, View convertView, ViewGroup parent) {
    		// Ignores convertView and inflates a new row on every call, so no content carries over
    		// between rows.
    		LayoutInflater inflater =  (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    		View view = inflater.inflate(R.layout.gridcell_takeaway, null);

    		Takeaway takeaway = mTakeaway.get(position);

    		TextView laTakeawayNo = (TextView) view.findViewById(R.id.textView_takeawayNo_label);
    		TextView laBranch = (TextView) view.findViewById(R.id.textView_branch_label);
    		TextView laTakeawayTime = (TextView) view.findViewById(R.id.textView_takeawayTime_label);
    		TextView laContactPerson = (TextView) view.findViewById(R.id.textView_contactPerson_label);
    		TextView laContactTelephone = (TextView) view.findViewById(R.id.textView_contactTelephone_label);
    		TextView laDeliveryAddress = (TextView) view.findViewById(R.id.textView_deliveryAddress_label);
    		TextView laRemark = (TextView) view.findViewById(R.id.textView_remark_label);
    		TextView laTakeawayStatus = (TextView) view.findViewById(R.id.textView_takeawayStatus_label);
    		TextView laResponseMessage = (TextView) view.findViewById(R.id.textView_responseMessage_label);
    		TextView laItemName = (TextView) view.findViewById(R.id.textView_itemName_label);
			TextView laQuantity = (TextView) view.findViewById(R.id.textView_quantity_label);
			TextView laLineAmount = (TextView) view.findViewById(R.id.textView_lineAmount_label);
			TextView laTotalAmount = (TextView) view.findViewById(R.id.textView_totalAmount_label);
    		
    		TextView txTakeawayNo = (TextView) view.findViewById(R.id.textView_takeawayNo);
    		TextView txBranch = (TextView) view.findViewById(R.id.textView_branch);
    		TextView txTakeawayTime = (TextView) view.findViewById(R.id.textView_takeawayTime);
    		TextView txContactPerson = (TextView) view.findViewById(R.id.textView_contactPerson);
    		TextView txContactTelephone = (TextView) view.findViewById(R.id.textView_contactTelephone);
    		TextView txDeliveryAddress = (TextView) view.findViewById(R.id.textView_deliveryAddress);
    		TextView txRemark = (TextView) view.findViewById(R.id.textView_remark);
    		TextView txTakeawayStatus = (TextView) view.findViewById(R.id.textView_takeawayStatus);
    		TextView txResponseMessage = (TextView) view.findViewById(R.id.textView_responseMessage);
    		TextView txTotalAmount = (TextView) view.findViewById(R.id.textView_totalAmount);
			Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
			
			laTakeawayNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laBranch.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laTakeawayTime.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laContactPerson.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laContactTelephone.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laDeliveryAddress.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laTotalAmount.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laRemark.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laTakeawayStatus.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laResponseMessage.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laItemName.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laQuantity.setTextColor(DataStorage.getInstance().company.menuTextColor);
			laLineAmount.setTextColor(DataStorage.getInstance().company.menuTextColor);
			
    		txTakeawayNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txBranch.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txTakeawayTime.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txContactPerson.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txContactTelephone.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txDeliveryAddress.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txTotalAmount.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txRemark.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txTakeawayStatus.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		txResponseMessage.setTextColor(DataStorage.getInstance().company.menuTextColor);
    		
    		txTakeawayNo.setText(takeaway.takeawayNo);
    		txBranch.setText(getBranchName(takeaway.branchNo));
    		txTakeawayTime.setText(takeaway.takeawayTime.toLocaleString());
    		txContactPerson.setText(takeaway.contactPerson);
    		txContactTelephone.setText(takeaway.contactTelephone);
    		txDeliveryAddress.setText(takeaway.deliveryAddress);
    		// The total is the company currency text directly followed by the String.valueOf form
    		// of the amount, with no separator.
    		txTotalAmount.setText(DataStorage.getInstance().company.currency +
    				String.valueOf(takeaway.totalAmount));
    		txRemark.setText(takeaway.remark);
    		txTakeawayStatus.setText(takeaway.getTakeawayStatusString(mContext));
    		txResponseMessage.setText(takeaway.responseMessage);
    		
    		LinearLayout layoutTakeawayItems = (LinearLayout) view.findViewById(R.id.linearLayout_takeawayItems);
			// Each time a row is drawn, a new item task starts for this takeaway number. The row's
			// items layout is passed as the execute argument.
			new WebServiceUtil.getTakeawayItemTask().setContext(mContext)
				.setComId(AppConfig.getInstance().getAppComId())
				.setDeviceId(AppConfig.getInstance().getDeviceId())
				.setTakeawayNo(takeaway.takeawayNo).execute(new LinearLayout[]{layoutTakeawayItems});
    		
    		// Only pending takeaway orders can be cancelled. Any other status hides the button.
    		if (takeaway.takeawayStatus == Takeaway.STATUS_PENDING){    			
    			btnCancel.setVisibility(View.VISIBLE);
    			
    			// The number is copied into a final local, so each row's button cancels that row's
    			// own order.
    			final String takeawayNo = takeaway.takeawayNo;
    			btnCancel.setOnClickListener(new View.OnClickListener(){	
    				@Override
    				public void onClick(View v) {
    					// Asks for confirmation first. "No" only closes the dialog, and "Yes"
    					// starts the cancellation task.
    					new AlertDialog.Builder(mContext)
                        .setIcon(R.drawable.about)
                        .setTitle(R.string.Alert_Friendly)
                        .setMessage(R.string.Alert_ConfirmTakeawayCancellation)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	new CancelTakeawayTask().execute(new String[]{takeawayNo});
                            }
                        })
                        .show();
    				}
    			});
    		}
    		else {
    			btnCancel.setVisibility(View.GONE);
    		}
    			
	    	return view;
		}

		/**
		 * Sends a status change from pending to cancelled with an empty message, for the takeaway
		 * number passed as the first parameter.
		 */
		private class CancelTakeawayTask extends AsyncTask<String, Integer, Boolean> {
    		protected void onPreExecute() {
    			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataUploading));
            }

    		protected Boolean doInBackground(String... params) {
    			String takeawayNo = params[0];
                // Stays false if the request throws, and that is reported as a failed
                // cancellation.
                Boolean responseMessage = false;

                try {
                	String appComId = AppConfig.getInstance().getAppComId();
                    String deviceId = AppConfig.getInstance().getDeviceId();
                	responseMessage = WebServiceUtil.getInstance().changeTakeawayStatus2(
                            appComId, deviceId, takeawayNo, Takeaway.STATUS_PENDING, Takeaway.STATUS_CANCELLED, "");
                } catch (Exception e) {
					e.printStackTrace();
				}

                return responseMessage;
            }

    		protected void onPostExecute(Boolean result) {
            	mParent.dismissLoadingDialog();

            	// A successful cancellation reloads the takeaway tab, while a failure leaves the
            	// list as it is. Either way, an alert with a matching title and message follows.
            	if (result){
	            	new RefreshTakeawayListTask().execute((String)null);
            	}

            	ToolKit.showAlertDialog(mContext, (result?R.string.Alert_Friendly:R.string.Alert_Error),
            			(result?R.string.Alert_CancellationSentSuccessful:R.string.Alert_CancellationSentFailed),
            			null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    		}
		}
	}
}
