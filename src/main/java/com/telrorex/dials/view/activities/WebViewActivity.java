/*
 * Shows a web page inside the app. The caller passes a title and a link as intent extras; the
 * title goes in the header and the link is loaded into a JavaScript-enabled WebView whose client
 * keeps every followed link inside the same view. Titles containing SUPPORT are logged to Flurry
 * as the Faq screen on open and on back.
 */
package com.telrorex.dials.view.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.FlurryUtil;
import com.telrorex.dials.view.widgets.DialsTextView;

public class WebViewActivity extends Activity{

    /**
     * Kept so onBackPressed can repeat the SUPPORT check without reading the intent again.
     */
    String strTitle=null;
    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final DialsTextView screenTitleTv = (DialsTextView)findViewById(R.id.main_title);
        final ImageView upIcon=(ImageView)findViewById(R.id.up_icon);
        String title=null;
        String link=null;
        Intent intent=getIntent();
        // With no intent, title and link stay null and the header is given null.
        if(intent!=null) {
            title = intent.getStringExtra("title");
            link = intent.getStringExtra("link");
            this.strTitle=title;
        }


        if(title!=null){
            // The check is case-sensitive, so only titles containing upper-case SUPPORT count as
            // the FAQ screen.
            if(title.contains("SUPPORT")){
               FlurryUtil.EventWithProperties("Faq","screen name","Faq");
            }
        }

        screenTitleTv.setText(title);
        upIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final WebView myWebView = (WebView) findViewById(R.id.dials_web_view);
        myWebView.setWebViewClient(new MyBrowser());
        if (Build.VERSION.SDK_INT >= 19) {
            // chromium, enable hardware acceleration
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The link extra is loaded exactly as passed.
        myWebView.loadUrl(link);
    }
    @Override
    protected void onResume() {
        DialsApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        DialsApplication.getInstance().clearReferences(this);
        super.onStop();
    }
    /**
     * Loads every requested URL into the same WebView and returns true, so links are not handed to
     * another app.
     */
    private static class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    @Override
    public void onBackPressed() {

        // Logs the FAQ back event only for SUPPORT titles, before the default back handling closes
        // the screen.
        if(strTitle!=null){
            if(strTitle.contains("SUPPORT")){
               FlurryUtil.EventWithProperties("Back","screen name","Faq");
            }
        }
        super.onBackPressed();
    }
}
