/*
 * Hosts a single StampItemListFragment in a LinearLayout built in code, with the action bar styled
 * from the company data in DataStorage. onCreate calls init before the fragment transaction
 * because init creates the fragment and passes it the active stamp from the launching intent. On
 * first creation that fragment is added to the container; after recreation, the instance the
 * framework restored is looked up by container id and replaces the one init built. Back and Up
 * presses are both forwarded to the fragment.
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

public class StampItemListActivity extends GridParentActivity {
    /**
     * A fixed id lets the fragment manager find the same container again after recreation.
     */
    private static final int CONTENT_VIEW_ID = 10101010;

    private LinearLayout contentView = null;
    private FragmentManager fm = getSupportFragmentManager();
    private StampItemListFragment fragment = null;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        restart();

        contentView = new LinearLayout( this );
        contentView.setId( CONTENT_VIEW_ID );

        setContentView ( contentView, new FrameLayout.LayoutParams ( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
        init();

        if (savedInstanceState == null) {
            fm.beginTransaction().add( CONTENT_VIEW_ID, fragment ).commit();
        } else {
            fragment = ( StampItemListFragment ) fm.findFragmentById( CONTENT_VIEW_ID );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId () ) {
            case android.R.id.home:
                // The Up button is handled by the fragment's back logic instead of finishing the
                // activity here.
                fragment.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void setTitle( CharSequence title ) {

        SpannableString s = new SpannableString( title );
        // The colour span covers the whole title, so this reads company data and expects it to be
        // loaded.
        s.setSpan( new ForegroundColorSpan( DataStorage.getInstance ().company.applicationCaptionColor ), 0, title.length(), 0 );
        getSupportActionBar().setTitle( s );
    }

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }
    
    private void init () {
        loadWallPaper ( contentView );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setHomeButtonEnabled ( true );
        // The gradient is applied only when both colours differ from -1; otherwise the action bar
        // keeps its default background.
        if ( DataStorage.getInstance ().company != null && DataStorage.getInstance ().company.Title_Bar_Start_Color != -1 && DataStorage.getInstance ().company.Title_Bar_End_Color != -1 ) {
            int startColor = DataStorage.getInstance ().company.Title_Bar_Start_Color;
            int endColor = DataStorage.getInstance ().company.Title_Bar_End_Color;
            GradientDrawable gradient = new GradientDrawable ( GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor} );
            gradient.setGradientType ( GradientDrawable.LINEAR_GRADIENT );
            getSupportActionBar().setBackgroundDrawable( gradient );
        } else if ( DataStorage.getInstance ().company == null ) {
            // Without company data, the app's launch activity is started with CLEAR_TOP and this
            // one finishes, but the fragment setup below still runs.
            Intent i = getBaseContext ().getPackageManager ().getLaunchIntentForPackage( getBaseContext ().getPackageName () );
            i.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity ( i );
            finish ();
        }

        Bundle data = new Bundle ();
        // The active stamp defaults to 0 when the intent carries no such extra.
        data.putInt ( "Key_Active_Stamp", getIntent ().getIntExtra ( "Key_Active_Stamp", 0 ) );
        // The fragment has no switch listener and uses ad level 2; it is used as the tag and
        // caption.
        fragment = StampItemListFragment.newInstance ( null, "tagStampItemList", "tagStampItemList", 2 );
        fragment.setArguments ( data );
    }
}
