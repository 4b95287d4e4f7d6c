/*
 * Runs a reservation form where the user picks a branch, a date and time, a party size and contact
 * details, then sends the booking to a web service. On the first view creation,
 * RefreshBranchLookupTask fetches the branches in the background and keeps only those with
 * reservations enabled. It then fills the spinner and resets the form; later view creations reuse
 * the kept list. The chosen date and time live in the mYear…mMinute fields, which the calendar and
 * time dialogs write and the two caption buttons display. Submitting checks the fields in order,
 * asks for confirmation and runs MakeReservationTask, which clears the form when the result is 0.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.solledex.QuoteNOW.adapter.BrandSpinnerAdapter;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Reservation;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReservationFragment extends MyFragment implements View.OnClickListener {
	
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;
	
	/**
	 * mMonth is 0-based as in Calendar.MONTH, and mHourOfDay runs 0–23. mMinuteInterval is a
	 * divisor in updateTimeCaption, so resetReservationTime must set it before any caption update.
	 * apm is 0 for AM and 1 for PM.
	 */
	private int mYear, mMonth, mDay, mHourOfDay, mMinute, mMinuteInterval, apm;
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Writes a date picked in DatePickerDialogFragment into the shared fields and refreshes the
	 * date caption.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
            mYear = yr;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateCaption();
        }
    };
	/**
	 * Reached through TimePickerDialogFragment, which reads it from the target fragment; it stores
	 * the picked 24-hour time and redraws the caption.
	 */
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourOfDay = hourOfDay;
			mMinute = minute;
			updateTimeCaption();        	
        }
	};
	private View v;
	private ScrollView scrollView;
	private ReservationActivity reservationActivity = null;
	private Spinner spinBranch = null;
	private Button btnDateOfReservationTime = null, btnTimeOfReservationTime = null, btnSubmit = null;
	private EditText editPeopleCount = null, editContactPerson = null,
	editContactTelephone = null, editRemark = null;
	/**
	 * Holds only reservation-enabled branches, in spinner order, so a spinner position indexes
	 * straight into this list.
	 */
	private ArrayList<Branch> mBranchList = new ArrayList<Branch>();
	/**
	 * Set once the first branch fetch starts, so a recreated view shows the kept mBranchList
	 * instead of fetching again.
	 */
	private boolean initialized = false;
	private PopupWindow mPopupCalender = null;
	/**
	 * Epoch milliseconds of the last date chosen in the calendar, or -1 when none has been chosen
	 * yet; it decides which month the calendar opens on.
	 */
	private long calenderDate = -1;
	
	/**
	 * Builds through the private constructor so tag, caption and ad level are set, then attaches
	 * the switch listener.
	 */
	public static ReservationFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel) {
		ReservationFragment myReservationFragment = new ReservationFragment(tag, caption, adLevel);
		myReservationFragment.setListener(mListener);
		return myReservationFragment;
	}
	
	private ReservationFragment(String tag, String caption, int adLevel) {
		super();
		this.tag = tag;
		this.caption = caption;
		mAdLevel = adLevel;
	}
	
	/**
	 * Needed for the framework to recreate the fragment; instances made this way have no tag,
	 * caption or listener set here.
	 */
	public ReservationFragment() {
	}
	
	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * Hands this fragment's listener to the new fragment first, so the new one can also switch and
	 * return.
	 */
	@Override
	public void switchFragment(MyFragment myFragment) {
		myFragment.setListener(mListener);
		mListener.onSwitchFragment(myFragment);	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host type picks where loading dialogs go: known hosts are kept in mParent, and any
		// other host must be a ReservationActivity for this cast to succeed.
		if(getActivity() instanceof GridHomeActivity)
			mParent = (GridHomeActivity)getActivity();
		else if(getActivity() instanceof DrawerActivity)
			mParent = (DrawerActivity)getActivity();
		else if(getActivity() instanceof ImprovedGridActivity)
			mParent = (ImprovedGridActivity)getActivity();
		else
			reservationActivity = (ReservationActivity)getActivity();
        mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_reservation, container, false);
		// When checkIsCompanyNull reports true, the bare layout is returned with no views bound
		// and nothing loaded.
		if(checkIsCompanyNull())
			return v;
		bindLayoutObjects(v);
		init();
		Log.d("Reservation========================", String.valueOf(initialized));
		// The first creation fetches branches and the task calls showContent; later creations
		// rebuild the spinner from the kept list and reset the form.
		if(!initialized) {
			new RefreshBranchLookupTask().execute((String)null);
			initialized = true;
		}
		else
			showContent();
		return v;
		
	}
	
	@Override
	public void onBackPressed() {
		// With a parent tag the listener returns to the previous fragment. Otherwise the pager
		// jumps to the page tagged "tagPromotion", and nothing happens when that tag is missing
		// (-1). The default back handling runs only when neither a listener nor a parent is
		// present.
		if(getActivity() instanceof GridHomeActivity) {
			if(mListener!=null) {
				if(mListener.getParentTag() != null)
					mListener.onReturnFragment();
				else {
					int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if(position!=-1)
						((GridHomeActivity)mParent).pager.setCurrentItem(position);
				}
			} else if(mParent!=null) {
				int position = ((GridHomeActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if(position!=-1)
					((GridHomeActivity)mParent).pager.setCurrentItem(position);
			}
			else
				super.onBackPressed();
		}
		else if(getActivity() instanceof DrawerActivity) {
			// In the drawer host, going back without a parent tag selects the promotion item in
			// the drawer.
			if(mListener!=null) {
				if(mListener.getParentTag() != null)
					mListener.onReturnFragment();
				else 
					((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
			} 
			else
				((DrawerActivity)mParent).selectItem(((DrawerActivity)mParent).getPromotionPosition());
		}
		else if(getActivity() instanceof ImprovedGridActivity) {
			// This branch mirrors the grid host, but it has no fallback to the default back
			// handling.
			if(mListener!=null) {
				if(mListener.getParentTag() != null)
					mListener.onReturnFragment();
				else {
					int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
					if(position!=-1)
						((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
				}
			} else {
				int position = ((ImprovedGridActivity)mParent).pagerAdapter.getPositionByTag("tagPromotion");
				if(position!=-1)
					((ImprovedGridActivity)mParent).pager.setCurrentItem(position);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button routes here; the date and time buttons get their own listeners in
		// bindLayoutObjects.
		switch(v.getId()) {
		case R.id.button_submit:
			submitReservation();
			break;
		}
	}
	
	private void showContent() {
		// Branch names are built in the same order as mBranchList, so spinner positions line up
		// with list indexes. An empty list leaves the spinner with nothing selected, and submit
		// then shows the choose-branch alert.
		String[] branchNameList = new String[mBranchList.size()];
		for(int itemIndex=0; itemIndex<mBranchList.size(); itemIndex++) {
			branchNameList[itemIndex] = new String(mBranchList.get(itemIndex).branchName);
		}
		BrandSpinnerAdapter arrayAdapter = new BrandSpinnerAdapter(mContext,
				android.R.layout.simple_spinner_item, branchNameList);
		arrayAdapter.setColor(DataStorage.getInstance().company.menuTextColor);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinBranch.setAdapter(arrayAdapter);
		spinBranch.setSelection(0);
		initReservation();
	}
	
	/**
	 * Clears the form after a successful booking and on every showContent; the date and time go
	 * back to now, rounded up.
	 */
	private void initReservation() {
		spinBranch.setSelection(0);
		resetReservationTime();
		editPeopleCount.setText(null);
		editContactPerson.setText(null);
		editContactTelephone.setText(null);
		editRemark.setText(null);
		spinBranch.requestFocus();
	}
	
	/**
	 * Rounds the current time up to the next picker step. For example, at 10:47 with a step of 15
	 * we get 47/15=3, then (3+1)*15=60, so the time becomes 11:00; 10:30 stays as it is.
	 */
	private void resetReservationTime() {
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);		
		mHourOfDay = cal.get(Calendar.HOUR_OF_DAY);
		mMinute = cal.get(Calendar.MINUTE);
		mMinuteInterval = CustomTimePickerDialog.TIME_PICKER_INTERVAL;
		if(mMinute % mMinuteInterval != 0) {
			mMinute = (mMinute / mMinuteInterval + 1) * mMinuteInterval;
			if(mMinute == 60) {
				mMinute = 0;
				// At 23:50 the rounding reaches midnight, so the day moves forward. cal.add
				// carries month and year, so the last day of a year becomes the first day of the
				// next.
				if(mHourOfDay==23) {
					mHourOfDay = 0;
					cal.add(Calendar.DAY_OF_MONTH, 1);
					mYear = cal.get(Calendar.YEAR);
					mMonth = cal.get(Calendar.MONTH);
					mDay = cal.get(Calendar.DAY_OF_MONTH);
				}
				else
					mHourOfDay++;
			}
		}
		updateDateCaption();
		updateTimeCaption();
	}
	
	private void submitReservation() {
		Branch branch = null;
		int branchSelected = spinBranch.getSelectedItemPosition();
		if(branchSelected != Spinner.INVALID_POSITION)
			branch = mBranchList.get(branchSelected);
        // The Calendar starts from now and only fields down to the minute are overwritten, so the
        // current seconds and milliseconds stay in reservationTime.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.HOUR_OF_DAY, mHourOfDay);
        cal.set(Calendar.MINUTE, mMinute);
        Date reservationTime = cal.getTime();
        String strPeopleCount = editPeopleCount.getText().toString().trim();
        String contactPerson = editContactPerson.getText().toString().trim();
        String contactTelephone = editContactTelephone.getText().toString().trim();
        String remark = editRemark.getText().toString().trim();
        // Checks run in a fixed order: branch, time, people count, contact person, telephone. Each
        // failure shows one alert and focuses the offending field where there is one.
        if(branch == null) {
        	Toast.makeText(mContext, R.string.Alert_ChooseBranch, Toast.LENGTH_SHORT).show();
        }
        else if(reservationTime.compareTo(new Date())<=0) {
        	Toast.makeText(mContext, R.string.Alert_InvalidReservationTime, Toast.LENGTH_SHORT).show();
        }
        else {
	        if(strPeopleCount==null || strPeopleCount.length()==0) {
	        	Toast.makeText(mContext, R.string.Alert_InputPeopleCount, Toast.LENGTH_SHORT).show();
	        	editPeopleCount.requestFocus();
	        }
	        else {
	        	int peopleCount = Integer.parseInt(strPeopleCount);
	        	// The party size must fall within 1 to 99 inclusive.
	        	if(peopleCount<1 || peopleCount>99) {
	        		Toast.makeText(mContext, R.string.Alert_InvalidPeopleCount, Toast.LENGTH_SHORT).show();
	        		editPeopleCount.requestFocus();
	        	}
	        	else {
	        		if(contactPerson==null || contactPerson.length()==0) {
	        			Toast.makeText(mContext, R.string.Alert_InputContactPerson, Toast.LENGTH_SHORT).show();
	        			editContactPerson.requestFocus();
	        		}
	        		else {
	        			if(contactTelephone==null || contactTelephone.length()==0) {
	        				Toast.makeText(mContext, R.string.Alert_InputContactTelephone, Toast.LENGTH_SHORT).show();
	        				editContactTelephone.requestFocus();
	        			}
	        			else if(contactTelephone.length()<7) {
	        				Toast.makeText(mContext, R.string.Alert_InvalidContactTelephone, Toast.LENGTH_SHORT).show();
	        				editContactTelephone.requestFocus();
	        			}
	        			else {
	    		        	// The booking is built before the dialog and declared final, so the
	    		        	// Yes callback can pass the same object to the task.
	    		        	final Reservation reservation = new Reservation();
	    		        	reservation.branchNo = branch.branchNo;
	    		        	reservation.contactPerson = contactPerson;
	    		        	reservation.contactTelephone = contactTelephone;
	    		        	reservation.peopleCount = peopleCount;
	    		        	reservation.reservationTime = reservationTime;
	    		        	reservation.remark = remark;
	    		            // Choosing No just closes the dialog; only Yes starts
	    		            // MakeReservationTask.
	    		            new AlertDialog.Builder(mContext)
	    			        	.setIcon(R.drawable.about)
	    			        	.setTitle(R.string.Alert_Friendly)
	    			        	.setMessage(R.string.Alert_ConfirmMakeReservation)
	    			        	.setNegativeButton(R.string.no, null)
	    			        	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface dialog, int whichButton) {
	    								new MakeReservationTask().execute(reservation);
	    							}
	    						})
	    			        	.show();
	        			}
	        		}
	        	}
	        }
        } 
	}
	
	private void updateDateCaption()
    {
    	// Formats the date as year-month-day with a zero-padded month and day; for example, mMonth
    	// 2 and mDay 5 give "-03-05" after the year.
    	btnDateOfReservationTime.setText(new StringBuilder()
    	    // Month is 0 based so add 1
    	    .append(mYear).append('-').append((mMonth + 1) < 10 ? "0" : "").append(mMonth + 1).append('-')
    	    .append(mDay < 10 ? "0" : "").append(mDay));
    }

    /**
     * Rounds the minute up to the step for display only; mMinute is left unchanged, so the caption
     * can show a later time than the one submitted. It then converts to 12-hour form: 13:05 shows
     * as "01:15 PM", 00:00 as "12:00 AM", and 23:50 rolls to "12:00 AM".
     */
    private void updateTimeCaption()
    {
		int hour = mHourOfDay;
		int min = mMinute;
		apm = 0;
        if(mMinute % mMinuteInterval!=0) {
        	min = mMinute - mMinute % mMinuteInterval + mMinuteInterval;
        	if(min==60) {
        		min=0; hour++;
        		if(hour==24) {
        			hour = 0;
        		}
        	}
        }
        if(hour >= 12) {
        	hour-=12; apm = 1;
        }
        if(hour==0) hour=12;
    	btnTimeOfReservationTime.setText(new StringBuilder()
    	    .append(hour < 10 ? "0" : "").append(hour)
    	    .append(':').append(min < 10 ? "0" : "").append(min)
    	    .append(' ').append(apm==0 ? "AM" : "PM"));
    }
    
    /**
     * Opens the platform date picker seeded with the current fields and reports back through
     * dateListener.
     */
    public class DatePickerDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	return new DatePickerDialog(mContext, dateListener, mYear, mMonth, mDay);
        }
    }
    
    /**
     * A caller must set this fragment's target to a ReservationFragment, because the dialog reads
     * the listener and the current hour and minute from the target. Passing false selects the
     * 12-hour view.
     */
    public static class TimePickerDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	ReservationFragment f = (ReservationFragment) getTargetFragment();
        	return new CustomTimePickerDialog(getActivity(), f.timeListener, f.mHourOfDay, f.mMinute, false);
        }
    }
    
    /**
     * A TimePickerDialog that snaps the minute wheel to TIME_PICKER_INTERVAL steps, adjusting the
     * hour when the minute wraps past the hour.
     */
    public static class CustomTimePickerDialog extends TimePickerDialog {

        public static final int TIME_PICKER_INTERVAL=15;
        private boolean mIgnoreEvent=false;
        private boolean updateHourUp = false, updateHourDown = false;

        public CustomTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,int minute, boolean is24HourView) {
                super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                super.onTimeChanged(timePicker, hourOfDay, minute);

                // setCurrentMinute and setCurrentHour fire onTimeChanged again. mIgnoreEvent stops
                // that nested call from rounding again, and it is cleared only after both updates
                // finish.
                if(!mIgnoreEvent){
                        minute = getRoundedMinute(minute);
                        mIgnoreEvent=true;
                        timePicker.setCurrentMinute(minute);
                        
                        // The hour flags come from getRoundedMinute. They are applied once and
                        // then cleared, with wrapping from 23 to 0 and from 0 to 23.
                        if(updateHourUp) {
                        	if(hourOfDay==23) {
                        		timePicker.setCurrentHour(0);
                        	} else {
                        		timePicker.setCurrentHour(hourOfDay + 1);                        		
                        	}
                        	updateHourUp = false;                        	
                        }
                        if(updateHourDown) {
                         	if(hourOfDay==0) {
                        		timePicker.setCurrentHour(23);
                        	} else {
                        		timePicker.setCurrentHour(hourOfDay - 1);                        		
                        	}
                            updateHourDown = false;
                        }
                        mIgnoreEvent=false;
                }
        }

        /**
         * Rounding works out which way the wheel moved. A minute one past a step counts as a move
         * up and jumps to the next step; any other off-step minute falls back to the step below.
         * For example, 15→16 gives 30, 30→29 gives 15, 45→46 gives 60, which becomes 0 with the
         * hour up, and 0→59 gives 45 with the hour down.
         */
        public int getRoundedMinute(int minute){
                if(minute%TIME_PICKER_INTERVAL != 0){
                        int minuteFloor = minute- (minute%TIME_PICKER_INTERVAL); 
                        if(minute==59)
                            updateHourDown = true;
                        minute = minuteFloor + (minute==minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
                        if(minute == 60) {
                        	minute = 0;
                        	updateHourUp = true;
                        }
                }
                return minute;
        }
    } 
	
	//inner class of Task
	private class RefreshBranchLookupTask extends AsyncTask<String, Integer, ArrayList<Branch>> {
		
		/**
		 * The tracker is started in doInBackground and reported in onPostExecute, so the timing
		 * covers the web call.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		
		@Override
		protected void onPreExecute() {
			//弹出对话框
			if(mParent != null)
				mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			else
				reservationActivity.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}
		
		@Override
		protected ArrayList<Branch> doInBackground(String... params) {
			ArrayList<Branch> branchList = null;
			//运行访问线程
			mTracker.start();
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
			// The finally block closes the loading dialog even if filling the spinner throws.
			try {
				//运行界面
				mBranchList.clear();
				if(branchList != null && branchList.size()>0) {
					for(int itemIndex=0; itemIndex<branchList.size(); itemIndex++) {
						Branch branch = branchList.get(itemIndex);
						if(branch.isReservationEnabled)
							mBranchList.add(branch);
					}
				}
				showContent();
				mTracker.sendHit("Promotion");
			}
			finally {
				//关闭对话框
				if(mParent != null)
					mParent.dismissLoadingDialog();
				else
					reservationActivity.dismissLoadingDialog();
			}
		}
	}
	
	//inner class of Task
	private class MakeReservationTask extends AsyncTask<Reservation, Integer, Integer> {
		
		/**
		 * The tracker is started in doInBackground and reported in onPostExecute, so the timing
		 * covers the web call.
		 */
		private WebserviceTimeTrack mTracker = new WebserviceTimeTrack(mContext);
		
		@Override
		protected void onPreExecute() {
			//弹出对话框
			if(mParent != null)
				mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
			else
				reservationActivity.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}
		
		@Override
		protected Integer doInBackground(Reservation... params) {
			Reservation reservation = params[0];
			// -1 is returned when the call throws. Only 0 counts as success, so any other value
			// shows the failure alert.
			Integer result = -1;
			//运行访问线程
			mTracker.start();
			try {
				String appComId = AppConfig.getInstance().getAppComId();
				String deviceId = AppConfig.getInstance().getDeviceId();
				result = WebServiceUtil.getInstance().makeReservation2(appComId, deviceId, reservation.branchNo, reservation.contactPerson, reservation.contactTelephone,
						reservation.peopleCount, reservation.reservationTime, reservation.remark);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(mParent != null)
				mParent.dismissLoadingDialog();
			else
				reservationActivity.dismissLoadingDialog();
			// Only a result of 0 clears the form; on failure the inputs are kept so the user can
			// retry.
			if(result == 0)
				initReservation();
			mTracker.sendHit("Reservation");
			ToolKit.showAlertDialog(mContext,
					result==0?R.string.Alert_Friendly:R.string.Alert_Error,
					result==0?R.string.Alert_MakeReservationSuccessful:R.string.Alert_MakeReservationFailed,
					null, R.string.Menu_OK, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			});
		}
	}
	
	/**
	 * Only hosts kept in mParent get touches on the scroll view passed to mGestureScanner; its
	 * return value decides whether the touch is consumed.
	 */
	private void init() {
		// forward touches on the scroll view to the gesture detector
		if(mParent != null)
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureScanner.onTouchEvent(event);
				}
			});
	}
	
	/**
	 * Must run before showContent and init, which use the fields bound here; every label, input
	 * and button takes the company's menu text color.
	 */
	private void bindLayoutObjects(View v) {
    	TextView tvBranch = (TextView) v.findViewById(R.id.textView_branch);
    	TextView tvReservationTime = (TextView) v.findViewById(R.id.textView_reservationTime);
    	TextView tvPeopleCount = (TextView) v.findViewById(R.id.textView_peopleCount);
    	TextView tvContactPerson = (TextView) v.findViewById(R.id.textView_contactPerson);
    	TextView tvContactTelephone = (TextView) v.findViewById(R.id.textView_contactTelephone);
    	TextView tvRemark = (TextView) v.findViewById(R.id.textView_remark);
    	spinBranch = (Spinner) v.findViewById(R.id.spinner_branch);
    	btnDateOfReservationTime = (Button) v.findViewById(R.id.button_dateOfReservationTime);
    	btnTimeOfReservationTime = (Button) v.findViewById(R.id.button_timeOfReservationTime);
    	editPeopleCount = (EditText) v.findViewById(R.id.editText_peopleCount);
    	editContactPerson = (EditText) v.findViewById(R.id.editText_contactPerson);
    	editContactTelephone = (EditText) v.findViewById(R.id.editText_contactTelephone);
    	editRemark = (EditText) v.findViewById(R.id.editText_remark);
    	btnSubmit = (Button) v.findViewById(R.id.button_submit);
    	scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
    	int textColor = DataStorage.getInstance().company.menuTextColor;
    	tvBranch.setTextColor(textColor);
    	tvReservationTime.setTextColor(textColor);
    	tvPeopleCount.setTextColor(textColor);
    	tvContactPerson.setTextColor(textColor);
    	tvContactTelephone.setTextColor(textColor);
    	tvRemark.setTextColor(textColor);
    	editPeopleCount.setTextColor(textColor);
    	editContactPerson.setTextColor(textColor);
    	editContactTelephone.setTextColor(textColor);
    	editRemark.setTextColor(textColor);
    	btnSubmit.setTextColor(textColor);
    	btnDateOfReservationTime.setTextColor(textColor);
    	btnTimeOfReservationTime.setTextColor(textColor);
    	// A new calendar dialog is made on each tap. Choosing a date stores it in the shared
    	// fields and calenderDate, then closes the dialog.
    	btnDateOfReservationTime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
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
				Bundle bundle = new Bundle();
				// Reopens the calendar on the month of the last chosen date. Caldroid months are
				// 1-based, hence the +1, and with no prior choice no month is passed.
				if(calenderDate!=-1) {
					c.setTimeInMillis(calenderDate);
					bundle.putInt(CaldroidFragment.MONTH, c.get(Calendar.MONTH) + 1);
					bundle.putInt(CaldroidFragment.YEAR, c.get(Calendar.YEAR));
				}
				// c holds today or the last chosen date, and that day is highlighted in the
				// calendar.
				dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.Color_Conzoomer_Yellow), c.getTime());
				dialogCaldroidFragment.setArguments(bundle);
				dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
			}
		});
    	btnTimeOfReservationTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {							
				// The time dialog is static, so it gets this fragment as its target to reach
				// timeListener and the current hour and minute.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
                DialogFragment newFragment = new TimePickerDialogFragment();
                newFragment.setTargetFragment(ReservationFragment.this, 0);
                newFragment.show(ft, "TimePickerDialogFragment");
			}
		});
    	btnSubmit.setOnClickListener(this);
    }
}
