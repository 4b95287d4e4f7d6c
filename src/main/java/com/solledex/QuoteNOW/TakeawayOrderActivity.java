/*
 * Hosts the takeaway order fragment and hands PayPal payments to the PayPal SDK's PaymentActivity.
 * onCreate builds the container and styles the action bar in init. It then creates the fragment
 * and either adds it or, after recreation, takes the restored one. sendPayment launches the
 * payment screen for a result, and onActivityResult only logs the outcome by result code. Up
 * navigation finishes the activity, while the back key is handed to the fragment.
 */
package com.solledex.QuoteNOW;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.solledex.QuoteNOW.data.DataStorage;

import org.json.JSONException;

public class TakeawayOrderActivity extends GridParentActivity
{
    /**
     * Fixed container id, used both to add the fragment and to find it again after recreation.
     */
    private final static int CONTENT_VIEW_ID = 10101010;
    
    private LinearLayout contentView = null;
    private FragmentManager fm = getSupportFragmentManager();
    private TakeawayOrderFragment fragment = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        restart();
        
        contentView = new LinearLayout(this);
        contentView.setId(CONTENT_VIEW_ID);
        setContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        init();
        
        // Tag and caption are both "tagTakeawayOrder", with no switch listener and ad level 1.
        fragment = TakeawayOrderFragment.newInstance(null, "tagTakeawayOrder", "tagTakeawayOrder", 1);
        
        if(savedInstanceState == null)
        {
            fm.beginTransaction().add(CONTENT_VIEW_ID, fragment).commit();
        }
        else
        {
            // After recreation the restored fragment replaces the new instance, so onBackPressed
            // reaches the one that is shown.
            fragment = (TakeawayOrderFragment) fm.findFragmentById(CONTENT_VIEW_ID);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            {
                // Unlike the back key, the up button closes the activity directly instead of going
                // through the fragment.
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void setTitle(CharSequence title) 
    {
        SpannableString ss = new SpannableString(title);
        // The span covers the whole title, from 0 to its length, in the company caption color.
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
        
        // The gradient needs both company colors; -1 in either keeps the default action bar
        // background.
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
    }
    
    public void sendPayment(PayPalPayment payment)
    {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        // Request code 0 is used; onActivityResult does not check it and acts on the result code
        // alone.
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only RESULT_OK, RESULT_CANCELED and PaymentActivity.RESULT_EXTRAS_INVALID are handled,
        // each only by logging. Any other result code does nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            // On RESULT_OK the confirmation extra may still be null, and then nothing is logged.
            // Otherwise its JSON is logged with an indent of four spaces.
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null)
            {
                try
                {
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                }
                catch (JSONException e)
                {
                    Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                }
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            Log.i("paymentExample", "The user canceled.");
        }
        else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID)
        {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }
}
