/*
 * Hosts a StampProcessFragment full-screen under an action bar styled with company colours, and
 * forwards both Up and back presses to that fragment. onCreate builds a LinearLayout container
 * with a fixed id; init then applies the wallpaper and the title bar gradient and creates the
 * fragment, passing on the process mode from the launching intent. The fragment is added only on a
 * first creation; after recreation, the instance restored in the container replaces the one init
 * just built.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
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

public class StampProcessActivity extends GridParentActivity {
	private FragmentManager fm = getSupportFragmentManager();
	private StampProcessFragment  fragment = null;
    private LinearLayout contentView = null;
    /**
     * Fixed id of the container, used both to add the fragment and to find it again after
     * recreation.
     */
    private static final int CONTENT_VIEW_ID = 10101010;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.restart();
        
        /*Container layout for fragment*/
        contentView = new LinearLayout(this);
        contentView.setId(CONTENT_VIEW_ID);
        setContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		init();
		// Adding only when there is no saved state avoids a second copy; otherwise the restored
		// fragment is looked up and used.
		if (savedInstanceState == null) {
		  fm.beginTransaction().add(CONTENT_VIEW_ID, this.fragment).commit();
		} else {
		  this.fragment = (StampProcessFragment) fm.findFragmentById(CONTENT_VIEW_ID);
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
        	case android.R.id.home:
        		// The Up button behaves like back: the fragment handles it.
        		this.fragment.onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

	@Override
	public void setTitle(CharSequence title){
		SpannableString s = new SpannableString(title);  
		// The span covers the whole title, so all of it takes the company caption colour.
		s.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0, title.length(), 0);  
		this.getSupportActionBar().setTitle(s);
	}
	
	@Override
	public void onBackPressed() {
		this.fragment.onBackPressed();
	}
	
	private void init(){
		this.loadWallPaper(this.contentView);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		// The gradient is applied only when a company exists and neither colour is -1; with no
		// company at all, the app's launch activity is started with CLEAR_TOP and this activity is
		// finished.
		if(DataStorage.getInstance().company!=null && DataStorage.getInstance().company.Title_Bar_Start_Color!=-1 && DataStorage.getInstance().company.Title_Bar_End_Color!=-1){
			int startColor = DataStorage.getInstance().company.Title_Bar_Start_Color;
			int endColor = DataStorage.getInstance().company.Title_Bar_End_Color;
	     	GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);			
			getSupportActionBar().setBackgroundDrawable(gd);
		}
		else{
			if(DataStorage.getInstance().company==null){
				Context context = getBaseContext();
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		
		Bundle data = new Bundle();
		// The redeem mode chosen by the launcher is passed on as the fragment's argument; the
		// fragment is created at ad level 2.
		data.putSerializable("Key_Stamp_Process", this.getIntent().getSerializableExtra("Key_Stamp_Process"));
		this.fragment = StampProcessFragment.newInstance(null, "tagStampProcess", "tagStampProcess", 2);
		this.fragment.setArguments(data);
	}
}
