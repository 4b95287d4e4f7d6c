/*
 * Shows a takeaway item list for one category in a fragment that fills a plain LinearLayout
 * container. In onCreate, init styles the action bar and builds the fragment from the launching
 * intent's "Key_Bundle" extra. The fragment is then added on a fresh start, or replaced by the
 * FragmentManager's restored one after recreation. Up navigation and the back key both go to that
 * fragment, and a basket action opens TakeawayOrderActivity.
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;

public class TakeawayItemListActivity extends GridParentActivity
{
	/**
	 * Fixed id on the container, so the fragment can be added to it and found again by id after
	 * the activity is recreated.
	 */
	private final static int CONTENT_VIEW_ID = 10101010;
	
	private LinearLayout contentView = null;
	private FragmentManager fm = getSupportFragmentManager();
	private TakeawayItemListFragment fragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		restart();
		
		contentView = new LinearLayout(this);
		contentView.setId(CONTENT_VIEW_ID);
		setContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// init must run after setContentView, because it loads the wallpaper into contentView. It
		// must run before the transaction, because it creates the fragment that is added.
		init();
		
		if(savedInstanceState == null)
		{
		  fm.beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();
		}
		else
		{
		  // On recreation the FragmentManager has already restored the fragment, so it replaces
		  // the instance built in init and back handling reaches the one on screen.
		  fragment = (TakeawayItemListFragment) fm.findFragmentById(CONTENT_VIEW_ID);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // The basket action has an empty title and always shows as an icon; its id
        // Const.Menu_EBasket is matched in onOptionsItemSelected.
        menu.add(
                mNavigationGroup,
                Const.Menu_EBasket,
                0,
                getResources().getString(R.string.empty_string))
                .setIcon(R.drawable.actionbar_icon_order)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case Const.Menu_EBasket:
            {
                Intent intent = new Intent(this, TakeawayOrderActivity.class);
                startActivity(intent);
                
                break;
            }
            case android.R.id.home:
            {
                // The up button acts like the back key, so the fragment decides where to go.
                fragment.onBackPressed();
                
                break;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
        
        return true;
    }
	
	@SuppressWarnings("deprecation")
    @Override
    public void setTitle(CharSequence title) 
    {
	    SpannableString ss = new SpannableString(title);
        ss.setSpan(new ForegroundColorSpan(DataStorage.getInstance().company.applicationCaptionColor), 0, title.length(), 0);
        getSupportActionBar().setTitle(ss);
    }
    
    @Override
    public void onBackPressed() 
    {
        fragment.onBackPressed();
    }
	
	private void init()
	{
		loadWallPaper(contentView);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		
		// The gradient needs both company colors; -1 in either leaves the action bar background as
		// it is.
		if(DataStorage.getInstance().company != null && DataStorage.getInstance().company.Title_Bar_Start_Color != -1 && DataStorage.getInstance().company.Title_Bar_End_Color != -1)
		{
		    int clrStart = DataStorage.getInstance().company.Title_Bar_Start_Color;
            int clrEnd = DataStorage.getInstance().company.Title_Bar_End_Color;
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {clrStart, clrEnd});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            getSupportActionBar().setBackgroundDrawable(gradientDrawable);
		}
		else if(DataStorage.getInstance().company == null)
		{
			// Without company data, the app's launch activity is started with CLEAR_TOP and this
			// activity finishes.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		
		Bundle bundle = new Bundle();
		bundle = getIntent().getBundleExtra("Key_Bundle");
        // The tag name is both the fragment's tag and its caption, and the ad level falls back to
        // 1 when the extra is absent. The whole bundle also becomes the fragment's arguments.
        String tagCategory = bundle.getString("Key_Tag_Name");
        int mAdLevel = bundle.getInt("Key_Ad_Level", 1);
		
		fragment = TakeawayItemListFragment.newInstance(null, tagCategory, tagCategory, mAdLevel);
        fragment.setArguments(bundle);
	}
}
