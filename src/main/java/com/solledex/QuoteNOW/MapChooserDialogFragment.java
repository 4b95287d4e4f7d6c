/*
 * Two-item dialog that lets the user pick the map or street view and reports the choice to the
 * host activity, which must implement OnChooseListener.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MapChooserDialogFragment extends DialogFragment {

	public interface OnChooseListener {
		public void onChoose(boolean isStreetView);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] choices = new String[] { getString(R.string.Map_Choose_Map), getString(R.string.Map_Choose_Street_View) };
		// Index 1 is street view, matching the order of choices; the host is cast, so an activity
		// without the listener throws ClassCastException.
		return new AlertDialog.Builder(getActivity()).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((OnChooseListener) getActivity()).onChoose(which == 1);
			}
		}).create();
	}
}
