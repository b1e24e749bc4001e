package com.ixsarex.getmerated.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the activity's window progress bar while a page loads. The activity must have requested
 * Window.FEATURE_PROGRESS before setContentView.
 */
public class WebViewProgressClient extends WebViewClient {

    private final Activity mActivity;

    public WebViewProgressClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mActivity.setProgressBarVisibility(true);
        mActivity.setProgress(Window.PROGRESS_START);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // PROGRESS_END also hides the bar.
        mActivity.setProgress(Window.PROGRESS_END);
    }
}
