/*
 * Signs the user in to Twitter through OAuth in a web view, then copies their Twitter profile into
 * the app. askOAuth fetches a request token on a worker thread and loads its authentication page,
 * and AuthWebViewClient catches the redirect to the callback URL. saveAccessTokenAndFinish then
 * trades the verifier for an access token, saves it, and returns the screen name, bio and location
 * as the activity result. When the profile image is new, a chain runs: download, save as JPEG,
 * upload the file, then post its metadata. The fields shared by these steps are filled in that
 * order.
 */
package com.ixsarex.getmerated.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.dratanex.core.CoreApplication;
import com.dratanex.util.FileSystemUtil;
import com.dratanex.util.ImageDownloader;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.ui.WebViewProgressClient;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterWebViewActivity extends GetMeRatedFragmentActivity {

    /**
     * AuthWebViewClient watches for this address; after the user approves access, Twitter
     * redirects here with oauth_verifier in the query.
     */
    private static final String CALLBACK_URL_TWITTER = "x-oauthflow-twitter://twitterlogin";
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Static, so every instance shares them: askOAuth replaces both, and saveAccessTokenAndFinish
     * must use the same client and request token to get the access token.
     */
    private static Twitter sTwitter;
    private static RequestToken sRequestToken;
    private WebView mWebView;
    /**
     * Set by the download listener and read later by UploadPhotoAsyncTask and
     * PostMetaDataAsyncTask, so the download must finish first.
     */
    private String mImgPath;
    private String mImgUrl;
    /**
     * Created by the upload task and sent again by the metadata task, so both calls refer to the
     * same file.
     */
    private String mGuid;
    private int mImgWidth;
    private int mImgHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must be called before setContentView, otherwise Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.oauth_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        if (TextUtils.isEmpty(TWITTER_CONSUMER_KEY)
                || TextUtils.isEmpty(TWITTER_CONSUMER_SECRET)) {
            LogIt.e(this, "Twitter consumer key or consumer secret are empty");
            finish();
        }

        mWebView = (WebView) findViewById(R.id.webView);
        // Must be set before askOAuth loads the page so that the callback redirect is caught.
        mWebView.setWebViewClient(new AuthWebViewClient(this));

        askOAuth();
    }

    private void askOAuth() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);
        Configuration configuration = configurationBuilder.build();
        sTwitter = new TwitterFactory(configuration).getInstance();
        // Fetching the request token is a network call, which Android does not allow on the main
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sRequestToken = sTwitter.getOAuthRequestToken(CALLBACK_URL_TWITTER);
                } catch (Exception e) {
                    LogIt.e(TwitterWebViewActivity.this, e, e.getMessage());
                    // On failure the web view never gets a URL and stays blank.
                    return;
                }
                // WebView methods must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogIt.d(TwitterWebViewActivity.this, "loading url:", sRequestToken.getAuthenticationURL());
                        mWebView.loadUrl(sRequestToken.getAuthenticationURL());
                    }
                });
            }
        });
        thread.start();
    }

    private void saveAccessTokenAndFinish(final Uri uri) {
        new Thread(new Runnable() {
            public void run() {
                // The verifier Twitter appended to the callback proves the user approved this
                // request token.
                String verifier = uri.getQueryParameter("oauth_verifier");
                try {
                    AccessToken accessToken = sTwitter.getOAuthAccessToken(sRequestToken, verifier);
                    // Token and secret are stored together and then synced, so a later session can
                    // rebuild the Twitter client.
                    GMRApplication.getPreferences().setTwitterAccessToken(accessToken.getToken());
                    GMRApplication.getPreferences().setTwitterAccessTokenSecret(accessToken.getTokenSecret());
                    CoreApplication.getState().sync();


                    LogIt.d(TwitterWebViewActivity.this, "login to twitter successfull");

                    long userId = accessToken.getUserId();
                    final User user = sTwitter.showUser(userId);
                    String name = user.getScreenName();
                    String aboutMe = user.getDescription();
                    String location = user.getLocation();
                    mImgUrl = user.getOriginalProfileImageURL();
                    String currentImgUrl = Util.getDataTwitter(TwitterWebViewActivity.this, "twitter_profile_image");
                    // Downloads only when the URL is non-empty, does not contain "default", and
                    // differs from the URL stored after the last successful upload. For example,
                    // if the stored URL matches the new one, nothing is downloaded or uploaded.
                    if (!TextUtils.isEmpty(mImgUrl) && !mImgUrl.contains("default") && !TextUtils.equals(currentImgUrl, mImgUrl)) {
                        new ImageDownloader(downloaderListener).execute(mImgUrl);
                    }

                    Intent data = new Intent();
                    data.putExtra("twitter_username", name);
                    data.putExtra("twitter_about_me", aboutMe);
                    data.putExtra("twitter_location", location);
                    // Only the success path sets a result; after an exception the caller gets the
                    // activity's default, RESULT_CANCELED.
                    setResult(RESULT_OK, data);
                } catch (Exception e) {

                    LogIt.e(TwitterWebViewActivity.this, e, e.getMessage());
                    // Toasts must be shown from the UI thread
                    runOnUiThread(() -> Toast.makeText(TwitterWebViewActivity.this, R.string.error_try_again,
                            Toast.LENGTH_LONG).show());
                }
                // Runs after both success and failure; any image download already started goes on
                // without this screen.
                finish();
            }
        }).start();
    }

    private class AuthWebViewClient extends WebViewProgressClient {

        public AuthWebViewClient(Activity context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Returning true stops the web view from loading the callback scheme itself; every
            // other URL loads normally.
            if (url.contains(CALLBACK_URL_TWITTER)) {
                Uri uri = Uri.parse(url);
                saveAccessTokenAndFinish(uri);
                result = true;
            }
            return result;
        }
    }


    /**
     * First link of the upload chain: the bitmap is saved to a temp file, and the upload starts
     * only once that file is written.
     */
    private ImageDownloader.ImageDownloadListener downloaderListener = new ImageDownloader.ImageDownloadListener() {

        @Override
        public void onImageDownloadComplete(Bitmap image) {

            // The file name is fixed, so each download overwrites the file from the previous one.
            File file = FileSystemUtil.createTempFile("crop_getmerated_camera.jpg", "TEMP_MEDIA");
            mImgPath = file.getAbsolutePath();
            mImgHeight = image.getHeight();
            mImgWidth = image.getWidth();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (out != null && image != null) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    LogIt.d(TwitterWebViewActivity.this, "Picture saved");
                }
                // The stream must be flushed and closed before the upload task reads the file from
                // disk.
                out.flush();
                out.close();

                new UploadPhotoAsyncTask().execute();

            } catch (IOException e) {
                e.printStackTrace();
                LogIt.e(TwitterWebViewActivity.this, e, e.getMessage());
            } finally {
                // The bitmap is not needed after compressing, so its memory is freed here, even
                // when writing failed.
                image.recycle();
            }
        }

        @Override
        public void onImageDowloadError(String errMessage) {

            LogIt.e(TwitterWebViewActivity.this, errMessage);
        }

    };


    private class UploadPhotoAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {

            // The upload URL carries the session key, session id and key from preferences as query
            // parameters.
            StringBuilder buffer = new StringBuilder(GMRApiConfigUtil.GMRAPIURI());
            buffer.append("Photos/AddFileCache?sk=")
                    .append(GMRApplication.getPreferences().getSessionKey());
            buffer.append("&sid=").append(GMRApplication.getPreferences().getSessionId());
            buffer.append("&k=").append(GMRApplication.getPreferences().getKey());
            buffer.append("&lat=").append(45).append("&lon=").append(45);

            mGuid = UUID.randomUUID().toString();
            // Stays -1 when encoding or the upload throws, so no metadata is posted.
            int errorcode = -1;
            try {
                String encodedImage = Util.encodeImageToString(mImgPath);
                errorcode = ImageUtil.uploadUserPhoto(buffer.toString(), mGuid, encodedImage);
            } catch (Exception e) {

                LogIt.e(TwitterWebViewActivity.this, e);
                e.printStackTrace();
            }

            return errorcode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only 0 counts as success; -1 or any other code ends the chain without posting
            // metadata.
            if (result == 0) {
                new PostMetaDataAsyncTask().execute();
            }

        }
    }

    private class PostMetaDataAsyncTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            StringBuilder buffer = new StringBuilder(GMRApiConfigUtil.GMRAPIURI());
            buffer.append("Photos/AddMetaCache?sid=")
                    .append(GMRApplication.getPreferences().getSessionId());
            buffer.append("&k=").append(GMRApplication.getPreferences().getKey());
            buffer.append("&sk=").append(GMRApplication.getPreferences().getSessionKey());
            String[] uploadPhotoJsonSet = null;

            try {
                JSONObject jsonobj = new JSONObject();
                // The crop covers the whole image from (0,0); for example, a 400x300 bitmap gives
                // CropWidth 400 and CropHeight 300.
                jsonobj.put("CropWidth", mImgWidth);
                jsonobj.put("CropHeight", mImgHeight);
                jsonobj.put("CropX1", 0);
                jsonobj.put("CropY1", 0);
                jsonobj.put("PossessiveAdjective", "my");
                jsonobj.put("YesVoteText", "Like");
                jsonobj.put("FriendAskedEmail", false);
                jsonobj.put("IGShare", false);
                jsonobj.put("Question", "");
                jsonobj.put("NoVoteText", "Dislike");
                jsonobj.put("Description", "");
                jsonobj.put("GUID", mGuid);
                jsonobj.put("FriendAskedSMS", false);
                jsonobj.put("FBShare", false);
                jsonobj.put("TWShare", false);
                jsonobj.put("RatingType", 0);

                // Sent with the same GUID as the uploaded file so the server can link them.
                uploadPhotoJsonSet = ImageUtil.postUserPhotoMetaData(buffer.toString(), jsonobj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uploadPhotoJsonSet;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A null result means the request threw; an empty array is treated as a failure as
            // well.
            if ((result == null) || (result.length == 0)) {
                // The screen usually finishes right after the download starts; a finished one
                // can't show the alert.
                if (!isFinishing()) {
                    DialogUtil.createAlertDialog(TwitterWebViewActivity.this, R.string.generic_error_title,
                            R.string.error_try_again);
                }
            } else {
                // The URL is recorded only after the metadata succeeds, so if an upload fails the
                // image is tried again at the next login.
                Util.putDataTwitter(TwitterWebViewActivity.this, "twitter_profile_image", mImgUrl);
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the web view frees its resources when the activity goes away.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
