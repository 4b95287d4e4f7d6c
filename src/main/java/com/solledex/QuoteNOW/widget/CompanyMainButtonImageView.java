/*
 * Shows one numbered company button image on a gradient background built from the company's title
 * bar colours. The image index comes from setImageIndex or from the first attribute of the view's
 * styleable. On each size change, the background is rebuilt and any local bitmap for the index is
 * shown. A WebServiceUtil task then always fetches the image again at the current size.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class CompanyMainButtonImageView extends ImageView
{
	private Context mContext = null;
	/**
	 * -1 means no image. The one-argument constructor leaves it at -1 until setImageIndex is
	 * called. Views inflated from XML read it in init with a default of 0, not -1.
	 */
	private int mImageIndex = -1;

	public CompanyMainButtonImageView(Context context)
	{
		super(context);
		mContext = context;
	}

	public CompanyMainButtonImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public CompanyMainButtonImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompanyMainButtonImageView);
		// Reads attribute position 0 of the CompanyMainButtonImageView styleable, falling back to
		// 0 when it is not set.
		mImageIndex = a.getInteger(0, 0);
		a.recycle();
	}

	/**
	 * Returns this so calls can be chained. The index is only used at the next size change, so it
	 * must be set before layout to affect the first load.
	 */
	public CompanyMainButtonImageView setImageIndex(int imageIndex)
	{
		mImageIndex = imageIndex;
		return this;
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
	{
	    super.onSizeChanged(xNew, yNew, xOld, yOld);

	    	// Set Image Button background
	 	   if ((DataStorage.getInstance().company.Title_Bar_Start_Color != -1) && (DataStorage.getInstance().company.Title_Bar_End_Color != -1))
	 	   {
	 		   // Reached only when neither company colour is -1; a -1 in either leaves the
	 		   // existing background as it is.
	 		   int startColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
	 		   int endColor = DataStorage.getInstance().company.Title_Bar_End_Color;

	 		   // With TOP_BOTTOM the first array entry is drawn at the top, so the end colour sits
	 		   // at the top and the start colour at the bottom.
	 		   GradientDrawable iconBackground = new GradientDrawable(
	 				 GradientDrawable.Orientation.TOP_BOTTOM, new int[] { endColor,startColor });
	 		   iconBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	 		   // The same gradient serves both states. The selector has no default entry, so the
	 		   // gradient is drawn only while the button is pressed and enabled, or focused.
	 		   setBackgroundDrawable(newSelector(getContext(), iconBackground, iconBackground));
	 	   }

	    if (mImageIndex != -1)
	    {
 	        String appComId = AppConfig.getInstance().getAppComId();
 	        String deviceId = AppConfig.getInstance().getDeviceId();
 	        
 	        int imageWidth = getWidth();
	        int imageHeight = getHeight();
 	        
 	        // A local bitmap, if any, is shown at once. The task below still runs every time, and
 	        // no reference to it is kept, so earlier tasks are not cancelled.
 	        Bitmap image = ToolKit.getCompanyMainButton(mImageIndex, imageWidth, imageHeight, -1);
            if (image != null) setImageBitmap(image);

            // Load new image
            new WebServiceUtil.getCompanyMainButtonTask()
            	.setContext(mContext)
            	.setComId(appComId)
         	   .setDeviceId(deviceId)
         	   .setImageIndex(mImageIndex)
         	   .setImageSize(imageWidth, imageHeight)
         	   .execute(this);
	    }
	}

	/* =======================================================
	 * Build a state selector from gradient drawables,
	 * used for background of a button
	 * ======================================================= */
	public static StateListDrawable newSelector(Context context, GradientDrawable idPressed, GradientDrawable idFocused)
	{
		StateListDrawable bg = new StateListDrawable();

		Drawable pressed  = idPressed;
		Drawable focused =  idFocused;
		// Pressed needs enabled too, so a disabled button does not show the pressed gradient.
		bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		bg.addState(new int[] {android.R.attr.state_focused}, focused);

		return bg;
	}
}
