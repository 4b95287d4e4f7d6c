/*
 * ArrayAdapter of strings that recolours the closed spinner's item view once a colour is set,
 * leaving the drop-down rows unchanged.
 */
package com.solledex.QuoteNOW.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Spinner adapter whose selected item text takes the given colour. */
public class BrandSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Null until setColor is called, so the layout's own text colour stays in effect.
	 */
	private Integer mColor = null;

	public BrandSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The instanceof check skips item layouts whose root is not a TextView.
		if (mColor != null && v instanceof TextView) {
			((TextView) v).setTextColor(mColor);
		}
		return v;
	}
}
