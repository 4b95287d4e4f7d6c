package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressWarnings("unused")
public class ShadeGrayTopLinearLayout extends LinearLayout {

	private Paint mPaint = new Paint();

	public ShadeGrayTopLinearLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		// let onDraw be called so the gradient background is drawn
		setWillNotDraw(false);
		
	}

	@Override
	public void onDraw(Canvas canvas) {

		// With null positions the four colours sit at 0, 1/3, 2/3 and 1 of the height. Light gray
		// at the top fades to white within the first third and stays white below.
		Shader mLinearGradient;

		// set up a linear gradient
		mLinearGradient = new LinearGradient(0,0,0,getHeight(),
			new int[] {Color.rgb(239,239,239), Color.WHITE, Color.WHITE, Color.WHITE},
			null,
			Shader.TileMode.MIRROR);

		// set the shader
		mPaint.setShader(mLinearGradient);

		// draw a full height rectangle
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		
		super.onDraw(canvas);

	}

}
