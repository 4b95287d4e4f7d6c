/*
 * Shows an advertising image that slides up into place, with a pin icon that slides it back out.
 * The order of calls is setImageData, then init, then show or forceShow. init chooses the image
 * file and reads the last-shown time for the ad type from AppConfig. show only runs when the
 * per-type interval in minutes has passed since that time. show stores the new time back into
 * AppConfig and saves it. isShowing blocks a second slide-in until dismiss's animation has
 * finished.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.util.ToolKit;

import java.util.Date;

public class CrazyBanner extends RelativeLayout
{
	private AdData.AdType mAdType = null;
	private String mFileName = null;
	
	private Context mContext = null;
	private ImageView crazyBanner = null;
	private ImageView close = null;
	public boolean isShowing = false;
	/**
	 * Field initialisers run before layout, so this starts at 0. onSizeChanged keeps it current,
	 * and the slide distance uses it.
	 */
	private int mHeight = getHeight();
	private String mImageContentLink = null;
	/**
	 * Interval between shows in minutes. With the default of -1, the threshold is -60000 ms, so
	 * any non-negative elapsed time passes.
	 */
	private int mImageCounter = -1;
	private OnClickListener mAdClickListener = null;
	/**
	 * Epoch milliseconds of the last show for the current ad type, loaded by init.
	 */
	private long mLastCrazy = -1;

	public CrazyBanner(Context context)
	{
		super(context);
		mContext = context;
	}

	public CrazyBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public CrazyBanner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/* =============================================================================
	 * Should set Image Content Link and Image Counter after creation of CrazyBanner
	 * ============================================================================= */
	public void setImageData(AdData.AdType adType, String imageContentLink, int counter)
	{
		mAdType = adType;
		mImageContentLink = imageContentLink;
		mImageCounter = counter;
	}
	
	@Override
	protected void onSizeChanged (int xNew, int yNew, int xOld, int yOld)
	{
	    super.onSizeChanged(xNew, yNew, xOld, yOld);
	    
	    mHeight = getHeight();
	    Log.d("onSizeChanged", String.valueOf(mHeight));
	}

	/**
	 * Always clears the child views first. Returns false, leaving the layout empty, when image _1
	 * for the ad type is not on the device. Otherwise it builds the banner and pin, and the layout
	 * stays INVISIBLE until a slide-in ends. If the ad type matches none of the three values, the
	 * name checked is "null_1".
	 */
	public boolean init()
	{
		boolean result = true;

		removeAllViews();
		
		if (mAdType == AdData.AdType.RUNPAGE)
		{
			mFileName = "run_page_banner_advertising";
			mLastCrazy = AppConfig.getInstance().runAdLastCrazyDate.getTime();
		} else if (mAdType == AdData.AdType.SECONDPAGE)
		{
			mFileName = "second_page_banner_advertising";
			mLastCrazy = AppConfig.getInstance().secondAdLastCrazyDate.getTime();
		} else if (mAdType == AdData.AdType.THIRDPAGE)
		{
			mFileName = "third_page_banner_advertising";
			mLastCrazy = AppConfig.getInstance().thirdAdLastCrazyDate.getTime();
		}

		// Only the image with suffix _1 is checked and shown.
		if (! ToolKit.isBannerAdvertisingImageExists(mFileName + "_" + String.valueOf(1)))
			result = false;
		
		if (result == true)
		{
			crazyBanner = new ImageView(mContext);
			close = new ImageView(mContext);
	
		    RelativeLayout.LayoutParams crazyBannerLP = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        crazyBannerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
	        crazyBanner.setLayoutParams(crazyBannerLP);
	    	// A fixed id is needed so the pin's RelativeLayout rules can refer to the banner.
	    	crazyBanner.setId(1234);
	
	    	crazyBanner.setImageBitmap(ToolKit.getBannerAdvertisingImage(mFileName + "_" + String.valueOf(1)));
		    crazyBanner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    crazyBanner.setAdjustViewBounds(true);
		    
		    mAdClickListener = new OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					// A link that is empty after trimming makes the tap do nothing. Otherwise the
					// link opens through an ACTION_VIEW intent.
					if (! mImageContentLink.trim().equals(""))
				    {
	    				Uri uri = Uri.parse(mImageContentLink);
	    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    				mContext.startActivity(intent);
				    }
				}
	        };
	
	        crazyBanner.setOnClickListener(mAdClickListener);
	
		    close.setImageResource(R.drawable.fad_pin);
	
	        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    closeLP.setMargins(0,0, ToolKit.dip2px(mContext, 5), 0);
		    // Pins the icon to the banner's top-right corner, 5 dp in from its right edge.
		    closeLP.addRule(RelativeLayout.ALIGN_RIGHT, crazyBanner.getId());
		    closeLP.addRule(RelativeLayout.ALIGN_TOP, crazyBanner.getId());
		    close.setLayoutParams(closeLP);
		    
		    close.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
	        });
	
	        addView(crazyBanner);
	        addView(close);
	
	        this.setVisibility(INVISIBLE);
		}

		return result;
	}
	
	/**
	 * Skips the interval check and records no time, so a later show() still counts from the stored
	 * time.
	 */
	public void forceShow()
	{
		if (! isShowing)
	   	{
	   		isShowing = true;

		    // Starts mHeight pixels below its place and slides up over 1.5 seconds. The layout is
		    // made VISIBLE only when the animation ends.
		    TranslateAnimation pullIn = new TranslateAnimation(0, 0, mHeight, 0);
		    pullIn.setDuration(1500);
		    pullIn.setAnimationListener(new Animation.AnimationListener()
		    {			
				public void onAnimationStart(Animation animation) {}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation)
				{
					setVisibility(VISIBLE);
				}
			});

		    startAnimation(pullIn);
		}
	}

	public void show()
	{
    	long currentMillis = new Date().getTime();
    	boolean canShow = false;
    	// Example: with a counter of 5, the threshold is 300000 ms. Four minutes after the last
    	// show (240000 ms) nothing happens; at six minutes the banner slides in.
    	if ((currentMillis - mLastCrazy) > (mImageCounter * 1000 * 60))
    		canShow = true;

		if (! isShowing && canShow)
	   	{
	   		// The time is stored and saved before the animation starts, so the interval counts
	   		// from the start of the slide-in.
	   		mLastCrazy = currentMillis;
	   		updateLastCrazy(currentMillis);

	   		isShowing = true;

		    TranslateAnimation pullIn = new TranslateAnimation(0, 0, mHeight, 0);
		    pullIn.setDuration(1500);
		    pullIn.setAnimationListener(new Animation.AnimationListener()
		    {			
				public void onAnimationStart(Animation animation) {}
				
				public void onAnimationRepeat(Animation animation) {}
				
				public void onAnimationEnd(Animation animation)
				{
					setVisibility(VISIBLE);
				}
			});

		    startAnimation(pullIn);
		}
	}

	/**
	 * Runs without checking isShowing. isShowing is cleared only when the slide-out ends, so
	 * show() calls made during the slide-out are ignored.
	 */
	public void dismiss()
	{
		Animation pullOut = new TranslateAnimation(0, 0, 0, mHeight);
		pullOut.setDuration(1500);
		pullOut.setAnimationListener(new Animation.AnimationListener()
	    {			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation)
			{
				setVisibility(GONE);
				isShowing = false;
			}
		});

		startAnimation(pullOut);
	}
	
	/**
	 * Writes only the AppConfig field for the current ad type, then saves the whole config.
	 */
	private void updateLastCrazy(long millis)
	{
		if (mAdType == AdData.AdType.RUNPAGE)
			AppConfig.getInstance().runAdLastCrazyDate = new Date(millis);
		else if (mAdType == AdData.AdType.SECONDPAGE)
			AppConfig.getInstance().secondAdLastCrazyDate = new Date(millis);
		else if (mAdType == AdData.AdType.THIRDPAGE)
		AppConfig.getInstance().thirdAdLastCrazyDate = new Date(millis);
		
		// Persists the new time, so the interval still holds after the app restarts.
		AppConfig.getInstance().saveConfig(mContext);
	}
}
