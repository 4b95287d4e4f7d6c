/*
 * Wraps a single ImageView in a centered, vertical, focusable and long-clickable LinearLayout;
 * callers fill the image through getImageView.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PCCWView extends LinearLayout {

	private ImageView imageView;

	public PCCWView(Context context ) {
		super(context);
		
		
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		
		//focus setting
        setFocusable(true);
        setLongClickable(true);
        
        
		// The image fills the layout with weight 1 and a 1 px margin, and is scaled to fit while
		// keeping its aspect ratio.
		LayoutParams Image_Layout = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		Image_Layout.setMargins(1, 1, 1, 1);
		imageView = new ImageView(context);
		imageView.setLayoutParams(Image_Layout);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView,Image_Layout);
		
		
		

	}
	
	
	
	
	
	
	
	//getter zone
	
	/** return the image_view component */
	public ImageView getImageView(){
		
		return imageView;
		
	} 


}
