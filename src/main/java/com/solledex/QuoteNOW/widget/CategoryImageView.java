/*
 * Shows a category picture sized to the view's width, with a centered spinner while no picture is
 * shown. Callers set the category code and table type through chained setters, optionally with a
 * version time tick and center crop, before layout, since loading starts only in onSizeChanged.
 * There the view shows a cached full image for that width and tick, accepting a half-width copy
 * when not on Wi-Fi. Otherwise it shows any cached thumbnail or the spinner, cancels the previous
 * download and starts a new one that targets the inner ImageView.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class CategoryImageView extends FrameLayout {

    /**
     * Spinner side length in dp, converted to pixels when the spinner is built.
     */
    private static int PROGRESSBAR_SIZE = 30;

    private Context mContext = null;
    private String mCategoryCode = null;
    private Category.TableType mTableType = null;

    // Variables for time ticking.
    private long mImageTimeTick = -1;
    private boolean mIsThumbnailLoaded = false;

    // Variables for child views
    private ImageView mImage;
    private ProgressBar mSpinner;
    /**
     * Download started by the latest size change, kept so that a newer size change can cancel it.
     */
    private WebServiceUtil.getCategoryImageTask mGetImageTask = null;

    public CategoryImageView(Context context) {
        super(context);
        mContext = context;

        // Every constructor builds the image and spinner children, so setCenterCrop can use mImage
        // at once.
        setDefaultBitmap();
    }

    public CategoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

        setDefaultBitmap();
    }

    public CategoryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

        setDefaultBitmap();
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * Stacks the spinner over the image, both centered; the spinner is indeterminate and stays
     * visible until a picture is set.
     */
    private void setDefaultBitmap() {
        mImage = new ImageView(mContext);
        mImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) mImage.getLayoutParams();
        imageLayoutParams.gravity = Gravity.CENTER;

        mSpinner = new ProgressBar(mContext);
        mSpinner.setLayoutParams(new FrameLayout.LayoutParams(
                ToolKit.dip2px(mContext, PROGRESSBAR_SIZE),
                ToolKit.dip2px(mContext, PROGRESSBAR_SIZE)));
        mSpinner.setIndeterminate(true);
        FrameLayout.LayoutParams spinnerLayoutParams = (FrameLayout.LayoutParams) mSpinner.getLayoutParams();
        spinnerLayoutParams.gravity = Gravity.CENTER;

        addView(mImage);
        addView(mSpinner);
    }
    
    public CategoryImageView setCategoryCode(String categoryCode) {
        mCategoryCode = categoryCode;
        return this;
    }

    public CategoryImageView setTableType(Category.TableType tableType) {
        mTableType = tableType;
        return this;
    }

    /**
     * Switches from the default CENTER_INSIDE to filling the view and cropping the overflow.
     */
    public CategoryImageView setCenterCrop() {
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return this;
    }

    /**
     * The default of -1 means no version is known: no cached full image is looked up, and only a
     * thumbnail or a download is used.
     */
    public CategoryImageView setImageTimeTick(long timeTick) {
        mImageTimeTick = timeTick;
        return this;
    }

    /**
     * True only when the Wi-Fi network is available and in the CONNECTED state.
     */
    private boolean isWifiConnected() {
        // Check if it's WiFi call
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return wifi.isAvailable()
                && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        // Nothing loads until both code and table type are set; setting them after the last size
        // change loads nothing.
        if (mCategoryCode != null && mTableType != null) {
            int imageWidth = getWidth();
            // Height is always -1, so images are matched by width alone, and the check below only
            // guards against a zero width.
            int imageHeight = -1;
            if (imageWidth != 0 && imageHeight != 0) {
                String comId = AppConfig.getInstance().getAppComId();
                String deviceId = AppConfig.getInstance().getDeviceId();

                boolean isFileExists = false;
                if (mImageTimeTick != -1) {
                    isFileExists = ToolKit.isCategoryImageExists(
                            mTableType, mCategoryCode,
                            imageWidth, imageHeight, mImageTimeTick);

                    // Off Wi-Fi a half-width copy is accepted; for example, a 720 px view also
                    // checks for a 360 px image.
                    if (!isFileExists && !ToolKit.isUsingWifi(mContext)) {
                        // Check if half-size images are available

                        imageWidth = imageWidth / 2;
                        isFileExists = ToolKit.isCategoryImageExists(
                                mTableType, mCategoryCode,
                                imageWidth, imageHeight, mImageTimeTick);
                    }
                }

                // The cached file is read with the width that found it, which may have been
                // halved.
                if (isFileExists) {
                    // Show the image
                    Bitmap image = ToolKit.getCategoryImage(
                            mTableType, mCategoryCode,
                            imageWidth, imageHeight, mImageTimeTick);
                    mSpinner.setVisibility(View.GONE);
                    mImage.setImageBitmap(image);
                } else {
                    // Show thumbnail
                    Bitmap image = ToolKit.getCategoryImage(
                            mTableType, mCategoryCode,
                            imageWidth, imageHeight, -1L);
                    if (image != null) {
                        mSpinner.setVisibility(View.GONE);
                        mImage.setImageBitmap(image);
                    } else {
                        mSpinner.setVisibility(View.VISIBLE);
                    }

                    // Only one download per view is kept; a newer size change cancels the older
                    // one, which may be fetching a different width.
                    if (mGetImageTask != null) {
                        mGetImageTask.cancel(true);
                    }

                    mGetImageTask =
                            new WebServiceUtil.getCategoryImageTask()
                                    .setContext(mContext)
                                    .setComId(comId)
                                    .setDeviceId(deviceId)
                                    .setCategoryCode(mCategoryCode)
                                    .setTableType(mTableType)
                                    .setImageSize(imageWidth, imageHeight)
                                    .setImageTimeTick(mImageTimeTick)
                                    .setProgressBar(mSpinner);
                    // Download image asynchronously.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Uses the parallel pool on Android 3.0 and later, where plain execute
                        // runs tasks one at a time; the ImageView is passed as the task's
                        // argument.
                        mGetImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImage);
                    } else {
                        mGetImageTask.execute(mImage);
                    }
                }
            }
        }
    }
}
