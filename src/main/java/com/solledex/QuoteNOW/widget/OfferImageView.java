/*
 * Shows an offer's picture in a FrameLayout that stacks an ImageView under a centered
 * indeterminate spinner. Callers chain setOfferNo and setCenterCrop before layout. Once the view
 * has a nonzero width, onSizeChanged shows any cached image at once, then starts a background
 * download task that is handed the ImageView and the spinner. Each new size cancels the previous
 * task, so only the latest request keeps running.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class OfferImageView extends FrameLayout {

	/**
	 * Spinner side in dip, converted to pixels for the screen density.
	 */
	private static int PROGRESSBAR_SIZE = 30;
	
	private Context mContext = null;
	private String mOfferNo = null;
	private ProgressBar mSpinner = null;
	private ImageView mImage = null;
	private boolean mIsThumbnailLoaded = false;
	
	private boolean isCenterCrop = false;
	private WebServiceUtil.getOfferImageTask mGetImageTask = null;
	
	public OfferImageView(Context context) {
		super(context);
		
		mContext = context;
		setDefaultBitmap();
	}
	
	public OfferImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		// Only this constructor goes through init. Every constructor must set mContext before
		// setDefaultBitmap, which builds the children with it.
		init(context, attrs);
		setDefaultBitmap();
	}

	public OfferImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		setDefaultBitmap();
	}
	
	private void init(Context context, AttributeSet attrs) {
		
		mContext = context;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompanyMainButtonImageView);
		
		typedArray.recycle();
	}
	
	private void setDefaultBitmap() {
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams imageLayoutParams = (LayoutParams) mImage.getLayoutParams();
		imageLayoutParams.gravity = Gravity.CENTER;
		
		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(new LayoutParams(
				ToolKit.dip2px(mContext, PROGRESSBAR_SIZE), 
				ToolKit.dip2px(mContext, PROGRESSBAR_SIZE)));
		mSpinner.setIndeterminate(true);
		LayoutParams spinnerLayoutParams = (LayoutParams) mSpinner.getLayoutParams();
		spinnerLayoutParams.gravity = Gravity.CENTER;
		
		this.addView(mImage);
		this.addView(mSpinner);
	}
	
	/**
	 * Read only in onSizeChanged, so it must be set before the view is laid out; while it is null,
	 * no image is loaded.
	 */
	public OfferImageView setOfferNo(String offerNo) {
		mOfferNo = offerNo;
		return this;
	}
	
	public OfferImageView setCenterCrop(boolean isCenterCrop) {
		this.isCenterCrop = isCenterCrop;
		return this;
	}
	
	/**
	 * Reports true only when the Wi-Fi network is both available and fully connected.
	 */
	private boolean isWifiConnected() {

        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
    }

	@Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        
        if(mOfferNo == null) {
        	return ;
        }
        
        int imageWidth = getWidth();
        
        // A zero width means the view has not been laid out yet; a later size change triggers the
        // load.
        if(imageWidth == 0) {
			return ;
		}
        
        String appComId = AppConfig.getInstance().getAppComId();
		String deviceId = AppConfig.getInstance().getDeviceId();

		// without wifi, fall back to a cached half-width image
		Bitmap image = ToolKit.getOfferImage(mOfferNo, imageWidth, -1, -1);
		if(image == null && !ToolKit.isUsingWifi(mContext)) {
			// For example, a 600 px wide view off Wi-Fi looks for a 300 px image, and the download
			// below also asks for 300 px.
			imageWidth = imageWidth / 2;
			image = ToolKit.getOfferImage(mOfferNo, imageWidth, -1, -1);
		}
		if(image != null) {
			mSpinner.setVisibility(View.GONE);
			mImage.setImageBitmap(image);
		} else {
			mSpinner.setVisibility(View.VISIBLE);
		}
		
		if(mGetImageTask != null) {
			mGetImageTask.cancel(true);
		}
		
		// Height is passed as -1, so only the width sizes the request; the task is given the
		// spinner and, at execution, the ImageView.
		mGetImageTask = new WebServiceUtil.getOfferImageTask()
				.setContext(mContext)
				.setComId(appComId)
				.setDeviceId(deviceId)
				.setOfferNo(mOfferNo)
				.setImageSize(imageWidth, -1)
				.setCenterCrop(isCenterCrop)
				.setProgressBar(mSpinner);
			
		 // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		 // executor lets several image views load in parallel.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
		 {  
			 mGetImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImage);
		 } else {  
			 mGetImageTask.execute(mImage);
		 } 
    }

}
