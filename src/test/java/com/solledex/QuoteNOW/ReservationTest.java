/*
 * Drives the reservation form as a user would, through the branch spinner, the Caldroid date
 * dialog and the time picker, then checks what the server tables and the screens show afterwards.
 * The helpers fill, pickDate, pickTime, setShownTime, tomorrowAt and text are shared, and all but
 * fill are imported statically by the takeaway tests. Rows a test writes to the shared server
 * table are removed in a finally block, and any fault row or company data it swaps out is put back
 * the same way.
 */
package com.solledex.QuoteNOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.data.DataStorage;

import hirondelle.date4j.DateTime;

/** J8: a reservation made on the home screen's Reservation tab, and the form's checks in ReservationActivity. */
public class ReservationTest extends AppTestBase {

	@Test
	public void reservationTabStoresTheReservation() throws Exception {
		ImprovedGridActivity home = startHome();
		home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagReservation"));
		View form = home.pagerAdapter.getFragmentByTag("tagReservation").getView();
		Calendar when = tomorrowAt(19, 30);
		fill(home, form, "Mong Kok", when, "4", "Ada Reserve", "98765432");
		String login = "GOURMETHALL_" + AppConfig.getInstance().getDeviceId();
		try {
			form.findViewById(R.id.button_submit).performClick();
			confirm(home.getString(R.string.Alert_ConfirmMakeReservation));
			alert(home.getString(R.string.Alert_MakeReservationSuccessful));
			List<Map<String, String>> rows = mine("Reservation", login);
			assertEquals(1, rows.size());
			Map<String, String> r = rows.get(0);
			assertEquals("B02", r.get("Branch_No"));
			assertEquals("4", r.get("People_Count"));
			assertEquals("Ada Reserve", r.get("Contact_Person"));
			assertEquals("98765432", r.get("Contact_Tel"));
			// Both sides are cut to whole minutes because tomorrowAt keeps the current seconds and
			// milliseconds; for example 19:30:42.500 tomorrow and a stored 19:30 give the same
			// minute count.
			assertEquals(when.getTimeInMillis() / 60000, OffsetDateTime.parse(r.get("Reservation_Time")).toInstant().toEpochMilli() / 60000);
			assertEquals("0", r.get("Reservation_Status"));
			assertEquals("", text(form, R.id.editText_contactPerson)); // the form is cleared
		} finally {
			// Removes only this device's rows, so the shared table is left as other tests expect
			// even when an assertion above fails.
			server.table("Reservation").removeIf(r -> login.equals(r.get("Login_ID")));
		}
	}

	@Test
	public void missingContactPersonStopsTheReservationInReservationActivity() throws Exception {
		ImprovedGridActivity home = startHome();
		// an item's dial button opens ReservationActivity while the reservation window is open
		View hotItems = home.pagerAdapter.getFragmentByTag("tagHotItem").getView();
		waitFor("the hot items", () -> hotItems.findViewWithTag("N001") != null);
		hotItems.findViewWithTag("N001").performClick();
		SlidingItemDetailActivity detail = launch(nextStarted(home));
		View dial = detail.findViewById(R.id.dialButton);
		// The button counts as ready only once it is visible and has a listener, since clicking it
		// earlier would start nothing.
		waitFor("the dial button", () -> dial.getVisibility() == View.VISIBLE && dial.hasOnClickListeners());
		dial.performClick();
		ReservationActivity activity = launch(nextStarted(detail));
		View form = activity.getWindow().getDecorView();
		fill(activity, form, "Sha Tin", tomorrowAt(12, 0), "2", "", "98765432");
		form.findViewById(R.id.button_submit).performClick();
		assertEquals(activity.getString(R.string.Alert_InputContactPerson), ShadowToast.getTextOfLatestToast());
		// Zero rows for this login shows the validation stopped the request before anything
		// reached the server.
		assertEquals(0, mine("Reservation", "GOURMETHALL_" + AppConfig.getInstance().getDeviceId()).size());
	}

	@Test
	public void reservationTheServerFailsIsReportedAsFailed() throws Exception {
		ImprovedGridActivity home = startHome();
		home.getSupportActionBar().setSelectedNavigationItem(home.pagerAdapter.getPositionByTag("tagReservation"));
		View form = home.pagerAdapter.getFragmentByTag("tagReservation").getView();
		fill(home, form, "Mong Kok", tomorrowAt(19, 30), "4", "Ada Reserve", "98765432");
		synchronized (server) {
			server.table("Branch").add(0, null); // the server faults
		}
		try {
			form.findViewById(R.id.button_submit).performClick();
			confirm(home.getString(R.string.Alert_ConfirmMakeReservation));
			alert(home.getString(R.string.Alert_MakeReservationFailed));
			assertEquals("Ada Reserve", text(form, R.id.editText_contactPerson)); // the form is kept
		} finally {
			synchronized (server) {
				// remove(null) drops the first null in the list, which is the one added at index 0
				// above.
				server.table("Branch").remove(null);
			}
		}
	}

