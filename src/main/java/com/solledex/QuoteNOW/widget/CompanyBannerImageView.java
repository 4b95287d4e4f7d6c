/*
 * Shows a company banner sized to this view. When the view gets a non-zero size, it asks ToolKit
 * for a banner at that size. If one is found, it is shown at once and a WebServiceUtil task
 * fetches a fresh one, cancelling any earlier task. If none is found, a thumbnail task is started
 * instead, at most once per view. Each task gets this view as its target.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class CompanyBannerImageView extends ImageView
{
	private Context mContext = null;
	/**
	 * Set once the thumbnail task has been started, so later size changes without a local banner
	 * do not start it again.
	 */
	private boolean mIsThumbnailLoaded = false;
	/**
	 * Kept so the next size change can cancel the running full-image fetch before starting
	 * another.
	 */
	private WebServiceUtil.getCompanyBannerTask mGetImageTask = null;

	public CompanyBannerImageView(Context context)
	{
		super(context);
		mContext = context;
	}

	public CompanyBannerImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public CompanyBannerImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onSizeChanged (int xNew, int yNew, int xOld, int yOld)
	{
	    super.onSizeChanged(xNew, yNew, xOld, yOld);

	    int imageWidth = getWidth();
	    int imageHeight = getHeight();

	    // Early layout passes can report zero on either side, so ToolKit and the tasks are only
	    // asked for a real size.
	    if ((imageWidth != 0) && (imageHeight != 0))
	    {	        
	        String appComId = AppConfig.getInstance().getAppComId();
	        String deviceId = AppConfig.getInstance().getDeviceId();
	        
	        Bitmap image = ToolKit.getCompanyBanner(imageWidth, imageHeight, -1);
           if (image != null)
           {
           	setImageBitmap(image);

           	// cancel(true) also interrupts the earlier task's thread if it is running, so two
           	// fetches do not both write into this view.
           	if (mGetImageTask != null)
           		mGetImageTask.cancel(true);

	           // Load new image
	           mGetImageTask = new WebServiceUtil.getCompanyBannerTask()
	           	.setContext(mContext)
	           	.setComId(appComId)
	        	   .setDeviceId(deviceId)
	        	   .setImageSize(imageWidth, imageHeight);

	           // Run in parallel where executeOnExecutor is available (API 11+)
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	            mGetImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageView[]{ this });
				else
					mGetImageTask.execute(new ImageView[]{ this });
           } else {
           	// Runs only when ToolKit has no banner at this size.
           	if (! mIsThumbnailLoaded)
            {
            	WebServiceUtil.getCompanyThumbnailBannerTask mTask = new WebServiceUtil.getCompanyThumbnailBannerTask()
            		.setContext(mContext)
            		.setComId(appComId)
            		.setDeviceId(deviceId)
            		.setImageSize(imageWidth, imageHeight);

            	// Run in parallel where executeOnExecutor is available (API 11+)
   	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
               mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageView[]{ this });
   				else
   					mTask.execute(new ImageView[]{ this });

            	mIsThumbnailLoaded = true;
            }
	        }
	    }
	}
}
