/*
 * Hosts one ItemListFragment inside a LinearLayout built in code, under an action bar and title
 * colored from the company data. The fragment's tag, ad level and arguments come from the
 * "Key_Bundle" intent extra. The home button and back both go to the fragment's onBackPressed.
 * With no company data loaded, it relaunches the app's launch activity and finishes.
 */
package com.solledex.QuoteNOW;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.solledex.QuoteNOW.data.DataStorage;

public class ItemListActivity extends GridParentActivity {

	public ItemListActivity(){
		super();
	}
	
	private LinearLayout contentView = null;
    
    /**
     * A fixed id for the layout built in code, so the fragment transaction can target it and a
     * restored fragment can be found by it again.
     */
    private static final int CONTENT_VIEW_ID = 10101010;
    
    private FragmentManager fm = getSupportFragmentManager();
	private ItemListFragment fragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restart();
		contentView = new LinearLayout(this);
        contentView.setId(CONTENT_VIEW_ID);
        setContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // init builds the fragment, so it must run before the transaction below adds it.
        init();
		if (savedInstanceState == null){
			// Only a fresh start adds the fragment; on recreation the framework restores it, and
			// the restored one replaces the one built in init.
			fm.beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();
		} else {
			fragment = (ItemListFragment) fm.findFragmentById(CONTENT_VIEW_ID); // the one restored with the activity
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()){
		case android.R.id.home:
			// The up arrow is treated like back and left to the fragment.
			fragment.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		SpannableString s = new SpannableString(title);
		// The span covers the whole title, from 0 to its length.
		s.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0, title.length(), 0);
		getSupportActionBar().setTitle(s);
    }
	
	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only if the fragment's handling makes it
		// close.
		fragment.onBackPressed();
	}
	
	private void init(){
		
		loadWallPaper(contentView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The gradient is applied only when both colors are set, with -1 meaning unset.
        if (DataStorage.getInstance().company != null && DataStorage.getInstance().company.Title_Bar_Start_Color != -1 && DataStorage.getInstance().company.Title_Bar_End_Color != -1){
	        int mStartColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
			int mEndColor = DataStorage.getInstance().company.Title_Bar_End_Color;
			GradientDrawable gd = new GradientDrawable(
	                GradientDrawable.Orientation.TOP_BOTTOM,
	                new int[] {mStartColor, mEndColor});
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	        getSupportActionBar().setBackgroundDrawable(gd);
        }else if (DataStorage.getInstance().company == null){
        	// No company data loaded: restart the app from its launcher activity
        	Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
       	 	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	 	startActivity(i);
       	 	finish();
        }
        Bundle b = new Bundle();
		b = getIntent().getBundleExtra("Key_Bundle");
		String tag = b.getString("Key_Tag_Name");
		// The ad level defaults to 1 when absent; the tag name serves as both the fragment's tag
		// and its caption.
		int adLevel = b.getInt("Key_Ad_Level", 1);
		fragment = ItemListFragment.newInstance(null, tag, tag, adLevel);
		// The whole bundle becomes the fragment's arguments.
		fragment.setArguments(b);
	}
}
