/*
 * Shows one level of a catalogue as a pull-to-refresh grid or list of mixed entries (item, program
 * and product categories, items and programs) that a web service supplies, and lets the user drill
 * into sub-categories without leaving the fragment. The arguments Bundle `data` is the single
 * source of the current listing: init() copies its keys into fields, RefreshItemListTask fetches
 * the matching entries off the UI thread, and onPostExecute stores them in mCellList and calls
 * showContent, which picks grid or list and builds a MixedItemGridAdapter. A click on a category
 * snapshots the current fields into a ListParams stack, rewrites `data`, then calls init() and
 * reloads; onBackPressed pops that stack the same way, or leaves the page when it is empty. Under
 * ImprovedGridActivity a category click starts ItemListActivity with the rewritten Bundle instead,
 * and item or program clicks open detail screens, documents or links.
 */
package com.solledex.QuoteNOW;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.MixedItem;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;
import com.solledex.QuoteNOW.widget.CategoryImageView;
import com.solledex.QuoteNOW.widget.ItemImageView;
import com.solledex.QuoteNOW.widget.ProgramImageView;
import com.solledex.QuoteNOW.widget.SquareLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A MyFragment whose behaviour depends on which of four host activity types it is attached to;
 * tag, caption, mAdLevel, mParent, mContext, mListener and mGestureScanner are inherited fields it
 * reads and writes.
 */
public class ItemListFragment extends MyFragment {

    /**
     * Reference
     *
     */
    private View v = null;

    /**
     * Variables
     *
     */
    private Bundle data;
    /**
     * Decoded in init from the "Key_Page_Type" ordinal and used by RefreshItemListTask to choose
     * which web service call to make.
     */
    private GridParentActivity.PageType mPageType;
    /**
     * Category whose contents are listed; it is sent to the category, item-by-category and
     * program-by-category queries and forwarded to item detail screens.
     */
    private String mCategoryCode = null;
    private String mCategoryDescription = null;
    /**
     * Non-zero means the category holds sub-categories, so the task fetches categories; zero means
     * it fetches the category's items or programs.
     */
    private int mChildCount;
    /**
     * Read from "Search_Key"; only the SEARCH page type sends it to the web service.
     */
    private String mKeyword = null;

    /**
     * Layout Objects
     *
     */
    private TextView mEmptyView = null;

    /**
     * The pull-to-refresh wrapper; the plain GridView inside it is taken with getRefreshableView
     * in init and is what receives the adapter.
     */
    private PullToRefreshGridView mPullToRefreshGridViewMixed;
    private GridView mGridViewMixed;
    /**
     * List counterpart of the grid wrapper; both exist in the layout at once and only their
     * containers' visibility decides which one shows.
     */
    private PullToRefreshListView mPullToRefreshListViewMixed;
    private ListView mListViewMixed;

    /**
     * Current entries; null until the first successful load. The adapter, both click listeners and
     * the refresh task all read this field, and onPreExecute clears the list object in place
     * before a reload.
     */
    private ArrayList<MixedItem> mCellList = null;

    /**
     * When true, item captions show the vote count in brackets unless the item is marked
     * non-voting.
     */
    private boolean isCampaignEnabled = false;

    /**
     * 0 forces the grid, 1 forces the list, and -1 defers to the company's page layout; init reads
     * it with -1 as the default.
     */
    private int pageLayout;
    private Display mDisplay;

    /**
     * Containers of the grid and list wrappers; exactly one is made visible by init, showContent
     * or the update methods.
     */
    private LinearLayout gridLayout;
    private LinearLayout listLayout;
    /**
     * Set while onBackPressed runs so a second back press arriving during the same handling is
     * ignored.
     */
    private boolean isBackPressed = false;
    /**
     * The first onCreateView starts a load and sets this; later view recreations on the same
     * instance redisplay the cached mCellList instead of fetching again.
     */
    private boolean initialized = false;

