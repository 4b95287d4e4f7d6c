/*
 * Base class for the app's fragments. It holds the tag, caption, switch listener, host activity,
 * context and ad level, and gives no-op hooks (setListener, switchFragment, refresh,
 * onBackPressed) for subclasses to override. It is also its own gesture listener: touches passed
 * to mGestureScanner, through onTouch or a subclass's listener, reach onFling, which shows the
 * banner in GridHomeActivity after an upward fling.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.data.DataStorage;

import java.io.Serializable;

public abstract class MyFragment extends Fragment implements View.OnTouchListener,  GestureDetector.OnGestureListener {

	/**
	 * Distance is in MotionEvent pixels and velocity in pixels per second, as GestureDetector
	 * reports them.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 200;

    public String tag = null;
	public String caption = null;
	
	public GridFragmentPagerAdapter.SwitchFragmentListener mListener = null;
	
	public enum Process implements Serializable{
		AUTOCOLLECT,
		AUTOREDEEM,
		MANUALREDEEM,
		CONFIRMREDEEM
	}
	
	public Context mContext = null;
	public GridParentActivity mParent = null;
	/**
	 * Top-level pages start at 1, and each page opened from another gets one more.
	 */
	public int mAdLevel = 1;
	
	/**
	 * The detector is created with the field and reports to this fragment's gesture callbacks.
	 */
	public GestureDetector mGestureScanner = new GestureDetector(this);

	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener mListener){
		
	}
	
	public void switchFragment(MyFragment myFragment){
		
	}
	
	public void refresh(){
		
	}

	public void onBackPressed(){
		
	}

	/**
	 * True means no company is loaded, and subclasses then skip building their content.
	 */
	protected boolean checkIsCompanyNull(){
		return (DataStorage.getInstance().company == null);
	}
	
	/**
	 * Returning true here lets the detector keep tracking the gesture so it can report a fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

        // An upward fling shows the banner
        if(getActivity() instanceof GridHomeActivity){

            try{
                // Example: start y 600 and end y 450 give 150 > 100; a velocityY of -300 gives 300
                // > 200, so the banner shows.
                if((e1.getY() - e2.getY() > FLING_MIN_DISTANCE) && Math.abs(velocityY) > FLING_MIN_VELOCITY){
                    if(((GridHomeActivity) getActivity()).crazyBanner !=null){
                        ((GridHomeActivity) getActivity()).crazyBanner.show();
                    }
                }
            }catch(Exception e){
                // If the first check throws, the distance is measured from three quarters of the
                // screen height instead. A height of 1280 gives 960, so any end y below 860
                // counts.
                if(((((GridHomeActivity) getActivity()).getScreenHeight()*3/4) -e2.getY() > FLING_MIN_DISTANCE) && Math.abs(velocityY) > FLING_MIN_VELOCITY){
                    if(((GridHomeActivity) getActivity()).crazyBanner !=null){
                        ((GridHomeActivity) getActivity()).crazyBanner.show();
                    }
                }
                e.printStackTrace();
            }

        }else if(getActivity() instanceof DrawerActivity){

        }

		// The fling is never reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureScanner.onTouchEvent(event);
	}

}
