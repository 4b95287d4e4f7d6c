/*
 * Hosts a ReservationFragment inside a LinearLayout built in code, under an action bar styled from
 * company data. onCreate calls restart, creates the content view with a fixed id, and runs init.
 * init colors the action bar, chooses the title and creates the fragment. The fragment is added
 * only on a fresh start. When company data is missing, init relaunches the app's launch activity
 * and finishes this one.
 */
package com.solledex.QuoteNOW;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solledex.QuoteNOW.data.DataStorage;

public class ReservationActivity extends GridParentActivity {

	private LinearLayout contentView = null;
	/**
	 * A fixed id lets the fragment transaction target the layout, which is not inflated from XML.
	 */
	private final static int CONTENT_VIEW_ID = 10101010;
	private FragmentManager fm = getSupportFragmentManager();
	private ReservationFragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restart();
		contentView = new LinearLayout(this);
		contentView.setId(CONTENT_VIEW_ID);
		setContentView(contentView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		init();
		// After recreation the framework restores the fragment itself, so adding it again would
		// duplicate it. isFinishing is true when init has already relaunched the app, and in that
		// case the fragment was never created.
		if (savedInstanceState == null && !isFinishing()) {
			fm.beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();

		}

	}

	@Override
	public void setTitle(CharSequence title) {
		SpannableString s = new SpannableString(title);
		// The span covers the whole title, from 0 to its length, with the company caption color.
		s.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor),
						0, title.length(), 0);
		getSupportActionBar().setTitle(s);
	}

	private void init() {
		loadWallPaper(contentView);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
			// The gradient is applied only when neither color equals -1; otherwise the action bar
			// keeps its default background.
			if (DataStorage.getInstance().company != null && DataStorage.getInstance().company.Title_Bar_Start_Color != -1 && DataStorage.getInstance().company.Title_Bar_End_Color != -1) {
				int start = DataStorage.getInstance().company.Title_Bar_Start_Color;
				int end = DataStorage.getInstance().company.Title_Bar_End_Color;
				GradientDrawable mDrawable = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
								start, end });
				mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				getSupportActionBar().setBackgroundDrawable(mDrawable);
			} else if(DataStorage.getInstance().company == null){
				// With no company data, the launch activity restarts with CLEAR_TOP, and the early
				// return skips setting the title and creating the fragment.
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName() );
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(i);
				finish();
				return;
			}
		Bundle bundle = new Bundle();
		// The title comes from "Key_Page_Description" inside the "Key_Bundle" extra; a missing
		// bundle or an empty title falls back to the company name.
		bundle = getIntent().getBundleExtra("Key_Bundle");
		if (bundle != null) {
			String title = bundle.getString("Key_Page_Description");
			if (title != null && title.length() > 0) {
				setTitle(title);
			} else {
				setTitle(DataStorage.getInstance().company.comName);
			}
		} else {
			setTitle(DataStorage.getInstance().company.comName);
		}
		
		// The fragment is created with no listener, "tagReservation" as both tag and caption, and
		// ad level 1.
		fragment = ReservationFragment.newInstance(null,
				"tagReservation", "tagReservation", 1);
	}

}
