/*
 * Shows a placeholder "coming soon" screen as a fragment inside one of several host activities.
 * newInstance builds it with a tag, a caption and the pager adapter's switch listener. onCreate
 * stores the GridHomeActivity or DrawerActivity host as mParent. onCreateView inflates the layout
 * and, unless checkIsCompanyNull() returns true, colours the header and text from the company
 * record in DataStorage. A back press returns to the parent fragment when the listener reports a
 * parent tag; otherwise each host type has its own fallback.
 */
package com.solledex.QuoteNOW;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.data.DataStorage;

public class ComingSoonFragment extends MyFragment implements View.OnClickListener {

	private TextView tvHeader = null;

	private ImageButton btnHome = null;
	private ImageButton btnBack = null;
	private ImageView ivCompanyMainButton02 = null;
	private ImageView ivCompanyMainButton04 = null;
	private ImageView ivNotice = null;
	private ImageView ivShoppingBasket = null;

	private RelativeLayout noticeLayout = null;

	private View rootView = null;

	/**
	 * Creates the fragment through the private constructor and attaches the listener, so tag,
	 * caption and listener are all set before the fragment is shown.
	 */
	public static ComingSoonFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag,
			String caption) {
		ComingSoonFragment comingSoonFragment = new ComingSoonFragment(tag, caption);
		comingSoonFragment.setListener(mListener);

		return comingSoonFragment;
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor; an instance made this
	 * way has no tag, caption or listener until they are set.
	 */
	public ComingSoonFragment() {

	}

	private ComingSoonFragment(String tag, String caption) {
		this.tag = tag;
		this.caption = caption;
	}

	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void switchFragment(MyFragment myFragment) {
		// The new fragment gets this fragment's listener before it is shown, so it can switch
		// onward or return through the same listener.
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only GridHomeActivity and DrawerActivity hosts are stored here; any other host leaves
		// mParent as MyFragment has it.
		if (getActivity() instanceof GridHomeActivity) {
			mParent = (GridHomeActivity) getActivity();
		} else if (getActivity() instanceof DrawerActivity) {
			mParent = (DrawerActivity) getActivity();
		}

		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_coming_soon, container, false);

		// When checkIsCompanyNull() returns true, the bare inflated layout is returned and no
		// views are bound or coloured.
		if (checkIsCompanyNull()) {
			return rootView;
		}

		bindLayoutObjects(rootView);

		return rootView;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// In every host branch, a non-null parent tag on the listener means going back to the
		// previous fragment; only the fallback differs by host.
		if (getActivity() instanceof GridHomeActivity) {
			if (mListener != null) {
				if (mListener.getParentTag() != null) {
					mListener.onReturnFragment();
				} else {
					((GridHomeActivity) mParent).quitApp();
				}
			} else {
				((GridHomeActivity) mParent).quitApp();
			}
		} else if (getActivity() instanceof DrawerActivity) {
			if (mListener != null) {
				if (mListener.getParentTag() != null) {
					mListener.onReturnFragment();
				} else {
					((DrawerActivity) mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
				}
			} else {
				((DrawerActivity) mParent).selectItem(((DrawerActivity) mParent).getPromotionPosition());
			}
		} else if (getActivity() instanceof ImprovedGridActivity) {
			if (mListener != null) {
				if (mListener.getParentTag() != null) {
					mListener.onReturnFragment();
				} else {
					// getPositionByTag returns -1 when no page carries tagPromotion, and the pager
					// then stays on its current page.
					int position = ((ImprovedGridActivity) mParent).pagerAdapter
							.getPositionByTag(GridParentActivity.tagPromotion);
					if (position != -1) {
						((ImprovedGridActivity) mParent).pager.setCurrentItem(position);
					}
				}
			} else {
				int position = ((ImprovedGridActivity) mParent).pagerAdapter
						.getPositionByTag(GridParentActivity.tagPromotion);
				if (position != -1) {
					((ImprovedGridActivity) mParent).pager.setCurrentItem(position);
				}
			}

		}
	}

	private void bindLayoutObjects(View rootView) {

		// The header TextView belongs to the GridHomeActivity host, so only that host gets the
		// caption colour and the "coming soon" title.
		if (getActivity() instanceof GridHomeActivity) {
			((GridHomeActivity) mParent).tvHeader.setTextColor(DataStorage.getInstance().company.applicationCaptionColor);
			((GridHomeActivity) mParent).tvHeader.setText(R.string.coming_soon);
		} else if (getActivity() instanceof DrawerActivity) {
			
		}

		TextView tvComingSoon = (TextView) rootView.findViewById(R.id.textview_CommingSoon);

		tvComingSoon.setTextColor(DataStorage.getInstance().company.menuTextColor);
	}
}
