/*
 * Shows a web page whose address and title come from the launching intent. JavaScript is turned
 * on, the page is loaded, and a WebViewClient keeps followed links inside the same view. Both the
 * hardware back key and the title bar's back action finish the screen, and the WebView is
 * destroyed with the activity.
 */
package com.welnovik.heydo.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;

public class ActivityWebShow extends HdBaseTitleActivity {


    WebView webView;
    CacheStore prefs;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_act_web_show);
        super.onCreate(savedInstanceState);

        prefs = CacheStore.getInstance(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        intent.getStringExtra("back");
        titleView.setText(intent.getStringExtra("title"));
        webView = (WebView) findViewById(R.id.info);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; webView is assigned in onCreate, so it is set here once
        // creation has completed.
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. Every key, back included, returns false, so no key event is
        // marked as consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return finishAndReturn();
        }
        return false;
    }

    private boolean finishAndReturn() {
        finish();
        return false;
    }

    @Override
    protected void onBackClick() {
        finishAndReturn();
    }
}
