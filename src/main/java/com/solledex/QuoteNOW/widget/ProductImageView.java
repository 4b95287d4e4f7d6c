/*
 * Displays one bitmap at a time from a list of frames and steps through them as the user drags
 * sideways. Touches go to a GestureDetector, and each horizontal scroll of more than 25 px asks
 * decode for the next or previous frame, then redraws. setImageArrayList must run before the view
 * is measured or drawn, since both read the current bitmap.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ProductImageView extends View implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final int SCROLL_MIN_DISTANCE = 25;
	private boolean isScrolling = false;
	private float previousPosition;
	private ProductImageDecode decode;
	private Bitmap bmb;
	private GestureDetector gestureScanner;
	
	public ProductImageView(Context context) {
		super(context);
		decode = new ProductImageDecode();
		gestureScanner = new GestureDetector(this);
		this.setOnTouchListener(this);
		// Being long-clickable makes the view's own touch handling claim the down event even
		// though onDown returns false, so the move events that drive onScroll keep arriving.
		this.setLongClickable(true);
	}
	
	public ProductImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		decode = new ProductImageDecode();
		gestureScanner = new GestureDetector(this);
		this.setOnTouchListener(this);
		this.setLongClickable(true);
		
	}
	
	public void setImageArrayList(ArrayList<Bitmap> imageArrayList) {
		
		decode.setFrame(imageArrayList);
		decode.setFrameCount(imageArrayList.size());
		bmb = decode.getFrame(0);
		decode.setFrameindex(0);
	}
	
	/** getter zone */
	public boolean getScrollStatus(){
		
		// True from the first scroll of a gesture until the next down, so callers can tell a drag
		// from a tap.
		return isScrolling;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		return gestureScanner.onTouchEvent(event);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		// The matrix is an identity scale, so the copy is the same size as the frame.
		Bitmap resizeBmp = Bitmap.createBitmap(bmb, 0, 0, bmb.getWidth(), bmb.getHeight(), matrix, true);
		canvas.drawBitmap(resizeBmp, 0, 0, new Paint());
		
		
	}

	public void viewLeft() {
		
		bmb = decode.next();
		postInvalidate();
		
	}

	public void viewRight() {
		bmb = decode.previous();
		postInvalidate();

	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		// a new gesture starts: not scrolling yet, remember where it began
		isScrolling = false;
		previousPosition = e.getX();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		isScrolling = true;
		
		// Example: a down at x = 200 and a move to x = 170 is 30 px left, over the threshold, so
		// the next frame shows and 170 becomes the new reference. A move of 25 px or less changes
		// nothing.
		if (previousPosition - e2.getX() > SCROLL_MIN_DISTANCE) {
			viewLeft();
			previousPosition = e2.getX();
		} else if (e2.getX() - previousPosition > SCROLL_MIN_DISTANCE) {
			viewRight();
			previousPosition = e2.getX();
		}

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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Measure specs are ignored; the view is exactly the size of the current frame.
		setMeasuredDimension(bmb.getWidth() * 1, bmb.getHeight() * 1);
		
	}
}
