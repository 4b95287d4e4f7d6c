/*
 * Shows the login dialog as a non-cancelable back-stack entry over an empty layout. Once the back
 * stack empties, the activity opens the home screen that matches appLayout, unless it was started
 * only to update login data, and then finishes.
 */
package com.solledex.QuoteNOW;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;

/** Hosts LoginDialogFragment; its dialog is dismissed only after a successful registration. */
public class LoginActivity extends GridParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new LinearLayout(this));
		final FragmentManager fm = getSupportFragmentManager();
		// The dialog sits on the back stack, so removing it drops the count to zero and triggers
		// the move home.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0) {
					gotoHomeView();
				}
			}
		});
		// On recreation the fragment manager restores the dialog itself, so showing it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			LoginDialogFragment dialog = LoginDialogFragment.newInstance();
			dialog.setCancelable(false);
			dialog.show(fm.beginTransaction().addToBackStack(null), "LoginDialogFragment");
		}
	}

	private void gotoHomeView() {
		// With the UpdateLoginData extra set, no home screen is started and the activity just
		// finishes.
		if (!getIntent().getBooleanExtra("UpdateLoginData", false)) {
			// ImprovedGridActivity is the default for every layout other than DRAWER, HILTONGRID
			// and SUPERLAYOUT8.
			Class<?> home = ImprovedGridActivity.class;
			if (appLayout == AppLayout.DRAWER) {
				home = DrawerActivity.class;
			} else if (appLayout == AppLayout.HILTONGRID || appLayout == AppLayout.SUPERLAYOUT8) {
				home = GridHomeActivity.class;
			}
			startActivity(new Intent(this, home));
		}
		finish();
	}
}
