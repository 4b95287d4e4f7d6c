/*
 * Steps through a list of frames, wrapping around at either end.
 */
package com.solledex.QuoteNOW.widget;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Holds the frames of a 360 degree product view and the index of the one shown. */
public class ProductImageDecode {

	private ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
	private int mFrameCount = 0;
	private int mFrameIndex = 0;

	public void setFrame(ArrayList<Bitmap> frames) {
		mFrames = frames;
	}

	public void setFrameCount(int frameCount) {
		mFrameCount = frameCount;
	}

	public void setFrameindex(int frameIndex) {
		mFrameIndex = frameIndex;
	}

	public Bitmap getFrame(int index) {
		return mFrames.get(index);
	}

	public Bitmap next() {
		// Wraps by mFrameCount, not by the list size. With 5 frames, next from index 4 gives 0 and
		// previous from 0 gives 4. A count of 0 throws ArithmeticException.
		mFrameIndex = (mFrameIndex + 1) % mFrameCount;
		return getFrame(mFrameIndex);
	}

	public Bitmap previous() {
		mFrameIndex = (mFrameIndex + mFrameCount - 1) % mFrameCount;
		return getFrame(mFrameIndex);
	}
}
