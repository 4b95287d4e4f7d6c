/*
 * Shows one catalogue item as an image pager under a sliding-up panel that holds its name, price,
 * description and buttons for dialing, map location, campaign voting and a takeaway cart. onCreate
 * binds the views, and init() styles the action bar, wires the panel and builds the main-thread
 * Handler before RefreshItemDetailTask loads the item in the background. The web call stores the
 * item in mItem and posts to that Handler, whose ITEM_SUCCESS branch fills mImageSizeList, the
 * texts and the buttons. The task's completion then builds the pager and starts the campaign and
 * branch-price tasks, which both read mItem.
 */
package com.solledex.QuoteNOW;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.solledex.QuoteNOW.beans.Campaign;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.ItemBranchPrice;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebException;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.widget.ItemImageView;
import com.solledex.QuoteNOW.widget.ScrollableTextView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Activity that renders a single item; it is registered as the map chooser's listener so that
 * onChoose receives the user's choice between map and street view.
 */
public class SlidingItemDetailActivity extends GridParentActivity implements OnClickListener, MapChooserDialogFragment.OnChooseListener {

    /**
     * Panel holding the item text; back presses and the description's scrolling both depend on its
     * collapsed, anchored or expanded state.
     */
    private SlidingUpPanelLayout slidingPanel = null;
    private LinearLayout wallPaperLayout = null; // Company's wallpaper
    private ViewPager mPager = null; // Item Picture
    private PageIndicator mIndicator = null; // Item Picture page indicator
    private TextView mTextViewItemName = null; // Item Name
    private TextView mTextViewSellingPrice = null; // Item Selling Price
    private ScrollableTextView itemDescription = null; // Item Description
    private ImageView btnAddToCart = null;
    private ImageView btnVote = null;
    private ImageView btnDial = null;
    private ImageView btnLocation = null;

    /**
     * Current item, written from the background thread by loadingItemFromWeb and read later by the
     * Handler, the adapter and every task; everything that reads it runs after a load has put a
     * value here.
     */
    private Item mItem = null;
    /**
     * Position of mItemNo inside mItemNoArray; the search branch of loadingItemFromWeb uses it to
     * pick the item out of the fetched result list.
     */
    private int mItemIndex = 0;
    private ArrayList<String> mItemNoArray = null;
    private ArrayList<Item> mItemList = null;
    private String mCategoryCode = null;
    private String mCategoryDescription = null;
    private String mItemNo = null; // Item No for loading item information
    /**
     * Compared with Const.From_Search in loadingItemFromWeb to choose between a search fetch and a
     * fetch by item number on reloads.
     */
    private int mEntryType = 0;
    private ArrayList<Long> mImageSizeList = null; // Time ticks of the item's available images
    private ArrayList<Campaign> mCampaignList = null;
    private MyViewPagerAdapter mAdapter = null;
    /**
     * Created in init() on the main thread, so messages sent to it from the background load are
     * handled on the UI thread, where views may be touched.
     */
    private Handler handler = null;
    /**
     * Kept in a field so that VoteCampaignTask can close the vote dialog once the user
     * acknowledges the vote result.
     */
    private Dialog voteDialog = null;
    private Dialog addToCartDialog = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When restart() returns true nothing below runs, so the layout, the Handler and the item
        // load are all skipped for that launch.
        super.onCreate(savedInstanceState);

