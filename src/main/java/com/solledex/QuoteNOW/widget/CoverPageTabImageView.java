/*
 * Shows one program's image in a FrameLayout, with a centred spinner above it until an image is
 * shown. setProgramCode must be called before layout, because onSizeChanged does nothing while the
 * code is null. The width comes from the layout, but the height comes from mHeight. If ToolKit has
 * a local image, it is shown and a WebServiceUtil task refreshes it, cancelling the previous one.
 * Otherwise a thumbnail task is started, at most once, and the spinner is handed to both tasks.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class CoverPageTabImageView extends FrameLayout
{
	/**
	 * Size in dp; ToolKit.dip2px converts it to pixels for the spinner's square.
	 */
	private static int PROGRESSBAR_SIZE = 30;

	private Context mContext = null;
	private String mProgramCode = null;
	private ProgressBar mSpinner = null;
	private ImageView mImage = null;
	private boolean mIsThumbnailLoaded = false;
	private WebServiceUtil.getProgramImageTask mGetImageTask = null;
	
	/**
	 * Height in pixels used for image requests in place of getHeight(); setHeight changes it.
	 */
	private int mHeight = 80;

	public CoverPageTabImageView(Context context)
	{
		super(context);
		mContext = context;
		setDefaultBitmap();
	}

	public CoverPageTabImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		setDefaultBitmap();
	}

	public CoverPageTabImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		setDefaultBitmap();
	}

	/**
	 * Called from every constructor, so mImage and mSpinner exist before any size change. The
	 * spinner is added second, so FrameLayout draws it over the image.
	 */
	private void setDefaultBitmap()
	{
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LayoutParams imageLayoutParams = (LayoutParams) mImage.getLayoutParams();
		imageLayoutParams.gravity = Gravity.CENTER;

		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(new LayoutParams(
				ToolKit.dip2px(mContext, PROGRESSBAR_SIZE), ToolKit.dip2px(mContext, PROGRESSBAR_SIZE)));
		mSpinner.setIndeterminate(true);

		LayoutParams spinnerLayoutParams = (LayoutParams) mSpinner.getLayoutParams();
		spinnerLayoutParams.gravity = Gravity.CENTER;

		addView(mImage);
		addView(mSpinner);
	}

	/**
	 * Returns this for chaining.
	 */
	public CoverPageTabImageView setProgramCode(String programCode)
	{
		mProgramCode = programCode;
		return this;
	}
	
	public CoverPageTabImageView setHeight(int height)
	{
		mHeight = height;
		return this;
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
	{
		super.onSizeChanged(xNew, yNew, xOld, yOld);

		Log.d("ProgramImageView...", mProgramCode + ": " + String.valueOf(xNew) + " " +
				String.valueOf(yNew) + " " + String.valueOf(xOld) + " " + String.valueOf(yOld));

		if (mProgramCode != null)
		{
			int imageWidth = getWidth();
			// With the default of 80 and a 320 px wide view, ToolKit is asked for a 320 by 80
			// image.
			int imageHeight = mHeight;

			if ((imageWidth != 0) && (imageHeight != 0))
			{
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();

				Bitmap image = ToolKit.getProgramImage(mProgramCode, imageWidth, imageHeight, -1);
				if (image != null)
				{
					// A local image is on hand, so the spinner is hidden at once rather than
					// waiting for the refresh task.
					mSpinner.setVisibility(View.GONE);
					mImage.setImageBitmap(image);

					if (mGetImageTask != null)
						mGetImageTask.cancel(true);

					// Load new image
					mGetImageTask = new WebServiceUtil.getProgramImageTask()
							.setContext(mContext)
							.setComId(appComId)
							.setDeviceId(deviceId)
							.setProgramCode(mProgramCode)
							.setImageSize(-1, imageHeight)
							.setProgressBar(mSpinner);

					// Runs with execute(), not executeOnExecutor as the banner view does, so its
					// scheduling follows AsyncTask's default for the platform level.
					mGetImageTask.execute(mImage);
				} else {
					if (! mIsThumbnailLoaded)
					{
						new WebServiceUtil.getProgramThumbnailImageTask()
							.setContext(mContext)
							.setComId(appComId)
							.setDeviceId(deviceId)
							.setProgramCode(mProgramCode)
							.setImageSize(-1, imageHeight)
							.setProgressBar(mSpinner)
							.execute(mImage);
					}

					// Set even when the task was not started this time, which keeps later size
					// changes from starting it again.
					mIsThumbnailLoaded = true;
				}
			}
		}
	}
}
