/*
 * Shows a full-screen advertising popup over the company wallpaper and only lets the user leave
 * once a close button appears. onCreate binds the views with the close button hidden and sets a
 * wallpaper sized to the display. It then starts two background tasks: one reloads the advertising
 * image into its view, and the other waits two seconds before revealing the close button. Closing
 * marks the popup as finished, may open the instruction screen, and then finishes. Tapping the
 * image opens the configured content link when it is not blank.
 */
package com.solledex.QuoteNOW;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;

public class PopupActivity extends GridParentActivity implements View.OnClickListener {
	private LinearLayout layoutCompanyWallpaper;
	private ProgressBar progressBarLoading;
	private ImageView ivButtonClose;
	private ImageView ivAdvertising;
	
	/**
	 * Becomes true after the first image load completes, so the loading spinner appears only on
	 * the first refresh.
	 */
	private boolean isPopupShown=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_popup);

		bindLayoutObjects();

		Display display = getWindowManager().getDefaultDisplay();
		int imageWidth = display.getWidth();
		int imageHeight = display.getHeight();
		// The wallpaper is requested at the full display size; a null result leaves the layout's
		// own background in place.
		Bitmap image = ToolKit.getWallpaper(imageWidth, imageHeight, -1L);
		if (image != null)
			layoutCompanyWallpaper.setBackgroundDrawable(new BitmapDrawable(
					image));

		// refresh content immediately
		new RefreshPopupAdvertisingImageTask()
				.execute(DataStorage.getInstance().company.popupAdvertisingImageLink);

		// set close button visibility
		new SetButtonCloseVisiblyTask().execute(2000);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView_buttonClose) {
			exit();
		} else if (v.getId() == R.id.imageView_advertising) {
			String uri = DataStorage.getInstance().company.popupAdvertisingContentLink.trim();
			// A link that is empty or only whitespace makes the tap do nothing.
			if (!uri.equals("")) {
				ToolKit.openURI(this, uri);
			}
		} else {
			Toast.makeText(getBaseContext(), "Unknown object clicked",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored until the delayed task has made the close button visible, so the
		// user cannot skip the two-second wait.
		if (ivButtonClose.getVisibility() == View.VISIBLE){
			exit();
		}
	}

	private void exit() {
		popupAdFinished = true;

		// The instruction screen opens only when instructions are not hidden and promotionReady is
		// set; either way this activity finishes.
		if (!AppConfig.getInstance().hideInstruction && promotionReady) {
			Intent intent = new Intent(PopupActivity.this, InstructionActivity.class);
			startActivity(intent);
		}

		finish();
	}

	private void bindLayoutObjects() {
		layoutCompanyWallpaper = (LinearLayout) findViewById(R.id.layout_companyWallpaper);
		progressBarLoading = (ProgressBar) findViewById(R.id.progressBar_loading);
		ivButtonClose = (ImageView) findViewById(R.id.imageView_buttonClose);
		ivAdvertising = (ImageView) findViewById(R.id.imageView_advertising);

		ivButtonClose.setOnClickListener(this);
		ivAdvertising.setOnClickListener(this);

		// Starting hidden is what makes onBackPressed block until SetButtonCloseVisiblyTask runs.
		ivButtonClose.setVisibility(View.GONE);
	}

	private class RefreshPopupAdvertisingImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected void onPreExecute() {
			ToolKit.deletePopupAdvertisingImage();
			if (!isPopupShown){
				// onPreExecute runs on the UI thread before doInBackground, so the spinner is
				// visible for the whole first download.
				progressBarLoading.setVisibility(ProgressBar.VISIBLE);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String advertisingImageLink = params[0];
			ToolKit.updatePopupAdvertisingImage(advertisingImageLink);
			Bitmap image = null;
			// When no image is stored after the update, null is returned, and setImageBitmap(null)
			// leaves the advertising view empty.
			if (ToolKit.isPopupAdvertisingImageExists()) {
				image = ToolKit.getPopupAdvertisingImage();
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			ivAdvertising.setImageBitmap(result);
			if (!isPopupShown){
				progressBarLoading.setVisibility(ProgressBar.GONE);
				isPopupShown=true;
			}
		}
	}

	private class SetButtonCloseVisiblyTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {

			// The delay in milliseconds is taken from the first argument; onCreate passes 2000.
			int milliseconds = params[0];
			try {
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return View.VISIBLE;
		}

		@Override
		protected void onPostExecute(Integer visibly) {
			// onPostExecute runs on the UI thread, which is required for changing view visibility.
			ivButtonClose.setVisibility(visibly);
		}
	}

}
