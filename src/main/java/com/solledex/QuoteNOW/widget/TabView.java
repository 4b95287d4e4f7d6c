/*
 * Builds a tab item as a vertical LinearLayout with a black background that holds an icon above a
 * text label, both sized to wrap their content. Only the three-argument constructor creates these
 * children; the attribute constructor leaves the layout empty, and its label and icon stay null.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabView extends LinearLayout {
	
	private TextView label;
	private LinearLayout.LayoutParams lp;
	private ImageView icon;

	public TabView(Context context, AttributeSet attrs) {
		
		super(context, attrs);

	}
	
	public TabView(Context context, String tabLabel, int iconResource) {
		
		super(context);
		
		// Set Vertical Orientation
		setOrientation(LinearLayout.VERTICAL);

		// Set LayoutParams
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Wrap-content params let the tab size itself to its icon and label.
		setLayoutParams(lp);

		// Set Black Color to Background
		setBackgroundColor(Color.BLACK);
		// Set Content Gravity
		setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams imgPara = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams textPara = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		label = new TextView(context);
		icon = new ImageView(context);

		label.setText(tabLabel);
		icon.setImageResource(iconResource);

		// The icon is added first, so in the vertical order it sits above the label.
		addView(icon, imgPara);
		addView(label, textPara);
		
		
	}
	
}
