/*
 * Builds a draggable floating panel that lives in a WindowManager window: a vertical layout with a
 * background resource, holding one horizontal row of image buttons sized from the display. Touches
 * on the panel itself move the window by rewriting the shared LayoutParams and calling
 * updateViewLayout, so the caller must pass the same WindowManager and params it used to add the
 * view. Buttons get a brightening color filter while pressed or focused through two shared
 * listeners. Callers reach the buttons through the getters to attach click handlers.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class MyFloatView extends LinearLayout{

	//button zone
	private LinearLayout ButtonManager;
	private Button btn_email;
	private Button btn_basket;
	private Button btn_cancel;
	private View blank_1;
	private View blank_2;
	
	
	
	//windowmanager related variable
	private WindowManager.LayoutParams wmParams;
	private Display display;
	private WindowManager Wm;
	/**
	 * Offset of the finger inside the panel at ACTION_DOWN; subtracting it keeps the grabbed point
	 * under the finger while dragging.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Latest raw screen coordinates, refreshed on every touch event before updateViewPosition
	 * reads them.
	 */
	private float x;
	private float y;
	

	
	//button variables
	public float[] BT_SELECTED = { 2, 0, 0, 0, 2, 
			0, 2, 0, 0, 2, 
			0, 0, 2, 0, 2, 
			0, 0, 0, 1, 0 };
	/**
	 * Both arrays are 4x5 ColorMatrix rows. BT_SELECTED doubles red, green and blue, adds 2 to
	 * each and keeps alpha, so a pressed or focused button looks brighter. BT_NOT_SELECTED is the
	 * identity and restores the original colors.
	 */
	public float[] BT_NOT_SELECTED = { 1, 0, 0, 0, 0, 
			0, 1, 0, 0, 0, 
			0, 0, 1, 0, 0, 
			0, 0, 0, 1, 0 };
	
	
	//button resource id
	int fwEmailImageID;
	int colorFullyTransparent;
	int fwExitImageID;
	int fwAdd2basketID;
	
	

	public MyFloatView(Context context, WindowManager wm,
			WindowManager.LayoutParams mWmlp, int BgResourceId, int FwEmailImageID, int ColorFullyTransparent, int FwExitImageID, int FwAdd2basketID) {

		super(context);

		
		display = wm.getDefaultDisplay();
		Wm = wm;
		wmParams = mWmlp;
		fwEmailImageID = FwEmailImageID;
		colorFullyTransparent = ColorFullyTransparent;
		fwExitImageID = FwExitImageID;
		fwAdd2basketID = FwAdd2basketID;
		setBackgroundResource(BgResourceId);
		setOrientation(VERTICAL);
		
		// The display and resource ids must be stored before this call, since initButton reads
		// them to size and skin the buttons.
		initButton(context);
		

	}
	
	
	
	
	//getter method zone
	
	public Button getEmailButton() {
		
		return btn_email;
	}
	
	public Button getBasketButton() {
		
		return btn_basket;
	}
	
	public Button getCancelButton() {
		
		return btn_cancel;
	}

	


	/**
	 * Returns true for every event so that the move and up events of a drag keep arriving after
	 * the down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX(); //必須為getRawX
		y = event.getRawY(); //必須為getRawY

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			mTouchStartX = event.getX();
			mTouchStartY = event.getY();

			break;

		case MotionEvent.ACTION_MOVE:

			updateViewPosition();

			break;

		case MotionEvent.ACTION_UP:

			mTouchStartX = mTouchStartY = 0f;

			break;

		default:
			break;

		}
		return true;
	}

	private void updateViewPosition() {

		wmParams.x = (int) (x - mTouchStartX);
		// Y is counted upward from the bottom of the display: with a display height of 800, a raw
		// y of 600 and a grab offset of 20, the window y becomes 180. For x, a raw 300 minus an
		// offset of 40 gives 260.
		wmParams.y = (int) (display.getHeight() - y - mTouchStartY);

		Wm.updateViewLayout(this, wmParams);
	}


	/**
	 * highlight the view while it is pressed or focused
	 * @param inView the view whose background should react
	 */
	public void setButtonFocusChanged(View inView) {
		
		inView.setOnTouchListener(buttonOnTouchListener);
		inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
	}
	
	
	
	private OnFocusChangeListener buttonOnFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if (hasFocus) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}
			
		}
	};
	
		

	private OnTouchListener buttonOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setColorFilter(
						new ColorMatrixColorFilter(BT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
			}

			// Returning false lets the button's own touch handling, including click dispatch, run
			// after the filter is applied.
			return false;
		}

	};
	
	
	
	private void initButton(Context context) {
		
		
		
		ButtonManager = new LinearLayout(context);
		ButtonManager.setOrientation(HORIZONTAL);
		ButtonManager.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		
		// button sizes follow the shorter side of the display
		LayoutParams Button_Layout;
		LayoutParams Blank_Layout;
		// With a shorter side of 480 px, the side margin is 13 px, buttons are 64 px square and
		// spacers are 32 px square. Top and bottom margins stay a fixed 5 px.
		if(display.getWidth() < display.getHeight()){
			
			int margin = (int)((double)display.getWidth() * 0.028333333333333332);
			Button_Layout = new LinearLayout.LayoutParams(
					(int)(display.getWidth() * 0.13333333333333333),
					(int)(display.getWidth() * 0.13333333333333333));
			Button_Layout.setMargins(margin, 5, margin, 5);
			Blank_Layout = new LinearLayout.LayoutParams(
					(int)(display.getWidth() * 0.06666666666666667),
					(int)(display.getWidth() * 0.06666666666666667));
			
			
		} else{
			
			
			int margin = (int)((double)display.getHeight() * 0.028333333333333332);
			Button_Layout = new LinearLayout.LayoutParams(
					(int)(display.getHeight() * 0.13333333333333333),
					(int)(display.getHeight() * 0.13333333333333333));
			Button_Layout.setMargins(margin, 5, margin, 5);
			Blank_Layout = new LinearLayout.LayoutParams(
					(int)(display.getHeight() * 0.06666666666666667),
					(int)(display.getHeight() * 0.06666666666666667));
			
			
		}
		
		btn_email = new Button(context);
		btn_email.setBackgroundResource(fwEmailImageID);
		setButtonFocusChanged(btn_email);
		blank_1 = new View(context);
		blank_1.setBackgroundResource(colorFullyTransparent);
		
		//add to cart
		btn_basket = new Button(context);
		btn_basket.setBackgroundResource(fwAdd2basketID);
		setButtonFocusChanged(btn_basket);
		blank_2 = new View(context);
		blank_2.setBackgroundResource(colorFullyTransparent);
		
		//cancel button
		btn_cancel = new Button(context);
		btn_cancel.setBackgroundResource(fwExitImageID);
		setButtonFocusChanged(btn_cancel);
		
		
		// Left to right, the row shows the basket button, a transparent spacer and the cancel
		// button; both buttons share one LayoutParams, so they are the same size.
		ButtonManager.addView(btn_basket, Button_Layout);
		ButtonManager.addView(blank_2, Blank_Layout);
		ButtonManager.addView(btn_cancel, Button_Layout);
		addView(ButtonManager);
		
	}

}
