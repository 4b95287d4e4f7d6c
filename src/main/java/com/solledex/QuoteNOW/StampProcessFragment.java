/*
 * Builds a centred info text, code text and action button in code and fills them according to the
 * Process passed in the arguments bundle. The button starts a background redeem call for
 * MANUALREDEEM and otherwise leaves the screen; a server result of 0 switches the fragment to
 * CONFIRMREDEEM and redraws it. Leaving sets StampMainFragment.needRefresh and then either
 * finishes StampProcessActivity or asks the pager listener to return. The shared singletons
 * DataStorage (company, stampOffer) and AppConfig (company and device ids) supply all displayed
 * data.
 */
package com.solledex.QuoteNOW;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.StampOffer;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.WebServiceUtil;

/**
 * Stamp collect / redeem step. AUTOCOLLECT and AUTOREDEEM show the user's code for the shop's scanner,
 * MANUALREDEEM redeems the chosen offer (DataStorage.stampOffer) on the server, CONFIRMREDEEM shows the result.
 */
public class StampProcessFragment extends MyFragment {

	/**
	 * Current step: starts as the Key_Stamp_Process argument and moves to CONFIRMREDEEM after a
	 * successful redeem.
	 */
	private Process mProcess = null;
	private TextView tvInfo = null;
	private TextView tvCode = null;
	private Button btnAction = null;

	/**
	 * Sets no arguments, so the caller must still supply a bundle with Key_Stamp_Process before
	 * onCreate reads it.
	 */
	public static StampProcessFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel) {
		StampProcessFragment myFragment = new StampProcessFragment(tag, caption, adLevel);
		myFragment.setListener(mListener);
		return myFragment;
	}

	public StampProcessFragment() {
		//does nothing, required empty constructor
	}

	@SuppressLint("ValidFragment")
	private StampProcessFragment(String tag, String caption, int adLevel) {
		this.tag = tag;
		this.caption = caption;
		mAdLevel = adLevel;
	}

	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a GridParentActivity host; mParent later shows and hides the loading
		// dialog.
		mParent = (GridParentActivity) getActivity();
		mContext = getActivity();
		mProcess = (Process) getArguments().getSerializable("Key_Stamp_Process");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout v = new LinearLayout(mContext);
		v.setOrientation(LinearLayout.VERTICAL);
		v.setGravity(Gravity.CENTER);
		// When this check is true the empty layout is returned and the text views and button stay
		// null.
		if (checkIsCompanyNull()) {
			return v;
		}
		if (getActivity() instanceof StampProcessActivity) {
			getActivity().setTitle(getString(R.string.stamp));
		}
		tvInfo = new TextView(mContext);
		tvCode = new TextView(mContext);
		btnAction = new Button(mContext);
		tvInfo.setGravity(Gravity.CENTER);
		tvCode.setGravity(Gravity.CENTER);
		tvInfo.setTextColor(DataStorage.getInstance().company.menuTextColor);
		tvCode.setTextColor(DataStorage.getInstance().company.menuTextColor);
		tvCode.setTextSize(24);
		tvCode.setTypeface(Typeface.DEFAULT_BOLD);
		v.addView(tvInfo);
		v.addView(tvCode);
		v.addView(btnAction);
		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the confirmation step contacts the server; in every other step the button
				// acts like back.
				if (mProcess == Process.MANUALREDEEM) {
					new RedeemTask().execute((String) null);
				} else {
					onBackPressed();
				}
			}
		});
		showProcess();
		return v;
	}

	@Override
	public void onBackPressed() {
		// the stamp card reloads when a collect or redeem may have happened
		StampMainFragment.needRefresh = (mProcess != Process.MANUALREDEEM);
		// Standalone use finishes the activity; otherwise the pager listener is told to return,
		// and with no listener nothing more happens.
		if (getActivity() instanceof StampProcessActivity) {
			getActivity().finish();
		} else if (mListener != null) {
			mListener.onReturnFragment();
		}
	}

	private void showProcess() {
		// AUTOCOLLECT does not use the offer; the other steps need DataStorage.stampOffer set or
		// they throw NullPointerException.
		StampOffer offer = DataStorage.getInstance().stampOffer;
		// Scannable code: app company id and device id joined by an underscore, e.g. C1 and D9
		// give C1_D9; AUTOREDEEM appends the offer id as C1_D9_<offer id>.
		String userCode = AppConfig.getInstance().getAppComId() + "_" + AppConfig.getInstance().getDeviceId();
		// Default label; only MANUALREDEEM overrides it, so after a redeem CONFIRMREDEEM shows
		// Done again.
		btnAction.setText(R.string.Stamp_Process_Done);
		switch (mProcess) {
		case AUTOCOLLECT:
			tvInfo.setText(R.string.Stamp_Process_Show_Collect);
			tvCode.setText(userCode);
			break;
		case AUTOREDEEM:
			tvInfo.setText(getString(R.string.Stamp_Process_Show_Redeem) + "\n" + offer.name);
			tvCode.setText(userCode + "_" + offer.id);
			break;
		case MANUALREDEEM:
			tvInfo.setText(R.string.Stamp_Process_Confirm_Redeem);
			tvCode.setText(offer.name);
			btnAction.setText(R.string.Stamp_Process_Redeem);
			break;
		case CONFIRMREDEEM:
			tvInfo.setText(R.string.Stamp_Process_Redeemed);
			tvCode.setText(offer.name);
			break;
		}
	}

	/**
	 * Redeems the chosen offer off the main thread, with the parent's loading dialog shown for the
	 * duration.
	 */
	private class RedeemTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataUploading));
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Any failure, including a missing offer, becomes -1 so the result still reaches
			// onPostExecute.
			try {
				return WebServiceUtil.getInstance().redeemStampOffer(AppConfig.getInstance().getAppComId(),
						AppConfig.getInstance().getDeviceId(), DataStorage.getInstance().stampOffer.id);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// 0 is the only success code; any other value, e.g. -1 from an exception, appears
				// in brackets after the failure text.
				if (result == 0) {
					mProcess = Process.CONFIRMREDEEM;
					showProcess();
				} else {
					Toast.makeText(mContext, getString(R.string.Stamp_Process_Redeem_Fail) + " (" + result + ")", Toast.LENGTH_LONG).show();
				}
			} finally {
				// In finally so the loading dialog closes even if redrawing or the toast throws.
				mParent.dismissLoadingDialog();
			}
		}
	}
}
