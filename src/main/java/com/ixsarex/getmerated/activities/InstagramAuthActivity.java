package com.ixsarex.getmerated.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.ui.WebViewProgressClient;
import com.ixsarex.getmerated.utils.InstagramLogin;

/**
 * Runs the Instagram sign-in inside a WebView. It loads Instagram's authorization page and catches
 * the redirect to InstagramLogin.CALLBACK_URL_INSTAGRAM. The code from that redirect goes back as
 * the "instagram_request_token" extra with RESULT_OK; a refusal or a redirect without a code gives
 * RESULT_CANCELED.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InstagramAuthActivity extends GetMeRatedFragmentActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.oauth_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new AuthWebViewClient(this));
        mWebView.loadUrl(getString(R.string.instagram_api_uri) + String.format(InstagramLogin.AUTHORIZATION_URL, InstagramLogin.INSTAGRAM_CLIENT_ID,
                InstagramLogin.CALLBACK_URL_INSTAGRAM));
    }

    private class AuthWebViewClient extends WebViewProgressClient {

        public AuthWebViewClient(Activity context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(InstagramLogin.CALLBACK_URL_INSTAGRAM)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // The WebView never loads the callback scheme itself.
            String code = Uri.parse(url).getQueryParameter("code");
            if (!TextUtils.isEmpty(code)) {
                Intent data = new Intent();
                data.putExtra("instagram_request_token", code);
                setResult(RESULT_OK, data);
            } else {
                LogIt.e(InstagramAuthActivity.this, "Instagram sign-in refused:", Uri.parse(url).getQueryParameter("error_reason"));
            }
            finish();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
