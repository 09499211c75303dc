/*
 * Shows a help page inside a WebView with JavaScript enabled, and makes the back key step back
 * through the page history before it leaves the screen.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.BaseActivity;

import com.raltarix.babyfeedtimer.R;

public class SupportScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_screen);

        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(false);

        WebView myWebView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://helpdesk.example");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes back one page while history exists; otherwise the key is handled as usual,
        // which closes the activity.
        WebView myWebView = findViewById(R.id.webview);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
