/*
 * Shows a program's picture in a FrameLayout of an ImageView, centered inside by default, under a
 * centered spinner. Callers set the program code, and optionally a time tick and a scale mode,
 * before layout; onSizeChanged then runs once the view has a width. If a cached file matching the
 * time tick exists, it is shown and nothing is downloaded. Otherwise, any cached image for that
 * size is shown meanwhile, and a background task, replacing any earlier one, fetches the image for
 * that tick.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class ProgramImageView extends FrameLayout {

	private static int PROGRESSBAR_SIZE = 30;
	
	private Context mContext = null;
	private String mProgramCode = null;
	/**
	 * A value of -1 means no time tick is set: the cached-file check is skipped and a download
	 * always starts, at full width.
	 */
	private long mImageTimeTick = -1;
	private ProgressBar mSpinner = null;
	private ImageView mImage = null;
	
	private WebServiceUtil.getProgramImageTask mGetImageTask = null;
	
	public ProgramImageView(Context context) {
		super(context);
		
		mContext = context;
		setDefaultBitmap();
	}
	
	public ProgramImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
		setDefaultBitmap();
	}

	public ProgramImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		setDefaultBitmap();
	}
	
	private void setDefaultBitmap() {
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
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
	
	public ProgramImageView setProgramCode(String programCode) {
		mProgramCode = programCode;
		return this;
	}
	
	public ProgramImageView setCenterCrop() {
		// Both scale setters change the ImageView at once, so they can be called before or after
		// loading.
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return this;
	}
	
	public ProgramImageView setFitCenter() {
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return this;
	}
	
	public ProgramImageView setImageTimeTick(long timeTick) {
		mImageTimeTick = timeTick;
		return this;
	}

	@Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        
        if(mProgramCode == null) {
        	return ;
        }
        
        int imageWidth = getWidth();
        // Height stays -1 for every cache lookup and request, so images are matched and fetched by
        // width alone.
        int imageHeight = -1;
        
        if(imageWidth == 0 || imageHeight == 0) {
			return ;
		}
        
        String appComId = AppConfig.getInstance().getAppComId();
		String deviceId = AppConfig.getInstance().getDeviceId();

		boolean isFileExists = false;
		
		// without wifi, fall back to a cached half-width image
		if(mImageTimeTick != -1) {
			// Example: a 400 px view off Wi-Fi with no 400 px file for this tick next looks for a
			// 200 px one.
			isFileExists = ToolKit.isProgramImageExists(mProgramCode, imageWidth, imageHeight, mImageTimeTick);
			if(!isFileExists && !ToolKit.isUsingWifi(mContext)) {
				imageWidth = imageWidth / 2;
				isFileExists = ToolKit.isProgramImageExists(mProgramCode, imageWidth, imageHeight, mImageTimeTick);
			}
			
		}
		
		// A file for the current tick is treated as up to date, so it is shown without starting a
		// download.
		if(isFileExists){
			Bitmap image = ToolKit.getProgramImage(mProgramCode, imageWidth, imageHeight, mImageTimeTick);
			mSpinner.setVisibility(View.GONE);
			mImage.setImageBitmap(image);
		} else {
			// A tick of -1 asks for whatever cached image exists at this size; it is shown while
			// the new one downloads.
			Bitmap image = ToolKit.getProgramImage(mProgramCode, imageWidth, imageHeight, -1);
			if(image != null) {
				mSpinner.setVisibility(View.GONE);
				mImage.setImageBitmap(image);
			} else {
				mSpinner.setVisibility(View.VISIBLE);
			}
			
			if(mGetImageTask != null) {
				mGetImageTask.cancel(true);
			}
			
			// The request uses the same width as the cache check, halved when that fallback ran,
			// and carries the time tick.
			mGetImageTask = new WebServiceUtil.getProgramImageTask()
					.setContext(mContext)
					.setComId(appComId)
					.setDeviceId(deviceId)
					.setProgramCode(mProgramCode)
					.setImageSize(imageWidth, imageHeight)
					.setImageTimeTick(mImageTimeTick)
					.setProgressBar(mSpinner);
				
			 // Plain execute is serial from Honeycomb on; the thread pool executor lets several
			 // program images download at once.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
			 {  
				 mGetImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImage);
			 } else {  
				 mGetImageTask.execute(mImage);
			 } 
		}
    }
}