	@Test
	public void reservationActivityKeepsItsTimeDialogOnRotationAndRestartsWithoutCompanyData() throws Exception {
		ImprovedGridActivity home = startHome();
		ActivityController<ReservationActivity> c = Robolectric.buildActivity(ReservationActivity.class, new Intent(home, ReservationActivity.class)).setup();
		// The time dialog is opened and the main looper idled so that it is showing when recreate
		// rotates the activity; setShownTime then has to find the restored copy.
		c.get().findViewById(R.id.button_timeOfReservationTime).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		View form = c.get().getWindow().getDecorView();
		waitFor("the reservation branches", () -> ((Spinner) form.findViewById(R.id.spinner_branch)).getCount() == 3);
		setShownTime(20, 15);
		// 20:15 is expected in the same 12-hour form that fill checks, so it shows as 08:15 PM.
		assertEquals("08:15 PM", text(form, R.id.button_timeOfReservationTime));
		// a process restored without the company data starts the program again
		Company company = DataStorage.getInstance().company;
		// Clearing the company before building a fresh activity mimics a restored process, and the
		// finally block puts it back for later tests.
		DataStorage.getInstance().company = null;
		try {
			assertTrue(Robolectric.buildActivity(ReservationActivity.class).setup().get().isFinishing());
		} finally {
			DataStorage.getInstance().company = company;
		}
	}

	/** Sets the time dialog on screen (e.g. one that a rotation restored) and presses OK. */
	static void setShownTime(int hour, int minute) {
		// A one-slot array carries the dialog out of the lambda, which can only capture
		// effectively final locals.
		TimePickerDialog[] d = new TimePickerDialog[1];
		waitFor("the time dialog", () -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof TimePickerDialog && x.isShowing()) d[0] = (TimePickerDialog) x;
			return d[0] != null;
		});
		d[0].updateTime(hour, minute);
		d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns tomorrow at the given hour and minute in the default time zone, keeping the current
	 * seconds and milliseconds, so callers compare only to the minute. Calendar.add rolls over
	 * month and year ends.
	 */
	static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/** Fills the form as a user would: the branch spinner, the Caldroid date dialog, the time dialog and the fields. */
	private static void fill(FragmentActivity a, View form, String branch, Calendar when, String people, String person, String tel) {
		Spinner spin = (Spinner) form.findViewById(R.id.spinner_branch);
		// The spinner must hold exactly three branches before a selection is made; a branch name
		// that matches no item leaves the selection unchanged without any error.
		waitFor("the reservation branches", () -> spin.getAdapter() != null && spin.getAdapter().getCount() == 3);
		for (int i = 0; i < spin.getCount(); i++)
			if (branch.equals(spin.getItemAtPosition(i))) spin.setSelection(i);
		pickDate(a, form.findViewById(R.id.button_dateOfReservationTime), when);
		pickTime(form.findViewById(R.id.button_timeOfReservationTime), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		// %tF gives year-month-day with hyphens, and %tI:%<tM %<Tp gives a 12-hour time with
		// upper-case AM or PM, so 19:30 must show as 07:30 PM. These checks confirm that the
		// dialogs wrote back what was picked.
		assertEquals(String.format("%tF", when), text(form, R.id.button_dateOfReservationTime));
		assertEquals(String.format("%tI:%<tM %<Tp", when), text(form, R.id.button_timeOfReservationTime));
		((TextView) form.findViewById(R.id.editText_peopleCount)).setText(people);
		((TextView) form.findViewById(R.id.editText_contactPerson)).setText(person);
		((TextView) form.findViewById(R.id.editText_contactTelephone)).setText(tel);
	}

	/** Taps the day in the Caldroid dialog the date button opens. */
	static void pickDate(FragmentActivity a, View dateButton, Calendar day) {
		dateButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CaldroidFragment cal = (CaldroidFragment) a.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		// The date pager pages endlessly over a fixed set of fragments, so the current item modulo
		// NUMBER_OF_PAGES picks the fragment now on screen.
		DateGridFragment page = cal.getFragments().get(cal.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
		List<DateTime> days = page.getGridAdapter().getDatetimeList();
		int pos = 0;
		while (!days.get(pos).isSameDayAs(DateTime.forInstant(day.getTimeInMillis(), day.getTimeZone()))) pos++;
		page.getGridView().performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cal.isAdded());
	}

	/** Sets the time in the dialog the time button opens and presses OK. */
	static void pickTime(View timeButton, int hour, int minute) {
		timeButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Relies on the time dialog being the latest one shown; setShownTime searches all shown
		// dialogs instead, for the case after a rotation.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}




	/**
	 * Returns the current text of the TextView with this id under parent; a view of another type
	 * throws ClassCastException and a missing id throws NullPointerException.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
