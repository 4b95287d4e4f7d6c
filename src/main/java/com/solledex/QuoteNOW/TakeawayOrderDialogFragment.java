/*
 * Shows a takeaway order form inside a dialog fragment: a branch, a pickup date and time, contact
 * details, a remark and an editable list of cart items, followed by submission. The cart is shared
 * state held in AppConfig.getInstance().takeaway. The item list is rebuilt from the cart after
 * every quantity change, and after a successful upload the cart is cleared while its branch number
 * is kept. onCreateView binds the views and resets the form to the next 15-minute slot, then
 * starts RefreshBranchTask, which keeps only takeaway-enabled branches and repaints the cart. The
 * date and time pickers write into the fragment's date and time fields, and submitTakeawayOrder
 * later combines those fields into the order time.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.beans.TakeawayItem;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TakeawayOrderDialogFragment extends DialogFragment implements
		View.OnClickListener {

	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;

	/**
	 * The hosting activity is cast to GridHomeActivity in onCreate, so this fragment can only be
	 * attached to that activity. A different host throws ClassCastException.
	 */
	private GridHomeActivity mParent;

    private int mYear;
	private int mMonth;
	private int mDay;
	private int mHourOfDay;
	private int mMinute;
	/**
	 * This field starts at 0 and is set only in setTakeawayTime. updateTimeCaption takes a
	 * remainder by it, so setTakeawayTime must run before any time caption is drawn.
	 */
	private int mMinuteInterval;

    private Bundle data;

	/**
	 * The date picker fragment passes this listener to its dialog. monthOfYear is 0-based, the
	 * same as Calendar.MONTH, so it can be stored without conversion.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth ) {
			mYear = yr;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

            updateDateCaption();
		}
	};
	/**
	 * The time picker fragment passes this listener to its dialog. The chosen minute is stored as
	 * delivered, and only the caption rounds it to the 15-minute step.
	 */
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
         @Override
         public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	 mHourOfDay = hourOfDay;
        	 mMinute = minute;

        	 updateTimeCaption();
         }
	};

	private TextView tvHeader = null;
	private ImageButton btnHome = null;
	private ImageButton btnBack = null;
	private ImageButton btnSearch = null;
	private ImageButton btnScan = null;
	private ImageView ivCompanyMainButton02 = null;
	private ImageView ivCompanyMainButton04 = null;
	private ImageView ivNotice = null;
	private ImageView ivShoppingBasket = null;
	private RelativeLayout noticeLayout = null;

	private EditText editBranch = null;
	private Button btnDateOfReservationTime = null;
	private Button btnTimeOfReservationTime = null;
	private EditText editContactPerson = null;
	private EditText editContactTelephone = null;
	private EditText editDeliveryAddress = null;
	private EditText editRemark = null;
	private TextView tvTotalAmount = null;
	private LinearLayout layoutTakeawayItems = null;
	private Button btnSubmit = null;

	/**
	 * Holds only takeaway-enabled branches, refilled by RefreshBranchTask. Both the name shown in
	 * editBranch and the validation on submit are looked up in this list.
	 */
	private ArrayList<Branch> mBranchList = new ArrayList<Branch>();
    private PopupWindow mPopupCalender = null;
    /**
     * Holds the CalendarView date in epoch milliseconds from the last popup, and -1 until a
     * calendar popup has opened. Reopening the popup restores this date.
     */
    private long calenderDate = -1;

	private View v = null;
	private Context mContext = null;

	public static TakeawayOrderDialogFragment newInstance() {
		TakeawayOrderDialogFragment fragment = new TakeawayOrderDialogFragment();
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Both references point to the same activity, kept as a typed parent for the loading
	    // dialog and as a plain Context for toasts and dialogs.
	    mParent = (GridHomeActivity) getActivity();
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be bound before initTakeawayOrder, which writes into them. The branch
		// refresh comes last, because its result repaints those views.
		v = inflater.inflate(R.layout.fragment_takeaway_order,
				container, false);

		bindLayoutObjects(v);

		initTakeawayOrder();

		RefreshBranchTask refreshBranchTask = new RefreshBranchTask();
		// This runs asynchronously. Until it finishes, mBranchList is empty, so the branch field
		// stays blank and any submit is rejected for lack of a branch.
		refreshBranchTask.execute((String)null);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_submit:
			submitTakeawayOrder();
			break;

		}

	}

	/**
	 * Clears the form and sets the pickup time to the next 15-minute slot from now. The cart items
	 * are not touched here, so showAppConfigTakeawayOrder must be called to repaint them.
	 */
	private void initTakeawayOrder() {
		editBranch.setText(null);

		resetTakeawayTime();

		editContactPerson.setText(null);
		editContactTelephone.setText(null);
		editDeliveryAddress.setText(null);
		editRemark.setText(null);
		tvTotalAmount.setText(String.format("%.01f", 0f));

		editContactPerson.requestFocus();
	}

	/**
	 * Redraws the branch name, the item rows and the total from the shared cart. The plus and
	 * minus buttons call this method again after each change, so the whole list is rebuilt every
	 * time rather than updated in place.
	 */
	public void showAppConfigTakeawayOrder() {
		// 從 App Configuration 讀取 Takeaway Order
		Takeaway takeawayOrder = AppConfig.getInstance().takeaway;

		editBranch.setText(null);
		// Matches branches by number, ignoring case. If several branches match, the last one wins.
		// If none match, or the branch list has not loaded yet, the field stays empty.
		for(Branch branch : mBranchList){
			if(branch.branchNo.equalsIgnoreCase(takeawayOrder.branchNo)){
				editBranch.setText(branch.branchName);
			}
		}

		// Old rows are removed first, otherwise each redraw would append a second copy of every
		// item.
		layoutTakeawayItems.removeAllViews();

		// 購物車的商品項目
		ArrayList<TakeawayItem> takeawayItems = AppConfig.getInstance().takeaway.takeawayItems;
		for (int itemIndex = 0; itemIndex < takeawayItems.size(); itemIndex++) {

			final TakeawayItem takeawayItem = takeawayItems.get(itemIndex);

			LayoutInflater inflater = (LayoutInflater) mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View takeawayItemView = inflater.inflate(R.layout.gridcell_takeaway_item, null);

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

			txLineNo.setText(String.valueOf(takeawayItem.lineNo));
            txItemName.setText(takeawayItem.itemName);
            txQuantity.setText(String.valueOf(takeawayItem.quantity));
            // An empty or null unit prints a single space, so the unit column still holds its
            // place in the row.
            if (takeawayItem.salesUnit != null && !takeawayItem.salesUnit.equals("")) {
                txUnit.setText("(" + takeawayItem.salesUnit + ")");
            }
            else {
                txUnit.setText(" ");
            }
            txLineAmount.setText(String.format("%.1f", takeawayItem.lineAmount));

            ivbtnMinus.setVisibility(View.VISIBLE);
            ivbtnPlus.setVisibility(View.VISIBLE);

            ivbtnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Takeaway takeaway = AppConfig.getInstance().takeaway;
                    // The quantity is read fresh from the cart by item number rather than from the
                    // captured takeawayItem, whose value may be stale after an earlier redraw.
                    int quantity = takeaway.getItemQuantity(takeawayItem.itemNo);
                    // The lower bound is 0, so pressing minus at 0 does nothing. What updateItem
                    // does with a zero quantity is decided by the Takeaway bean.
                    if (quantity > 0) {
                        takeaway.updateItem(takeawayItem.itemNo, takeawayItem.itemName, quantity - 1, takeawayItem.unitPrice, takeawayItem.salesUnit);
                        showAppConfigTakeawayOrder();
                    }
                }
            });

            ivbtnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Takeaway takeaway = AppConfig.getInstance().takeaway;
                    int quantity = takeaway.getItemQuantity(takeawayItem.itemNo);
                    // The upper bound is 99. Pressing plus at 99 is ignored and the list is not
                    // redrawn.
                    if (quantity < 99) {
                        takeaway.updateItem(takeawayItem.itemNo, takeawayItem.itemName, quantity + 1, takeawayItem.unitPrice, takeawayItem.salesUnit);
                        showAppConfigTakeawayOrder();
                    }
                }
            });

			layoutTakeawayItems.addView(takeawayItemView);
			
		}

		// The total comes from the cart's own totalAmount field, not from summing the rows drawn
		// here.
		tvTotalAmount.setText(String
				.format("%.01f", takeawayOrder.totalAmount));

	}

	private void resetTakeawayTime(){
		// 根據目前時間來設定即期訂單的出貨時間
		setTakeawayTime(new Date());
	}
	/**
	 * Splits the given time into the date and time fields and rounds the minute up to the next
	 * picker step. For example, 10:07 becomes (1+0)*15 = 15, giving 10:15. A minute already on a
	 * step, such as 10:30, is kept.
	 */
	private void setTakeawayTime(Date takeawayTime){
		final Calendar cal = Calendar.getInstance();
		cal.setTime(takeawayTime);
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);

		// Round the minute up to the next 15-minute step
		mMinuteInterval = CustomTimePickerDialog.TIME_PICKER_INTERVAL;
		if(mMinute%mMinuteInterval!=0){
			mMinute = (1+mMinute/mMinuteInterval)*mMinuteInterval;
			// Rounding past the last step carries into the hour. For example, 23:52 gives (1+3)*15
			// = 60, which becomes minute 0, hour 0, and one day is added through the Calendar, so
			// the month and year roll over correctly.
			if(mMinute==60){
				mMinute = 0;
				if(mHourOfDay==23){
					mHourOfDay = 0;
					cal.add(Calendar.DAY_OF_MONTH, 1);
					mYear = cal.get(Calendar.YEAR);
					mMonth = cal.get(Calendar.MONTH);
					mDay = cal.get(Calendar.DAY_OF_MONTH);
				}
				else{
					mHourOfDay++;
				}
			}
		}

		updateDateCaption();
		updateTimeCaption();

	}

	/**
	 * Combines the form into the shared cart and, after confirmation, uploads a copy of it. The
	 * checks run in order: items present, known branch, time in the future, contact person,
	 * telephone, address, then telephone length. Only the first failing check shows its toast.
	 */
	private void submitTakeawayOrder() {
		String branchName = editBranch.getText().toString();
		Branch branchSelected = null;
		for(Branch branch : mBranchList){
			// The branch is found by the exact name in the text field, ignoring case. The last
			// match wins, and a name that is not in mBranchList leaves branchSelected null.
			if(branch.branchName.equalsIgnoreCase(branchName)){
				branchSelected = branch;
			}
		}

    	// Only year through minute are set, so the seconds and milliseconds come from the current
    	// clock. A time equal to the current minute therefore still fails the future-time check
    	// below.
    	final Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, mYear);
    	cal.set(Calendar.MONTH, mMonth);
    	cal.set(Calendar.DAY_OF_MONTH, mDay);
    	cal.set(Calendar.HOUR_OF_DAY, mHourOfDay);
    	cal.set(Calendar.MINUTE, mMinute);

    	Date takeawayTime = cal.getTime();
    	String contactPerson = editContactPerson.getText().toString().trim();
    	String contactTelephone = editContactTelephone.getText().toString().trim();
    	String deliveryAddress = editDeliveryAddress.getText().toString().trim();
    	String remark = editRemark.getText().toString().trim();

    	Takeaway takeaway = AppConfig.getInstance().takeaway;

    	if (takeaway.takeawayItems.size() == 0) {
    		Toast.makeText(mContext, R.string.Alert_emptyTakeawayItem, Toast.LENGTH_SHORT).show();
    	} else if(branchSelected==null){
    		Toast.makeText(mContext, R.string.Alert_ChooseBranch, Toast.LENGTH_SHORT).show();
    	}
    	else if(takeawayTime.compareTo(new Date())<=0){
    		Toast.makeText(mContext, R.string.Alert_InvalidTakeawayTime, Toast.LENGTH_SHORT).show();
    	}
		else if (contactPerson == null || contactPerson.length()==0) {
			Toast.makeText(mContext, R.string.Alert_InputContactPerson, Toast.LENGTH_SHORT).show();
			editContactPerson.requestFocus();
		} else if (contactTelephone == null || contactTelephone.length()==0) {
			Toast.makeText(mContext, R.string.Alert_InputContactTelephone, Toast.LENGTH_SHORT).show();
			editContactTelephone.requestFocus();
		} else if (deliveryAddress == null || deliveryAddress.length()==0) {
			Toast.makeText(mContext, R.string.Alert_InputDeliveryAddress, Toast.LENGTH_SHORT).show();
			editDeliveryAddress.requestFocus();
		} else if(contactTelephone.length()<7){
			Toast.makeText(mContext, R.string.Alert_InvalidContactTelephone, Toast.LENGTH_SHORT).show();
			editContactTelephone.requestFocus();
		} else {
			// The cart is updated before the confirmation dialog appears, so these values stay in
			// the cart even if the user answers no.
			takeaway.takeawayTime = takeawayTime;
			takeaway.contactPerson = contactPerson;
			takeaway.contactTelephone = contactTelephone;
			takeaway.deliveryAddress = deliveryAddress;
			takeaway.remark = remark;

			// The task is given the result of copy() instead of the live cart object, so later
			// edits in the form are not the object being uploaded.
			final Takeaway takeawayFinal = takeaway.copy();

			new AlertDialog.Builder(mContext)
			.setIcon(R.drawable.about)
			.setTitle(R.string.Alert_Friendly)
			.setMessage(R.string.Alert_ConfirmMakeTakeawayOrder)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					MakeTakeawayTask makeTakeawayTask = new MakeTakeawayTask();
					makeTakeawayTask.execute(takeawayFinal);
				}
			})
			.show();

		}

	}

	// Updates the date caption in the button that launches the date picker dialog
	private void updateDateCaption() {
		// mMonth is 0-based, hence the +1. The month and day are zero-padded, so month field 0 and
		// day 5 print as 01 and 05.
		btnDateOfReservationTime.setText(new StringBuilder().append(mYear).append('-').append((mMonth+1)<10 ? "0" : "").append(mMonth+1).append('-').append(mDay<10 ? "0" : "").append(mDay));
	}

	// Updates the time caption in the button that launches the time picker dialog
	private void updateTimeCaption() {
		// Converts the 24-hour fields to a 12-hour caption. For example, hour 0 shows 12 AM, hour
		// 12 shows 12 PM and hour 13 shows 01 PM.
		int apm = 0;
		int hour = mHourOfDay;
		int min = mMinute;

		// Rounds an off-step minute up for display only, without changing mMinute. For example, 7
		// becomes 7 - 7 + 15 = 15, and 50 becomes 60, which carries into the next hour. Hour 23
		// wraps to 0, but the date caption is not changed.
		if(min%mMinuteInterval!=0){
			min = min - min%mMinuteInterval + mMinuteInterval;
			if(min==60){
				min = 0;
				hour++;
				if(hour==24){
					hour = 0;
				}
			}
		}

		if(hour>=12){
			hour = hour - 12;
			apm++;
		}

		if(hour==0){
			hour = 12;
		}

		btnTimeOfReservationTime.setText(new StringBuilder().append(hour<10 ? "0" : "").append(hour).append(':').append(min<10 ? "0" : "").append(min).append(' ').append(apm==0 ? "AM" : "PM"));
	}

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

		editBranch = (EditText) v.findViewById(R.id.editText_branch);
		btnDateOfReservationTime = (Button) v.findViewById(R.id.button_dateOfReservationTime);
		btnTimeOfReservationTime = (Button) v.findViewById(R.id.button_timeOfReservationTime);
		editContactPerson = (EditText) v.findViewById(R.id.editText_contactPerson);
		editContactTelephone = (EditText) v.findViewById(R.id.editText_contactTelephone);
		editDeliveryAddress = (EditText) v.findViewById(R.id.editText_deliveryAddress);
		editRemark = (EditText) v.findViewById(R.id.editText_remark);

		tvTotalAmount = (TextView) v.findViewById(R.id.textView_totalAmount);
		layoutTakeawayItems = (LinearLayout) v.findViewById(R.id.linearLayout_takeawayItems);
		btnSubmit = (Button) v.findViewById(R.id.button_submit);

		tvTotalAmount.setTextColor(textColor);

		btnDateOfReservationTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CalendarView only exists from API level 11 (Honeycomb), so older devices fall
				// back to a DatePickerDialog hosted in a fragment.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    mPopupCalender = new PopupWindow(mContext);
                    mPopupCalender.setWindowLayoutMode(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mPopupCalender.setFocusable(true);
                    final View newView = mParent.getLayoutInflater().inflate(R.layout.show_calender, null);
                    mPopupCalender.setContentView(newView);
                    final CalendarView calendarView = (CalendarView) newView.findViewById(R.id.calender);
                    Button done = (Button) newView.findViewById(R.id.done);
                    // The first time the popup opens, the CalendarView's own default date is
                    // recorded. Later openings restore the date last chosen with Done.
                    if (calenderDate>-1){
                        calendarView.setDate(calenderDate);
                    }
                    else{
                        calenderDate = calendarView.getDate();
                    }
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Done only remembers the date and refreshes the caption. The date
                            // fields themselves were already written by the day-change listener
                            // below.
                            calenderDate = calendarView.getDate();
                            updateDateCaption();
                            mPopupCalender.dismiss();
                            mPopupCalender = null;

                        }
                    });
                    calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                            // The date fields change as soon as a day is tapped, even before Done
                            // is pressed. The month is 0-based, which matches the other pickers.
                            mYear = year;
                            mMonth = month;
                            mDay = dayOfMonth;
                        }
                    });

                    mPopupCalender.showAtLocation(v, Gravity.CENTER,0,0);
                }
                else {
                    // Create an instance of the dialog fragment and show it
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    DatePickerDialogFragment dialog = new DatePickerDialogFragment();
                    // The picker fragment reads its initial date and its listener from the target
                    // fragment, so the target must be set before show.
                    dialog.setTargetFragment(TakeawayOrderDialogFragment.this, 0);
                    dialog.show(ft, "DatePickerDialogFragment");

                }



			}
		});
		btnTimeOfReservationTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Create an instance of the dialog fragment and show it
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                TimePickerDialogFragment dialog = new TimePickerDialogFragment();
                // As with the date picker, the target fragment supplies the current hour, minute
                // and listener to the time dialog.
                dialog.setTargetFragment(TakeawayOrderDialogFragment.this, 0);
                dialog.show(ft, "TimePickerDialogFragment");

			}
		});

		btnSubmit.setOnClickListener(this);

	}

    public static class DatePickerDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // getTargetFragment is cast to this fragment type, so the dialog only works when shown
            // with the takeaway fragment as its target.
            TakeawayOrderDialogFragment f = (TakeawayOrderDialogFragment) getTargetFragment();
            return new DatePickerDialog(getActivity(), f.dateListener, f.mYear, f.mMonth, f.mDay);
        }
    }

    public static class TimePickerDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            TakeawayOrderDialogFragment f = (TakeawayOrderDialogFragment) getTargetFragment();
            // The last argument false puts the picker in 12-hour mode, which matches the AM/PM
            // caption.
            return new CustomTimePickerDialog(getActivity(), f.timeListener, f.mHourOfDay, f.mMinute, false);
        }
    }


	/**
	 * A time picker that snaps its minute wheel to 15-minute steps. It also moves the hour when
	 * the minute wheel wraps past the top or bottom.
	 */
	public static class CustomTimePickerDialog extends TimePickerDialog {
		public static final int TIME_PICKER_INTERVAL=15;
		/**
		 * Set while this dialog itself calls setCurrentMinute or setCurrentHour. Those calls
		 * trigger onTimeChanged again, and the flag stops that nested call from re-rounding and
		 * recursing.
		 */
		private boolean mIgnoreEvent=false;
		private boolean updateHourUp = false;
		/**
		 * Set by getRoundedMinute and consumed once by onTimeChanged, which moves the hour one
		 * step and then clears the flag.
		 */
		private boolean updateHourDown = false;

		public CustomTimePickerDialog(Context context,OnTimeSetListener callBack, int hourOfDay, int minute,boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);

		}
		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
			super.onTimeChanged(timePicker, hourOfDay, minute);

			if(!mIgnoreEvent){
				int roundedMinute = getRoundedMinute(minute);
				mIgnoreEvent = true;
				timePicker.setCurrentMinute(roundedMinute);
				// The hour adjustment uses the hourOfDay passed in, with wrap-around. For example,
				// 23 goes up to 0 and 0 goes down to 23.
				if(updateHourUp){
					if(hourOfDay==23){
						timePicker.setCurrentHour(0);
					}
					else{
						timePicker.setCurrentHour(hourOfDay+1);
					}
					updateHourUp = false;
				}

				if(updateHourDown){
					if(hourOfDay==0){
						timePicker.setCurrentHour(23);
					}
					else{
						timePicker.setCurrentHour(hourOfDay-1);
					}
					updateHourDown = false;
				}
				mIgnoreEvent = false;
			}
		}
		// Snaps the minute to the picker interval, flagging hour wrap-around
		public int getRoundedMinute(int minute) {
			int iTimePickerInterval=TIME_PICKER_INTERVAL;
			// Examples: 16 has floor 15 and equals 15+1, so it becomes 30. 14 has floor 0 and is
			// not 1, so it becomes 0. 46 becomes 60, which is turned into 0 with the hour moved
			// up.
			if(minute%iTimePickerInterval!=0){
		      int minuteFloor=minute-(minute%iTimePickerInterval);
		      // A value of 59 means the wheel wrapped downward from 0. The minute snaps to 45 and
		      // the hour is flagged to move back.
		      if(minute==59){
		    	  updateHourDown = true;
		      }
		      minute=minuteFloor+(minute==minuteFloor+1?iTimePickerInterval:0);
		      if(minute==60){
		    	  minute=0;
		    	  updateHourUp = true;
		      }
			}
			return minute;
		}

	}

	/**
	 * Uploads a takeaway order on a background thread, with a loading dialog shown around the
	 * call. Any exception is printed and reported as false, so the user sees the failure alert.
	 */
	private class MakeTakeawayTask extends AsyncTask<Takeaway, Integer, Boolean> {
		@Override
		protected void onPreExecute() {


			mParent.showLoadingDialog(mContext, false,getResources().getString(R.string.Alert_DataUploading));

		}

		@Override
		protected Boolean doInBackground(Takeaway... params) {

			Takeaway takeaway = params[0];


			Boolean result = false;

			try{
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				String strTakeawayItems = takeaway.getItemsString();

				// The items are sent as one string built by the Takeaway bean. The other fields
				// come from the copy passed to execute, not from the live cart.
				result = WebServiceUtil.getInstance().makeTakeawayOrder2(appComId, deviceId, takeaway.branchNo, takeaway.contactPerson, takeaway.contactTelephone, takeaway.deliveryAddress, takeaway.takeawayTime, takeaway.remark, strTakeawayItems);



			}

			catch(Exception ex){
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Close ProgressDialog
			mParent.dismissLoadingDialog();

			if(result){
				// The branch number is saved before clear() and written back afterwards, so the
				// next order starts at the same branch with an empty cart.
				String branchNo = AppConfig.getInstance().takeaway.branchNo;

				// 清空購物車購物項目
				AppConfig.getInstance().takeaway.clear();

				AppConfig.getInstance().takeaway.branchNo = branchNo;

				// The form is reset first, and the cart is then repainted, which fills in the
				// branch name again from the restored branch number.
				initTakeawayOrder();

				showAppConfigTakeawayOrder();
			}

			// The alert is shown for both outcomes. Its title and message are chosen from the
			// result, and OK only closes the dialog.
			ToolKit.showAlertDialog(mContext,
					result?R.string.Alert_Friendly:R.string.Alert_Error,
					result?R.string.Alert_MakeTakeawayOrderSuccessful:R.string.Alert_MakeTakeawayOrderFailed,
					null,
					R.string.Menu_OK,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	} // end of MakeTakeawayTask Class


	/**
	 * Loads the branch list from the web service in the background. A failure returns null, which
	 * leaves mBranchList empty after the refresh.
	 */
	private class RefreshBranchTask extends AsyncTask<String, Integer, ArrayList<Branch>> {

		@Override
		protected void onPreExecute() {


			mParent.showLoadingDialog(mContext, false,getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Branch> doInBackground(String... params) {

			ArrayList<Branch> branchList = null;

			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				branchList = WebServiceUtil_XE.getInstance().getBranchList(appComId, deviceId);
			}
			catch (Exception ex) {

				ex.printStackTrace();
			}

			return branchList;
		}

		@Override
		protected void onPostExecute(ArrayList<Branch> branchList) {
			try{
				// The list is cleared even when loading failed, so stale branches from an earlier
				// load cannot be matched by submit.
				mBranchList.clear();

				if (branchList!=null && branchList.size()>0){
					for (int itemIndex = 0; itemIndex < branchList.size(); itemIndex++) {
						Branch branch = branchList.get(itemIndex);

						// Only branches with takeaway enabled are kept, so the other branches can
						// never be shown in or matched from the branch field.
						if(branch.isTakeawayEnabled){
							mBranchList.add(branch);
						}
					}

				}

		        String[] branchNameList = new String[mBranchList.size()];

	            for (int itemIndex = 0; itemIndex < mBranchList.size(); itemIndex++) {
		            branchNameList[itemIndex] = new String(mBranchList.get(itemIndex).branchName);
	            }

		        // This redraw is what fills in the branch name once the branches are known. The
		        // finally block below closes the loading dialog even if the redraw throws.
		        showAppConfigTakeawayOrder();
			}
			finally{
				// Close ProgressDialog
				mParent.dismissLoadingDialog();
			}

        }
	} // end of RefreshBranchTask Class

}
