package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

//Helps determine whether current text is larger than TextView

public class ScrollableTextView extends TextView {

    private SlidingUpPanelLayout slidingLayout = null;
    private boolean scrollable = false;

	public ScrollableTextView(Context con) {
		super(con);
	}
	public ScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	public ScrollableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
	
	public void setSlidingLayout(SlidingUpPanelLayout view) {
		slidingLayout = view;
	}
	
	/**
	 * t is the vertical scroll offset in pixels. Below 10 the panel intercepts touches, so a drag
	 * near the top moves the panel. From 10 up the text keeps the touches and scrolls. The else-if
	 * test is always true when it is reached.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// if the SlidingLayout is specified, set it to accept touch event
		if(slidingLayout != null) {
			// if Scroll at top then let SlidingLayout process the touch event
			if(t < 10)
				slidingLayout.setmInterceptTouch(true);
			// if scroll the TextView then don't let SlidingLayout process the touch event
			else if(t >= 10)
				slidingLayout.setmInterceptTouch(false);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// if the text height is larger than actual, mean the text is scrollable
		if (this.getHeight() < this.computeVerticalScrollRange()) 
			this.scrollable=true;
		else
			this.scrollable = false;
	}
	
	// return true if text is scrollable
	public boolean isScrollable(){
		return this.scrollable;
	}
	
}