        if (!restart()) {
            setContentView(R.layout.sliding_item_detail);
            bindLayoutObjects();
            // init() must run before the task starts, because the background load posts its
            // results to the Handler that init() creates.
            init();
            new RefreshItemDetailTask().execute((String)null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Adds a single share action that is always shown in the action bar; the menu is
            // rebuilt by invalidateOptionsMenu once the item load finishes.
            menu.add(mNavigationGroup, Const.Menu_Share, 0, getResources().getString(R.string.Menu_Share)).setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow goes through onBackPressed, so an open panel is collapsed first
        // instead of leaving the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == Const.Menu_Share) {
            String mComId = AppConfig.getInstance().getAppComId();
            String mDeviceId = AppConfig.getInstance().getDeviceId();
            // The shared image is requested at the screen width with a height of -1; both values
            // also form part of the cache key that ShareTask checks before downloading.
            new ShareTask().setContext(getBaseContext()).setComId(mComId).setDeviceId(mDeviceId).setImageSize(getScreenWidth(), -1).execute((String)null);
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the panel when it is anchored or expanded, and only a press with
        // the panel already collapsed leaves the activity.
        if (slidingPanel.isAnchored() || slidingPanel.isExpanded()) {
            slidingPanel.collapsePane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onChoose(boolean isStreetView) {
        // Callback from MapChooserDialogFragment, opened by the location button; it passes the
        // item's coordinates and the street-view choice to MapActivity.
        Intent map = new Intent(this, MapActivity.class);
        map.putExtra("KEY_Latitude", mItem.latitude);
        map.putExtra("KEY_Longitude", mItem.longitude);
        map.putExtra("Key_Street_View", isStreetView);
        startActivity(map);
    }

    /**
     * Called after each campaign list refresh; the vote button is hidden when the list is null or
     * empty, otherwise shown with a click handler that builds a new dialog from the list as it
     * stands at click time.
     */
    private void updateDefaultItemScrollView() {
        if (mCampaignList == null || mCampaignList.size() == 0) {
            btnVote.setVisibility(View.GONE);
        } else {
            btnVote.setImageResource(R.drawable.btn_vote_normal);
            btnVote.setVisibility(View.VISIBLE);
            btnVote.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteDialog = new Dialog(SlidingItemDetailActivity.this);
                    View voteView = getLayoutInflater().inflate(R.layout.vote_layout, null);
                    LinearLayout mListCampaignDesc = (LinearLayout) voteView.findViewById(R.id.campaignDesc);
                    LinearLayout mListCampaignVote = (LinearLayout) voteView.findViewById(R.id.campaignVote);
                    Resources res = getResources();
                    // Shared margins: 5 px above and below each text row, with vote icons sized
                    // from the campaign_vote_size integer converted from dip to pixels.
                    LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    tv_lp.setMargins(0, 5, 0, 5);
                    LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(ToolKit.dip2px(SlidingItemDetailActivity.this, res.getInteger(R.integer.campaign_vote_size)), ToolKit.dip2px(SlidingItemDetailActivity.this, res.getInteger(R.integer.campaign_vote_size)));
                    iv_lp.setMargins(0, 5, 0, 5);

                    // Each campaign adds one entry to the description column and one icon to the
                    // vote column, so the two LinearLayouts line up by index.
                    for (int itemIndex = 0; itemIndex < mCampaignList.size(); itemIndex++) {
                        // The loop index is copied into a final variable so the click listener can
                        // look the campaign up again when it is tapped.
                        final int itemIndexFinal = itemIndex;
                        Campaign campaign = mCampaignList.get(itemIndex);
                        LinearLayout campaignInfo = new LinearLayout(SlidingItemDetailActivity.this);
                        TextView campaignDesc = new TextView(SlidingItemDetailActivity.this);
                        TextView campaignVoteCount = new TextView(SlidingItemDetailActivity.this);
                        ImageView vote = new ImageView(SlidingItemDetailActivity.this);
                        campaignInfo.setOrientation(LinearLayout.VERTICAL);
                        campaignInfo.setLayoutParams(tv_lp);

                        campaignDesc.setText(campaign.categoryDesc);
                        campaignDesc.setTextColor(Color.WHITE);
                        campaignDesc.setMaxLines(1);
                        campaignDesc.setHorizontallyScrolling(true);
                        // Single-line, horizontally scrolling text with marquee ellipsizing, so
                        // long campaign names do not wrap and shift the alignment with the vote
                        // column.
                        campaignDesc.setEllipsize(TruncateAt.valueOf("MARQUEE"));
                        campaignDesc.setTextSize(res.getInteger(R.integer.campaign_desc_textsize));
                        campaignDesc.setGravity(Gravity.CENTER_VERTICAL);
                        campaignDesc.setLayoutParams(tv_lp);

                        // Shows the vote_count label, a space and the campaign's count, for
                        // example the label followed by " 12".
                        campaignVoteCount.setText(res.getString(R.string.vote_count) + " " + campaign.voteCount);
                        campaignVoteCount.setTextColor(Color.WHITE);
                        campaignVoteCount.setMaxLines(1);
                        campaignVoteCount.setHorizontallyScrolling(true);
                        campaignVoteCount.setEllipsize(TruncateAt.valueOf("MARQUEE"));
                        campaignVoteCount.setTextSize(res.getInteger(R.integer.campaign_desc_textsize));
                        campaignVoteCount.setGravity(Gravity.CENTER_VERTICAL);
                        campaignVoteCount.setLayoutParams(tv_lp);

                        // Only campaigns with canVote equal to 1 get a clickable icon; any other
                        // value shows the dimmed, non-clickable icon.
                        if (campaign.canVote == 1) {
                            vote.setImageResource(R.drawable.btn_vote_normal);
                            vote.setClickable(true);
                            vote.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the campaign from mCampaignList by the captured index
                                    // at tap time, then asks for confirmation before starting the
                                    // vote request.
                                    final Campaign campaign = mCampaignList.get(itemIndexFinal);

                                    ToolKit.showConfirmDialog(SlidingItemDetailActivity.this, R.string.Alert_Friendly, R.string.Alert_ConfirmVote, null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Passes the confirmed campaign to VoteCampaignTask,
                                            // which sends its category code and item number to the
                                            // server.
                                            new VoteCampaignTask().execute(campaign);
                                            dialog.dismiss();
                                        }
                                    }, R.string.Menu_Cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            vote.setImageResource(R.drawable.btn_vote_dim);
                            vote.setClickable(false);
                        }

                        vote.setLayoutParams(iv_lp);

                        campaignInfo.addView(campaignDesc);
                        campaignInfo.addView(campaignVoteCount);
                        mListCampaignDesc.addView(campaignInfo);
                        mListCampaignVote.addView(vote);
                    }

                    // Initialize Dialog
                    voteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    voteDialog.setContentView(voteView);
                    voteDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    voteDialog.setCanceledOnTouchOutside(true);
                    voteDialog.setCancelable(true);
                    // A transparent window background lets the inflated layout supply the dialog's
                    // whole appearance.
                    voteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    voteDialog.show();
                }
            });
        }
    }

    /**
     * Called only from CheckIsTakeawayItemTask with a non-empty branch price list; the click
     * handler builds a fresh dialog each time from that same list.
     */
    private void showAddToCart(final ArrayList<ItemBranchPrice> priceList) {
        if (priceList != null) {
            btnAddToCart.setVisibility(View.VISIBLE);
        } else {
            btnAddToCart.setVisibility(View.GONE);
        }

        btnAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCartDialog = new Dialog(SlidingItemDetailActivity.this);
                View addToCartView = getLayoutInflater().inflate(R.layout.dialog_add_to_cart_layout, null);
                LinearLayout llPriceList = (LinearLayout) addToCartView.findViewById(R.id.ll_price_list);
                TextView tvQuantity = (TextView) addToCartView.findViewById(R.id.textView_quantity);
                ImageView ivbtnMinus = (ImageView) addToCartView.findViewById(R.id.imageView_buttonMinus);
                ImageView ivbtnPlus = (ImageView) addToCartView.findViewById(R.id.imageView_buttonPlus);
                Resources res = getResources();
                LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tv_lp.setMargins(0, 5, 0, 5);
                LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(ToolKit.dip2px(SlidingItemDetailActivity.this, res.getInteger(R.integer.campaign_vote_size)), ToolKit.dip2px(SlidingItemDetailActivity.this, res.getInteger(R.integer.campaign_vote_size)));
                iv_lp.setMargins(0, 5, 0, 5);

                // One line per branch, built as "name: currency + formatted price" plus the sales
                // unit; for example Main, $ and 1234.5 with unit /kg give "Main: $1,234.5/kg" in a
                // locale that groups by commas.
                for (ItemBranchPrice branchPrice : priceList) {
                    TextView tvPrice = new TextView(SlidingItemDetailActivity.this);
                    String price = String.format("%s: %s", branchPrice.branchName, DataStorage.getInstance().company.currency + NumberFormat.getInstance().format(branchPrice.itemPrice));
                    if (mItem.salesUnit != null && mItem.salesUnit.length() > 0) {
                        price += mItem.salesUnit;
                    }
                    tvPrice.setText(price);
                    tvPrice.setTextColor(Color.WHITE);
                    tvPrice.setMaxLines(1);
                    tvPrice.setHorizontallyScrolling(true);
                    tvPrice.setEllipsize(TruncateAt.valueOf("MARQUEE"));
                    tvPrice.setTextSize(res.getInteger(R.integer.campaign_desc_textsize));
                    tvPrice.setGravity(Gravity.CENTER_VERTICAL);
                    tvPrice.setLayoutParams(tv_lp);
                    llPriceList.addView(tvPrice);
                }

                tvQuantity.setTextColor(Color.WHITE);
                // The starting quantity comes from the shared takeaway cart, so reopening the
                // dialog shows what was added earlier.
                int quantity = AppConfig.getInstance().takeaway.getItemQuantity(mItem.itemNO);
                tvQuantity.setText(String.format("%d", quantity));

                ivbtnMinus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Takeaway takeaway = AppConfig.getInstance().takeaway;
                        int quantity = takeaway.getItemQuantity(mItem.itemNO);

                        // Decreases are ignored at 0, so the stored quantity never goes negative.
                        if (quantity > 0) {
                            // The cart entry is written with the item's own selling price and
                            // unit, not with a branch price from the list.
                            takeaway.updateItem(mItem.itemNO, mItem.itemName, quantity - 1, mItem.sellingPrice, mItem.salesUnit);

                            // When the count reaches 0 (for example 1 minus 1), the item's branch
                            // price mapping is removed from the cart as well.
                            if (quantity - 1 == 0) {
                                takeaway.removePriceMapping(mItem.itemNO, priceList);
                            }

                            tvQuantity.setText(String.format("%d", quantity - 1));
                        }
                    }
                });

                ivbtnPlus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Takeaway takeaway = AppConfig.getInstance().takeaway;
                        int quantity = takeaway.getItemQuantity(mItem.itemNO);

                        // Caps the quantity at 99: from 98 a tap stores 99, and at 99 further taps
                        // do nothing.
                        if (quantity < 99) {
                            takeaway.updateItem(mItem.itemNO, mItem.itemName, quantity + 1, mItem.sellingPrice, mItem.salesUnit);
                            // The price mapping is added on every increase, and the minus handler
                            // removes it again only when the count drops to zero.
                            takeaway.addPriceMapping(mItem.itemNO, priceList);
                            tvQuantity.setText(String.format("%d", quantity + 1));
                        }
                    }
                });

                // Initialize Dialog
                addToCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addToCartDialog.setContentView(addToCartView);
                addToCartDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addToCartDialog.setCanceledOnTouchOutside(true);
                addToCartDialog.setCancelable(true);
                addToCartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addToCartDialog.show();
            }
        });
    }

    /**
     * Does nothing for a null item number, so no message reaches the Handler and the loading
     * dialog just closes in onPostExecute.
     */
    private void requestItemInformation(final String noString, int entryType, boolean isFirst) {
        if (noString != null) {
            loadingItemFromWeb(noString, entryType, isFirst);
        }
    }

    /**
     * Runs on the background thread: it stores the fetched item in mItem and reports the outcome
     * to the Handler as a message instead of touching views directly.
     */
    private void loadingItemFromWeb(String noString, int from, boolean isFirst) {
        try {
            String appComId = AppConfig.getInstance().getAppComId();
            String deviceId = AppConfig.getInstance().getDeviceId();

            // Reloads (isFirst false) choose by mEntryType between a search fetch and a fetch by
            // item number; the first load always fetches by number.
            if (!isFirst) {
                if (mEntryType == Const.From_Search) {
                    // Get Item from Server
                    mItemList = WebServiceUtil.getInstance().searchItemByInputString(appComId, mCategoryCode, deviceId);
                    // An empty or null result returns with no message, so the Handler shows
                    // neither item data nor an error dialog.
                    if (mItemList == null || mItemList.size() == 0) {
                      return;
                    }

                    mItem = mItemList.get(mItemIndex);
                    Message msg = handler.obtainMessage(Const.ITEM_SUCCESS);
                    handler.sendMessage(msg);
                } else {
                    try {
                        // A failure here is only printed; if mItem stays null the method returns
                        // without notifying the Handler.
                        mItem = WebServiceUtil.getInstance().getItemDataByNo_TimeTicks(appComId, deviceId, mItemNo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (mItem == null) {
                        return;
                    }
                    Message msg = handler.obtainMessage(Const.ITEM_SUCCESS);
                    handler.sendMessage(msg);
                }
            } else {
                // Get Item from Server
                 try {
                    // Exceptions from this fetch are caught right here, so a failed first load
                    // leaves mItem null and turns into MESSAGE_WEB_EXCEPTION just below.
                    mItem = WebServiceUtil.getInstance().getItemDataByNo_TimeTicks(appComId, deviceId, mItemNo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Picks the message from mItem: null leads the Handler to the server-busy alert,
                // anything else to ITEM_SUCCESS.
                Message msg = handler.obtainMessage(mItem == null ? Const.MESSAGE_WEB_EXCEPTION : Const.ITEM_SUCCESS);
                handler.sendMessage(msg);
            }
        } catch (WebException ex) {
            ex.printStackTrace();
            Message msg = handler.obtainMessage(Const.MESSAGE_WEB_EXCEPTION);
            handler.sendMessage(msg);
        } catch (IOException ex) {
            ex.printStackTrace();
            Message msg = handler.obtainMessage(Const.MESSAGE_EXCEPTION);
            handler.sendMessage(msg);
        }
    }

    /**
     * Called from the Handler on the UI thread once mItem is set; it fills the texts and decides
     * which action buttons are visible.
     */
    private void updateItemInformation() {
        mTextViewItemName.setText(mItem.itemName);

        // A selling price of zero or less hides the price line entirely instead of showing a zero
        // amount.
        if (mItem.sellingPrice > 0) {
            mTextViewSellingPrice.setText(DataStorage.getInstance().company.currency + numberFormat.format(mItem.sellingPrice));
            mTextViewSellingPrice.setVisibility(View.VISIBLE);
        } else {
            mTextViewSellingPrice.setVisibility(View.GONE);
        }

        // An empty or null description leaves the description view untouched.
        if (mItem.itemDescription != null && mItem.itemDescription.length() > 0) {
            itemDescription.setText(mItem.itemDescription);
        }

        // A non-empty phone number shows the dial button; its click either opens
        // ReservationActivity or dials the number.
        if (!mItem.itemTel.equals("")) {
            btnDial.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ReservationActivity opens only when both reservation times are set,
                    // reservations are visible and checkReservationStarted() returns true; every
                    // other combination falls back to the dialer.
                    if (DataStorage.getInstance().company.reservationStartTime != null && DataStorage.getInstance().company.reservationEndTime != null) {
                        if (DataStorage.getInstance().company.isReservationVisible) {
                            if (ToolKit.checkReservationStarted()) {
                                startActivity(new Intent(SlidingItemDetailActivity.this, ReservationActivity.class));
                            } else {
                                try {
                                    // ACTION_DIAL only fills the dialer with the number; a failure
                                    // to start it, such as no dialer app, is caught and printed.
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mItem.itemTel)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mItem.itemTel)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mItem.itemTel)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            btnDial.setVisibility(View.VISIBLE);
        } else {
            btnDial.setVisibility(View.GONE);
        }

        // Coordinates of exactly 0,0 count as having no location and hide the map button.
        if (mItem.latitude == 0 && mItem.longitude == 0) {
            btnLocation.setVisibility(View.GONE);
        } else {
            btnLocation.setVisibility(View.VISIBLE);
            btnLocation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the chooser dialog, whose answer comes back through onChoose.
                    MapChooserDialogFragment mDialogFragment = new MapChooserDialogFragment();
                    mDialogFragment.show(getSupportFragmentManager(), "MapChooserDialogFragment");
                }
            });
        }
    }

    /**
     * Posts ITEM_IMAGE_SUCCESS, so the pager is built in a later Handler pass after
     * updateItemInformation has finished.
     */
    private void loadingItemImage() {
        Message msg = handler.obtainMessage(Const.ITEM_IMAGE_SUCCESS);
        handler.sendMessage(msg);
    }

    /**
     * Colours the whole title, from index 0 to its length, with the company caption colour before
     * handing it to the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0, title.length(), 0);
        getSupportActionBar().setTitle(spannable);
    }

    /**
     * One-time setup: wallpaper, action bar styling, description scrolling, panel behaviour and
     * the Handler that receives background results.
     */
    private void init() {
        loadWallPaper(wallPaperLayout);
        if (DataStorage.getInstance().company != null) {
            // The gradient is applied only when both colours are set; a value of -1 in either one
            // leaves the default action bar background.
            if (DataStorage.getInstance().company.Title_Bar_Start_Color != -1 && DataStorage.getInstance().company.Title_Bar_End_Color != -1) {
                int startColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
                int endColor = DataStorage.getInstance().company.Title_Bar_End_Color;

                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
                background.setGradientType(GradientDrawable.LINEAR_GRADIENT);

                getSupportActionBar().setBackgroundDrawable(background);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Giving the description a reference to the panel lets the text view and the panel share
        // touch handling.
        itemDescription.setSlidingLayout(slidingPanel);

        slidingPanel.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        // Anchors the panel at 0.3 of its slide range.
        slidingPanel.setAnchorPoint(0.3f);
        slidingPanel.setPanelSlideListener(new PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelExpanded(View panel) {
                // Once the panel is fully open, a scrollable description takes the touches (the
                // panel stops intercepting) and is moved to a 1-pixel offset; a short description
                // leaves touches with the panel.
                if (itemDescription.isScrollable()) {
                    slidingPanel.setmInterceptTouch(false);
                    itemDescription.scrollTo(0, 1);
                } else {
                    slidingPanel.setmInterceptTouch(true);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing gives touches back to the panel and resets the description to the
                // top.
                slidingPanel.setmInterceptTouch(true);
                itemDescription.scrollTo(0, 0);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

        });

        // Handler
        handler = new Handler() {
            // Runs on the main thread and reacts to the codes sent by loadingItemFromWeb and
            // loadingItemImage.
            public void handleMessage(Message msg) {
                if(msg.what == Const.ITEM_SUCCESS) {
                    // Collect the time ticks of the available images
                    mImageSizeList = new ArrayList<Long>();
                    // Only positive image ticks are collected, in order 1 to 4; for ticks of 5, 0,
                    // 7 and 0 the list is [5, 7] and the pager gets 2 pages.
                    if (mItem.imageTimeTicks1 > 0) {
                        mImageSizeList.add(mItem.imageTimeTicks1);
                    }

                    if (mItem.imageTimeTicks2 > 0) {
                        mImageSizeList.add(mItem.imageTimeTicks2);
                    }

                    if (mItem.imageTimeTicks3 > 0) {
                        mImageSizeList.add(mItem.imageTimeTicks3);
                    }

                    if (mItem.imageTimeTicks4 > 0) {
                        mImageSizeList.add(mItem.imageTimeTicks4);
                    }

                    updateItemInformation();
                    loadingItemImage();
                } else if (msg.what == Const.ITEM_IMAGE_SUCCESS) {
                    // Builds the pager from the freshly filled mImageSizeList; the page limit
                    // equals the page count, so every image page is kept alive at once.
                    mAdapter = new MyViewPagerAdapter(getBaseContext());
                    mPager.setAdapter(mAdapter);
                    mPager.setOffscreenPageLimit(mAdapter.getCount());
                    mIndicator.setViewPager(mPager);
                } else if (msg.what == Const.MESSAGE_WEB_EXCEPTION) {
                    // Shows the server-busy alert, reached when the first load returns no item or
                    // a WebException is caught.
                    ToolKit.showAlertDialog(SlidingItemDetailActivity.this, R.string.Alert_Friendly, R.string.Alert_ServerBusy, null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else if (msg.what == Const.EXCEPTION_FILENOTFOUND) {
                    ToolKit.showAlertDialog(SlidingItemDetailActivity.this, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_FieldNotFound);
                } else if (msg.what == Const.EXCEPTION_IOEXCPETION) {
                    ToolKit.showAlertDialog(SlidingItemDetailActivity.this, R.string.Alert_Friendly, R.string.Menu_OK, R.string.Alert_IOException);
                }
            }
        };
    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated
     * sliding_item_detail layout.
     */
    private void bindLayoutObjects() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        wallPaperLayout = (LinearLayout) findViewById(R.id.linearLayoutCompanyWallpaper);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mTextViewItemName = (TextView) findViewById(R.id.TextView_ItemName);
        mTextViewSellingPrice = (TextView) findViewById(R.id.TextView_SellingPrice);
        itemDescription = (ScrollableTextView) findViewById(R.id.TextView_ItemDescription);
        btnAddToCart = (ImageView) findViewById(R.id.addToCartButton);
        btnVote = (ImageView) findViewById(R.id.voteButton);
        btnDial = (ImageView) findViewById(R.id.dialButton);
        btnLocation = (ImageView) findViewById(R.id.locationButton);
    }

    /**
     * Pager adapter with one ItemImageView per entry of mImageSizeList, so mImageSizeList has to
     * be filled before it is created.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private final Context context;
        private int[] scrollPosition = null;

        public MyViewPagerAdapter(Context context) {
            this.context = context;
            // Sizes the per-page scroll array to the page count; each entry starts at 0.
            scrollPosition = new int[getCount()];
            for (int i = 0; i < getCount(); i++) {
                scrollPosition[i] = 0;
            }
            LinearLayout mIndicatorLayout = (LinearLayout) findViewById(R.id.ll_indicator);
            // The dot indicator row appears only when there are at least two images.
            if (getCount() > 1) {
                mIndicatorLayout.setVisibility(View.VISIBLE);
            } else {
                mIndicatorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            // The page count is the number of positive image ticks gathered by the Handler.
            return mImageSizeList.size();
        }

        @Override
        public Object instantiateItem(View pager, final int position) {
            // Each page loads the image of mItemNo at its position, and page n is given the tick
            // field n+1 from mItem, so page 0 uses imageTimeTicks1.
            ItemImageView itemImageView = new ItemImageView(context).setItemNo(mItemNo).setImageIndex(position);

            if (position == 0) {
                itemImageView.setImageTimeTick(mItem.imageTimeTicks1);
            }

            if (position == 1) {
                itemImageView.setImageTimeTick(mItem.imageTimeTicks2);
            }

            if (position == 2) {
                itemImageView.setImageTimeTick(mItem.imageTimeTicks3);
            }

            if (position == 3) {
                itemImageView.setImageTimeTick(mItem.imageTimeTicks4);
            }

            ((ViewPager) pager).addView(itemImageView, 0);

            return itemImageView;
        }

        /**
         * Removes the page view that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((ItemImageView) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain equality matches a
            // view to its page.
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the adapter saves no state of its own.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }
    }

    /**
     * Sends one vote for the given campaign and reports the server's result code in an alert.
     */
    private class VoteCampaignTask extends AsyncTask<Campaign, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog(SlidingItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataUploading));
        }
        @Override
        protected Integer doInBackground(Campaign... params) {
            Campaign campaign = params[0];
            String categoryCode = campaign.categoryCode;
            String itemNo = campaign.itemNo;
            // -100 is the result kept when the call throws, and it maps to the server-busy message
            // below.
            int result = -100;

            try {
                String appComId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                result = WebServiceUtil.getInstance().Vote(appComId, deviceId, categoryCode, itemNo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissLoadingDialog();
            // Reloads the campaign list after every vote attempt so that vote counts and canVote
            // flags are refreshed.
            new RefreshCampaignListTask().execute((String)null);

            // Maps result codes to messages, for example -4 to already voted and 0 to success; any
            // code not listed keeps the server-busy message.
            int resultMessage = R.string.Alert_ServerBusy;
            switch (result) {
                case -100:
                    resultMessage = R.string.Alert_ServerBusy;
                    break;
                case -4:
                    resultMessage = R.string.Alert_AlreadyVote;
                    break;
                case -3:
                    resultMessage = R.string.Alert_ItemNotFound;
                    break;
                case -2:
                    resultMessage = R.string.Alert_InvalidEmail;
                    break;
                case -1:
                    resultMessage = R.string.Alert_InvalidUser;
                    break;
                case 0:
                    resultMessage = R.string.Alert_ConfirmVoteSuccessful;
            }
            ToolKit.showAlertDialog(SlidingItemDetailActivity.this, R.string.Alert_Friendly, resultMessage, null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Acknowledging the result also closes the vote dialog that started the vote.
                    voteDialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks the server for per-branch prices of the current item; a non-empty answer shows the
     * add-to-cart button.
     */
    private class CheckIsTakeawayItemTask extends AsyncTask<String, Integer, ArrayList<ItemBranchPrice>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog(SlidingItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataLoading));
        }

        @Override
        protected ArrayList<ItemBranchPrice> doInBackground(String... params) {
            // Stays null when the request throws, and onPostExecute then leaves the add-to-cart
            // button alone.
            ArrayList<ItemBranchPrice> result = null;

            try {
                String comId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                result = WebServiceUtil.getInstance().GetBranchPriceByItemNo(comId, deviceId, mItem.itemNO);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemBranchPrice> list) {
            try {
                // If found any price list link with this item, then add to cart drop menu will be showing below item information
                if (list != null && list.size() > 0) {
                    showAddToCart(list);
                }
            } finally {
                // The finally block closes the loading dialog even if building the cart button
                // throws.
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Reloads the campaigns for the current item and rebuilds the vote button from them.
     */
    private class RefreshCampaignListTask extends AsyncTask<String, Integer, ArrayList<Campaign>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog(SlidingItemDetailActivity.this, false, getResources().getString(R.string.Alert_DataLoading));
        }
        @Override
        protected ArrayList<Campaign> doInBackground(String... params) {
            ArrayList<Campaign> campaignList = null;

            try {
                String comId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();
                // Campaigns come from the WebServiceUtil_XE service, keyed by company, device and
                // the item number of mItem.
                campaignList = WebServiceUtil_XE.getInstance().getCampaignListByLoginUser(comId, deviceId, mItem.itemNO);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return campaignList;
        }

        @Override
        protected void onPostExecute(ArrayList<Campaign> campaignList) {
            try {
                // A null result from a failed request is stored as well, and
                // updateDefaultItemScrollView then hides the vote button.
                mCampaignList = campaignList;
                updateDefaultItemScrollView();
            } finally {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Fetches or reuses a cached file of the currently shown image and offers it to share targets;
     * its fields are filled through the chained setters before execute.
     */
    private class ShareTask extends AsyncTask<String, Integer, String> {
        Context mContext = null;
        String mComId = null;
        String mDeviceId = null;
        int mWidth = 0;
        int mHeight = 0;
        Bitmap result = null;

        public ShareTask setContext(Context context) {
            mContext = context;
            return this;
        }

        public ShareTask setComId(String comId) {
            mComId = comId;
            return this;
        }

        public ShareTask setDeviceId(String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public ShareTask setImageSize(int imageWidth, int imageHeight) {
            mWidth = imageWidth;
            mHeight = imageHeight;
            return this;
        }
        @Override
        protected void onPreExecute() {
            showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = null;

            try {
                // The server's tick for the current page's image is part of the cache key, so a
                // changed image on the server yields a different file.
                long timeTicks = WebServiceUtil.getInstance().getItemImageTimeTicks(mComId, mDeviceId, mItemNo, mPager.getCurrentItem());
                boolean isFileExists = ToolKit.isItemImageExists(mItemNo, mPager.getCurrentItem(), mWidth, mHeight, timeTicks);

                // Downloads and saves the large image only when no file exists for this item,
                // page, size and tick; otherwise the existing file path is reused.
                if (!isFileExists) {
                    result = WebServiceUtil.getInstance().getItemBigImage(mComId, mDeviceId, mItemNo, mPager.getCurrentItem(), mWidth, mHeight);
                    filePath = ToolKit.saveItemImage(result, mItemNo, mPager.getCurrentItem(), mWidth, mHeight, timeTicks);
                } else {
                    filePath = ToolKit.getItemImageFilePath(mItemNo, mPager.getCurrentItem(), mWidth, mHeight, timeTicks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays null when any step throws.
            return filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Shares the saved file as an image/jpeg stream through the system chooser, with
                // an empty chooser title.
                Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);
                shareCaptionIntent.setType("image/jpeg");
                shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + result));
                startActivity(Intent.createChooser(shareCaptionIntent, ""));
            } finally {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * First load of the item: it reads the launch extras, fetches the item through
     * requestItemInformation, then builds the pager and starts the follow-up tasks.
     */
    private class RefreshItemDetailTask extends AsyncTask<String, Integer, Item> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog(SlidingItemDetailActivity.this, false,
                    getResources().getString(R.string.Alert_DataLoading));
            // The intent extras are read here on the UI thread, before doInBackground, which needs
            // mItemNo.
            mItemNo = getIntent().getStringExtra("Key_ItemNO");
            mCategoryCode = getIntent().getStringExtra("Key_Category_CODE");
            mCategoryDescription = getIntent().getStringExtra("Key_Category_Description");
            mItemNoArray = getIntent().getStringArrayListExtra("Key_ItemNo_Array");
            // indexOf gives -1 when mItemNo is not in the array.
            mItemIndex = mItemNoArray.indexOf(mItemNo);
        }

        @Override
        protected Item doInBackground(String... params) {
            // The returned Item is always null; the loaded item reaches the rest of the class
            // through mItem, which requestItemInformation sets.
            Item item = null;
            requestItemInformation(mItemNo, mEntryType, true);
            return item;
        }

        @Override
        protected void onPostExecute(Item item) {
            try {
                // The category description becomes the title even when loading failed.
                setTitle(mCategoryDescription);
                // With no item loaded, the early return still runs the finally block, so the
                // loading dialog closes.
                if (mItem == null) {
                    return;
                }
                mAdapter = new MyViewPagerAdapter(getBaseContext());
                mPager.setAdapter(mAdapter);
                mPager.setOffscreenPageLimit(mAdapter.getCount());
                mIndicator.setViewPager(mPager);
                // Both follow-up tasks read mItem.itemNO, so they start only after a non-null item
                // is available.
                new RefreshCampaignListTask().execute((String)null);
                new CheckIsTakeawayItemTask().execute((String)null);
            } finally {
                dismissLoadingDialog();
                // Rebuilds the options menu so the share action is shown again now that loading
                // has ended.
                invalidateOptionsMenu();
            }
        }
    }
}
