/*
 * A ListView that adds nothing; its constructor passes context and XML attributes straight to
 * ListView.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView {

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
