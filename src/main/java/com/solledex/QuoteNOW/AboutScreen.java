/*
 * Shows the About screen: onCreate sets up a header with its navigation controls hidden, and a
 * text block joining version, build and the about text, whose trailing link is made clickable. A
 * hidden bottom banner ad appears only once onResume finds or fetches the banner image. Fetching
 * runs on a background thread. Either path reports success through the handler built in onCreate,
 * which shows the image and opens the ad link on tap.
 */
package com.solledex.QuoteNOW;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.Const;
import com.solledex.QuoteNOW.util.ToolKit;

public class AboutScreen extends GridParentActivity {
    private TextView tvHeader = null;
    private ImageButton btnHome = null;
    private ImageButton btnBack = null;
    private ImageView ivCompanyMainButton02 = null;
    private ImageView ivCompanyMainButton04 = null;
    private ImageView ivNotice = null;
    private RelativeLayout noticeLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.about);
        
        // Must follow setContentView, because findViewById only finds views in the inflated layout
        // and would otherwise return null.
        bindLayoutObjects();
        
        // The no-argument Handler binds to the thread that creates it, here the main thread.
        // Messages sent from the fetch thread in onResume therefore run here, where views may be
        // changed. onResume needs this field set before it runs.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == Const.BOTTOMAD_SUCCEED) {
                    // Show the banner ad once its image is available
                    bottomADView.setImageBitmap(ToolKit.getBannerAdvertisingImage());
                    bottomADView.setVisibility(View.VISIBLE);
                    // Set again on every success message, replacing any earlier listener.
                    bottomADView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://ads.partner.example/ad/?campaign_id=28");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }
        };

        TextView about = (TextView) findViewById(R.id.TextView_About);
        // Assigned after the handler is built but before any message can reach it, since messages
        // are only sent from onResume.
        this.bottomADView = (ImageView) findViewById(R.id.ImageView_ItemList_BottomAD);
        // Stays hidden until a success message arrives, so a failed fetch leaves no empty banner.
        this.bottomADView.setVisibility(View.GONE);
        
        String aboutString = getResources().getString(R.string.aboutContent);
        // The parts join as, for example, "Version 1.2 Build 34" with the about text appended
        // directly, with no separating space.
        SpannableString content = new SpannableString(getResources().getString(R.string.version) + " " + AppConfig.getInstance().getVersion() + " " + getResources().getString(R.string.build) + " " + AppConfig.getInstance().getBuild() + aboutString );
        content.setSpan(new URLSpan("http://www.vendor.example"), content.toString().lastIndexOf("http://"), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        about.setText(content);
        // Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
        about.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private Handler handler;
    private ImageView bottomADView;
    @Override
    public void onResume() {
        super.onResume();
        
        // Downloads only when no cached image exists; otherwise the cached one is shown at once.
        if (!ToolKit.isBannerAdvertisingImageExists()) {
            new Thread() {
                public void run() {
                    // Requires at least one banner link in the company data; get(0) throws on an
                    // empty list.
                    ToolKit.updateBannerAdvertisingImage(DataStorage.getInstance().company.bannerTopAdvertisingImageLink.get(0));
                    // A failed download sends no message, so the banner stays hidden.
                    if (ToolKit.isBannerAdvertisingImageExists()) {
                        Message msg = handler.obtainMessage(Const.BOTTOMAD_SUCCEED);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
            
        } else {
            Message msg = handler.obtainMessage(Const.BOTTOMAD_SUCCEED);
            handler.sendMessage(msg);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private void bindLayoutObjects() {
        this.tvHeader = (TextView)findViewById(R.id.textViewHeader);
        this.btnHome = (ImageButton)findViewById(R.id.buttonHome);
        this.btnBack = (ImageButton)findViewById(R.id.buttonBack);
        this.ivCompanyMainButton02 = (ImageView)findViewById(R.id.imageViewCompanyMainButton02);
        this.ivCompanyMainButton04 = (ImageView)findViewById(R.id.imageViewCompanyMainButton04);
        this.ivNotice = (ImageView)findViewById(R.id.imageViewNotice);
        this.noticeLayout = (RelativeLayout)findViewById(R.id.imageViewNoticeLayout);
        
        // Caption colour comes from the shared company data, which must be loaded before this
        // screen opens.
        this.tvHeader.setTextColor(DataStorage.getInstance().company.applicationCaptionColor);
        this.tvHeader.setText(getResources().getString(R.string.about));
        this.btnHome.setVisibility(View.GONE);
        this.btnBack.setVisibility(View.GONE);
        this.ivCompanyMainButton02.setVisibility(View.GONE);
        this.ivCompanyMainButton04.setVisibility(View.GONE);
        this.noticeLayout.setVisibility(View.GONE);
    }
}
