/*
 * Shows a banner ad for one of several slots and reports its impressions and clicks to the web
 * service. init picks the slot's ad code, its parallel link and counter lists from DataStorage and
 * its cached-image prefix, then shows cached image 0. It also wires a click handler that opens the
 * ad's link. For the TOP slot, startBannerTop and loadNewBannerTop rotate images on Handler
 * timers, and a close button skips ahead. For other slots, a bouncing pin calls the CrazyBanner,
 * and startAnimation slides the banner away to reveal a hidden view. Animations requested before
 * the window has focus are only flagged; onWindowFocusChanged runs them once focus arrives.
 */
package com.solledex.QuoteNOW.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.GridParentActivity;
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

import java.util.ArrayList;

/**
 * Callers set the ad type, and for the slide the hidden view, before init. init can be called
 * again because it first clears all children and animation.
 */
public class AdvertisementBannerImageView extends RelativeLayout {
    
    private Context mContext    = null;
    private ImageView mBanner   = null;
    private ImageView mPin      = null;
    private ImageView mHiddenView = null;
    private ImageView mClose    = null;
    
    private View.OnClickListener
            mAdClickListener = null,
            mHiddenClickListener = null,
            mCloseClickListener = null;
    
    /**
     * Parallel lists indexed by banner position: target link, image link and display seconds. They
     * are the DataStorage lists themselves, assigned by reference, so the same index must be valid
     * in all three.
     */
    private ArrayList<String> mImageContentLink = null;
    private ArrayList<String> mImageLink        = null;
    /**
     * Seconds each image stays up. A negative value also queues the image to repeat after the list
     * runs out. A value of 0 stops rotation on that image.
     */
    private ArrayList<Integer> mImageCounter    = null;
    
    private AdData.AdType mAdType = null;
    private String mAdCode      = null;
    /**
     * Prefix of cached image names; position n is stored as prefix_n, for example
     * top_banner_advertising_2.
     */
    private String mFileName    = null;
    /**
     * Index of the image on screen, read by both the click handler and the rotation.
     */
    private int mBannerTopCurrent = 0;

    /**
     * Holds the pending changeBanner timer. It is replaced on every startBannerTop call, so only
     * the latest one can be cancelled.
     */
    private Handler mHandler    = null;

    /**
     * Queue of positions with negative counters waiting to be shown again; it is created only for
     * the TOP type.
     */
    private ArrayList<Integer> mLoopingPosition = null;
    /**
     * Set once rotation has passed the last position; after that only queued positions are shown.
     */
    private Boolean isLooping = false;
    private CrazyBanner mCrazyBanner = null;

    /**
     * Current content link and image link joined by '|'. It is sent with the ad code on
     * impressions and clicks.
     */
    private String mJpgNLink    = null;

    /**
     * Set when an animation is requested before the window has focus; onWindowFocusChanged runs
     * the animation and clears the flag.
     */
    private boolean isPendingAniTop     = false;
    private boolean isPendingAniBottom  = false;

    private boolean isParentFocused     = false;

    public AdvertisementBannerImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AdvertisementBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AdvertisementBannerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    public void setHiddenView(ImageView iv) {
        mHiddenView = iv;
    }
    
    public void setAdType(AdData.AdType adType) {
        mAdType = adType;
    }
    
    public void setCrazyBanner(CrazyBanner crazyBanner) {
        mCrazyBanner = crazyBanner;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is stored before the pending starts below so that startBannerTop and
        // startAnimation run now instead of deferring again.
        isParentFocused = hasFocus;
        if (hasFocus && getVisibility() == View.VISIBLE){
            // Each focus gain while visible reports one more impression of the image currently on
            // screen.
            new SaveAdvertisingRequest().execute(new String[][]{{mAdCode, mJpgNLink}});
            if (isPendingAniTop){
                isPendingAniTop = false;
                startBannerTop();
            }
            if (isPendingAniBottom){
                isPendingAniBottom = false;
                startAnimation();
            }
            Log.d("onWindowFocusChanged", String.valueOf(hasFocus)+ " " +mAdCode);
        }
    }

