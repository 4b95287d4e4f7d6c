/*
 * Builds one vertical grid cell: a square box holding a given image view, a one-line caption, and
 * a third line. In the first constructor the third line is a price; in the second it is a vote
 * count. Colours come from the company data in DataStorage when it exists, otherwise black and
 * blue. Font sizes come from dimension resources. The XML constructor builds no children, so the
 * text view fields stay null on that path.
 */
package com.solledex.QuoteNOW.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;

import java.text.NumberFormat;

public class ELCellView extends LinearLayout {
	
	private TextView mCaptionView;
	private TextView mPriceView;
	private TextView mVoteView;

	/**
	 * The caption row is added only for a non-empty caption. The price row is always added.
	 */
	public ELCellView(Context context, Display display, View imageView,
			String caption, float price, int imageWidth, int imageHeight) {
		super(context);
		
		// Fallback colours used when DataStorage has no company loaded.
		int colorCaptionView = Color.BLACK;
		int colorPriceView = Color.BLUE;
		// Getting Company Data
		if (DataStorage.getInstance().company != null){
			colorCaptionView = DataStorage.getInstance().company.categoryCaptionColor;
			colorPriceView =  DataStorage.getInstance().company.categoryPriceColor;
		}
		

		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);

		// Both sides use imageWidth, so the image box is always square whatever imageHeight is.
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		LinearLayout.LayoutParams lpCaption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCaption.setMargins(0, ToolKit.dip2px(context, 5), 0, 0);
		LinearLayout.LayoutParams lpPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lpPrice.setMargins(0, 0, 0, ToolKit.dip2px(context, 10));

		LinearLayout layoutImage = new LinearLayout(context);
		layoutImage.setGravity(Gravity.CENTER);
		
		// getDimension already returns pixels, which is why setTextSize below is given
		// COMPLEX_UNIT_PX and the size is not scaled twice.
		int captionFontSize = (int) getResources().getDimension(R.dimen.gridview_caption_font_size);
		int priceFontSize = (int) getResources().getDimension(R.dimen.gridview_price_font_size);

		// Init TextView
		mCaptionView = new TextView(context);
		mCaptionView.setText(null);
		mCaptionView.setSingleLine(true);
		mCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionFontSize);
		mCaptionView.setTextColor(colorCaptionView);
		mCaptionView.setEllipsize(TextUtils.TruncateAt.END);
		mCaptionView.setGravity(Gravity.CENTER);

		mPriceView = new TextView(context);
		mPriceView.setText(null);
		mPriceView.setSingleLine(true);
		mPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,priceFontSize );
		mPriceView.setTextColor(colorPriceView);
		mPriceView.setEllipsize(TextUtils.TruncateAt.END);
		mPriceView.setGravity(Gravity.CENTER);
		// INVISIBLE still takes up layout space, so cells with and without a price keep the same
		// height.
		mPriceView.setVisibility(View.INVISIBLE);

		// Init ImageView
		if (imageView != null)
			layoutImage.addView(imageView);

		// Init Caption value
		if (caption != null)
			mCaptionView.setText(caption);

		// Init Price value
		if (price != 0 && DataStorage.getInstance().company != null)
			mPriceView.setText(DataStorage.getInstance().company.currency + NumberFormat.getInstance().format(price));
		
	
		// The image box is added even when imageView is null, so the square space stays.
		addView(layoutImage,lpImage);	// Add image.
		
		// Add caption/item name
		if ((caption != null) && (caption.length() > 0))
			addView(mCaptionView,lpCaption);	
		
		// Text is set for any non-zero price when company data exists, but only a positive price
		// is made visible. With currency "$" and 1234.5 in a US locale, the text is "$1,234.5". A
		// negative price keeps its text hidden.
		if (price > 0) mPriceView.setVisibility(View.VISIBLE);	// Show if there is a price
		
		// Add the price
		addView(mPriceView,lpPrice);	
	
	}
	
	// Constructor for Votes
	public ELCellView(Context context, Display display, View imageView,
			String caption, float price, int imageWidth, int imageHeight, int vote) {
		// Same layout as the price constructor, but the last row is always shown and holds the
		// vote in parentheses, for example "(12)" for 12, in the price colour and size.
		super(context);
		
		int colorCaptionView = Color.BLACK;
		int colorPriceView = Color.BLUE;
		// Getting Company Data
		if (DataStorage.getInstance().company != null){
			colorCaptionView = DataStorage.getInstance().company.categoryCaptionColor;
			colorPriceView =  DataStorage.getInstance().company.categoryPriceColor;
		}
		

		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		LinearLayout.LayoutParams lpCaption = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCaption.setMargins(0, ToolKit.dip2px(context, 5), 0, 0);
		LinearLayout.LayoutParams lpVote = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lpVote.setMargins(0, 0, 0, ToolKit.dip2px(context, 10));

		LinearLayout layoutImage = new LinearLayout(context);
		layoutImage.setGravity(Gravity.CENTER);
		
		int captionFontSize = (int) getResources().getDimension(R.dimen.gridview_caption_font_size);
		int priceFontSize = (int) getResources().getDimension(R.dimen.gridview_price_font_size);

		// Init TextView
		mCaptionView = new TextView(context);
		mCaptionView.setText(null);
		mCaptionView.setSingleLine(true);
		mCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionFontSize);
		mCaptionView.setTextColor(colorCaptionView);
		mCaptionView.setEllipsize(TextUtils.TruncateAt.END);
		mCaptionView.setGravity(Gravity.CENTER);

		mVoteView = new TextView(context);
		mVoteView.setText(null);
		mVoteView.setSingleLine(true);
		mVoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX,priceFontSize );
		mVoteView.setTextColor(colorPriceView);
		mVoteView.setEllipsize(TextUtils.TruncateAt.END);
		mVoteView.setGravity(Gravity.CENTER);
		
		

		// Init ImageView
		if (imageView != null)
			layoutImage.addView(imageView);

		// Init Caption value
		if (caption != null)
			mCaptionView.setText(caption);

		
	
		addView(layoutImage,lpImage);	// Add image.
		
		// Add caption/item name
		if ((caption != null) && (caption.length() > 0))
			addView(mCaptionView,lpCaption);	
		
		mVoteView.setText("("+vote+")");
		addView(mVoteView,lpVote);	
	
	}

	/**
	 * Used for inflation from XML; it adds no children and leaves mCaptionView, mPriceView and
	 * mVoteView null.
	 */
	public ELCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
