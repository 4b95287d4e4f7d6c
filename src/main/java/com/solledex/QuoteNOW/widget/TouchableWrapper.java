package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
	
	// transparent FrameLayout used to wrap another view
	
	public TouchableWrapper(Context context) {
		super(context);
		// A transparent background lets the wrapped view show through.
		this.setBackgroundResource(android.R.color.transparent);		
	}

}
