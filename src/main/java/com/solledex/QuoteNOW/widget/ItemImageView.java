/*
 * Shows one item image in a FrameLayout: a centred ImageView with an indeterminate spinner on top,
 * plus an optional caption bar and zoom icon added by chained setters. Loading starts only in
 * onSizeChanged, once an item number is set and the view has a width, so the setters should run
 * before layout. GetImageTask uses the view's pixel width to read the image from ToolKit's file
 * cache or to download it through WebServiceUtil. onPostExecute then shows the image and hides the
 * spinner.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class ItemImageView extends FrameLayout {

	/**
	 * In dp; dip2px converts it to pixels for the spinner's size.
	 */
	private static int PROGRESSBAR_SIZE = 30;

	private Context mContext = null;
	private String mItemNo = null;
	private int mImageIndex = 0;
	/**
	 * -1 means unknown; any value not above 0 makes the task ask the server for the current time
	 * ticks.
	 */
	private long mImageTimeTick = -1;
	private ProgressBar mSpinner = null;
	private ImageView mImage = null;

	private GetImageTask mGetImageTask = null;

	public ItemImageView(Context context) {
		super(context);
		mContext = context;

		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(new LayoutParams(ToolKit.dip2px(mContext, PROGRESSBAR_SIZE),
				ToolKit.dip2px(mContext, PROGRESSBAR_SIZE), Gravity.CENTER));
		mSpinner.setIndeterminate(true);

		this.addView(mImage);
		// Added after the image so the spinner draws on top of it; a caption and zoom icon added
		// later draw above both.
		this.addView(mSpinner);
	}

	public ItemImageView setItemNo(String itemNo) {
		mItemNo = itemNo;
		return this;
	}

	public ItemImageView setImageIndex(int imageIndex) {
		mImageIndex = imageIndex;
		return this;
	}

	public ItemImageView setImageTimeTick(long timeTick) {
		mImageTimeTick = timeTick;
		return this;
	}

	public ItemImageView setCenterCrop() {
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return this;
	}

	public ItemImageView setCaption(String caption) {
		TextView tvCaption = new TextView(mContext);
		tvCaption.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		tvCaption.setBackgroundColor(Color.parseColor("#AA000000"));
		tvCaption.setTextColor(Color.WHITE);
		tvCaption.setSingleLine();
		int padding = ToolKit.dip2px(mContext, 5);
		// The left padding is twice the others (10 dp against 5 dp).
		tvCaption.setPadding(padding * 2, padding, padding, padding);
		tvCaption.setText(caption);
		this.addView(tvCaption);
		return this;
	}

	public ItemImageView setEnlargeIcon() {
		ImageView ivEnlarge = new ImageView(mContext);
		ivEnlarge.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		ivEnlarge.setImageResource(android.R.drawable.ic_menu_zoom);
		this.addView(ivEnlarge);
		return this;
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);

		// Nothing loads without an item number or before layout gives a width. Setting the item
		// number afterwards loads only when the size changes again.
		if (mItemNo == null || getWidth() == 0) {
			return;
		}

		if (mGetImageTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so an older request for a different width
			// can't overwrite the new image.
			mGetImageTask.cancel(true);
		}
		mSpinner.setVisibility(View.VISIBLE);
		mGetImageTask = new GetImageTask();
		// From Honeycomb on, plain execute runs tasks one at a time; the thread pool lets many
		// item images load in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getWidth());
		} else {
			mGetImageTask.execute(getWidth());
		}
	}

	/** Reads the item image from ToolKit's cache, or fetches it (height -1 keeps the aspect) and caches it. */
	private class GetImageTask extends AsyncTask<Integer, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int imageWidth = params[0];
			String appComId = AppConfig.getInstance().getAppComId();
			String deviceId = AppConfig.getInstance().getDeviceId();
			try {
				// A given time tick such as 5 is used as is; 0 or -1 costs an extra call to
				// getItemImageTimeTicks.
				long timeTick = mImageTimeTick > 0 ? mImageTimeTick
						: WebServiceUtil.getInstance().getItemImageTimeTicks(appComId, deviceId, mItemNo, mImageIndex);
				// Width, height -1 and the time tick identify the cached file. A new width or time
				// tick misses the cache and triggers a download, which is saved under the same
				// key.
				if (ToolKit.isItemImageExists(mItemNo, mImageIndex, imageWidth, -1, timeTick)) {
					return BitmapFactory.decodeFile(ToolKit.getItemImageFilePath(mItemNo, mImageIndex, imageWidth, -1, timeTick));
				}
				Bitmap image = WebServiceUtil.getInstance().getItemBigImage(appComId, deviceId, mItemNo, mImageIndex, imageWidth, -1);
				if (image != null) {
					ToolKit.saveItemImage(image, mItemNo, mImageIndex, imageWidth, -1, timeTick);
				}
				return image;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// Hidden even when no image was obtained, which leaves the image view empty.
			mSpinner.setVisibility(View.GONE);
			if (image != null) {
				mImage.setImageBitmap(image);
			}
		}
	}
}
