/*
 * Pairs an ImageView with a TextView behind two getters. Both fields are private and nothing
 * assigns them, so both getters return null.
 */
package com.solledex.QuoteNOW.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class ELCellViewCache_OLD {
	
	private ImageView imageView;
	private TextView textView;

	public TextView getTextView(){
		return textView;
	}
	public ImageView getImageView(){
		return imageView;
	}
}
