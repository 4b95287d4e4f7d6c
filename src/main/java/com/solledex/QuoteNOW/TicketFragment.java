/*
 * Shows the latest queue ticket numbers for a chosen branch inside a pager or drawer host. On the
 * first view creation, a background task loads the branch list, keeps only ticket-enabled branches
 * and fills a spinner. Choosing a branch or pressing refresh runs a second task, which loads that
 * branch's tickets, shows the first one large with the rest in a grid, and stamps the update time.
 * Both tasks show the host's loading dialog and dismiss it in a finally block. mBranchList is
 * shared by the tasks and the spinner, whose positions index it directly.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solledex.QuoteNOW.adapter.BrandSpinnerAdapter;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Ticket;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TicketFragment extends MyFragment implements View.OnClickListener{
	
	/**
	 * Ticket-enabled branches in spinner order; a spinner position is used directly as an index
	 * into this list.
	 */
	private ArrayList<Branch> mBranchList = new ArrayList<Branch>();
	/**
	 * Tickets from the last successful fetch, null until one succeeds; it is also the backing list
	 * of the grid adapter.
	 */
	private ArrayList<Ticket> mTicketList = null;
	
	/**
	 * Set once the branch request has started, and cleared again if it returns no data, so a later
	 * onCreateView retries instead of only rebuilding the spinner.
	 */
	private boolean initialized = false;

	private View v = null;
	
	private LinearLayout baseLayout = null;
	private LinearLayout llComingSoon = null;
	private LinearLayout llContent = null;
	private LinearLayout llTicketNo = null;
	
	private Spinner spinnerBranch = null;
	private Button btnRefresh = null;
	
	private TextView tvLastUpdate = null;
	private TextView tvBranchLabel = null;
	private TextView tvTicketLabel = null;
	private TextView tvTicketRecordLabel = null;
	private TextView tvTicketNumber = null;
	
	private GridView gvTicketRecord = null;
	
	/**
	 * Builds the fragment through the private constructor and attaches the switch listener, which
	 * may be null.
	 */
	public static TicketFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel)
    {    
		TicketFragment ticketFragment = new TicketFragment(tag, caption, adLevel);
        ticketFragment.setListener(mListener);
        return ticketFragment;

    }   
    
    public TicketFragment()
    {
        // Required empty public constructor
    }
    
    /**
     * Tag and caption identify the kind of fragment.
     * @param tag
     * @param caption
     * @param adLevel
     */
    private TicketFragment(String tag, String caption, int adLevel)
    {
        this.tag = tag;
        this.caption = caption;
        mAdLevel = adLevel;
    }
	
	@Override
    public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener)
    {
        this.mListener = mListener;
    }

    @Override
    public void switchFragment(MyFragment myFragment) 
    {
    	// The listener is handed on before the switch, so the new fragment carries the same
    	// listener.
    	myFragment.setListener(mListener);
    	mListener.onSwitchFragment(myFragment);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// mParent is set only for these three host types; under any other activity it keeps
		// whatever value it had.
		if (this.getActivity() instanceof GridHomeActivity)
		{
			mParent = ((GridHomeActivity)this.getActivity());
		}
		else if (this.getActivity() instanceof DrawerActivity)
		{
			mParent = ((DrawerActivity)this.getActivity());
		}
		else if (this.getActivity() instanceof ImprovedGridActivity)
		{
			mParent = ((ImprovedGridActivity)this.getActivity());
		}
		
		mContext = this.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.fragment_ticket, container, false);
		
		// When checkIsCompanyNull reports true, the bare layout is returned with no views bound
		// and nothing loaded.
		if(checkIsCompanyNull())
		{
			return v;
		}

		// Views must be bound before initView, which styles them and installs their listeners.
		bindLayoutObjects(v);
		initView();
		
		Log.d("TicketFragment==============================", String.valueOf(initialized));
		// The first view creation loads branches; a rebuilt view reuses mBranchList and only
		// refills the spinner.
		if (!initialized)
		{
			new RefreshBranchLookupTask().execute((String)null);
			initialized = true;
		}
		else
		{
			showContent();
		}

		return v;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig ) 
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onClick(View v) 
	{
	}
	
	/**
	 * Where back leads depends on the host. If the listener has a parent tag, it returns to that
	 * list. Otherwise it goes to the promotion page: by pager tag for GridHomeActivity and
	 * ImprovedGridActivity, or by drawer position for DrawerActivity.
	 */
	@Override
	public void onBackPressed()
	{
			if (this.getActivity() instanceof GridHomeActivity)
			{
				if (mListener != null)
				{
					if (mListener.getParentTag() != null)                 // back to a list
					{
						mListener.onReturnFragment();
					}
					else                            // back to the promotion page
					{
						// getPositionByTag yields -1 when no page has the tag, and the pager then
						// stays where it is.
						int position = ((GridHomeActivity)this.mParent).pagerAdapter.getPositionByTag("tagPromotion");
						if (position != -1)
						{
							((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
						}
					}
				}
				else
				{
					int position = ((GridHomeActivity)this.mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1)
					{
						((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
					}
				}
			}
			else if (this.getActivity() instanceof DrawerActivity)
			{
				if (mListener != null)
				{
					if (mListener.getParentTag() != null)  // back to a list
					{
						mListener.onReturnFragment();
					}
					else                                   // back to the promotion page
					{
						((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
					}
				}
				else
				{
					((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
				}
			}
			else if (this.getActivity() instanceof ImprovedGridActivity)
			{
				if (mListener != null)
				{
					if (mListener.getParentTag() != null)                 // back to a list
					{
						mListener.onReturnFragment();
					}
					else                            // back to the promotion page
					{
						int position = ((ImprovedGridActivity)this.mParent).pagerAdapter.getPositionByTag("tagPromotion");
						if (position != -1)
						{
							((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
						}
					}
				}
				else
				{
					int position = ((ImprovedGridActivity)this.mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1)
					{
						((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
					}
				}
			}
	}
	
	private void showContent() 
	{
		// Branch names are kept in mBranchList order, so spinner position i is branch i.
		String[] items = new String [mBranchList.size()]; 
		
		for (int i = 0; i < mBranchList.size(); i++)
		{
			items[i] = new String(mBranchList.get(i).branchName);
		}
		
		BrandSpinnerAdapter arrayAdapter = new BrandSpinnerAdapter(
	            mContext,
	            android.R.layout.simple_spinner_item, 
	            items);
		
		arrayAdapter.setColor(DataStorage.getInstance().company.menuTextColor);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBranch.setAdapter(arrayAdapter);
		// Selecting the first branch lets the listener from initView fetch its ticket numbers.
		spinnerBranch.setSelection(0);
	}
	
	private void showTicketResult()
	{
		// With a null list only the update time changes. A non-empty list shows its first ticket
		// number and the record label; an empty one hides the label and clears the number.
		if(mTicketList != null)
		{
			if (mTicketList.size() > 0)    
			{
				tvTicketRecordLabel.setVisibility(View.VISIBLE);
				tvTicketNumber.setText(mTicketList.get(0).ticketNumber);
			}
			else
			{
				tvTicketRecordLabel.setVisibility(View.GONE);
				tvTicketNumber.setText("");
			}
			// A new adapter is made for each result, so the grid reads the current mTicketList.
			gvTicketRecord.setAdapter(new RecordListAdapter(mContext));
		}
		
		// The device's local time when the result is shown, as year/month/day and 24-hour time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String title = mContext.getResources().getString(R.string.ticket_update_date);
		tvLastUpdate.setText(title + " " + simpleDateFormat.format(cal.getTime()));
	}
	
	private void initView()
	{	
		// The ticket box keeps its drawable shape; only its fill is set to the company item
		// background color.
		GradientDrawable bgCustomShape = (GradientDrawable) llTicketNo.getBackground();
		if(bgCustomShape!=null)
		{
			bgCustomShape.setColor(DataStorage.getInstance().company.itemBackgroundColor);
		}
		
		tvBranchLabel.setTextColor(DataStorage.getInstance().company.menuTextColor);
		tvTicketLabel.setTextColor(DataStorage.getInstance().company.menuTextColor);
		tvTicketRecordLabel.setTextColor(DataStorage.getInstance().company.menuTextColor);
		tvLastUpdate.setTextColor(DataStorage.getInstance().company.menuTextColor);
		btnRefresh.setTextColor(DataStorage.getInstance().company.menuTextColor);
		
		tvTicketNumber.setTextColor(DataStorage.getInstance().company.itemDescriptionColor);
		
		baseLayout.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the base layout go to mGestureScanner, and its return value decides
				// whether they are consumed.
				return 	mGestureScanner.onTouchEvent(event);
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Refresh and a branch selection both fetch tickets for whichever branch is
				// selected at that moment.
				new GetLatestTicketNumber().execute((String)null);
			}
		});
		
		spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				new GetLatestTicketNumber().execute((String)null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	private void bindLayoutObjects(View v)
	{
		baseLayout = (LinearLayout) v.findViewById(R.id.base_layout);
		llComingSoon = (LinearLayout) v.findViewById(R.id.ll_coming_soon);
		llContent = (LinearLayout) v.findViewById(R.id.ll_content);
		llTicketNo = (LinearLayout) v.findViewById(R.id.ll_ticket_no);
		
		spinnerBranch = (Spinner)v.findViewById(R.id.spinner_branch);
		btnRefresh = (Button)v.findViewById(R.id.btn_refresh);
		
		tvBranchLabel = (TextView)v.findViewById(R.id.label_branch);
		tvTicketLabel = (TextView)v.findViewById(R.id.label_ticket);
		tvTicketRecordLabel = (TextView)v.findViewById(R.id.label_ticket_record);
		tvLastUpdate = (TextView)v.findViewById(R.id.tv_last_update);
		tvTicketNumber = (TextView)v.findViewById(R.id.tv_ticket_no);
		gvTicketRecord = (GridView)v.findViewById(R.id.gv_ticket_record);
	}
	
	private class RecordListAdapter extends ArrayAdapter<Ticket> 
	{ 
		private Context mContext;
		
		public RecordListAdapter(Context context) 
		{
			super(context, 0, mTicketList);
			mContext = context;
		}
		
		// Rounds the cell count up to whole rows, at most five rows
		@Override
		public int getCount()
		{
			// For example, 3 tickets give 4 cells, 9 give 12, 14 give 16, and 25 give 20, so at
			// most 20 tickets appear.
			int MAX_COLUMN = 4;
			
			if(mTicketList.size() > MAX_COLUMN * 4)
			{
				return MAX_COLUMN * 5;
			}
			else if(mTicketList.size() <= MAX_COLUMN * 3)
			{
				if(mTicketList.size() > MAX_COLUMN * 2)
				{
					return MAX_COLUMN * 3;
				}
				else if(mTicketList.size() > MAX_COLUMN)
				{
					return MAX_COLUMN * 2;
				}
				else if(mTicketList.size() > 0)
				{
					return MAX_COLUMN;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return MAX_COLUMN * 4;
			}
		}

		@Override
		public Ticket getItem(int position) {
			return mTicketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new cell is inflated for every position; convertView is not reused.
			View viewCell = inflater.inflate(R.layout.gridcell_ticket_record, null);
			
			TextView tvPosition = (TextView)viewCell.findViewById(R.id.label_position);
			TextView tvTicketNo = (TextView)viewCell.findViewById(R.id.label_ticket_no);
			
			LinearLayout ll = (LinearLayout)tvPosition.getParent();
			
			GradientDrawable border =  (GradientDrawable) ll.getBackground();
			
			if(border!=null)
			{
				// The border is 1 dp converted to pixels, drawn in the menu text color.
				border.setStroke(
						ToolKit.dip2px(mContext, 1), 
						DataStorage.getInstance().company.menuTextColor);
			}
			
			tvPosition.setTextColor(DataStorage.getInstance().company.menuTextColor);
			tvTicketNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
			
			// Positions are shown 1-based, so position 0 reads "1.".
			tvPosition.setText(String.valueOf(position + 1) + ".");
			
			// Padding cells past the last ticket show only their position number, such as cells 6
			// to 8 when 5 tickets are rounded up to 8.
			if(mTicketList.size() > position)
			{
				tvTicketNo.setText(mTicketList.get(position).ticketNumber);
			}
			return viewCell;
		}
	}

	private class RefreshBranchLookupTask extends AsyncTask<String, Integer, ArrayList<Branch>> 
	{
		/**
		 * start is called in doInBackground before the request, and sendHit with "Branch" after
		 * the result is handled.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		@Override
		protected void onPreExecute()
		{
			// The dialog shown here is closed in onPostExecute's finally block, even if handling
			// the result throws.
			mParent.showLoadingDialog(mContext,
					false,
					getResources().getString(R.string.Alert_DataLoading));
		}
		
		@Override
		protected ArrayList<Branch> doInBackground(String... params) 
		{
			ArrayList<Branch> branchList = null;
			mTracker.start();
			try
			{
				String appComId = AppConfig.getInstance().getAppComId();
	            String deviceId = AppConfig.getInstance().getDeviceId();
	            
	            branchList = WebServiceUtil_XE.getInstance().getBranchList(appComId, deviceId);
			}
			catch (Exception ex)
			{
				// Any failure leaves branchList null, which onPostExecute treats as a server
				// error.
				ex.printStackTrace();
			}

			return branchList;
		}

		@Override
		protected void onPostExecute(ArrayList<Branch> result) 
		{
			try
			{
				// The list is cleared and refilled with only the branches whose isTicketEnabled is
				// set.
				mBranchList.clear();
				
				if (result != null && result.size() > 0)
				{
					for(int i = 0; i < result.size(); i ++)
					{
						Branch branch = result.get(i);
						
						if(branch.isTicketEnabled)
						{
							mBranchList.add(branch);
						}
					}
				}
				
				// At least one ticket-enabled branch shows the content. A null result resets
				// initialized and shows a server-busy alert. An empty list, or one with no
				// ticket-enabled branch, shows the coming-soon panel.
				if(mBranchList.size() > 0)
				{
					llContent.setVisibility(View.VISIBLE);
					llComingSoon.setVisibility(View.GONE);
					
					showContent();
				}
				else if (result == null)
				{
					initialized = false;
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_ServerBusy);
				}
				else
				{
					llContent.setVisibility(View.GONE);
					llComingSoon.setVisibility(View.VISIBLE);
				}
				
				mTracker.sendHit("Branch");
			}
			finally
			{
				mParent.dismissLoadingDialog();
			}
			
		}
	}
	
	private class GetLatestTicketNumber extends AsyncTask<String, Integer, ArrayList<Ticket>> 
	{
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

		@Override
		protected void onPreExecute()
		{
			mParent.showLoadingDialog(mContext,
					false,
					getResources().getString(R.string.Alert_DataLoading));
		}
		
		@Override
		protected ArrayList<Ticket> doInBackground(String... params) 
		{
			ArrayList<Ticket> result = null;
			mTracker.start();
			try
			{
				String appComId = AppConfig.getInstance().getAppComId();
	            String deviceId = AppConfig.getInstance().getDeviceId();
	            
	            // The spinner position indexes mBranchList in the order showContent listed the
	            // names. With no selection the request is skipped and the result stays null.
	            int branchSelected = spinnerBranch.getSelectedItemPosition();
	            if(branchSelected!=Spinner.INVALID_POSITION)
	            {
	            	String branchNo = mBranchList.get(branchSelected).branchNo;
	            	
	            	result = WebServiceUtil_XE.getInstance().getLatestTicketNumber(appComId, deviceId, branchNo);
	            }
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Ticket> result) 
		{
			try
			{
				// A null result, from a failure or from no selection, shows the server-busy alert
				// and leaves the previous tickets on screen.
				if (result == null)
				{
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_ServerBusy);
				}
				else
				{
					// mTicketList is replaced before showTicketResult, so the new adapter and the
					// top number both use this result.
					mTicketList = result;
					showTicketResult();
				}
				mTracker.sendHit("Ticket");
			}
			finally
			{
				mParent.dismissLoadingDialog();
			}
			
			
		}
	}
}
