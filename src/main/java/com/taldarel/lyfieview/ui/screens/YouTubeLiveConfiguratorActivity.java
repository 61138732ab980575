/*
 * Loads YouTube's channel-creation page in a JavaScript-enabled WebView and follows the user
 * through its redirects. When the loaded URL reaches the live-streaming sign-up page, the activity
 * finishes with RESULT_OK. Leaving any other way returns a cancelled result.
 */
package com.taldarel.lyfieview.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.ui.OrientationManager;

public class YouTubeLiveConfiguratorActivity extends AppCompatActivity implements OrientationManager.AutoRotation {

    private static final String TAG = YouTubeLiveConfiguratorActivity.class.getSimpleName();

    @BindView(R.id.webview)
    WebView webView;


    // Finishes with RESULT_OK once the sign-up flow reaches the live streaming page
    final WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "Page Loaded: " + url);

            // The URL is checked with and without the "#/" fragment, so either form of the sign-up
            // address counts as done.
            if (url.contains("youtube.com/live_streaming_signup") || url.contains("youtube.com/#/live_streaming_signup")){
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_live_configurator);
        ButterKnife.bind(this);

        // The client is set before loadUrl so that it sees onPageFinished for the first page and
        // every page after it.
        this.webView.setWebViewClient(this.webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // The next and next_url parameters chain channel creation, then phone verification, then
        // the live-streaming sign-up page, and reaching that page ends the activity.
        this.webView.loadUrl("https://www.youtube.com/create_channel?chromeless=1&next=/verify_phone_number?next_url=/live_streaming_signup");
    }

    @Override
    public int desiredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
