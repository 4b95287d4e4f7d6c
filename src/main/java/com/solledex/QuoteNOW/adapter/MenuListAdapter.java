/*
 * Adapter for the drawer list that builds each row in code from parallel arrays of titles and icon
 * resource ids, and reuses recycled rows by rewriting only their icon and text.
 */
package com.solledex.QuoteNOW.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;

/** Drawer list rows: icon and title. */
public class MenuListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * mIcons must be at least as long as mTitles, since the count comes from the titles and each
	 * position indexes both arrays.
	 */
	private String[] mTitles;
	private int[] mIcons;

	public MenuListAdapter(Context context, String[] titles, int[] icons) {
		mContext = context;
		mTitles = titles;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Padding, icon size, text size and colour are fixed only when a row is first built; a
		// recycled row keeps them.
		if (row == null) {
			int padding = ToolKit.dip2px(mContext, 10);
			row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			ImageView ivIcon = new ImageView(mContext);
			// A 32dp square icon, converted to pixels for the screen density.
			ivIcon.setLayoutParams(new LinearLayout.LayoutParams(ToolKit.dip2px(mContext, 32), ToolKit.dip2px(mContext, 32)));
			TextView tvTitle = new TextView(mContext);
			tvTitle.setPadding(padding, 0, 0, 0);
			tvTitle.setTextSize(18);
			tvTitle.setTextColor(DataStorage.getInstance().company.menuTextColor);
			// Child order matters: the binding below reads index 0 as the icon and index 1 as the
			// title.
			row.addView(ivIcon);
			row.addView(tvTitle);
		}
		((ImageView) row.getChildAt(0)).setImageResource(mIcons[position]);
		((TextView) row.getChildAt(1)).setText(mTitles[position]);
		return row;
	}
}
