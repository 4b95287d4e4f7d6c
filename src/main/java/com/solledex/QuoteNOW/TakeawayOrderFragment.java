/*
 * Builds the takeaway order form: it lists the branches that accept takeaway, shows the cart held
 * in AppConfig's shared takeaway object, and lets the user pick a time and enter contact details
 * before submitting. onCreateView loads branches once through RefreshBranchTask, whose
 * onPostExecute calls showContent; showContent fills the spinner and then draws the cart with
 * showAppConfigTakeawayOrder. The plus and minus buttons change the shared cart and redraw it.
 * Chosen dates and times are kept in the mYear..mMinute fields and rounded to 15-minute steps.
 * submitTakeawayOrder checks the input, asks for confirmation and sends the order through
 * MakeTakeawayTask, which on success empties the cart and resets the form.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.solledex.QuoteNOW.adapter.BrandSpinnerAdapter;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter.SwitchFragmentListener;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.beans.TakeawayItem;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener only for the submit button, which bindLayoutObjects wires to this
 * fragment.
 */
public class TakeawayOrderFragment extends MyFragment implements OnClickListener {
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;

	/**
	 * Stores the picked date in mYear/mMonth/mDay, with the month zero-based as DatePicker reports
	 * it, and refreshes the date button text. submitTakeawayOrder later reads these fields to
	 * build the order time.
	 */
	private OnDateSetListener dateListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateCaption();
		}
	};

	/**
	 * Reached through TimePickerDialogFragment, which looks up this listener on its target
	 * fragment. It stores the raw hour and minute; updateTimeCaption rounds the minute again when
	 * it draws the time.
	 */
	private OnTimeSetListener timeListener = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourOfDay = hourOfDay;
			mMinute = minute;
			updateTimeCaption();
		}
	};

	/**
	 * Set only when the host is a TakeawayOrderActivity; for the other host types mParent is set
	 * instead. Each loading-dialog call checks mParent first and falls back to this activity.
	 */
	private TakeawayOrderActivity takeawayOrderActivity = null;
	private Spinner spinBranch = null;
	private Button btnDateOfReservationTime = null;
	private Button btnTimeOfReservationTime = null;
	private Button btnSubmit = null;
	private EditText editBranch = null;
	private EditText editContactPerson = null;
	private EditText editContactTelephone = null;
	private EditText editDeliveryAddress = null;
	private EditText editRemark = null;
	private TextView tvTotalAmount = null;
	private LinearLayout layoutTakeawayItems = null;
	private LinearLayout baseLayout = null;
	private LinearLayout ll1 = null;
	/**
	 * Pending takeaway date and time, with mMonth zero-based like Calendar.MONTH. setTakeawayTime,
	 * the two picker listeners and the Caldroid listener write these fields, and
	 * submitTakeawayOrder assembles them into a Date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHourOfDay;
	private int mMinute;
	/**
	 * Stays 0 until setTakeawayTime copies the 15-minute step into it. updateTimeCaption takes a
	 * modulo by this value, so setTakeawayTime must run before any caption update.
	 */
	private int mMinuteInterval;
	/**
	 * Holds only the takeaway-enabled branches from the last RefreshBranchTask. The spinner
	 * entries follow this list index for index, and showAppConfigTakeawayOrder depends on that
	 * when it maps a spinner position to a Branch.
	 */
	private ArrayList<Branch> mBranchList = new ArrayList<Branch>();

	/**
	 * Sets tag, caption and ad level through the private constructor, then attaches the listener
	 * so switchFragment and onBackPressed can call it.
	 */
	public static TakeawayOrderFragment newInstance(SwitchFragmentListener mListener, String tag, String caption, int adLevel) {
		TakeawayOrderFragment takeawayOrderFragment = new TakeawayOrderFragment(tag, caption, adLevel);
		takeawayOrderFragment.setListener(mListener);
		return takeawayOrderFragment;
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor. In that case
	 * tag, caption and listener are not set.
	 */
	public TakeawayOrderFragment(){
		
	}
	
	private TakeawayOrderFragment(String tag, String caption, int adLevel) {
		this.tag = tag;
		this.caption = caption;
		this.mAdLevel = adLevel;
	}

	public void setListener(SwitchFragmentListener mListener){
		this.mListener = mListener;
	}
	
	/**
	 * Gives the new fragment this fragment's listener before asking the listener to show it, so
	 * the new fragment can switch or return in the same way.
	 */
	public void switchFragment(MyFragment myFragment) {
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof GridHomeActivity) {
			this.mParent = (GridHomeActivity) this.getActivity();
		} else if (getActivity() instanceof DrawerActivity) {
			this.mParent = (DrawerActivity) this.getActivity();
		} else if (getActivity() instanceof TakeawayOrderActivity){
			takeawayOrderActivity = (TakeawayOrderActivity) this.getActivity();
		} else if (getActivity() instanceof ImprovedGridActivity) {
			this.mParent = (ImprovedGridActivity) this.getActivity();
		}
		mContext = this.getActivity();
	}

	private PopupWindow mPopupCalender = null;
	/**
	 * Time in milliseconds of the last date picked in the calendar, or -1 until one is picked. The
	 * calendar dialog uses it to open on that date's month.
	 */
	private long calenderDate = -1;
	
	/**
	 * Becomes true after the first onCreateView has started the branch download. When the view is
	 * created again, the branches already in mBranchList are shown without another web call.
	 */
	private boolean initialized = false;
	private View v = null;
	
	private Context mContext = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_takeaway_order, container, false);
		if (checkIsCompanyNull()) {
			return v;
		}
		this.bindLayoutObjects(v);
		// Resets the form and the takeaway time to the next 15-minute step. This runs before the
		// branch download finishes, so the time buttons show a value at once.
		this.initTakeawayOrder();
		if (getActivity() instanceof TakeawayOrderActivity) {
			takeawayOrderActivity.setTitle(getResources().getString(R.string.takeaway_order));
		}
		if(!initialized){
			RefreshBranchTask refreshBranchTask = new RefreshBranchTask();
			refreshBranchTask.execute((String) null);
			initialized=true;
		} else {
			showContent();
		}
		return v;
	}

	private ScrollView scrollView = null;
	
	/**
	 * Only the submit button's id is handled; clicks from any other view are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			submitTakeawayOrder();
			break;
		}
	}
	
	/**
	 * Builds an array of branch names that runs parallel to mBranchList, so spinner position i
	 * always stands for mBranchList.get(i).
	 */
	private void showContent() {
		String[] branchNameList = new String[mBranchList.size()];
		for (int itemIndex = 0; itemIndex < mBranchList.size(); itemIndex++) {
			branchNameList[itemIndex] = new String(mBranchList.get(itemIndex).branchName);
		}
		BrandSpinnerAdapter arrayAdapter = new BrandSpinnerAdapter(mContext,android.R.layout.simple_spinner_item, branchNameList);
		arrayAdapter.setColor(DataStorage.getInstance().company.menuTextColor);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinBranch.setAdapter(arrayAdapter);
		spinBranch.setSelection(0);
		// Each branch selection redraws the cart, because showAppConfigTakeawayOrder recalculates
		// the order for the selected branch.
		spinBranch.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				showAppConfigTakeawayOrder();
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Draws the cart directly as well, so it appears even when the spinner reports no
		// selection, for example when the branch list is empty.
		showAppConfigTakeawayOrder();
	}

	/**
	 * Downloads the branch list off the main thread. A loading dialog is shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	private class RefreshBranchTask extends AsyncTask<String, Integer, ArrayList<Branch>> {
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		
		@Override
		protected void onPreExecute() {
			if (mParent != null) {
				mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			}
			else{
				takeawayOrderActivity.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			}
		}

		@Override
		protected ArrayList<Branch> doInBackground(String... params) {
			ArrayList<Branch> branchList = null;
			mTracker.start();
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				branchList = WebServiceUtil_XE.getInstance().getBranchList(appComId, deviceId);
			} catch (Exception ex) {
				ex.printStackTrace(); // fail to get branch list
			}
			return branchList;
		}

		/**
		 * The finally block dismisses the loading dialog even if showContent throws. The tracker
		 * hit is skipped in that case, because it comes after showContent.
		 */
		protected void onPostExecute(ArrayList<Branch> branchList) {
			try {
				// Cleared before refilling, so branches from an earlier load never stay in the
				// list next to new ones.
				mBranchList.clear();
				if (branchList != null && branchList.size() > 0) {
					for (int itemIndex = 0; itemIndex < branchList.size(); itemIndex++) {
						Branch branch = branchList.get(itemIndex);
						if (branch.isTakeawayEnabled) {
							mBranchList.add(branch);
						}
					}
				}
				showContent();
				mTracker.sendHit("Branch");
			} finally {
				if (mParent != null) {
					mParent.dismissLoadingDialog();
				}
				else{
					takeawayOrderActivity.dismissLoadingDialog();
				}
			}
		}
	}

	/**
	 * Has two modes. When the cart already carries a branchNo, that branch is shown as read-only
	 * text and the spinner is hidden. Otherwise the spinner is shown and the cart is recalculated
	 * for the selected branch. In both modes the item rows and the total are rebuilt from the
	 * shared cart.
	 */
	public void showAppConfigTakeawayOrder() {
		Takeaway takeawayOrder = AppConfig.getInstance().takeaway;
		editBranch.setText(null);
		if (takeawayOrder.branchNo != null) {
			editBranch.setVisibility(View.VISIBLE);
			spinBranch.setVisibility(View.GONE);
			// Matches branch numbers case-insensitively. If no branch in mBranchList matches, the
			// text box stays empty because it was cleared above.
			for (Branch branch : mBranchList) {
				if (branch.branchNo.equalsIgnoreCase(takeawayOrder.branchNo)) {
					editBranch.setText(branch.branchName);
					break;
				}
			}
		} else {
			editBranch.setVisibility(View.GONE);
			spinBranch.setVisibility(View.VISIBLE);
			Branch selectedBranch = null;
			int branchSelected = spinBranch.getSelectedItemPosition();
			// getSelectedItemPosition returns INVALID_POSITION when the spinner has no items, so
			// no recalculation happens with an empty branch list.
			if (branchSelected != Spinner.INVALID_POSITION) {
				selectedBranch = mBranchList.get(branchSelected);
			}
			if (selectedBranch != null && selectedBranch.branchNo != null) {
				takeawayOrder.recalculateByBranch(selectedBranch.branchNo);
			}
		}
		// Every call removes all rows and inflates them again. The plus and minus handlers call
		// this method, so the whole list is redrawn on each quantity change.
		layoutTakeawayItems.removeAllViews();
		ArrayList<TakeawayItem> takeawayItems = AppConfig.getInstance().takeaway.takeawayItems;
		for (int itemIndex = 0; itemIndex < takeawayItems.size(); itemIndex++) {
			final TakeawayItem takeawayItem = takeawayItems.get(itemIndex);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View takeawayItemView = inflater.inflate(R.layout.gridcell_takeaway_item, null);
			TextView txLineNo = (TextView) takeawayItemView.findViewById(R.id.textView_lineNo);
			TextView txItemName = (TextView) takeawayItemView.findViewById(R.id.textView_itemName);
			TextView txQuantity = (TextView) takeawayItemView.findViewById(R.id.textView_quantity);
			TextView txUnit = (TextView) takeawayItemView.findViewById(R.id.textView_sales_unit);
			TextView txLineAmount = (TextView) takeawayItemView.findViewById(R.id.textView_lineAmount);
			ImageView ivbtnMinus = (ImageView) takeawayItemView.findViewById(R.id.imageView_buttonMinus);
			ImageView ivbtnPlus = (ImageView) takeawayItemView.findViewById(R.id.imageView_buttonPlus);
			txLineNo.setTextColor(DataStorage.getInstance().company.menuTextColor);
			txItemName.setTextColor(DataStorage.getInstance().company.menuTextColor);
			txQuantity.setTextColor(DataStorage.getInstance().company.menuTextColor);
			txUnit.setTextColor(DataStorage.getInstance().company.menuTextColor);
			txLineAmount.setTextColor(DataStorage.getInstance().company.menuTextColor);
			// Items with lineNo -1 get no line number, and their name, unit and amount are drawn
			// struck through.
			if (takeawayItem.lineNo == -1) {
				txLineNo.setText("");
				txItemName.setText(takeawayItem.itemName);
				txItemName.setPaintFlags(txItemName.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				txUnit.setPaintFlags(txUnit.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				txLineAmount.setPaintFlags(txLineAmount.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				txLineNo.setText(String.valueOf(takeawayItem.lineNo));
				txItemName.setText(takeawayItem.itemName);
			}
			txQuantity.setText(String.valueOf(takeawayItem.quantity));
			if (takeawayItem.salesUnit != null && !takeawayItem.salesUnit.equals("")) {
				txUnit.setText("(" + takeawayItem.salesUnit + ")");
			} else {
				txUnit.setText(" ");
			}
			// The default locale may use a comma as the decimal mark. The replace turns, for
			// example, "12,5" into "12.5", so the amount always shows a dot.
			String lineAmount = String.format("%.1f", takeawayItem.lineAmount);
			lineAmount = lineAmount.replace(",", ".");
			txLineAmount.setText(lineAmount);
			ivbtnMinus.setVisibility(View.VISIBLE);
			ivbtnPlus.setVisibility(View.VISIBLE);
			// Reads the current quantity from the cart by item number instead of using the
			// captured row object, which may be out of date. When the quantity is already 0
			// nothing happens, so it never goes below 0.
			final OnClickListener onMinusClick = new OnClickListener() {
				public void onClick(View v) {
					Takeaway takeaway = AppConfig.getInstance().takeaway;
					int quantity = takeaway.getItemQuantity(takeawayItem.itemNo);
					if (quantity > 0) {
						takeaway.updateItem(takeawayItem.itemNo, takeawayItem.itemName, quantity - 1, takeawayItem.unitPrice, takeawayItem.salesUnit);
						showAppConfigTakeawayOrder();
					}
				}
			};
			// Same pattern as the minus handler, capped at 99: a click at 99 does nothing.
			OnClickListener onPlusClick = new OnClickListener() {
				public void onClick(View v) {
					Takeaway takeaway = AppConfig.getInstance().takeaway;
					int quantity = takeaway.getItemQuantity(takeawayItem.itemNo);
					if (quantity < 99) {
						takeaway.updateItem(takeawayItem.itemNo, takeawayItem.itemName, quantity + 1, takeawayItem.unitPrice, takeawayItem.salesUnit);
						showAppConfigTakeawayOrder();
					}
				}
			};
			ivbtnMinus.setOnClickListener(onMinusClick);
			ivbtnPlus.setOnClickListener(onPlusClick);
			layoutTakeawayItems.addView(takeawayItemView);
		}
		// "%.01f" also gives one decimal place. For example, a total of 37.25 is shown as "37.3",
		// with the comma-to-dot replace applied and the company currency put in front.
		String totalAmount = String.format("%.01f", takeawayOrder.totalAmount);
		totalAmount = totalAmount.replace(",", ".");
		
		tvTotalAmount.setText(DataStorage.getInstance().company.currency + totalAmount);
	}

	/**
	 * Sends the confirmed order off the main thread and reports the outcome with an alert dialog.
	 */
	private class MakeTakeawayTask extends AsyncTask<Takeaway, Integer, Boolean> {
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		
		@Override
		protected void onPreExecute() {
			if (mParent != null) {
				mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			}
			else{
				takeawayOrderActivity.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			}
		}

		@Override
		protected Boolean doInBackground(Takeaway... params) {
			Takeaway takeaway = params[0];
			boolean result = false;
			mTracker.start();
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				String strTakeawayItems = takeaway.getItemsString();
				result = WebServiceUtil.getInstance().makeTakeawayOrder2(appComId, deviceId, takeaway.branchNo, takeaway.contactPerson, takeaway.contactTelephone, takeaway.deliveryAddress,
					takeaway.takeawayTime, takeaway.remark, strTakeawayItems);
			} catch (Exception ex) {
				ex.printStackTrace(); // fail to make takeaway order
			}
			return result;
		}

		/**
		 * The dialog is dismissed first. On success the shared cart is cleared, but a fixed
		 * branchNo is restored, so the form stays in read-only branch mode. The form is then reset
		 * and redrawn. An alert is shown for both success and failure.
		 */
		protected void onPostExecute(Boolean result) {
			if (mParent != null) {
				mParent.dismissLoadingDialog();
			}
			else{
				takeawayOrderActivity.dismissLoadingDialog();
			}
			if (result.booleanValue()) {
				if (AppConfig.getInstance().takeaway.branchNo == null) {
					AppConfig.getInstance().takeaway.clear();
				} else {
					String branchNo = AppConfig.getInstance().takeaway.branchNo;
					AppConfig.getInstance().takeaway.clear();
					AppConfig.getInstance().takeaway.branchNo = branchNo;
				}
				initTakeawayOrder();
				showAppConfigTakeawayOrder();
			}
			mTracker.sendHit("Takeaway");
			ToolKit.showAlertDialog(mContext, result.booleanValue() ? R.string.Alert_Friendly : R.string.Alert_Error, result.booleanValue() ? R.string.Alert_MakeTakeawayOrderSuccessful
				: R.string.Alert_MakeTakeawayOrderFailed, null, R.string.Menu_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * All four containers pass their touch events to the inherited mGestureScanner, so gestures
	 * are seen wherever the user touches. The fields are then blanked, the time is reset to now
	 * rounded up, and focus goes to the contact person field.
	 */
	private void initTakeawayOrder() {
		baseLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});

		ll1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});

		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});

		layoutTakeawayItems.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureScanner.onTouchEvent(event);
			}
		});

		editBranch.setText(null);
		resetTakeawayTime();
		editContactPerson.setText(null);
		editContactTelephone.setText(null);
		editDeliveryAddress.setText(null);
		editRemark.setText(null);
		// A placeholder zero total; showAppConfigTakeawayOrder replaces it with the real total and
		// the currency prefix.
		tvTotalAmount.setText(String.format("%.01f", 0.0F));
		editContactPerson.requestFocus();
	}

	private void resetTakeawayTime() {
		setTakeawayTime(new Date());
	}

	/**
	 * Splits the date into the five fields and moves the minute up to the next multiple of
	 * TIME_PICKER_INTERVAL; minutes already on a step stay as they are. Examples: 10:07 becomes
	 * 10:15, 10:30 stays 10:30, 10:50 becomes 11:00, and 23:52 becomes 00:00 on the next day.
	 */
	private void setTakeawayTime(Date takeawayTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(takeawayTime);
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);
	    mMinuteInterval = CustomTimePickerDialog.TIME_PICKER_INTERVAL;
	    // round the minute up to the next interval step
	    if(mMinute % mMinuteInterval != 0) {			
			// Uses integer division, so 7/15 is 0 and the minute becomes (0+1)*15 = 15; for 50 it
			// becomes (3+1)*15 = 60, which the code below carries into the hour.
			mMinute = (mMinute / mMinuteInterval + 1) * mMinuteInterval;
			if(mMinute == 60) {
				mMinute = 0;
				if(mHourOfDay == 23) {
					mHourOfDay = 0;
					// Adding through Calendar carries over month and year ends, so the last day of
					// a month moves to the first day of the next one.
					cal.add(Calendar.DAY_OF_MONTH, 1);
					mYear = cal.get(Calendar.YEAR);
					mMonth = cal.get(Calendar.MONTH);
					mDay = cal.get(Calendar.DAY_OF_MONTH);
				}
				else {
					++mHourOfDay;
				}				
			}				
		}
		 updateDateCaption();
		 updateTimeCaption();
	}

	/**
	 * The branch name comes from whichever widget is visible and is matched case-insensitively
	 * against mBranchList. The loop has no break, so the last branch with that name is the one
	 * chosen.
	 */
	private void submitTakeawayOrder() {
		String branchName = null;
		if (editBranch.getVisibility() == View.VISIBLE) {
			branchName = editBranch.getText().toString();
		} else if (spinBranch.getVisibility() == View.VISIBLE) {
			Object selectedItem = spinBranch.getSelectedItem();
			if (selectedItem != null) {
				branchName = selectedItem.toString();
			}
		}
		Branch branchSelected = null;
		for (Branch branch : mBranchList) {
			if (branch.branchName.equalsIgnoreCase(branchName)) {
				branchSelected = branch;
			}
		}
		Date takeawayTime = null;
		// Only year, month, day, hour and minute are set, so the seconds and milliseconds of the
		// current moment are kept in takeawayTime.
		Calendar cal = Calendar.getInstance();
		
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.DAY_OF_MONTH, mDay);	
		cal.set(Calendar.HOUR_OF_DAY, mHourOfDay);
		cal.set(Calendar.MINUTE, mMinute);

		takeawayTime = cal.getTime();

		String contactPerson = editContactPerson.getText().toString().trim();
		String contactTelephone = editContactTelephone.getText().toString().trim();
		String deliveryAddress = editDeliveryAddress.getText().toString().trim();
		String remark = editRemark.getText().toString().trim();
		Takeaway takeaway = AppConfig.getInstance().takeaway;
		// The checks run in this order and only the first failure is shown: empty cart, no branch,
		// a time not after now, an empty person, telephone or address, and then a telephone
		// shorter than 7 characters after trimming. For example, "12345" is rejected with
		// Alert_InvalidContactTelephone.
		if (takeaway.itemCount == 0) {
			Toast.makeText(mContext, R.string.Alert_emptyTakeawayItem, Toast.LENGTH_SHORT).show();
		} else if (branchSelected == null) {
			Toast.makeText(mContext, R.string.Alert_ChooseBranch, Toast.LENGTH_SHORT).show();
		} else if (takeawayTime.compareTo(new Date()) <= 0) {
			Toast.makeText(mContext, R.string.Alert_InvalidTakeawayTime, Toast.LENGTH_SHORT).show();
		} else if (contactPerson == null || contactPerson.length() == 0) {
			Toast.makeText(mContext, R.string.Alert_InputContactPerson, Toast.LENGTH_SHORT).show();
			editContactPerson.requestFocus();
		} else if (contactTelephone == null || contactTelephone.length() == 0) {
			Toast.makeText(mContext, R.string.Alert_InputContactTelephone, Toast.LENGTH_SHORT).show();
			editContactTelephone.requestFocus();
		} else if (deliveryAddress == null || deliveryAddress.length() == 0) {
			Toast.makeText(mContext, R.string.Alert_InputDeliveryAddress, Toast.LENGTH_SHORT).show();
			editDeliveryAddress.requestFocus();
		} else if (contactTelephone.length() < 7) {
			Toast.makeText(mContext, R.string.Alert_InvalidContactTelephone, Toast.LENGTH_SHORT).show();
			editContactTelephone.requestFocus();
		} else {
			// The contact details and time are written into the shared cart first, so getSubmitObj
			// can include them. The branch number goes only onto the object that is sent, and the
			// web call runs only if the user confirms with Yes.
			takeaway.takeawayTime = takeawayTime;
			takeaway.contactPerson = contactPerson;
			takeaway.contactTelephone = contactTelephone;
			takeaway.deliveryAddress = deliveryAddress;
			takeaway.remark = remark;
			final Takeaway takeawayFinal = takeaway.getSubmitObj();
			takeawayFinal.branchNo = branchSelected.branchNo;
			new AlertDialog.Builder(mContext).setIcon(R.drawable.about).setTitle(R.string.Alert_Friendly).setMessage(R.string.Alert_ConfirmMakeTakeawayOrder).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MakeTakeawayTask makeTakeawayTask = new MakeTakeawayTask();
					makeTakeawayTask.execute(takeawayFinal);
				}
			}).show();
		}
	}

	@SuppressWarnings("unused")
	private PayPalPayment getStuffToBuy() {
		PayPalItem[] items = AppConfig.getInstance().takeaway.getPayPalItems();
		BigDecimal subtotal = PayPalItem.getItemTotal(items);
		BigDecimal shipping = new BigDecimal("0.00");
		BigDecimal tax = new BigDecimal("0.00");
		PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);
		BigDecimal amount = subtotal.add(shipping).add(tax);
		PayPalPayment payment = new PayPalPayment(amount, "HKD", "Takeaway", "sale");
		payment.paymentDetails(paymentDetails);
		payment.items(items);
		return payment;
	}

	/**
	 * Shows the date as year-month-day, zero-padding month and day. For example, mMonth 2 and mDay
	 * 7 appear as "-03-07" after the year, because the zero-based month is shown plus one.
	 */
	private void updateDateCaption() {
		btnDateOfReservationTime.setText(new StringBuilder().append(mYear).append('-')
			.append(((mMonth + 1) < 10) ? "0" : "").append(mMonth + 1).append('-').append(((mDay < 10) ? "0" : "")).append(mDay));
	}

	/**
	 * Rounds the minute up to the step the same way as setTakeawayTime, without a date change,
	 * then switches to a 12-hour clock. Examples: 13:05 shows as "01:15 PM", 0:00 as "12:00 AM",
	 * 12:30 as "12:30 PM", and 23:50 wraps to "12:00 AM".
	 */
	private void updateTimeCaption() {
		int apm = 0;
		int hour = mHourOfDay;
		int min = mMinute;
		
		if(min % mMinuteInterval != 0) {			
			min = min - (min % mMinuteInterval) + (mMinuteInterval);
			if(min == 60) {
				min = 0;
				if(++hour == 24)
					hour = 0;
			}				
		}
		
		if (hour >= 12) {
			hour -= 12;
			apm = 1;
		}
		if (hour == 0){
			hour = 12;
		}
		btnTimeOfReservationTime.setText(new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(':')
			.append(((min < 10) ? "0" : "")).append(min).append(' ').append((apm == 0) ? "AM" : "PM"));
	}
	
	/**
	 * Static, so it reaches the form only through getTargetFragment(); it must be shown after
	 * setTargetFragment, as the time button's handler does. It opens a 12-hour
	 * CustomTimePickerDialog at the stored time.
	 */
	public static class TimePickerDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			TakeawayOrderFragment f = (TakeawayOrderFragment) getTargetFragment();
			CustomTimePickerDialog myDialog = new CustomTimePickerDialog(getActivity(), f.timeListener, f.mHourOfDay, f.mMinute, false);
			return myDialog;
		}
	}

	/**
	 * An inner (non-static) class, so it reads this fragment's date fields, context and
	 * dateListener directly.
	 */
	public class DatePickerDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DatePickerDialog myDialog = new DatePickerDialog(mContext, dateListener, mYear, mMonth, mDay);
			myDialog.setTitle("");
			return myDialog;
		}
	}
	
	/**
	 * A TimePickerDialog that snaps each minute change to a 15-minute step.
	 */
	public static class CustomTimePickerDialog extends TimePickerDialog {
		/**
		 * Set while this dialog itself calls the setters in onTimeChanged, so the change events
		 * those setters raise are not rounded a second time.
		 */
		private boolean mIgnoreEvent = false;
		public static final int TIME_PICKER_INTERVAL = 15;
		/**
		 * Set by getRoundedMinute when rounding should also move the hour, and cleared by
		 * onTimeChanged after it has moved the hour.
		 */
		private boolean updateHourUp = false;
		private boolean updateHourDown = false;
		
		public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
			super.onTimeChanged(timePicker, hourOfDay, minute);
			if(!mIgnoreEvent) {
				int roundedMinute = getRoundedMinute(minute);				
				mIgnoreEvent = true;
				timePicker.setCurrentMinute(roundedMinute);
				if(updateHourUp) {
					if(hourOfDay == 23)
						timePicker.setCurrentHour(0);
					else
						timePicker.setCurrentHour(hourOfDay+1);
					updateHourUp = false;
				}
				if(updateHourDown) {
					if(hourOfDay ==0)
						timePicker.setCurrentHour(23);
					else
						timePicker.setCurrentHour(hourOfDay-1);
					updateHourDown= false;
				}
				mIgnoreEvent = false;
			}
		}

		/**
		 * A minute one above a step moves up to the next step; any other minute not on a step
		 * drops to the step below. For example, 16 becomes 30 and 14 becomes 0. 46 becomes 60,
		 * which is turned into 0 and flags the hour up. 59 becomes 45 and flags the hour down.
		 */
		public int getRoundedMinute(int minute) {
			if (minute % TIME_PICKER_INTERVAL != 0) {
				int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
				if(minute == 59)
					updateHourDown = true;
				minute = minuteFloor + (minute == (minuteFloor + 1) ? TIME_PICKER_INTERVAL : 0);
				if(minute == 60) {
					minute = 0;
					updateHourUp=true;
				}
			}
			return minute;
		}
	}

	/**
	 * The response depends on the host type. The grid, drawer and improved-grid hosts return to
	 * the parent fragment when the listener has a parent tag. Otherwise they move to the promotion
	 * page; the grid hosts do nothing if getPositionByTag returns -1. A TakeawayOrderActivity host
	 * is simply finished.
	 */
	public void onBackPressed(){
		if(getActivity() instanceof GridHomeActivity){
			if(mListener!=null){
				if(mListener.getParentTag()!=null){
					mListener.onReturnFragment();
				}
				else{
					GridHomeActivity activity = (GridHomeActivity)this.mParent;
					int position = activity.pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1){
						((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
					}
				}
			}
			else{
				GridHomeActivity activity = (GridHomeActivity)this.mParent;
				int position = activity.pagerAdapter.getPositionByTag("tagPromotion");
				if (position != -1){
					((GridHomeActivity)this.mParent).pager.setCurrentItem(position);
				}
			}
		}
		else if(getActivity() instanceof DrawerActivity){
			if(mListener!=null){
				if(mListener.getParentTag()!=null){
					mListener.onReturnFragment();
				}
				else
					((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
			}
			else			
				((DrawerActivity)this.mParent).selectItem(((DrawerActivity)this.mParent).getPromotionPosition());
		}
		else if(getActivity() instanceof TakeawayOrderActivity){
			takeawayOrderActivity.finish();
		}
		else if(getActivity() instanceof ImprovedGridActivity){
			if(mListener!=null){
				if(mListener.getParentTag()!=null){
					mListener.onReturnFragment();
				}
				else{
					ImprovedGridActivity activity = (ImprovedGridActivity)this.mParent;
					int position = activity.pagerAdapter.getPositionByTag("tagPromotion");
					if (position != -1){
						((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
					}
				}
			}
			else{
				ImprovedGridActivity activity = (ImprovedGridActivity)this.mParent;
				int position = activity.pagerAdapter.getPositionByTag("tagPromotion");
				if (position != -1){
					((ImprovedGridActivity)this.mParent).pager.setCurrentItem(position);
				}
			}
		}
	}
	
	/**
	 * Looks up every widget in the inflated layout and applies the company's menu text colour. It
	 * also attaches the date, time and submit handlers.
	 */
	private void bindLayoutObjects(View v) {
		TextView tvBranch = (TextView) v.findViewById(R.id.textView_branch);
		TextView tvReservationTime = (TextView) v.findViewById(R.id.textView_reservationTime);
		TextView tvContactPerson = (TextView) v.findViewById(R.id.textView_contactPerson);
		TextView tvContactTelephone = (TextView) v.findViewById(R.id.textView_contactTelephone);
		TextView tvDeliveryAddress = (TextView) v.findViewById(R.id.textView_deliveryAddress);
		TextView tvRemark = (TextView) v.findViewById(R.id.textView_remark);
		TextView tvItemNameLabel = (TextView) v.findViewById(R.id.textView_itemName_label);
		TextView tvQuantityLabel = (TextView) v.findViewById(R.id.textView_quantity_label);
		TextView tvLineAmountLabel = (TextView) v.findViewById(R.id.textView_lineAmount_label);
		TextView tvTotalAmountLabel = (TextView) v.findViewById(R.id.textView_totalAmount_label);
		this.spinBranch = (Spinner) v.findViewById(R.id.spinner_branch);
		this.editBranch = (EditText) v.findViewById(R.id.editText_branch);
		this.btnDateOfReservationTime = (Button) v.findViewById(R.id.button_dateOfReservationTime);
		this.btnTimeOfReservationTime = (Button) v.findViewById(R.id.button_timeOfReservationTime);
		this.editContactPerson = (EditText) v.findViewById(R.id.editText_contactPerson);
		this.editContactTelephone = (EditText) v.findViewById(R.id.editText_contactTelephone);
		this.editDeliveryAddress = (EditText) v.findViewById(R.id.editText_deliveryAddress);
		this.editRemark = (EditText) v.findViewById(R.id.editText_remark);
		this.tvTotalAmount = (TextView) v.findViewById(R.id.textView_totalAmount);
		this.layoutTakeawayItems = (LinearLayout) v.findViewById(R.id.linearLayout_takeawayItems);
		this.baseLayout = (LinearLayout) v.findViewById(R.id.base_layout);
		this.ll1 = (LinearLayout) v.findViewById(R.id.ll1);
		this.btnSubmit = (Button) v.findViewById(R.id.button_submit);
		this.scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		int textColor = DataStorage.getInstance().company.menuTextColor;
		tvBranch.setTextColor(textColor);
		tvReservationTime.setTextColor(textColor);
		tvContactPerson.setTextColor(textColor);
		tvContactTelephone.setTextColor(textColor);
		tvDeliveryAddress.setTextColor(textColor);
		tvRemark.setTextColor(textColor);
		tvItemNameLabel.setTextColor(textColor);
		tvQuantityLabel.setTextColor(textColor);
		tvLineAmountLabel.setTextColor(textColor);
		tvTotalAmountLabel.setTextColor(textColor);
		this.editBranch.setTextColor(textColor);
		this.editDeliveryAddress.setTextColor(textColor);
		this.editContactPerson.setTextColor(textColor);
		this.editContactTelephone.setTextColor(textColor);
		this.editRemark.setTextColor(textColor);
		this.btnSubmit.setTextColor(textColor);
		this.btnDateOfReservationTime.setTextColor(textColor);
		this.btnTimeOfReservationTime.setTextColor(textColor);
		this.tvTotalAmount.setTextColor(textColor);
		this.btnDateOfReservationTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new calendar dialog is created on each click. Picking a date stores it in the
				// date fields and in calenderDate, refreshes the caption and closes the dialog.
				dialogCaldroidFragment = new CaldroidFragment();
				Calendar c = Calendar.getInstance();
			    dialogCaldroidFragment.setCaldroidListener(new CaldroidListener() {
			    	@Override
					public void onSelectDate(Date date, View view) {
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(date.getTime());
						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
						calenderDate = date.getTime();
						updateDateCaption();
						dialogCaldroidFragment.dismiss();
					}
				});
			    
				// Once a date has been picked, the calendar opens on that date's month; the month
				// is passed one-based, so Calendar's zero-based value gets +1. The date c holds is
				// highlighted, which is today until a date has been picked.
				final Bundle bundle = new Bundle();
				if (calenderDate != -1){
					c.setTimeInMillis(calenderDate);
					bundle.putInt(CaldroidFragment.MONTH, c.get(Calendar.MONTH) + 1);
					bundle.putInt(CaldroidFragment.YEAR, c.get(Calendar.YEAR));
				}
				dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.Color_Conzoomer_Yellow), c.getTime());
				dialogCaldroidFragment.setArguments(bundle);
			    dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
			}
		});

		this.btnTimeOfReservationTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				// The target fragment is set so the static dialog fragment can read the stored
				// time and reach timeListener.
				TimePickerDialogFragment dialog = new TimePickerDialogFragment();
				dialog.setTargetFragment(TakeawayOrderFragment.this, 0);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				dialog.show(ft, "TimePickerDialogFragment");
			}
		});
		this.btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * Keeps the open calendar dialog so that its date listener can dismiss it after a date is
	 * picked.
	 */
	private CaldroidFragment dialogCaldroidFragment = null;
}