    /**
     * Builds the fragment through the private constructor so tag, caption and ad level are set,
     * then attaches the listener used for switching and returning fragments.
     */
    public static ItemListFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel){
        ItemListFragment itemListFragment = new ItemListFragment(tag, caption, adLevel);
        itemListFragment.setListener(mListener);
        return itemListFragment;
    }

    /**
     * Public no-argument constructor the framework needs to re-create the fragment; an instance
     * made this way has none of the values the private constructor sets.
     */
    public ItemListFragment(){
    }
    /**
     * Stores the pager tag, caption and starting ad level in inherited fields; mAdLevel is later
     * raised by one per category drill-down and restored from ListParams on back.
     */
    private ItemListFragment(String tag, String caption, int adLevel){
        this.tag = tag;
        this.caption = caption;
        this.mAdLevel = adLevel;
    }

    /**
     * The listener is stored in the inherited field used by switchFragment and onBackPressed;
     * onBackPressed checks it for null before use.
     */
    @Override
    public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The listener is handed to the new fragment first, so that fragment can later call back into
     * the same listener to return.
     */
    @Override
    public void switchFragment(MyFragment myFragment) {
        myFragment.setListener(mListener);
        mListener.onSwitchFragment(myFragment);
    }

    /**
     * Overrides
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the superclass first, as the fragment lifecycle requires, before reading arguments
        // or the host activity.
        super.onCreate(savedInstanceState);
        // The arguments Bundle is kept by reference and mutated in place on every drill-down and
        // back step, so the fragment's own arguments always hold the current listing.
        data = getArguments();
        // mParent is assigned only when the host is one of these four activity types; later code
        // casts it back to whichever type getActivity() reports.
        if(getActivity() instanceof GridHomeActivity)
            mParent = (GridHomeActivity) getActivity();
        else if(getActivity() instanceof DrawerActivity)
            mParent = (DrawerActivity) getActivity();
        else if(getActivity() instanceof ImprovedGridActivity)
            mParent = (ImprovedGridActivity) getActivity();
        else if(getActivity() instanceof ItemListActivity)
            mParent = (ItemListActivity) getActivity();
        mContext = getActivity();
    }

    /**
     * Returns the bare layout when no company is loaded; otherwise binds views, applies `data`,
     * and either starts the first load or redisplays entries kept from an earlier view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_item_list, container, false);
        // When the check reports no company, nothing is bound and no load starts, so the views
        // keep their inflated defaults.
        if(checkIsCompanyNull()){
            return v;
        } else {
            // Must run before init, because init reads and configures every view these fields
            // point to.
            bindLayoutObjects(v);
            init();
            Log.d("ItemList=================",String.valueOf(initialized));
            // A fragment instance that is kept while its view is destroyed reaches the else branch
            // on return and shows the old mCellList without a network call.
            if(!initialized){
                new RefreshItemListTask().execute((String)null);
                initialized = true;
            } else{
                showContent();
            }
        }
        return v;
    }

    /**
     * With an empty drill-down stack control leaves this page: the listener returns to its parent
     * fragment if it has a parent tag, otherwise the pager or drawer switches to the promotion
     * page, and an ItemListActivity host finishes. With a non-empty stack the last snapshot is
     * restored into `data` and the list reloads.
     */
    @Override
    public void onBackPressed() {
        // Re-entrancy guard; the finally block below clears it even when handling throws.
        if (!isBackPressed) {
            isBackPressed = true;
            try {
                // An empty stack means this is the top level of the drill-down for this fragment.
                if (mListParamsList.size() == 0) {
                    if (getActivity() instanceof GridHomeActivity) {
                        if (mListener != null) {
                            // A non-null parent tag means this fragment was switched in from
                            // another one, so going back returns to it instead of jumping to the
                            // promotion page.
                            if (mListener.getParentTag() != null) {
                                mListener.onReturnFragment();
                            } else {
                                GridFragmentPagerAdapter pagerAdapter = ((GridHomeActivity) mParent).pagerAdapter;
                                // getPositionByTag gives -1 when the pager has no page with that
                                // tag, in which case the pager is left where it is.
                                int promotionPosition = pagerAdapter.getPositionByTag("tagPromotion");
                                if (promotionPosition != -1) {
                                    ((GridHomeActivity) mParent).pager.setCurrentItem(promotionPosition);
                                }
                            }
                        } else {
                            GridFragmentPagerAdapter pagerAdapter = ((GridHomeActivity) mParent).pagerAdapter;
                            int promotionPosition = pagerAdapter.getPositionByTag("tagPromotion");
                            if (promotionPosition != -1) {
                                ((GridHomeActivity) mParent).pager.setCurrentItem(promotionPosition);
                            }
                        }
                    } else if (getActivity() instanceof DrawerActivity) {
                        if (mListener != null) {
                            // Same parent-tag rule as for GridHomeActivity, but the drawer host
                            // selects its promotion entry by position instead of using a pager.
                            if (mListener.getParentTag() != null) {
                                mListener.onReturnFragment();
                            } else {
                                ((DrawerActivity) mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
                            }
                        } else {
                            ((DrawerActivity) mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
                        }
                    } else if (getActivity() instanceof ImprovedGridActivity) {
                        if (mListener != null) {
                            // Same handling as the GridHomeActivity branch, using the
                            // ImprovedGridActivity pager and adapter.
                            if (mListener.getParentTag() != null) {
                                mListener.onReturnFragment();
                            } else {
                                GridFragmentPagerAdapter pagerAdapter = ((ImprovedGridActivity) mParent).pagerAdapter;
                                int promotionPosition = pagerAdapter.getPositionByTag("tagPromotion");
                                if (promotionPosition != -1) {
                                    ((ImprovedGridActivity) mParent).pager.setCurrentItem(promotionPosition);
                                }
                            }
                        } else {
                            GridFragmentPagerAdapter pagerAdapter = ((ImprovedGridActivity) mParent).pagerAdapter;
                            int promotionPosition = pagerAdapter.getPositionByTag("tagPromotion");
                            if (promotionPosition != -1) {
                                ((ImprovedGridActivity) mParent).pager.setCurrentItem(promotionPosition);
                            }
                        }
                    }
                    else if(getActivity() instanceof ItemListActivity)
                    {
                        // An ItemListActivity shows a single drilled-down listing, so leaving its
                        // top level closes the whole activity.
                        mParent.finish();
                    }
                } else {
                    // Reads the most recent snapshot, pushed by the last category click; the stack
                    // is last-in, first-out.
                    ListParams params = mListParamsList.get(mListParamsList.size() - 1);
                    GridParentActivity.PageType pageType = params.pageType;
                    String categoryCODE = params.categoryCode;
                    String categoryDescription = params.categoryDescription;
                    int childCount = params.childCount;
                    int tempPageLayout = params.pageLayout;
                    // The ad level is restored directly, undoing the increment made when the user
                    // drilled in.
                    mAdLevel = params.adLevel;

                    // Writing the snapshot back into `data` lets init rebuild every field from the
                    // Bundle as it would on a fresh start.
                    data.putInt("Key_Page_Type", pageType.ordinal());
                    data.putString("Key_Category_CODE", categoryCODE);
                    data.putString("Key_Category_Description", categoryDescription);
                    data.putInt("Key_Category_Child_Count", childCount);
                    data.putInt("Key_Page_Layout", tempPageLayout);

                    // Popped only after all values are copied out; the stack size after the pop
                    // decides the back-button state below.
                    mListParamsList.remove(mListParamsList.size() - 1);

                    // Re-reads the just-written keys into fields so the task below queries the
                    // restored category and page type.
                    init();

                    if (getActivity() instanceof GridHomeActivity) {

                        // The back button stays visible while snapshots remain; for example two
                        // levels deep, one back press leaves one entry and keeps it shown.
                        if (mListParamsList.size() == 0)
                            ((GridHomeActivity) mParent).showBackButton(false);
                        else
                            ((GridHomeActivity) mParent).showBackButton(true);

                        ((GridHomeActivity) mParent).refreshBanner(mAdLevel);

                        ((GridHomeActivity) mParent).updatePageHeaderCaption(categoryDescription);
                    } else if (getActivity() instanceof DrawerActivity) {

                    }

                    // Reload for the restored level; a new task object is needed because an
                    // AsyncTask can be executed only once.
                    new RefreshItemListTask().execute((String) null);
                }
            } finally {
                // Always clears the guard so the next back press is handled even after an
                // exception.
                isBackPressed = false;
            }
        }
    }

    /**
     * Stack of ListParams snapshots, one per category drill-down done inside this fragment; pushed
     * by the click listeners and popped by onBackPressed.
     */
    private ArrayList<ListParams> mListParamsList = new ArrayList<ListParams>();
    /**
     * A null or empty list shows the list container with the empty view even in grid mode;
     * otherwise the empty view is hidden and a fresh adapter is bound.
     */
    private void showContent() {

        // null covers the case before any successful load; size 0 covers a load that returned
        // nothing.
        if(mCellList == null || mCellList.size() == 0) {
            gridLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mEmptyView.setVisibility(View.GONE);

            updateMixedView();
        }
    }
    /**
     * pageLayout overrides the company setting, and -1 defers to it: pageLayout -1 with a GRIDVIEW
     * company gives the grid, pageLayout 1 gives the list whatever the company says. Any other
     * combination changes nothing.
     */
    private void updateMixedView(){
        if(pageLayout==0 || (pageLayout==-1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW)){
            updateGridView();
        } else if(pageLayout==1 || (pageLayout==-1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW)){
           updateListView();
        }
    }

    /**
     * A new adapter is built on each call; grid cells get their own click listeners inside
     * getView, so no item-click listener is set here.
     */
    private void updateGridView(){
        mGridViewMixed.setAdapter(new MixedItemGridAdapter(mContext));
        listLayout.setVisibility(View.GONE);
        gridLayout.setVisibility(View.VISIBLE);
    }
    /**
     * List cells get no per-cell listener in getView, so clicks reach ItemClickListener, attached
     * again here whenever the adapter is replaced.
     */
    private void updateListView(){
        mListViewMixed.setAdapter(new MixedItemGridAdapter(mContext));
        gridLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        mListViewMixed.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Shows a blocking wait dialog, then on a worker thread opens the program's PDF from the
     * program folder, downloading it first when the file is missing or its size differs from
     * programPDFSize. Errors are only printed, and the dialog is dismissed in finally on every
     * path.
     */
    private void getProgramPDF(final Program aProgram) {
        mParent.showLoadingDialog(mContext, false, this.getResources().getString(R.string.Alert_Wait));
        Thread th = new Thread() {
            public void run() {
                try {
                    String folder = AppConfig.getInstance().getProgramFolder();
                    String deviceId = AppConfig.getInstance().getDeviceId();

                    // The cached copy is named after the program code inside the program folder,
                    // so each program has at most one local file.
                    File file = new File(folder + aProgram.programCode);

                    if (!file.exists()) {
                        // The downloaded bytes are kept in the parent's fileBytes field and passed
                        // to openFile together with the folder.
                        mParent.fileBytes = WebServiceUtil.getInstance().getProgramDocument(
                                mParent.appComId,
                                deviceId,
                                aProgram.programCode);
                        UItoolkit.openFile(mContext, null, ToolKit.FileType.PDF_File, aProgram.programCode,
                                ToolKit.DocumentType.Program_File, mParent.fileBytes, folder);
                    } else {
                        // A size match is the only freshness check: a cached 2048-byte file with
                        // programPDFSize 2048 opens locally, while 2000 against 2048 triggers a
                        // new download.
                        if (file.length() == aProgram.programPDFSize) {
                            ToolKit.openDocument(mContext, null, folder
                                    + aProgram.programCode, ToolKit.DocumentType.Program_File);
                        } else {
                            mParent.fileBytes = WebServiceUtil.getInstance().getProgramDocument(
                                    mParent.appComId,
                                    deviceId,
                                    aProgram.programCode);
                            UItoolkit.openFile(mContext, null, ToolKit.FileType.PDF_File, aProgram.programCode,
                                    ToolKit.DocumentType.Program_File, mParent.fileBytes, folder);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs whether the open succeeded or threw, so the wait dialog never stays up
                    // after the thread ends.
                    mParent.dismissLoadingDialog();
                }
            }
        };
        th.start();
    }

    /**
     * Same cache-or-download flow as getProgramPDF, but opens the file as a JPG and, on failure,
     * shows a short toast in addition to printing the stack trace.
     */
    private void getProgramJPG(final Program aProgram) {
        mParent.showLoadingDialog(mContext, false, this.getResources().getString(R.string.Alert_Wait));
        Thread th = new Thread() {
            public void run() {
                try {
                    String folder = AppConfig.getInstance().getProgramFolder();
                    String deviceId = AppConfig.getInstance().getDeviceId();

                    File file = new File(folder + aProgram.programCode);
                    if (!file.exists()) {
                        mParent.fileBytes = WebServiceUtil.getInstance().getProgramDocument(
                                mParent.appComId,
                                deviceId,
                                aProgram.programCode);
                        UItoolkit.openFile(mContext, null, ToolKit.FileType.JPG_File, aProgram.programCode,
                                ToolKit.DocumentType.Program_File, mParent.fileBytes, folder);
                    } else {
                        // The JPG cache check also compares against programPDFSize, the one
                        // expected size the Program carries here.
                        if (file.length() == aProgram.programPDFSize) {
                            ToolKit.openDocument(mContext, null, folder
                                    + aProgram.programCode, ToolKit.DocumentType.Program_File);
                        } else {
                            mParent.fileBytes = WebServiceUtil.getInstance().getProgramDocument(
                                    mParent.appComId,
                                    deviceId,
                                    aProgram.programCode);
                            UItoolkit.openFile(mContext, null, ToolKit.FileType.JPG_File, aProgram.programCode,
                                    ToolKit.DocumentType.Program_File, mParent.fileBytes, folder);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Toasts must be shown from the UI thread
                    mParent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports the failure with the same not-found message used for failed
                            // URL opens.
                            Toast.makeText(mContext, R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    mParent.dismissLoadingDialog();
                }
            }
        };
        th.start();
    }

    private void internalLink(String param) {
    }

    /**
     * Private methods
     *
     */

    private void init(){
        /**
         * Variables
         *
         */
        int pageType = data.getInt("Key_Page_Type", GridParentActivity.PageType.MAINMENU.ordinal());
        // Turns the stored ordinal back into the enum; without the key it defaults to MAINMENU.
        // The value must be a valid ordinal or the array index throws.
        mPageType = GridParentActivity.PageType.values()[pageType];
        // Each init call re-reads every key because click and back handling rewrite `data` before
        // calling it.
        mKeyword = data.getString("Search_Key");
        mCategoryCode = data.getString("Key_Category_CODE");
        mCategoryDescription = data.getString("Key_Category_Description");
        mChildCount = data.getInt("Key_Category_Child_Count", 0);
        isCampaignEnabled = data.getBoolean("Key_Is_Campaign_Enabled", false);
        // -1 is the default, so a Bundle without the key follows the company's page layout.
        pageLayout = data.getInt("Key_Page_Layout", -1);

        // The empty-view text uses the company's category caption colour, matching the cell
        // captions.
        mEmptyView.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);

        /**
         * Layout objects
         *
         */
        if(getActivity() instanceof ItemListActivity){
            // In ItemListActivity the window title shows the current category description.
            mParent.setTitle(mCategoryDescription);
        }

        /*
         * Listener
         *
         */
        mPullToRefreshGridViewMixed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull reloads the whole list from scratch; nothing is appended, so both
                // directions run the same task.
                new RefreshItemListTask().execute((String) null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                new RefreshItemListTask().execute((String) null);
            }
        });
        mPullToRefreshListViewMixed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list wrapper takes a single refresh callback, which also reloads everything.
                new RefreshItemListTask().execute((String) null);
            }
        });
        // The inner views are fetched here; the adapters and touch listeners below attach to
        // these, not to the wrappers.
        mGridViewMixed = mPullToRefreshGridViewMixed.getRefreshableView();
        mListViewMixed = mPullToRefreshListViewMixed.getRefreshableView();
        mGridViewMixed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector's result is returned, so when it reports the event handled
                // the view's own touch handling does not run.
                return mGestureScanner.onTouchEvent(event);
            }
        });
        mListViewMixed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureScanner.onTouchEvent(event);
            }
        });

        /**
         * Logic
         *
         */
        if (mPullToRefreshGridViewMixed != null) {
            // The shared empty view is registered on both wrappers; showContent toggles its
            // visibility directly as well.
            mPullToRefreshGridViewMixed.setEmptyView(mEmptyView);
        }
        if (mPullToRefreshListViewMixed != null) {
            mPullToRefreshListViewMixed.setEmptyView(mEmptyView);
        }
        // Only pulling down triggers a refresh on either view.
        mPullToRefreshGridViewMixed.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPullToRefreshListViewMixed.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // Sets the first visible container from the company setting alone; pageLayout overrides
        // are applied later by showContent through updateMixedView.
        if(DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW) {
            listLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
        }
        else if(DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW) {
            gridLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before init; the empty view is looked up under the platform id android.R.id.empty
     * in this fragment's layout.
     */
    private void bindLayoutObjects(View v) {
        mEmptyView = (TextView) v.findViewById(android.R.id.empty);
        gridLayout = (LinearLayout) v.findViewById(R.id.gridLayout);
        listLayout = (LinearLayout) v.findViewById(R.id.listLayout);
        mPullToRefreshGridViewMixed = (PullToRefreshGridView) v.findViewById(R.id.gridView_mixed);
        mPullToRefreshListViewMixed = (PullToRefreshListView) v.findViewById(R.id.listView_mixed);
    }

    /**
     * Interface
     *
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int pos);
    }

    /**
     * Local Class
     *
     */
    private class ListParams {
        /**
         * Snapshot of the fields init builds from `data`, taken before a drill-down so
         * onBackPressed can restore them; the default pageLayout -1 matches init's default.
         */
        public GridParentActivity.PageType pageType = null;
        public String categoryCode = null;
        public String categoryDescription = null;
        public int childCount = 0;
        public int pageLayout = -1;
        /**
         * Ad level at the moment of the snapshot; restoring it undoes the increment applied on
         * drill-down.
         */
        public int adLevel = 1;
    }

    /**
     * Serves both the grid and the list; getView picks grid or list cell layouts by the same
     * pageLayout rule as updateMixedView.
     */
    private class MixedItemGridAdapter extends ArrayAdapter<MixedItem> {

        private Context mContext;

        // Constructor
        public MixedItemGridAdapter(Context mContext) {
            // The superclass receives the mCellList list object and resource id 0; cells are never
            // inflated from that id because getView builds every view itself.
            super(mContext, 0, mCellList);
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Counts and items come from the field rather than the superclass, so the adapter
            // follows mCellList; showContent binds an adapter only when the list is non-null.
            return mCellList.size();
        }

        @Override
        public MixedItem getItem(int position) {
            return mCellList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; entries have no separate stable id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated for every call and convertView is ignored, so no recycled
            // view carries state from another entry.
            MixedItem mixedItem = mCellList.get(position);

            int columnWidth = (int) getResources().getDimension(R.dimen.gridview_column_width);

            View viewCell = null;

            // Makes each image view fill its holder layout in both cell designs.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Every category kind shares the same cell design and differs only in the table type
            // passed to the image view.
            if (mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY) {
                // Create a layout object
                CategoryImageView categoryImageView = new CategoryImageView(mContext);
                // Maps the MixedItem table type onto the Category one that CategoryImageView uses.
                Category.TableType tabType;
                if (mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY)
                    tabType = Category.TableType.ITEMCATEGORY;
                else if (mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY)
                    tabType = Category.TableType.PROGRAMCATEGORY;
                else if (mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY)
                    tabType = Category.TableType.PRODUCTCATEGORY;
                else
                    return null;
                // The image view is configured before being placed; the time tick comes from the
                // category's image size field.
                categoryImageView.setCategoryCode(mixedItem.categoryCode)
                        .setTableType(tabType)
                        .setCenterCrop()
                        .setImageTimeTick(mixedItem.categoryImageSize);
                // The tag joins the table-type string and the category code with a dash, so
                // categories in different tables that share a code still get different tags.
                categoryImageView.setTag(mixedItem.getTableTypeString() + "-" + mixedItem.categoryCode);
                categoryImageView.setLayoutParams(lp);
                // Grid cells are inflated with no parent, which the InflateParams suppression
                // above covers, and the layout params set earlier keep the image filling its
                // square holder.
                if(pageLayout == 0
                        || (pageLayout== -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW)){
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.gridcell_item_list, null);
                    SquareLinearLayout imageLayout = (SquareLinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(categoryImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setText(mixedItem.categoryDescription);
                    textView_caption.setSelected(true);

                    textView_price.setVisibility(View.GONE);
                    // An image size of 0 hides the image area and centres the caption, giving a
                    // text-only cell.
                    if (mixedItem.categoryImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        textView_caption.setGravity(Gravity.CENTER);
                    }
                    // Grid cells carry their own click listener holding the entry; the grid has no
                    // item-click listener.
                    GridViewClickListener gridViewClickListener = new GridViewClickListener();
                    gridViewClickListener.setItem(mixedItem);
                    viewCell.setOnClickListener(gridViewClickListener);
                }
                else if(pageLayout == 1
                        || (pageLayout== -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW)){
                    // List cells use the same fields as grid cells but get no click listener here;
                    // taps go through ItemClickListener on the ListView.
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.listcell_item_list, null);
                    LinearLayout imageLayout = (LinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(categoryImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setText(mixedItem.categoryDescription);
                    textView_caption.setSelected(true);

                    textView_price.setVisibility(View.GONE);
                    if (mixedItem.categoryImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        textView_caption.setGravity(Gravity.CENTER);
                    }
                }
            } else if (mixedItem.tableType == MixedItem.TableType.ITEM) {
                // Create a layout object
                ItemImageView itemImageView = new ItemImageView(mContext);
                // Shows the item's first image, index 0, with the item's image size as its time
                // tick.
                itemImageView.setItemNo(mixedItem.itemNo)
                        .setImageIndex(0)
                        .setImageTimeTick(mixedItem.itemImageSize)
                        .setCenterCrop();
                itemImageView.setTag(mixedItem.itemNo);
                itemImageView.setLayoutParams(lp);
                if(pageLayout == 0
                        || (pageLayout== -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW)){
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.gridcell_item_list, null);
                    SquareLinearLayout imageLayout = (SquareLinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(itemImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setSelected(true);

                    // The caption is the bare name when the item is non-voting or the campaign is
                    // off, otherwise the name with its vote count, for example "Tea (12)".
                    if (mixedItem.isNonVotingItem == 1 || !isCampaignEnabled)
                        textView_caption.setText(mixedItem.itemName);
                    else
                        textView_caption.setText(mixedItem.itemName + " (" + mixedItem.countOfVote + ")");

                    // A zero price hides the price line; otherwise it shows the company currency
                    // followed by the locale-formatted number, for example 1234 as "1,234" in a US
                    // locale.
                    if (mixedItem.sellingPrice != 0) {
                        // Grid price text uses the company's price colour; the list branch below
                        // uses the caption colour.
                        textView_price.setTextColor(DataStorage.getInstance().company.categoryPriceColor);
                        textView_price.setText(DataStorage.getInstance().company.currency +
                                NumberFormat.getInstance().format(mixedItem.sellingPrice));
                        textView_price.setVisibility(View.VISIBLE);
                    } else {
                        textView_price.setVisibility(View.GONE);
                    }

                    // Without an image the price is folded into the centred caption, such as "Tea
                    // " plus currency plus price, and the separate price line is hidden; this
                    // replaces any vote-count caption set above.
                    if (mixedItem.itemImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        if (mixedItem.sellingPrice != 0)
                            textView_caption.setText(mixedItem.itemName +
                                    " " + DataStorage.getInstance().company.currency +
                                    NumberFormat.getInstance().format(mixedItem.sellingPrice));
                        textView_caption.setGravity(Gravity.CENTER);
                        textView_price.setVisibility(View.GONE);
                    }

                    GridViewClickListener gridViewClickListener = new GridViewClickListener();
                    gridViewClickListener.setItem(mixedItem);
                    viewCell.setOnClickListener(gridViewClickListener);
                }
                else if(pageLayout == 1
                        || (pageLayout== -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW)){
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.listcell_item_list, null);
                    LinearLayout imageLayout = (LinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(itemImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setSelected(true);

                    if (mixedItem.isNonVotingItem == 1 || !isCampaignEnabled)
                        textView_caption.setText(mixedItem.itemName);
                    else
                        textView_caption.setText(mixedItem.itemName + " (" + mixedItem.countOfVote + ")");

                    if (mixedItem.sellingPrice != 0) {
                        // List cells colour the price with the category caption colour rather than
                        // the price colour.
                        textView_price.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                        textView_price.setText(DataStorage.getInstance().company.currency +
                                NumberFormat.getInstance().format(mixedItem.sellingPrice));
                        textView_price.setVisibility(View.VISIBLE);
                    } else {
                        textView_price.setVisibility(View.GONE);
                    }

                    // Same text-only fallback as the grid item cell: image hidden and price joined
                    // into a centred caption.
                    if (mixedItem.itemImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        if (mixedItem.sellingPrice != 0)
                            textView_caption.setText(mixedItem.itemName +
                                    " " + DataStorage.getInstance().company.currency +
                                    NumberFormat.getInstance().format(mixedItem.sellingPrice));
                        textView_caption.setGravity(Gravity.CENTER);
                        textView_price.setVisibility(View.GONE);
                    }
                }
            } else if (mixedItem.tableType == MixedItem.TableType.PROGRAM) {
                // Program cells show the program description, never a price, and fall back to
                // text-only when the program image size is 0.
                ProgramImageView programImageView = new ProgramImageView(mContext);
                programImageView.setProgramCode(mixedItem.programCode)
                        .setCenterCrop()
                        .setImageTimeTick(mixedItem.programImageSize);
                programImageView.setTag(mixedItem.programCode);
                programImageView.setLayoutParams(lp);

                if (pageLayout == 0
                        || (pageLayout == -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW)) {
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.gridcell_item_list, null);
                    LinearLayout imageLayout = (LinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(programImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setText(mixedItem.programDescription);
                    textView_caption.setSelected(true);

                    textView_price.setVisibility(View.GONE);
                    if (mixedItem.programImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        textView_caption.setGravity(Gravity.CENTER);
                    }
                    // As with the other grid cells, the entry is bound to its own click listener.
                    GridViewClickListener gridViewClickListener = new GridViewClickListener();
                    gridViewClickListener.setItem(mixedItem);
                    viewCell.setOnClickListener(gridViewClickListener);
                } else if (pageLayout == 1
                        || (pageLayout == -1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW)) {
                    LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewCell = inflater.inflate(R.layout.listcell_item_list, null);
                    LinearLayout imageLayout = (LinearLayout) viewCell.findViewById(R.id.layout_image);
                    TextView textView_caption = (TextView) viewCell.findViewById(R.id.textView_caption);
                    TextView textView_price = (TextView) viewCell.findViewById(R.id.textView_price);

                    imageLayout.addView(programImageView);
                    textView_caption.setTextColor(DataStorage.getInstance().company.categoryCaptionColor);
                    textView_caption.setText(mixedItem.programDescription);
                    textView_caption.setSelected(true);

                    textView_price.setVisibility(View.GONE);
                    if (mixedItem.programImageSize == 0) {
                        imageLayout.setVisibility(View.GONE);
                        textView_caption.setGravity(Gravity.CENTER);
                    }
                }
            } else if (mixedItem.tableType == MixedItem.TableType.PRODUCT) {
            }

            return viewCell;
        }
    }

    /**
     * Per-cell click handler for grid cells; setItem must be called before the listener is
     * attached, since onClick reads the stored entry.
     */
    private class GridViewClickListener implements View.OnClickListener{

        private MixedItem mixedItem = null;

        public void setItem(MixedItem mixedItem)
        {
            this.mixedItem = mixedItem;
        }
        @Override
        public void onClick(View v) {
            // Categories drill down: the current state is pushed, `data` is rewritten for the
            // child category, and the listing is rebuilt in place or, under ImprovedGridActivity,
            // opened in a new ItemListActivity.
            if(mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY) {
                // ImprovedGridActivity opens every level in its own activity, so no in-fragment
                // back stack is kept there.
                if(!(getActivity() instanceof ImprovedGridActivity)) {
                    ListParams params = new ListParams();

                    params.pageType = mPageType;
                    params.categoryCode = mCategoryCode;
                    params.categoryDescription = mCategoryDescription;
                    params.childCount = mChildCount;
                    params.pageLayout = pageLayout;
                    params.adLevel = mAdLevel;

                    mListParamsList.add(params);
                }
                // The page type follows the kind of category tapped, which in turn decides the
                // next web service call.
                if (mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.ITEMCATEGORY.ordinal());
                else if (mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.PROGRAMCATEGORY.ordinal());
                else if (mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.PRODUCTCATEGORY.ordinal());
                data.putString("Key_Category_CODE", mixedItem.categoryCode);
                data.putString("Key_Category_Description", mixedItem.categoryDescription);
                data.putInt("Key_Category_Child_Count", mixedItem.childCount);
                // The entry's integer flag is stored as a boolean: 1 means true, any other value
                // means false.
                if (mixedItem.isCampaignEnabled == 1)
                    data.putBoolean("Key_Is_Campaign_Enabled", true);
                else
                    data.putBoolean("Key_Is_Campaign_Enabled", false);
                // Only 0 and 1 are carried over; any other value becomes -1, so the child level
                // follows the company layout.
                if (mixedItem.pageLayout == 0)
                    data.putInt("Key_Page_Layout", 0);
                else if (mixedItem.pageLayout == 1)
                    data.putInt("Key_Page_Layout", 1);
                else
                    data.putInt("Key_Page_Layout", -1);

                // Raised before use: from level 1, the child listing and the Intent extra below
                // both see 2.
                mAdLevel++;

                // The rewritten Bundle, including this fragment's tag and the new ad level,
                // becomes the new activity's input; this fragment's own `data` keeps the changed
                // keys as well.
                if (getActivity() instanceof ImprovedGridActivity) {
                    FragmentActivity activity = getActivity();
                    Intent startIntent = new Intent(activity, ItemListActivity.class);

                    data.putString("Key_Tag_Name", tag);
                    data.putInt("Key_Ad_Level", mAdLevel);

                    startIntent.putExtra("Key_Bundle", data);

                    getActivity().startActivity(startIntent);
                }
                else {
                    // Re-reads the rewritten keys so the reload below queries the child category.
                    init();
                }

                // The back button appears once a snapshot exists, and the banner and header
                // caption follow the new category.
                if (getActivity() instanceof GridHomeActivity) {
                    if(mListParamsList.size() == 0)
                        ((GridHomeActivity) mParent).showBackButton(false);
                    else
                        ((GridHomeActivity) mParent).showBackButton(true);

                    ((GridHomeActivity) mParent).refreshBannerWithoutImpression(mAdLevel);

                    ((GridHomeActivity) mParent).updatePageHeaderCaption(mixedItem.categoryDescription);
                }

                // Reload the rebuilt listing in place; under ImprovedGridActivity the new activity
                // loads instead.
                if(!(getActivity() instanceof ImprovedGridActivity))
                    new RefreshItemListTask().execute((String) null);
            }
            else if(mixedItem.tableType == MixedItem.TableType.ITEM)
            {
                // The detail screen class depends on the app-wide static layout setting; both
                // receive the same extras.
                Item item = mixedItem.extractItem();
                Intent itItem;
                if(GridParentActivity.appLayout == GridParentActivity.AppLayout.IMPROVEDLAYOUT8)
                    itItem = new Intent(mContext, SlidingItemDetailActivity.class);
                else
                    itItem = new Intent(mContext, ItemDetailActivity.class);
                itItem.putExtra("Key_ItemNO", item.itemNO);
                itItem.putExtra("Key_Category_CODE", mCategoryCode);
                itItem.putExtra("Key_Category_Description", mCategoryDescription);
                // Collects item numbers of all item entries in list order, skipping categories and
                // programs, so the detail screen receives the whole set of items on this page.
                ArrayList<String> keyItemArray = new ArrayList<>();
                for(MixedItem tempItem : mCellList)
                {
                    if(tempItem.tableType == MixedItem.TableType.ITEM)
                        keyItemArray.add(tempItem.itemNo);
                }
                itItem.putStringArrayListExtra("Key_ItemNo_Array", keyItemArray);
                // The detail screen gets one ad level deeper than this page without changing
                // mAdLevel.
                itItem.putExtra("Key_Ad_Level", mAdLevel+1);
                mContext.startActivity(itItem);
            }
            else if(mixedItem.tableType == MixedItem.TableType.PROGRAM)
            {
                Program program = mixedItem.extractProgram();

                // Program types are compared after trimming and are case-sensitive, so only "PDF",
                // "JPG" or "URL" trigger any action.
                if (program.programType.trim().equals("PDF")) {
                    getProgramPDF(program);
                } else if (program.programType.trim().equals("JPG")) {
                    getProgramJPG(program);
                } else if (program.programType.trim().equals("URL")) {
                    // An empty link does nothing; links starting with the function prefix go to
                    // internalLink and all others are opened as URLs.
                    if (program.programLink.length() > 0) {
                        if (program.programLink.startsWith("func://".toLowerCase()))//use function protocol
                            internalLink(program.programLink);
                        else
                        {
                            try {
                                ToolKit.openURL(mContext, program.programLink);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // A FileNotFoundException from openURL is shown to the user as a
                                // short toast.
                                Toast.makeText(mContext, R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            else if(mixedItem.tableType == MixedItem.TableType.PRODUCT)
            {
                //Not Implemented
            }
        }
    }

    /**
     * Attached only to the ListView by updateListView, and repeats the grid listener's handling
     * for each entry kind, starting from the tapped position.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MixedItem mixedItem = null;
            // Positions map to mCellList differently by layout: in the list layout position 1 is
            // index 0, while the grid and fallback cases use the position as is.
            if(pageLayout==0
                    || (pageLayout==-1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.GRIDVIEW)){
                mixedItem = mCellList.get(position);
            } else if(pageLayout==1
                    || (pageLayout==-1 && DataStorage.getInstance().company.pageLayout == Company.PageLayout.LISTVIEW)){
                mixedItem = mCellList.get(position-1);
            } else {
                mixedItem = mCellList.get(position);
            }

            if(mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY
                    || mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY) {
                // Same drill-down as the grid listener: push the current state unless the host
                // opens a new activity per level.
                if(!(getActivity() instanceof ImprovedGridActivity)) {
                    ListParams params = new ListParams();

                    params.pageType = mPageType;
                    params.categoryCode = mCategoryCode;
                    params.categoryDescription = mCategoryDescription;
                    params.childCount = mChildCount;
                    params.pageLayout = pageLayout;
                    params.adLevel = mAdLevel;

                    mListParamsList.add(params);
                }
                if (mixedItem.tableType == MixedItem.TableType.ITEMCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.ITEMCATEGORY.ordinal());
                else if (mixedItem.tableType == MixedItem.TableType.PROGRAMCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.PROGRAMCATEGORY.ordinal());
                else if (mixedItem.tableType == MixedItem.TableType.PRODUCTCATEGORY)
                    data.putInt("Key_Page_Type", GridParentActivity.PageType.PRODUCTCATEGORY.ordinal());
                data.putString("Key_Category_CODE", mixedItem.categoryCode);
                data.putString("Key_Category_Description", mixedItem.categoryDescription);
                data.putInt("Key_Category_Child_Count", mixedItem.childCount);
                // Campaign and layout values are normalised exactly as in the grid listener: flag
                // 1 gives true, and layouts other than 0 or 1 become -1.
                if (mixedItem.isCampaignEnabled == 1)
                    data.putBoolean("Key_Is_Campaign_Enabled", true);
                else
                    data.putBoolean("Key_Is_Campaign_Enabled", false);
                if (mixedItem.pageLayout == 0)
                    data.putInt("Key_Page_Layout", 0);
                else if (mixedItem.pageLayout == 1)
                    data.putInt("Key_Page_Layout", 1);
                else
                    data.putInt("Key_Page_Layout", -1);

                // Raised before it is sent or shown, so one level deeper than the current page.
                mAdLevel++;

                if (getActivity() instanceof ImprovedGridActivity) {
                    FragmentActivity activity = getActivity();
                    Intent startIntent = new Intent(activity, ItemListActivity.class);

                    data.putString("Key_Tag_Name", tag);
                    data.putInt("Key_Ad_Level", mAdLevel);

                    startIntent.putExtra("Key_Bundle", data);

                    getActivity().startActivity(startIntent);
                }
                else {
                    init();
                }

                // For GridHomeActivity this also refreshes the back button, banner and header
                // caption for the new category.
                if (getActivity() instanceof GridHomeActivity) {
                    if(mListParamsList.size() == 0)
                        ((GridHomeActivity) mParent).showBackButton(false);
                    else
                        ((GridHomeActivity) mParent).showBackButton(true);

                    ((GridHomeActivity) mParent).refreshBannerWithoutImpression(mAdLevel);

                    ((GridHomeActivity) mParent).updatePageHeaderCaption(mixedItem.categoryDescription);

                    new RefreshItemListTask().execute((String) null);
                }

                if(!(getActivity() instanceof ImprovedGridActivity))
                    new RefreshItemListTask().execute((String) null);
            }
            else if(mixedItem.tableType == MixedItem.TableType.ITEM)
            {
                // Item taps open the detail screen with this page's category and the numbers of
                // every item entry currently listed.
                Item item = mixedItem.extractItem();
                Intent itItem;
                if(GridParentActivity.appLayout == GridParentActivity.AppLayout.IMPROVEDLAYOUT8)
                    itItem = new Intent(mContext, SlidingItemDetailActivity.class);
                else
                    itItem = new Intent(mContext, ItemDetailActivity.class);
                itItem.putExtra("Key_ItemNO", item.itemNO);
                itItem.putExtra("Key_Category_CODE", mCategoryCode);
                itItem.putExtra("Key_Category_Description", mCategoryDescription);
                ArrayList<String> keyItemArray = new ArrayList<>();
                for(MixedItem tempItem : mCellList)
                {
                    if(tempItem.tableType == MixedItem.TableType.ITEM)
                        keyItemArray.add(tempItem.itemNo);
                }
                itItem.putStringArrayListExtra("Key_ItemNo_Array", keyItemArray);
                itItem.putExtra("Key_Ad_Level", mAdLevel+1);
                mContext.startActivity(itItem);
            }
            else if(mixedItem.tableType == MixedItem.TableType.PROGRAM)
            {
                // Programs open as PDF, JPG or link exactly as in the grid listener.
                Program program = mixedItem.extractProgram();

                if (program.programType.trim().equals("PDF")) {
                    getProgramPDF(program);
                } else if (program.programType.trim().equals("JPG")) {
                    getProgramJPG(program);
                } else if (program.programType.trim().equals("URL")) {
                    if (program.programLink.length() > 0) {
                        if (program.programLink.startsWith("func://".toLowerCase()))//use function protocol
                            internalLink(program.programLink);
                        else
                        {
                            try {
                                ToolKit.openURL(mContext, program.programLink);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            else if(mixedItem.tableType == MixedItem.TableType.PRODUCT)
            {
                //Not Implemented
            }
        }
    }

    /**
     * Loads the current level off the UI thread and replaces mCellList on success; a new instance
     * is created for every refresh because an AsyncTask runs only once.
     */
    private class RefreshItemListTask extends AsyncTask<String, Integer, ArrayList<MixedItem>> {

        /**
         * Set on the background thread when the fetch throws, and read in onPostExecute to choose
         * between the error dialog and showing the result.
         */
        private boolean showErrorMsg = false;
        /**
         * Created with the task, so one tracker times one fetch; its hit is sent only after a
         * successful load.
         */
        private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);

        //Override methods
        @Override
        protected void onPreExecute() {
            // While loading, the empty view says data is loading; on success it is changed to the
            // empty-list message.
            mEmptyView.setText(R.string.Alert_DataLoading);
            Log.d("RefreshItemListTask","RefreshItemListTaskRefreshItemListTaskRefreshItemListTaskRefreshItemListTaskRefreshItemListTask");
            mParent.showLoadingDialog(mContext, false, ItemListFragment.this.getResources().getString(R.string.Alert_DataLoading));
            // Clearing the shared list in place and rebinding makes the old entries vanish while
            // the fetch runs.
            if (mCellList != null) {
                mCellList.clear();
                updateMixedView(); // the shown adapter's list is now empty
            }
        }

        @Override
        protected ArrayList<MixedItem> doInBackground(String... params) {

            // Starts empty, so page types with no branch below, and fetches that throw, leave
            // either an empty or a partly filled list.
            ArrayList<MixedItem> tempList = new ArrayList<MixedItem>();

            mTracker.start();

            try {
                String appComId = AppConfig.getInstance().getAppComId();

                String deviceId = AppConfig.getInstance().getDeviceId();

                // Page type and child count choose the query: the main menu list, child
                // categories, items or programs of a category, or items matching the keyword.
                if (mPageType == GridParentActivity.PageType.MAINMENU) {
                    tempList = WebServiceUtil.getInstance().getMainMenuItemList2_TimeTicks(appComId, deviceId);
                } else if (mPageType == GridParentActivity.PageType.ITEMCATEGORY) {
                    if (mChildCount != 0) {
                        ArrayList<Category> categoryList = WebServiceUtil.getInstance().getItemCategory_TimeTicks(appComId, deviceId, mCategoryCode);
                        // Each Category, Item or Program is copied into a MixedItem so one adapter
                        // can show every kind.
                        for (Category category : categoryList) {
                            MixedItem mixedItem = new MixedItem();
                            mixedItem.copyFrom(category);
                            tempList.add(mixedItem);
                        }
                    } else {
                        ArrayList<Item> itemList = WebServiceUtil.getInstance().getItemByCategory_TimeTicks(appComId, deviceId, mCategoryCode);
                        for (Item item : itemList) {
                            MixedItem mixedItem = new MixedItem();
                            mixedItem.copyFrom(item);
                            tempList.add(mixedItem);
                        }
                    }
                } else if (mPageType == GridParentActivity.PageType.PROGRAMCATEGORY) {
                    if (mChildCount != 0) {
                        ArrayList<Category> categoryList = WebServiceUtil.getInstance().getProgramCategory_TimeTicks(appComId, deviceId, mCategoryCode);
                        for (Category category : categoryList) {
                            MixedItem mixedItem = new MixedItem();
                            mixedItem.copyFrom(category);
                            tempList.add(mixedItem);
                        }
                    } else {
                        ArrayList<Program> programList = WebServiceUtil.getInstance().getProgramByCategory_TimeTicks(appComId, deviceId, mCategoryCode);
                        for (Program program : programList) {
                            boolean availableProgram = false;
                            // Programs with both dates are listed only when end is after start and
                            // now lies strictly between them: with start at day 1 and end at day
                            // 10, day 5 is listed and day 12 is not. A missing date lists the
                            // program.
                            if (program.startDate != null && program.endDate != null) {
                                Calendar startCalendar = Calendar.getInstance();
                                startCalendar.setTime(program.startDate);
                                Calendar endCalendar = Calendar.getInstance();
                                endCalendar.setTime(program.endDate);
                                Calendar currentTimeCalendar = Calendar.getInstance();
                                if (endCalendar.after(startCalendar) && currentTimeCalendar.after(startCalendar) && currentTimeCalendar.before(endCalendar))
                                    availableProgram = true;
                            } else {
                                availableProgram = true;
                            }
                            if (availableProgram) {
                                MixedItem mixedItem = new MixedItem();
                                mixedItem.copyFrom(program);
                                tempList.add(mixedItem);
                            }
                        }
                    }
                } else if (mPageType == GridParentActivity.PageType.SEARCH) {
                    // The search page queries by mKeyword and lists only items.
                    ArrayList<Item> itemList = WebServiceUtil.getInstance().getItemByKeyword_TimeTicks(appComId, deviceId, mKeyword);
                    for (Item item : itemList) {
                        MixedItem mixedItem = new MixedItem();
                        mixedItem.copyFrom(item);
                        tempList.add(mixedItem);
                    }
                }
            } catch (Exception ex) {
                // The error is printed and flagged; the partly built list is still returned but
                // onPostExecute ignores it.
                ex.printStackTrace();
                showErrorMsg = true;
            }

            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<MixedItem> result) {
            try {
                // On error only a dialog is shown; mCellList keeps the list that onPreExecute
                // cleared, and the empty view keeps its loading text.
                if (showErrorMsg) {
                    ToolKit.showAlertDialog(mContext,
                            R.string.Alert_Friendly,
                            R.string.Alert_ServerBusy,
                            null, R.string.Menu_OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    mEmptyView.setText(R.string.Alert_emptyList);

                    // The result replaces the field with a new list object, and showContent builds
                    // a fresh adapter over it.
                    mCellList = result;

                    showContent();

                    // The timing hit is labelled "ItemList" and sent only after a successful load.
                    mTracker.sendHit("ItemList");
                }

            } finally {
                // Runs on both paths so both pull indicators stop and the loading dialog is
                // dismissed even if the error dialog or showContent throws.
                mPullToRefreshGridViewMixed.onRefreshComplete();
                mPullToRefreshListViewMixed.onRefreshComplete();
                mParent.dismissLoadingDialog();
            }
        }
    }
}
