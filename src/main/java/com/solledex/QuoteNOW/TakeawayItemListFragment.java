/*
 * Browses takeaway ordering in three levels: takeaway-enabled branches, then a branch's categories
 * (possibly nested), then a category's items, where each item row has minus and plus buttons that
 * edit the shared takeaway order. The current level lives in the arguments Bundle `data`. Each
 * in-place move writes the next page type, code and description there and starts
 * RefreshItemListTask. Its onPreExecute copies these into the m-fields, doInBackground fetches
 * rows for that type, and onPostExecute stores them in mCellList and installs the matching
 * adapter. Earlier levels are pushed onto mListParamsList so onBackPressed can pop one, write it
 * back into `data` and reload; with an empty stack, back is handed to the host activity.
 */
package com.solledex.QuoteNOW;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solledex.QuoteNOW.GridParentActivity.AppLayout;
import com.solledex.QuoteNOW.GridParentActivity.PageType;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter.SwitchFragmentListener;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.CategoryImageView;
import com.solledex.QuoteNOW.widget.ItemImageView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TakeawayItemListFragment extends MyFragment implements View.OnClickListener {
	/** Bundled arguments **/
    private Bundle data;

    /** Page state **/
    private GridParentActivity.PageType mPageType = null;
    /**
     * mPageType, mPageCode, mPageDescription and mChildCount mirror the shown level; they are
     * copied from `data` in onPreExecute, so writing `data` alone changes nothing until a refresh
     * runs.
     */
    private String mPageCode = null;
    private String mPageDescription = null;
    /**
     * Child count of the shown category; a positive value makes the CATEGORY fetch load
     * sub-categories of mPageCode instead of a branch's top categories.
     */
    private int mChildCount;
    private ListView mListViewMixed;
    private TextView mEmptyView = null;
    /**
     * Raw list of Branch, Category or Item objects, depending on mPageType; all three adapters
     * read this field directly in getCount, getItem and getView, so they see whatever list it
     * holds when asked.
     */
    private ArrayList mCellList = null;
    
    /** Prevent too fast click **/ 
    private boolean isBackPressed = false;
 
    /** Whether the view is initialized or not **/
    private boolean initialized = false;
    
    /** Store list pages of parent-child relationship **/
    private ArrayList<ListParams> mListParamsList = new ArrayList<ListParams>();


    private View v = null;

    /**
     * One saved level on the back stack; childCount stays 0 for levels pushed by gotoNextPage,
     * which does not record it, and adLevel starts at 1.
     */
    private class ListParams{
    	public PageType pageType = null;
    	public String pageCode = null;
    	public String pageDescription = null;
    	public int childCount = 0;
    	public int adLevel = 1;
    }

    /**
     * Public no-argument constructor as Android needs for fragment re-creation; it does not set
     * tag, caption or ad level.
     */
    public TakeawayItemListFragment() {}
    
    /**
     * Builds through the private constructor to set tag, caption and starting ad level, then
     * attaches the switch listener that onBackPressed and switchFragment call.
     */
    public static TakeawayItemListFragment newInstance(SwitchFragmentListener pmListener, String tag, String caption, int adLevel) {
    	TakeawayItemListFragment takeawayItemListFragment = new TakeawayItemListFragment(tag, caption, adLevel);
    	takeawayItemListFragment.setListener(pmListener);
    	return takeawayItemListFragment;
    }
    private TakeawayItemListFragment(String tag, String caption, int adLevel) {
    	this.tag = tag;
    	this.caption = caption;
    	mAdLevel = adLevel;
    }
	@Override
	public void setListener(SwitchFragmentListener pmListener) {
		mListener = pmListener;
	}
     
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Later put calls on `data` write into the bundle returned here, which is how page changes
    	// are handed to RefreshItemListTask.
    	data = getArguments(); // retrieve activity parameters
    	
		// mParent is assigned only for these four host types; later code calls methods on it and
		// casts it back to the host type.
		if(getActivity() instanceof GridHomeActivity){
			mParent = (GridHomeActivity)getActivity();
		}else if(getActivity() instanceof DrawerActivity){
			mParent = (DrawerActivity)getActivity();
		}else if(getActivity() instanceof ImprovedGridActivity){
			mParent = (ImprovedGridActivity)getActivity();
		}else if(getActivity() instanceof TakeawayItemListActivity){
			mParent = (TakeawayItemListActivity)getActivity();
		}
		mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	v = inflater.inflate(R.layout.fragment_takeaway_item_list, container, false);
    	// When checkIsCompanyNull reports true, the bare layout is returned without binding views
    	// or loading data.
    	if (checkIsCompanyNull())
    		return v;
    	
        bindLayoutObjects(v);

        initView();
        Log.d("TakeawayItemListFragment==============================", String.valueOf(initialized));
	    // The first view creation starts a load; a later onCreateView on the same instance
	    // rebuilds the adapter from the already loaded mCellList with no network call.
	    if(!initialized){
        	new RefreshItemListTask().execute((String)null); // Get landing page data
        	initialized = true;
    	}else{
    		showContent(); // Rotate screen resumes
    	}
        return v;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }

    @Override
	public void onDestroy() {
		if(mPageType == GridParentActivity.PageType.TAKEAWAYITEMLIST){
		}else if(mPageType == GridParentActivity.PageType.CATEGORY){
		}else if(mPageType == GridParentActivity.PageType.ITEMCATEGORY){
		}
		super.onDestroy();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed(){
    	// isBackPressed blocks a nested call while one is running, and the finally block re-arms
    	// it even if a step throws.
    	if(!isBackPressed){
    		isBackPressed = true;
    		try{
	    		// With no saved level, back leaves this list through the host: return to the
	    		// parent fragment when the listener has a parent tag, otherwise switch the pager
	    		// to the page tagged "tagPromotion" (getPositionByTag gives -1 when absent and
	    		// then nothing moves), select the drawer's promotion entry, or finish
	    		// TakeawayItemListActivity.
	    		if(this.mListParamsList.size() == 0){
		    		if(getActivity() instanceof GridHomeActivity){
						if(mListener != null){
							if(mListener.getParentTag() != null){
								mListener.onReturnFragment();
							}else{
								GridFragmentPagerAdapter pagerAdapter = ((GridHomeActivity)this.mParent).pagerAdapter;
								int position = pagerAdapter.getPositionByTag("tagPromotion");
								if(position != -1){
									((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
								}
							}
						}else{
							GridFragmentPagerAdapter pagerAdapter = ((GridHomeActivity)this.mParent).pagerAdapter;
							int position = pagerAdapter.getPositionByTag("tagPromotion");
							if(position != -1){
								((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
							}
						}
		    		}else if(getActivity() instanceof DrawerActivity){
						if(mListener != null){
							if(mListener.getParentTag() != null){
								mListener.onReturnFragment();
							}else{
				    			((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
							}
						}else{
			    			((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
						}
		    		}else if(getActivity() instanceof ImprovedGridActivity){
						if(mListener != null){
							if(mListener.getParentTag() != null){
								mListener.onReturnFragment();
							}else{
								GridFragmentPagerAdapter pagerAdapter = ((ImprovedGridActivity)this.mParent).pagerAdapter;
								int position = pagerAdapter.getPositionByTag("tagPromotion");
								if(position != -1){
									((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
								}
							}
						}else{
							GridFragmentPagerAdapter pagerAdapter = ((ImprovedGridActivity)this.mParent).pagerAdapter;
							int position = pagerAdapter.getPositionByTag("tagPromotion");
							if(position != -1){
								((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
							}
						}
		    		}else if(getActivity() instanceof TakeawayItemListActivity){
						mParent.finish();
		    		}
	    		}else{
		    		// Pop the newest level and write it back into `data` so the task started below
		    		// reloads it; restoring childCount matters because a CATEGORY level with a
		    		// positive count fetches sub-categories instead of a branch's top categories.
		    		ListParams listParams = mListParamsList.get(mListParamsList.size()-1);
					PageType pageType = listParams.pageType;
					String pageCode = listParams.pageCode;
					String pageDescription = listParams.pageDescription;
					int childCount = listParams.childCount;
					mAdLevel = listParams.adLevel;
					data.putInt("Key_Page_Type", pageType.ordinal());
					data.putString("Key_Page_Code", pageCode);
					data.putString("Key_Page_Description", pageDescription);
					data.putInt("Key_Category_Child_Count", childCount);
					// Example: after branch B1, then category C1 with three children, the stack
					// holds {TAKEAWAYITEMLIST} and {CATEGORY, B1, childCount 0}; one back pops the
					// latter and reloads B1's top categories with its saved ad level.
					mListParamsList.remove(mListParamsList.size()-1);
					
					// Only GridHomeActivity refreshes its banner for the restored ad level.
					if (mParent instanceof GridHomeActivity){
						((GridHomeActivity)mParent).refreshBannerWithoutImpression(mAdLevel);
					}else if(mParent instanceof DrawerActivity){
						
					}
			    	new RefreshItemListTask().execute((String)null);
	    		}
	    	}
	    	finally{
	    		isBackPressed = false; // Enable to respond to next back event
	    	}
    	}
	}
	
    private void showContent(){
		updateMixedView();
    }
    
    private void updateMixedView(){
    	// Mixed View
		updateListView();
    }
    
    /**
     * Show list view in a Grid (image, caption, ...) 
     */
    private void updateListView(){
		// Each adapter casts mCellList rows to its own bean type, so this must run after mCellList
		// was filled for the same page type.
		if(mPageType == GridParentActivity.PageType.TAKEAWAYITEMLIST){
			mListViewMixed.setAdapter(new BranchGridAdapter(mContext));
		}else if(mPageType == GridParentActivity.PageType.CATEGORY){
			mListViewMixed.setAdapter(new CategoryGridAdapter(mContext));
		}else if(mPageType == GridParentActivity.PageType.ITEMCATEGORY){
			mListViewMixed.setAdapter(new ItemGridAdapter(mContext));
		}
    	mListViewMixed.setOnItemClickListener(new ItemClickListener());
    }
    
    /**
     * Redraws rows by casting the current adapter according to mPageType, so it assumes
     * updateListView installed the adapter for that same type.
     */
    public void invalidListView(){
		if(mPageType == GridParentActivity.PageType.TAKEAWAYITEMLIST){
			BranchGridAdapter branchGridAdapter = (BranchGridAdapter)mListViewMixed.getAdapter();
			branchGridAdapter.notifyDataSetChanged();
		}else if(mPageType == GridParentActivity.PageType.CATEGORY){
			CategoryGridAdapter categoryGridAdapter = (CategoryGridAdapter)mListViewMixed.getAdapter();
			categoryGridAdapter.notifyDataSetChanged();
		}else if(mPageType == GridParentActivity.PageType.ITEMCATEGORY){
			ItemGridAdapter itemGridAdapter = (ItemGridAdapter)mListViewMixed.getAdapter();
			itemGridAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Rows for the ITEMCATEGORY level: image, name, price, sales unit and a quantity stepper bound
     * to the shared Takeaway order.
     */
    private class ItemGridAdapter extends ArrayAdapter<Item> {

    	private Context mContext;
    	
    	public ItemGridAdapter(Context context){
    		
    		super(context, 0, mCellList);
    		mContext = context;
    	}
    	
    	/**
    	 * Count and rows come from the mCellList field rather than the list handed to super.
    	 */
    	@Override
		public int getCount() {
			return mCellList.size();
		}
    	@Override
		public Item getItem(int position) {
			return (Item)mCellList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
    	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not used, so each row's
			// listeners capture their own final item and quantity label.
			final Item item = (Item)mCellList.get(position);
	        // retrieve image from disk
    		final ItemImageView itemImageView = new ItemImageView(mContext)
    		.setItemNo(item.itemNO)
    		.setImageIndex(0)
    		.setCenterCrop();
    		itemImageView.setTag(item.itemNO);
			// LayoutParams for image view layout
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT 
					);
			itemImageView.setLayoutParams(lp);

			// Construct layout
			LayoutInflater inflater;
			inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cellView = inflater.inflate(R.layout.listcell_takeaway_item_list, null);
	        LinearLayout llImage = (LinearLayout)cellView.findViewById(R.id.layout_image);
	        final TextView tvCaption = (TextView)cellView.findViewById(R.id.textView_caption);
	        TextView tvPrice = (TextView)cellView.findViewById(R.id.textView_price);
	        TextView tvUnit = (TextView)cellView.findViewById(R.id.textView_sales_unit);
	        final TextView tvQuantity = (TextView)cellView.findViewById(R.id.textView_quantity);
	        ImageView ivbtnMinus = (ImageView)cellView.findViewById(R.id.imageView_buttonMinus);
	        ImageView ivbtnPlus = (ImageView)cellView.findViewById(R.id.imageView_buttonPlus);

			llImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itItem;
					// IMPROVEDLAYOUT8 opens the sliding detail screen; any other layout opens
					// ItemDetailActivity.
					if (GridParentActivity.appLayout == AppLayout.IMPROVEDLAYOUT8)
						itItem = new Intent(mContext, SlidingItemDetailActivity.class);
					else
						itItem = new Intent(mContext, ItemDetailActivity.class);
		    		itItem.putExtra("Key_EnterFrom", Const.From_ItemList);
		    		itItem.putExtra("Key_ItemNO", item.itemNO);
		    		itItem.putExtra("Key_Category_Description", mPageDescription);

		    		// The item numbers of every row, in list order, go along with the tapped one,
		    		// plus an ad level one deeper than this list.
		    		ArrayList<String> itemNoList = new ArrayList<String>();
		    		for(Item mItem : (ArrayList<Item>)mCellList){
		    			itemNoList.add(mItem.itemNO);
		    		}
		    		itItem.putStringArrayListExtra("Key_ItemNo_Array", itemNoList);
		    		
		    		itItem.putExtra("Key_Ad_Level", mAdLevel+1);
					mContext.startActivity(itItem);
				}
           });
	        
			ivbtnMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current quantity from the shared Takeaway and lowers it only above
					// 0: 1 becomes 0, and 0 stays 0. The label is set directly without notifying
					// the adapter.
					Takeaway takeaway = AppConfig.getInstance().takeaway;
					int quantity = takeaway.getItemQuantity(item.itemNO);
					if(quantity > 0){
						takeaway.updateItem(item.itemNO, item.itemName, quantity-1, item.sellingPrice, item.salesUnit);
						tvQuantity.setText(String.format("%d", quantity-1));
					}
				}
           });

			ivbtnPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Takeaway takeaway = AppConfig.getInstance().takeaway;
					int quantity = takeaway.getItemQuantity(item.itemNO);
					// Plus stops at 99: 98 becomes 99, and at 99 a tap changes nothing.
					if(quantity < 99){
						takeaway.updateItem(item.itemNO, item.itemName, quantity+1, item.sellingPrice, item.salesUnit);
						tvQuantity.setText(String.format("%d", quantity+1));
					}
				}
           });

			llImage.addView(itemImageView);
	        tvCaption.setSelected(true);
	        tvCaption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
			tvCaption.setText(item.itemName);

	        // Item Price
	        if(item.sellingPrice != 0){
	        	// Reached only for a non-zero price, shown as the company currency string followed
	        	// by the default-locale number, e.g. 1234.5 formats as 1,234.5 in an English
	        	// locale; a zero price hides the label.
	        	tvPrice.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
	        	tvPrice.setText(DataStorage.getInstance().company.currency + NumberFormat.getInstance().format(item.sellingPrice));
	        	tvPrice.setVisibility(View.VISIBLE);
			}else{
				tvPrice.setVisibility(View.GONE);
			}
			
	        // Item Sales Unit
	        if(item.salesUnit != null && !item.salesUnit.equals("")){
	        	// Reached only for a non-empty sales unit, shown in brackets: "kg" displays as
	        	// "(kg)"; a null or empty unit hides the label.
	        	tvUnit.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
	        	tvUnit.setText("(" + item.salesUnit + ")");
	        	tvUnit.setVisibility(View.VISIBLE);
			}else{
				tvUnit.setVisibility(View.GONE);
			}

	        // Takeaway Item Quantity
	        tvQuantity.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
	        // The quantity is read from the shared order each time the row is built, so a rebuilt
	        // row shows counts changed elsewhere.
	        int quantity = AppConfig.getInstance().takeaway.getItemQuantity(item.itemNO);
			tvQuantity.setText(String.format("%d", quantity));
			
			// Hide the image area if there is no image
			if(item.mainImageSize == 0)
				llImage.setVisibility(View.GONE);
			return cellView;
		}
    }
    

    /**
     * Rows for the CATEGORY level: category image and description, with the price label always
     * hidden.
     */
    private class CategoryGridAdapter extends ArrayAdapter<Category> {

    	private Context mContext;
    	
    	public CategoryGridAdapter(Context context){
    		super(context, 0, mCellList);
    		mContext = context;
    	}
    	
    	@Override
		public int getCount() {
			return mCellList.size();
		}
    	@Override
		public Category getItem(int position) {
			return (Category)mCellList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
    	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category category = (Category)mCellList.get(position);

	        // retrieve image from disk
    		CategoryImageView categoryImageView = new CategoryImageView(mContext)
    		.setCategoryCode(category.categoryCode)
    		.setTableType(category.tableType)
    		.setCenterCrop();
    		// Tag is getTableTypeString() and categoryCode joined by a hyphen.
    		categoryImageView.setTag(category.getTableTypeString() + "-"+ category.categoryCode);
    		
			// LayoutParams for image view layout
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT 
					);
    		categoryImageView.setLayoutParams(lp);

			// Construct layout
	        LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cellView = inflater.inflate(R.layout.listcell_item_list, null);
	        LinearLayout llImage = (LinearLayout)cellView.findViewById(R.id.layout_image);
	        TextView tvCaption = (TextView)cellView.findViewById(R.id.textView_caption);
	        TextView tvPrice = (TextView)cellView.findViewById(R.id.textView_price);

	        llImage.addView(categoryImageView);
	        tvCaption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
	        tvCaption.setText(category.categoryDescription);
	        tvCaption.setSelected(true);
	        
	        tvPrice.setVisibility(View.GONE);
		
			// Hide the image area and center the caption if there is no image
			if(category.imageSize == 0){
				llImage.setVisibility(View.GONE);
				tvCaption.setGravity(Gravity.CENTER);
			}

			return cellView;
		}
    }
    
    /**
     * Rows for the branch level: text only, with image area and price hidden and the branch name
     * centred.
     */
    private class BranchGridAdapter extends ArrayAdapter<Branch> {

    	public BranchGridAdapter(Context context){
    		super(context, 0, mCellList);
    	}
    	
    	@Override
		public int getCount() {
			return mCellList.size();
		}
    	@Override
		public Branch getItem(int position) {
			return (Branch)mCellList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
    	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Branch branch = (Branch)mCellList.get(position);

			// Construct layout
	        LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View cellView = inflater.inflate(R.layout.listcell_item_list, null);
	        LinearLayout llImage = (LinearLayout)cellView.findViewById(R.id.layout_image);
	        TextView tvCaption = (TextView)cellView.findViewById(R.id.textView_caption);
	        TextView tvPrice = (TextView)cellView.findViewById(R.id.textView_price);

	        llImage.setVisibility(View.GONE);
	        tvCaption.setGravity(Gravity.CENTER);

	        tvCaption.setSelected(true);
	        tvCaption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
	        tvCaption.setText(branch.branchName);

	        tvPrice.setVisibility(View.GONE);			
			return cellView;
		}
    }

    /**
     * Moves one level deeper from the branch list. Under ImprovedGridActivity the next level goes
     * into a copy of `data` and opens in a new TakeawayItemListActivity, so this fragment keeps
     * its own level and pushes nothing; other hosts push the current level and reload in place.
     */
    private void gotoNextPage(PageType pageType, String pageCode, String pageDescription) {
    	Bundle data = getActivity() instanceof ImprovedGridActivity ? new Bundle(this.data) : this.data;
    	if (!(getActivity() instanceof ImprovedGridActivity)){
			// Enter a new page, push current page to the stack
			ListParams listParams = new ListParams();
			listParams.pageType = mPageType;
			listParams.pageCode = mPageCode;
			listParams.pageDescription = mPageDescription;
			listParams.adLevel = mAdLevel;
			mListParamsList.add(listParams);
    	}
    	data.putInt("Key_Page_Type", pageType.ordinal());
    	data.putString("Key_Page_Code", pageCode);
    	data.putString("Key_Page_Description", pageDescription);
    
    	// The ad level rises for the new page; under ImprovedGridActivity it is lowered again
    	// after launch because this fragment stays where it is, e.g. 1 is sent as 2 and goes back
    	// to 1.
    	mAdLevel++;
    	if (getActivity() instanceof GridHomeActivity){
    		((GridHomeActivity)mParent).refreshBannerWithoutImpression(mAdLevel);
  		}else if(getActivity() instanceof DrawerActivity){
  		}

    	if (getActivity() instanceof ImprovedGridActivity){
			Intent itTakeaway = new Intent(getActivity(), TakeawayItemListActivity.class);
			data.putString("Key_Tag_Name", tag);
			data.putInt("Key_Ad_Level", mAdLevel);
			itTakeaway.putExtra("Key_Bundle", data);
			getActivity().startActivity(itTakeaway);
			mAdLevel--;
    	}else{
        	new RefreshItemListTask().execute((String)null);
    	}
    }
    
    /**
     * Gives the new fragment this fragment's listener before asking the listener to switch to it.
     */
    @Override
    public void switchFragment(MyFragment fragment){
    	fragment.setListener(mListener);
    	mListener.onSwitchFragment(fragment);
    }
    
    /**
     * Loads rows for the level described by `data`; the raw ArrayList result holds Branch,
     * Category or Item objects, depending on the page type reached in doInBackground, which may be
     * deeper than the one requested.
     */
    private class RefreshItemListTask extends AsyncTask<String, Integer, ArrayList> {
    	boolean skipBranch = false;
    	boolean showErrorMsg = false;
    	/**
    	 * Timer created with the task, started in doInBackground and reported in onPostExecute
    	 * under "TakeawayList".
    	 */
    	private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		@Override
		protected void onPreExecute() {
			mEmptyView.setText(R.string.Alert_DataLoading);
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));	
			// A missing page type means the branch list; the stored int indexes PageType.values(),
			// so it must come from PageType.ordinal().
			int pageTypeInt = data.getInt("Key_Page_Type", PageType.TAKEAWAYITEMLIST.ordinal());
			mPageType = PageType.values()[pageTypeInt];
			mPageCode = data.getString("Key_Page_Code");
			mPageDescription = data.getString("Key_Page_Description");
			mChildCount = data.getInt("Key_Category_Child_Count", 0);
			// Only the standalone TakeawayItemListActivity shows the description as its title.
			if(getActivity() instanceof TakeawayItemListActivity)
				mParent.setTitle(mPageDescription);
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			ArrayList cellList = null;
			mTracker.start();
    	    try {
    	    	String appComId = AppConfig.getInstance().getAppComId();
        	    String deviceId = AppConfig.getInstance().getDeviceId();
        	    if(mPageType == PageType.TAKEAWAYITEMLIST){
        	    	ArrayList<Branch> branchList;
        	    		branchList = WebServiceUtil_XE.getInstance().getBranchList(appComId, deviceId);
        	    	cellList = new ArrayList<Branch>();
        	    	// Only branches with isTakeawayEnabled are kept; a null or empty reply yields
        	    	// an empty list.
        	    	if(branchList != null && branchList.size() > 0)
        	    	{
        	    		for (int itemIndex =0; itemIndex <branchList.size() ; ++itemIndex)
        	    		{
        	    			Branch branch = branchList.get(itemIndex);
    	    				if(branch.isTakeawayEnabled == true)
    	    					cellList.add(branch);
    	    			}
        	    	}
        	    	// Example: three branches with one enabled go straight to that branch's
        	    	// categories in the same run. It also becomes the takeaway branch. No level is
        	    	// pushed and `data` still names the branch list, so back exits through the
        	    	// host and refreshList skips again.
        	    	if(cellList.size() == 1){
        	    		// Only one branch that takeaway enabled, skip to category level
        	    		Branch branch = (Branch)cellList.get(0);
        	    		mPageType = PageType.CATEGORY;
        	    		mPageCode = branch.branchNo;
        				Takeaway takeaway = AppConfig.getInstance().takeaway;
        	    		takeaway.branchNo = branch.branchNo;
        	    		skipBranch = true;
            	    }
        	    }
        	    
				if(mPageType == PageType.CATEGORY){
    				Takeaway takeaway = AppConfig.getInstance().takeaway;

					// After a branch skip, mPageCode holds the branch number; a single category
					// with no children skips once more, to its items.
					if(skipBranch){// Because skip to category level when only 1 takeaway branch exists
						cellList = WebServiceUtil.getInstance().getTakeawayItemCategoryByBranch_TimeTicks(appComId, deviceId, mPageCode);
						if(cellList.size() == 1){
	        	    		// Only one category without sub-categories, skip to item list
							Category category = (Category)cellList.get(0);
							if(category.childCount == 0){
								mPageType = PageType.ITEMCATEGORY;
								mPageCode = category.categoryCode;
							}
	        	    	}
					}else{
						// A positive child count loads sub-categories of category mPageCode in
						// takeaway.branchNo; zero loads the top categories of branch mPageCode.
						if(mChildCount > 0)
							cellList = WebServiceUtil.getInstance().getTakeawayItemCategory3_TimeTicks(appComId, deviceId, takeaway.branchNo, mPageCode);
						else
	        				cellList = WebServiceUtil.getInstance().getTakeawayItemCategoryByBranch_TimeTicks(appComId, deviceId, mPageCode);
					}
				}
				// Reached from a tap on a leaf category or from a skip above; items are fetched
				// for takeaway.branchNo and category mPageCode.
				if(mPageType == PageType.ITEMCATEGORY){
    				Takeaway takeaway = AppConfig.getInstance().takeaway;
    				cellList = WebServiceUtil_XE.getInstance().getBranchItemByCategory(appComId, deviceId, takeaway.branchNo, mPageCode);
				}
        	    
    		} catch (Exception e) {
    			e.printStackTrace();
    			// Any exception only flags the alert; the result is whatever cellList held when it
    			// was thrown, possibly null.
    			showErrorMsg = true;
 	       }
		   
		   return cellList;
		}
		
		@Override
		protected void onPostExecute(ArrayList cellList) {
			try{
				// The alert appears over the refresh; the list below still updates.
				if(showErrorMsg)
					ToolKit.showAlertDialog(mContext, R.string.Alert_Friendly, R.string.Alert_ServerBusy, null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				// The empty view's text switches from loading to empty only once the load ends.
				mEmptyView.setText(R.string.Alert_emptyList);
				// A failed request yields no list; show it as empty
				mCellList = cellList != null ? cellList : new ArrayList();
				
				showContent();
				
				mTracker.sendHit("TakeawayList");
			}finally{
				// Dismissed in finally so the loading dialog closes even if showing the rows
				// throws.
				mParent.dismissLoadingDialog();
			}
		}
    }

	// Handles taps on list rows for every page type
	private class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Branch tap: if the order already belongs to another branch and holds items, a dialog
			// asks before clearing. Yes clears it, sets the new branch and navigates; No leaves
			// everything as it is.
			if(mPageType == PageType.TAKEAWAYITEMLIST){
				
				Branch branch = (Branch)mCellList.get(position);
				final Takeaway takeaway = AppConfig.getInstance().takeaway;
				// Branch numbers compare case-insensitively, so "b1" and "B1" count as the same
				// branch and keep the order.
				if(takeaway.branchNo != null && !takeaway.branchNo.equalsIgnoreCase(branch.branchNo) && takeaway.takeawayItems.size() > 0){
		    		// Possible more than one branch's items selected. Clear or not?
		    		new AlertDialog.Builder(mContext).setIcon(R.drawable.about)
						.setTitle(R.string.Alert_Friendly)
						.setMessage(R.string.Alert_clearTakeawayOrder)
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AppConfig.getInstance().takeaway.clear();
								AppConfig.getInstance().takeaway.branchNo = branch.branchNo;
								gotoNextPage(PageType.CATEGORY, branch.branchNo, branch.branchName);
							}
						}).show();

				}else{
					takeaway.branchNo = branch.branchNo;
					gotoNextPage(PageType.CATEGORY, branch.branchNo, branch.branchName);
				}
			}else if(mPageType == PageType.CATEGORY){
				
				// Category tap: save the current level, including its child count, before `data`
				// is overwritten with the tapped category.
				ListParams listParams = new ListParams();
				listParams.pageType = mPageType;
				listParams.pageCode = mPageCode;
				listParams.pageDescription = mPageDescription;
				listParams.childCount = mChildCount;
				listParams.adLevel = mAdLevel;
				mListParamsList.add(listParams);

				Category category = (Category)mCellList.get(position);
				// A category with children opens another CATEGORY level and one without opens its
				// items, e.g. childCount 3 gives sub-categories, 0 gives items.
				if(category.childCount > 0)
					data.putInt("Key_Page_Type", PageType.CATEGORY.ordinal());
				else
					data.putInt("Key_Page_Type", PageType.ITEMCATEGORY.ordinal());
				data.putString("Key_Page_Code", category.categoryCode);
				data.putString("Key_Last_Page_Code", mPageCode);
				data.putString("Key_Page_Description", category.categoryDescription);
				data.putInt("Key_Category_Child_Count", category.childCount);
				
				// Each level deeper raises the ad level; GridHomeActivity refreshes its banner
				// with it, and back restores the saved value.
				mAdLevel++;
				if (getActivity() instanceof GridHomeActivity){
					((GridHomeActivity)mParent).refreshBannerWithoutImpression(mAdLevel);
				}else if(getActivity() instanceof DrawerActivity){
						
				}
				new RefreshItemListTask().execute((String)null);
			}else if(mPageType == PageType.ITEMCATEGORY){
			}
		}
	}
	
	/**
	 * Reloads the level stored in `data`, which after a skip in doInBackground is still the level
	 * first requested.
	 */
	public void refreshList(){
       	new RefreshItemListTask().execute((String)null);
	}
	
    private void initView(){
    	// Scroll gesture binding
    	mListViewMixed.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the list goes to mGestureScanner first; when it returns true the
				// event is consumed and the list does not handle it.
				return mGestureScanner.onTouchEvent(event);
			}
    	});
    	// Price Format
    	mParent.numberFormat = NumberFormat.getInstance();
    	
    	// The empty view shows while the adapter has no rows; RefreshItemListTask sets its loading
    	// and empty texts.
    	if(mListViewMixed != null)
    		mListViewMixed.setEmptyView(mEmptyView);
    }

    private void bindLayoutObjects(View v){
		// List for mixed view
    	mListViewMixed = (ListView)v.findViewById(R.id.listView_mixed);
    	mEmptyView = (TextView)v.findViewById(android.R.id.empty);
    }
	


}