    public boolean init(){
        removeAllViews();
        clearAnimation();
        boolean result = false;
        
        mBanner = new ImageView(mContext);
        // The fixed id lets the close button and the pin align their right edges to the banner.
        mBanner.setId(2047);
        // Each type selects its own ad code, data lists and cache prefix; the close button and the
        // looping queue exist only for TOP.
        if (mAdType == AdData.AdType.TOP) {
            mAdCode = "B1";
            
            mClose = new ImageView(mContext);
            mLoopingPosition = new ArrayList<Integer>();
            mClose.setImageResource(R.drawable.fad_close);
            
            mImageContentLink   = DataStorage.getInstance().company.bannerTopAdvertisingContentLink;
            mImageLink          = DataStorage.getInstance().company.bannerTopAdvertisingImageLink;
            mImageCounter       = DataStorage.getInstance().company.bannerTopAdvertisingCounter;
            mFileName           = "top_banner_advertising";
            
        } else if (mAdType == AdData.AdType.MAINPAGE) {
            mAdCode = "B2";
            
            mImageContentLink   = DataStorage.getInstance().company.mainPageAdvertisingContentLink;
            mImageLink          = DataStorage.getInstance().company.mainPageAdvertisingImageLink;
            mImageCounter       = DataStorage.getInstance().company.mainPageAdvertisingCounter;
            mFileName           = "main_page_banner_advertising";
            
        } else if (mAdType == AdData.AdType.RUNPAGE) {
            mAdCode = "B3";
            
            mImageContentLink   = DataStorage.getInstance().company.runPageAdvertisingContentLink;
            mImageLink          = DataStorage.getInstance().company.runPageAdvertisingImageLink;
            mImageCounter       = DataStorage.getInstance().company.runPageAdvertisingCounter;
            mFileName           = "run_page_banner_advertising";
            
        } else if (mAdType == AdData.AdType.SECONDPAGE) {
            mAdCode = "B4";

            mImageContentLink = DataStorage.getInstance().company.secondPageAdvertisingContentLink;
            mImageLink = DataStorage.getInstance().company.secondPageAdvertisingImageLink;
            mImageCounter = DataStorage.getInstance().company.secondPageAdvertisingCounter;
            mFileName = "second_page_banner_advertising";
        } else if (mAdType == AdData.AdType.THIRDPAGE) {
                mAdCode = "B5";

                mImageContentLink = DataStorage.getInstance().company.thirdPageAdvertisingContentLink;
                mImageLink = DataStorage.getInstance().company.thirdPageAdvertisingImageLink;
                mImageCounter = DataStorage.getInstance().company.thirdPageAdvertisingCounter;
                mFileName = "third_page_banner_advertising";
        }
        else {
            // An unset or unknown type leaves the view untouched and returns false.
            return result;
        }
        
        // If either list is empty, nothing is added and false is returned. Otherwise the result is
        // true even when image 0 is not cached and the view is hidden.
        if (mImageContentLink.isEmpty() == false
                && mImageLink.isEmpty() == false) {
            if (ToolKit.isBannerAdvertisingImageExists(mFileName+"_"+String.valueOf(0)) == true) {
                mJpgNLink = mImageContentLink.get(0) +"|"+ mImageLink.get(0);
                mBanner.setImageBitmap(
                        ToolKit.getBannerAdvertisingImage(mFileName+"_"+String.valueOf(0)));
                mBanner.setAdjustViewBounds(true);
                
                RelativeLayout.LayoutParams mBannerLP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mBannerLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mBanner.setLayoutParams(mBannerLP);

                mAdClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read at click time, so TOP rotation changes the target. The
                        // click is reported even when the link is blank.
                        String advertisingContentLink = mImageContentLink.get(mBannerTopCurrent).trim();
                        new ParseAdvertisingLink().execute(new String[][]{{mAdCode, mJpgNLink}});
                        if (advertisingContentLink.equals("") == false) {
                            Uri uri = Uri.parse(mImageContentLink.get(mBannerTopCurrent));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // A link that no installed app can open is only logged.
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                AdvertisementBannerImageView.this.setOnClickListener(mAdClickListener);

                AdvertisementBannerImageView.this.addView(mBanner);
                if (mAdType == AdData.AdType.TOP) {
                    mBannerTopCurrent = 0;
                    
                    int mCloseSize = getResources().getInteger(R.integer.advertising_close_height);
                    int padding = ToolKit.dip2px(mContext, 3);
                    
                    RelativeLayout.LayoutParams mCloseLP = new RelativeLayout.LayoutParams(
                            ToolKit.dip2px(mContext, mCloseSize),
                            ToolKit.dip2px(mContext, mCloseSize));
                    mCloseLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mCloseLP.addRule(RelativeLayout.ALIGN_RIGHT, mBanner.getId());
                    
                    mClose.setLayoutParams(mCloseLP);
                    mClose.setPadding(0, padding, padding, 0);

                    mCloseClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels the running timer first so it does not advance a second time
                            // after this manual skip.
                            if(mHandler != null){
                                mHandler.removeCallbacks(changeBanner);
                            }
                            loadNewBannerTop();
                        }
                    };
                    mClose.setOnClickListener(mCloseClickListener);
                    
                    AdvertisementBannerImageView.this.addView(mClose);
                    
                }
                setVisibility(View.VISIBLE);
                
                // The bouncing pin appears only for non-TOP slots with more than one link; tapping
                // it asks the CrazyBanner to show.
                if (mImageContentLink.size()>1&&mAdType!=AdData.AdType.TOP){
                    startVibrate();
                    // The pin reuses the close button's size resource.
                    int mPinSize = getResources().getInteger(R.integer.advertising_close_height);

                    mPin = new ImageView(mContext);
                    mPin.setImageResource(R.drawable.fad_pin);
                    mPin.setAdjustViewBounds(true);

                    RelativeLayout.LayoutParams mPinLP = new RelativeLayout.LayoutParams(
                            ToolKit.dip2px(mContext, mPinSize),
                            ToolKit.dip2px(mContext, mPinSize));
                    mPinLP.setMargins(0,0, ToolKit.dip2px(mContext,2),0);
                    mPinLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mPinLP.addRule(RelativeLayout.ALIGN_RIGHT, mBanner.getId());

                    mPin.setLayoutParams(mPinLP);
                    mPin.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCrazyBanner != null){
                                mCrazyBanner.forceShow();
                            }
                        }
                    });
                    AdvertisementBannerImageView.this.addView(mPin);

                }
            } else {
                setVisibility(View.GONE);
            }
            result = true;
        }
        
        return result;
    }
    
    /**
     * Delays are whole seconds taken as absolute values: a counter of -3 keeps the image up for
     * 3000 ms. A counter of 0 posts nothing, so the current image stays.
     */
    public void startBannerTop() {
        // Without focus the timer is not started; onWindowFocusChanged calls this again later.
        if (!isParentFocused){
            isPendingAniTop     = true;
        }
        else{
            if(mImageCounter.size() != 0) {
                // The new Handler posts to the calling thread's looper, where the bitmap swap in
                // loadNewBannerTop then runs.
                mHandler = new Handler();
                if (mImageCounter.get(mBannerTopCurrent) != 0){
                    mHandler.postDelayed(changeBanner,
                            Math.abs(mImageCounter.get(mBannerTopCurrent)) * 1000);
                }
            }
        }
    }
    
    private Runnable changeBanner = new Runnable() {
        @Override
        public void run() {
            loadNewBannerTop();
        }
    };
    
    /**
     * Advances to the next position whose cached image exists, skipping missing ones by recursion.
     * With counters [5, -3, -4] the order is 0, then 1 (queue [1]), then 2 (queue [1,2]), then the
     * end is reached and 1 is looped (queue [2]), then 2 (queue [1]), and so on, since a repeated
     * position is queued again as it is left. With no negative counters, the view is hidden after
     * the last image.
     */
    private void loadNewBannerTop() {
        if(mImageCounter.size() != 0) {
            // A negative counter queues the position being left, so it repeats after the end of
            // the list.
            if (mImageCounter.get(mBannerTopCurrent) < 0
                    && ToolKit.isBannerAdvertisingImageExists(mFileName + "_" + String.valueOf(mBannerTopCurrent)) == true) {
                mLoopingPosition.add(mBannerTopCurrent);
            }
            if (isLooping == false 
                    && mBannerTopCurrent < mImageContentLink.size()-1) {
                mBannerTopCurrent++;
                if (ToolKit.isBannerAdvertisingImageExists(mFileName + "_" + String.valueOf(mBannerTopCurrent)) == true) {
                    mJpgNLink = mImageContentLink.get(mBannerTopCurrent) +"|"+ mImageLink.get(mBannerTopCurrent);
                    // Only this first pass reports an impression; repeats taken from the queue do
                    // not.
                    new SaveAdvertisingRequest().execute(new String[][]{{mAdCode, mJpgNLink}});
                    mBanner.setImageBitmap(
                            ToolKit.getBannerAdvertisingImage(mFileName + "_" + String.valueOf(mBannerTopCurrent)));
                    startBannerTop();
                } else {
                    // Image missing: try the following position at once.
                    loadNewBannerTop();
                }
            } else if (mLoopingPosition.size() > 0) {
                isLooping = true;
                mBannerTopCurrent = mLoopingPosition.get(0);
                mLoopingPosition.remove(0);
                if (ToolKit.isBannerAdvertisingImageExists(mFileName + "_" + String.valueOf(mBannerTopCurrent)) == true) {
                    mJpgNLink = mImageContentLink.get(mBannerTopCurrent) +"|"+ mImageLink.get(mBannerTopCurrent);
                    mBanner.setImageBitmap(
                            ToolKit.getBannerAdvertisingImage(mFileName + "_" + String.valueOf(mBannerTopCurrent)));
                    startBannerTop();
                } else {
                    // Image missing: take the next queued position at once.
                    loadNewBannerTop();
                }
            } else {
                // Nothing left to show or repeat, so the banner disappears.
                setVisibility(View.GONE);
            }
        }
    }
    
    
    /**
     * Slides the whole view down by its own height after a delay, over 1.5 s, and holds it there.
     * Calling it again restarts from the resting position.
     */
    public void startAnimation() {
        if (!isParentFocused){
            isPendingAniBottom = true;
        }
        else{
            if (mImageCounter.size() != 0) {
                // Restores the ad click handler that a finished slide replaced.
                setOnClickListener(mAdClickListener);
                // Y moves from 0 to getHeight() pixels, read when the animation is built, so the
                // view must already be laid out.
                Animation pullOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, getHeight());
                // The delay uses position 0's counter only; for example, a counter of 8 waits 8000
                // ms.
                pullOut.setStartOffset(mImageCounter.get(0) * 1000);
                pullOut.setDuration(1500);
                pullOut.setFillAfter(true);
                pullOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once hidden, the hidden view appears. A tap on this view's area hides it
                        // and restarts the delayed slide, since a view animation moves only the
                        // drawing, not the touch area.
                        mHiddenView.setVisibility(View.VISIBLE);
                        setOnClickListener(null);
                        mHiddenClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            mHiddenView.setVisibility(View.GONE);
                            startAnimation();
                            }
                        };
                        setOnClickListener(mHiddenClickListener);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The slide begins when the view is next drawn.
                this.setAnimation(pullOut);
            }
        }
    }
    
    /**
     * Bounces the whole view 5 dp up and back without end. After 1 s it rises over 500 ms, falls
     * over 500 ms, then calls itself, so each cycle takes about 2 s. startAnimation(up) here is
     * the View method taking an Animation, not this class's slide.
     */
    private void startVibrate(){
        Animation up = new TranslateAnimation(0f,0f,
                0f, -ToolKit.dip2px(mContext, 5f));
        // Fill-after keeps the view raised until the down animation starts at -5 dp, so the view
        // does not snap back between the two halves.
        up.setFillAfter(true);
        up.setStartOffset(1000);
        up.setDuration(500);
        up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation down = new TranslateAnimation(0f,0f,
                        -ToolKit.dip2px(mContext, 5f),0f);
                down.setDuration(500);
                down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startVibrate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                startAnimation(down);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(up);
    }
    
    /**
     * Reports an impression of the shown image only when GridParentActivity.appLayout is
     * HILTONGRID.
     */
    public void updateImpressionCount() {
        if (GridParentActivity.appLayout == GridParentActivity.AppLayout.HILTONGRID) {
            new SaveAdvertisingRequest().execute(new String[][]{{mAdCode, mJpgNLink}});
            Log.d("init - ParentActivity.appLayout", mAdCode);
        }
    }
    
    /**
     * Sends one impression record off the UI thread: the ad code, the link pair, and the app
     * company and device ids from AppConfig. An exception is logged and yields false.
     */
    private class SaveAdvertisingRequest extends AsyncTask<String[], Integer, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String[]... params) {
            boolean result = false;
            
            String advertisingCode = params[0][0];
            String advertisingLink = params[0][1];
            String appComId = AppConfig.getInstance().getAppComId();
            String deviceId = AppConfig.getInstance().getDeviceId();
            try {
                result = WebServiceUtil.getInstance()
                    .saveAdvertisingRequest(appComId, deviceId,
                        advertisingCode, advertisingLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isAllBannerLoaded) {

        }
    }
    
    /**
     * Reports a click with the same fields; failure yields an empty string. Opening the link does
     * not wait for this task.
     */
    private class ParseAdvertisingLink extends AsyncTask<String[], Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String[]... params) {

            String result = "";
            String advertisingCode = params[0][0];
            String advertisingLink = params[0][1];
            String appComId = AppConfig.getInstance().getAppComId();
            String deviceId = AppConfig.getInstance().getDeviceId();
            try {
                result = WebServiceUtil.getInstance()
                        .parseAdvertisingLink(appComId, deviceId,
                                advertisingCode, advertisingLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String link) {

        }
    }
}
