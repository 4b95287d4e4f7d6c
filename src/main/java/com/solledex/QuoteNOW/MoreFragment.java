/*
 * Lists the visible tab pages that come after the "more" tab in the host activity's tab list, and
 * opens whichever one is tapped. onCreate stores the host, one of three activity types, as
 * mParent. onCreateView binds the list and, the first time, runs RefreshTabPageListTask on the
 * host's tab list; the task filters the list off the UI thread, stores the result in mCellList and
 * attaches the adapter. ItemClickListener turns a tapped cell into a fragment and an argument
 * bundle, then either hands the fragment to the switch listener or, under ImprovedGridActivity,
 * starts an activity carrying the bundle. Back navigation returns to the parent fragment when the
 * listener has one, otherwise goes to the promotion page.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.solledex.QuoteNOW.beans.TabPage;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.ProgramTabPageIconView;

import java.util.ArrayList;

public class MoreFragment extends MyFragment implements View.OnClickListener {

	private TextView mEmptyView = null;
	private ArrayList<TabPage> mCellList = null;
	private boolean initialized = false;
	private View v = null;
	private ListView mListViewTabPage;
	
	/**
	 * The pager builds the fragment through this method. The private constructor sets tag, caption
	 * and ad level, and the listener is attached afterwards so that item clicks and back presses
	 * can switch fragments.
	 */
	public static MoreFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel){
		MoreFragment moreFragment = new MoreFragment(tag, caption, adLevel);
		moreFragment.setListener(mListener);
		return moreFragment;
	}
	
	/**
	 * When the system re-creates the fragment it uses this constructor, so tag and caption stay
	 * null and mAdLevel keeps MyFragment's default of 1.
	 */
	public MoreFragment(){

	}
	
	private MoreFragment (String tag, String caption, int adLevel){
		super();
		this.tag = tag;
		this.caption = caption;
		this.mAdLevel = adLevel;
	}
	
	/**
	 * Overrides the no-op in MyFragment so the listener is actually kept for later switching.
	 */
	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * The target first receives this fragment's listener so it can navigate further, and only then
	 * is it shown.
	 */
	@Override
	public void switchFragment(MyFragment myFragment) {
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);
	}

	/**
	 * mParent keeps the host under its common GridParentActivity type, and mContext is reused
	 * later by the adapter and the loading task.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() instanceof GridHomeActivity){
			mParent = (GridHomeActivity) this.getActivity();
		}else if(getActivity() instanceof DrawerActivity){
			mParent = (DrawerActivity) this.getActivity();
		}else if (getActivity() instanceof ImprovedGridActivity){
			mParent = (ImprovedGridActivity) this.getActivity();
		}
		mContext = getActivity();
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_more, container, false);

        // Without a loaded company only the bare layout is returned: no list binding and no
        // loading task, so mCellList stays null.
        if(checkIsCompanyNull()){
            return v;
        }


        bindLayoutObjects(v);
        initView();
        Log.d("More==================", String.valueOf(initialized));
        // The tab list is only loaded once; later view rebuilds reuse the cached cells
        if(!initialized){
            // Each branch reads the host's mTabPageList through the concrete activity type.
            // initialized is set only when one of the three host types matched.
            if(getActivity() instanceof GridHomeActivity){
                new RefreshTabPageListTask().execute(((GridHomeActivity)mParent).mTabPageList);
                initialized = true;
            }else if(getActivity() instanceof DrawerActivity){
                new RefreshTabPageListTask().execute(((DrawerActivity)mParent).mTabPageList);
                initialized = true;
            }else if(getActivity() instanceof ImprovedGridActivity){
                new RefreshTabPageListTask().execute(((ImprovedGridActivity)mParent).mTabPageList);
                initialized = true;
            }
        }else{
            // A rebuilt view has a new ListView, so the adapter must be attached again over the
            // cached mCellList.
            showContent();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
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
	public void onClick(View v) {

	}

	/**
	 * When the listener has a parent tag, the fragment this one was opened from comes back.
	 * Otherwise the host moves to its promotion page: the pager hosts look it up by the tag
	 * "tagPromotion", and the drawer host selects it by position.
	 */
	@Override
	public void onBackPressed() {

		if(getActivity() instanceof GridHomeActivity){

			if(mListener != null){
				if(mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					// getPositionByTag gives -1 when no tab carries the tag; in that case the
					// pager stays where it is.
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if(position != -1){
						((GridHomeActivity)mParent).pager.setCurrentItem(position);
					}
				}
			}else{
				int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if(position != -1){
					((GridHomeActivity)mParent).pager.setCurrentItem(position);
				}
			}
		}else if(getActivity() instanceof DrawerActivity){

			if(mListener != null){
				if(mListener.getParentTag() != null){
					mListener.onReturnFragment();
				}else{
					((DrawerActivity)mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
				}
			}else{
				((DrawerActivity)mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
			}
		}else if(getActivity() instanceof ImprovedGridActivity){

            if(mListener != null){
                if(mListener.getParentTag() != null){
                    mListener.onReturnFragment();
                }else{
                    int position = ((ImprovedGridActivity) mParent).pagerAdapter.getPositionByTag("tagPromotion");
                    if(position != -1){
                        ((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
                    }
                }
            }else{
                int position = ((ImprovedGridActivity) mParent).pagerAdapter.getPositionByTag("tagPromotion");
                if(position != -1){
                    ((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
                }
            }
		}
	}
	
	private void showContent(){
		this.updateMixedView();
	}
	
	/**
	 * A new adapter is built on every call and reads mCellList directly, so the list must already
	 * be set. The click listener is set again together with it.
	 */
	private void updateMixedView(){
		mListViewTabPage.setAdapter(new TabPageGridAdapter(mContext));
		mListViewTabPage.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * position indexes mCellList exactly as the adapter does, because both read the same list.
	 * Child pages get adLevel = mAdLevel + 1, so a More page at level 1 opens pages at level 2.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			TabPage tabPage = mCellList.get(position);
			String mTag = tabPage.tag;
			String mCaption = tabPage.caption;
			int adLevel = mAdLevel + 1;
			MyFragment myFragment;
			Bundle newFragmentData = new Bundle();
			
			if(tabPage.tabPageType == TabPage.TabPageType.PROMOTION){
				myFragment = PromotionFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.HOTITEM){
				myFragment = HotItemFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.MAINMENU){
				// A main-menu page is sent as an item list with an empty category code and a child
				// count of -1.
				newFragmentData.putInt("Key_Page_Type",  GridParentActivity.PageType.MAINMENU.ordinal());
				newFragmentData.putString("Key_Category_CODE", "");
				newFragmentData.putString("Key_Category_Description", tabPage.caption);
				newFragmentData.putInt("Key_Category_Child_Count", -1);
				myFragment = ItemListFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.ITEMCATEGORY){

                // A category tab without an item number opens the category. With one, the bundle
                // names that single item twice, alone and as a one-element list, and carries no
                // page type key.
                if(tabPage.itemNo == null){
                    newFragmentData.putInt("Key_Page_Type",  GridParentActivity.PageType.ITEMCATEGORY.ordinal());
                    newFragmentData.putString("Key_Category_CODE", tabPage.categoryCode);
                    newFragmentData.putString("Key_Category_Description", tabPage.caption);
                    newFragmentData.putInt("Key_Category_Child_Count", tabPage.childCount);
                }else{
                    newFragmentData.putString("Key_ItemNO", tabPage.itemNo);
                    newFragmentData.putString("Key_Category_CODE", tabPage.categoryCode);
                    newFragmentData.putString("Key_Category_Description", tabPage.caption);
                    ArrayList<String> itemNoList = new ArrayList<String>();
                    itemNoList.add(tabPage.itemNo);
                    newFragmentData.putStringArrayList("Key_ItemNo_Array", itemNoList);
                }

                myFragment = ItemListFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.PROGRAMCATEGORY){
				newFragmentData.putInt("Key_Page_Type",  GridParentActivity.PageType.PROGRAMCATEGORY.ordinal());
				newFragmentData.putString("Key_Category_CODE", tabPage.categoryCode);
				newFragmentData.putString("Key_Category_Description", tabPage.caption);
				newFragmentData.putInt("Key_Category_Child_Count", tabPage.childCount);
				myFragment = ItemListFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.NOTICE){
				myFragment = NoticeFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.RESERVATION){
				newFragmentData.putString("Key_Page_Description", tabPage.caption);
				myFragment = ReservationFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.TAKEAWAYITEMLIST){
				newFragmentData.putInt("Key_Page_Type",  GridParentActivity.PageType.TAKEAWAYITEMLIST.ordinal());
				newFragmentData.putString("Key_Page_Code", "");
				newFragmentData.putString("Key_Page_Description", tabPage.caption);
				myFragment = TakeawayItemListFragment.newInstance(mListener, mTag, mCaption, adLevel);
			}else if(tabPage.tabPageType == TabPage.TabPageType.SEARCH){
                myFragment = SearchFragment.newInstance(mListener, mTag, mCaption, adLevel);
            } else{
				// Any type not matched above falls back to ComingSoonFragment, whose factory takes
				// no ad level.
				myFragment = ComingSoonFragment.newInstance(mListener, mTag, mCaption);
			}

			// The improved grid opens separate activities instead of switching fragments
			if (getActivity() instanceof ImprovedGridActivity){
				// Only these four tab types map to an activity. For every other type intent stays
				// null, so no activity is started.
				Intent intent = null;
				if(tabPage.tabPageType == TabPage.TabPageType.ITEMCATEGORY){
					intent = new Intent(getActivity(), ItemListActivity.class);
				}else if(tabPage.tabPageType == TabPage.TabPageType.PROGRAMCATEGORY){
					intent = new Intent(getActivity(), ItemListActivity.class);
				} else if(tabPage.tabPageType == TabPage.TabPageType.RESERVATION){
					intent = new Intent(getActivity(), ReservationActivity.class);
				}else if (tabPage.tabPageType == TabPage.TabPageType.TAKEAWAYITEMLIST){
					intent = new Intent(getActivity(), TakeawayItemListActivity.class);
				}

				if(intent != null){
					// The whole argument bundle travels as a single extra under "Key_Bundle"
					// rather than as separate extras.
					intent.putExtra("Key_Bundle", newFragmentData);
					getActivity().startActivity(intent);
				}
			}else {
				// In the other hosts the same bundle becomes the fragment's arguments before the
				// listener swaps it in.
				myFragment.setArguments(newFragmentData);
				mListener.onSwitchFragment(myFragment);
			}
		}
		
	}
	
	/**
	 * The empty view is shown whenever the adapter has no rows. The touch listener feeds list
	 * touches into MyFragment's gesture detector so that flings over the list reach onFling.
	 */
	private void initView(){
	    
	    if(mListViewTabPage != null){
	    	mListViewTabPage.setEmptyView(mEmptyView);
	    }

		mListViewTabPage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Must run before initView, which reads both of these fields.
	 */
	private void bindLayoutObjects(View v){
		mListViewTabPage = (ListView) v.findViewById(R.id.listView_tabPage);
	    mEmptyView = (TextView) v.findViewById(android.R.id.empty);
	}

	/**
	 * Count, items and views all read mCellList directly, and the list passed to super is that
	 * same list. The item id is simply the position.
	 */
	private class TabPageGridAdapter extends ArrayAdapter<TabPage> {
		
		private Context mContext;
		
		public TabPageGridAdapter(Context context){
			super(context, 0, mCellList);
			mContext = context;
		}
		
		@Override 
		public int getCount(){
			return mCellList.size();
		}
		
		@Override
		public TabPage getItem(int position) {
			return mCellList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call builds a new cell: an icon view for the tab's program code with image index 3,
		 * the caption in the company's menu text color, and the price hidden.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabPage tabPage = mCellList.get(position);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			ProgramTabPageIconView programTabPageIconView = new ProgramTabPageIconView(this.mContext)
					.setProgramCode(tabPage.tabPageProgramCode)
					.setImageIndex(3);
			programTabPageIconView.setTag(tabPage.tabPageProgramCode);
			programTabPageIconView.setLayoutParams(lp);

			LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    View viewCell = inflater.inflate(R.layout.listcell_item_list, null);

		    LinearLayout llImage = (LinearLayout) viewCell.findViewById(R.id.layout_image);
			TextView tvCaption = (TextView) viewCell.findViewById(R.id.textView_caption);
			TextView tvPrice = (TextView) viewCell.findViewById(R.id.textView_price);
			
			llImage.addView(programTabPageIconView);
			// company comes from the DataStorage singleton, which onCreateView checked for null
			// before it bound the list.
			tvCaption.setTextColor(DataStorage.getInstance().company.menuTextColor);
			tvCaption.setText(tabPage.caption);
			tvPrice.setVisibility(View.GONE);
		    
		    return viewCell;
		}		
	}

    /**
     * The only parameter is the host's full tab list. onPreExecute and onPostExecute run on the UI
     * thread, and mTracker times the work from the start of doInBackground to sendHit.
     */
    private class RefreshTabPageListTask extends AsyncTask<ArrayList<TabPage>, Integer, ArrayList<TabPage>>{

        private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

        @Override
        protected void onPreExecute(){

            // While loading, the empty view shows the loading text. onPostExecute switches it to
            // the empty-list text.
            mEmptyView.setText(R.string.Alert_DataLoading);
            mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
        }

        @Override
        protected ArrayList<TabPage> doInBackground(ArrayList<TabPage>... params) {
            ArrayList<TabPage> tabPageList = params[0];
            ArrayList<TabPage> cellList = new ArrayList<TabPage>();
            // Example: tabs [A, MORE, B visible, C hidden, D visible] give [B, D]. With no MORE
            // tab the result is empty, and after a second MORE tab the flag simply stays true.
            boolean isTabPageMoreFound = false;

            mTracker.start();
            // Only visible tab pages that come after the "more" tab are listed
            for(TabPage tabPage : tabPageList){
                if((tabPage.tabPageType == TabPage.TabPageType.MORE)){
                    isTabPageMoreFound = true;
                }else{
                    if(isTabPageMoreFound){
                        if(tabPage.visible){
                            cellList.add(tabPage);
                        }
                    }
                }
            }
            return cellList;
        }

        @Override
        protected void onPostExecute(ArrayList<TabPage> cellList){

            // The finally block dismisses the loading dialog even if showContent or sendHit
            // throws.
            try{
                mEmptyView.setText(R.string.Alert_emptyList);
                // This must be assigned before showContent, because the adapter it creates reads
                // mCellList.
                mCellList = cellList;

                showContent();
                mTracker.sendHit("More");
            }finally{
                mParent.dismissLoadingDialog();
            }
        }
    }
}
