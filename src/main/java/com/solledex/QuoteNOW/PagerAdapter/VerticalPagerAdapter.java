/*
 * Abstract adapter contract for a vertical pager: subclasses supply the page count and create,
 * destroy and match page objects, while the update hooks and state saving default to no-ops.
 */
package com.solledex.QuoteNOW.PagerAdapter;

import android.os.Parcelable;
import android.view.View;

/** Pages of a VerticalViewPager (the View-based PagerAdapter API). */
public abstract class VerticalPagerAdapter {

	public abstract int getCount();

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	public void startUpdate(View container) {
	}

	public void finishUpdate(View container) {
	}

	public Parcelable saveState() {
		// Null means the adapter saves no state.
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
