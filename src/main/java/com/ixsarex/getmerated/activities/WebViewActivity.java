/*
 * Shows a web page whose URL comes in the intent's "url" extra, and turns links to certain
 * addresses into app screens. Links to HREF_CREDITS open settings, links to HREF_INVITE open the
 * address-book invite screen, and links starting with HREF_EARN_CREDITS open billing. The back
 * button first moves back through the web view's history.
 */
package com.ixsarex.getmerated.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.settings.SettingsActivity;
import com.ixsarex.getmerated.ui.WebViewProgressClient;
import com.ixsarex.getmerated.utils.ServiceUtil;

public class WebViewActivity extends GetMeRatedFragmentActivity {

    /**
     * These addresses act as in-app link markers that the web view client checks with startsWith
     * and contains.
     */
    public static final String HREF_CREDITS = "http://gmr.set";
    public static final String HREF_EARN_CREDITS = "gmr://gmr.crd";
    public static final String HREF_INVITE = "http://gmr.adb";
    private WebView mWebView;
    private String url;

    private ProgressDialog progressDialog;

    private BillingProcessor bp = null;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.oauth_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mWebView = (WebView) this.findViewById(R.id.webView);
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);

        // createInstance must be called before getInstance, or getInstance throws.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        mWebView.setWebViewClient(new WebViewProgressClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Catches these links at page start as well, in case a load begins without passing
                // through shouldOverrideUrlLoading, and stops the load before any page is shown.
                if (url.startsWith(HREF_CREDITS) || url.startsWith(HREF_INVITE)) {
                    view.stopLoading();
                    if (url.startsWith(HREF_CREDITS)) {
                        Intent intent = new Intent(WebViewActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    } else {
                        onClickAddressBook();
                    }

                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean res = false;
                Log.i("WebUrl", url);
                // HREF_EARN_CREDITS matches anywhere in the URL here, but BillingActivity opens
                // only when the URL starts with it, and only that link is kept from the web view.
                // Matched URLs are stopped and not handed to the parent client.
                if (url.startsWith(HREF_CREDITS) || url.startsWith(HREF_INVITE) || url.contains(HREF_EARN_CREDITS)) {
                    // Returning true tells the web view the app has handled the link; the other
                    // matched links return false after their load is stopped.
                    if(url.startsWith(HREF_EARN_CREDITS)) {
                        startActivity(new Intent(getApplicationContext(), BillingActivity.class));
                        res = true;
                    }
                    view.stopLoading();
                } else {
                    // Other URLs go to the progress client's default handling.
                    res = super.shouldOverrideUrlLoading(view, url);
                }
                return res;
            }
        });


        Bundle extras = getIntent().getExtras();
        // With no extras, no "url" key, or no connection, nothing is loaded and the web view stays
        // blank.
        if (extras != null) {
            if (extras.containsKey("url")) {
                String url = extras.getString("url");
                boolean isConnected = ServiceUtil.isConnectInternet(this);
                if (isConnected) {
                    Log.i("WebUrl", url);
                    mWebView.loadUrl(url);
                }

            }
        }
    }

    private void onClickAddressBook() {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("WebViewActivity: onClickAddressBook")
                .putContentType("Click"));
        LogIt.user(this, "User clicked in AddressBook Invite");
        Intent intent = new Intent(this, FeedsAddressActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Goes back one page at a time through the web view's history and leaves the activity only
        // when that history is empty.
        if ((mWebView != null) && (mWebView.canGoBack())) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Hiding the view before destroying it keeps it from drawing during teardown.
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
