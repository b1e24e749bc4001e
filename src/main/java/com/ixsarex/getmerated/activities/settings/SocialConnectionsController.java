/*
 * Drives the Facebook, Instagram and Twitter connect and disconnect buttons on a settings view.
 * The constructor reads the current user's settings and stored tokens, wires all six buttons to
 * one click listener, and shows which networks are already linked. A click records the operation
 * in selectedTag and then either sends a GET request through GMRApi or first starts a login flow.
 * When the response carries error code 0, the shared response listener uses selectedTag to flip
 * the matching flag and buttons, then saves mCurrentUser back to GMRApplication. The host activity
 * must pass its activity results to onConnectResult so that login flows can go on to the connect
 * request.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.InstagramAuthActivity;
import com.ixsarex.getmerated.activities.TwitterWebViewActivity;
import com.ixsarex.getmerated.bo.InstagramUser;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.InstagramLogin;
import com.ixsarex.getmerated.utils.TwitterLogin;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.CustomButton;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import org.json.JSONException;

import javax.net.ssl.HttpsURLConnection;

public class SocialConnectionsController
{

    private FacebookLogin mFacebookLogin;
    /**
     * Set to true just before the Facebook login starts and cleared once its result is handled;
     * while true, onConnectResult sends any result that is not an Instagram result to the Facebook
     * branch.
     */
    private boolean isFacebookSignUp = false;
    private MemberLoginBean mCurrentUser;
    /**
     * An empty value means no Facebook token is known, and then fbConnect and fbDisconnect send
     * nothing. It is filled from stored data in init or from the SDK token after login.
     */
    private String mFbToken = "";
    /**
     * Created in initFacebookLogin; onConnectResult forwards the Facebook login result to it.
     */
    private CallbackManager callbackManager;

    private CustomButton mConnectFB;
    private CustomButton mConnectInstagram;
    private CustomButton mConnectTwitter;
    private Button disconnectFb;
    private Button disconnectTw;
    private Button disconnectIn;

    /**
     * Local copies of the user's connection flags. Each change is also written into mCurrentUser's
     * settings so the two stay the same.
     */
    private boolean mIsFBConnected;
    private boolean mIsIGConnected;
    private boolean mIsTWConnected;

    private View root;
    private Activity activity;

    /**
     * Set by the click listener before any request or login starts. The shared response listener
     * reads it to pick which network to update, so a later click before a response arrives changes
     * which buttons that response updates.
     */
    private ConnectSocialNetworkType selectedTag;

    /**
     * Any failure of the Instagram token exchange shows the generic error dialog, with no
     * status-code filter.
     */
    private Response.ErrorListener instagramAuthorizationErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            displayError(error);
        }
    };

    private Response.Listener<String> listener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            // A null or empty body is only logged, and the buttons keep their state.
            if (!TextUtils.isEmpty(response))
            {
                try
                {
                    final int errorCode = ErrorCodeJsonParse.errorCodeParse(response);
                    // The UI changes only when checkCodeError returns false and the code is
                    // exactly 0. Any other code throws into the catch below, which only logs.
                    if (!GMRResponseUtil.checkCodeError(errorCode, SocialConnectionsController.this.activity))
                    {
                        if (errorCode == 0)
                        {
                            // Each case sets its flag, enables the connect button only while
                            // unlinked, shows the disconnect button only while linked, and copies
                            // the flag into the user settings.
                            switch (selectedTag)
                            {
                                case CONNECT_FB_TAG:
                                    mIsFBConnected = true;
                                    mConnectFB.setEnabled(!mIsFBConnected);
                                    disconnectFb.setVisibility(View.VISIBLE);
                                    mConnectFB.setButtonText(R.string.social_facebook_connected);
                                    mCurrentUser.getData().getSettings().setFbConnected(mIsFBConnected);
                                    break;
                                case CONNECT_IG_TAG:
                                    mIsIGConnected = true;
                                    mConnectInstagram.setEnabled(!mIsIGConnected);
                                    disconnectIn.setVisibility(View.VISIBLE);
                                    mConnectInstagram.setButtonText(R.string.social_instagram_connected);
                                    mCurrentUser.getData().getSettings().setIgConnected(mIsIGConnected);
                                    break;
                                case CONNECT_TW_TAG:
                                    mIsTWConnected = true;
                                    mConnectTwitter.setEnabled(!mIsTWConnected);
                                    mConnectTwitter.setButtonText(R.string.social_twitter_connected);
                                    disconnectTw.setVisibility(View.VISIBLE);
                                    mCurrentUser.getData().getSettings().setTwConnected(mIsTWConnected);
                                    break;
                                case DISCONNECT_FB_TAG:
                                    mIsFBConnected = false;
                                    // After this, isFbConnected returns false, so the next connect
                                    // click goes through the Facebook login again.
                                    AccessToken.setCurrentAccessToken(null); //so we log user out if disconnect
                                    mConnectFB.setEnabled(!mIsFBConnected);
                                    mConnectFB.setButtonText(R.string.social_facebook_connect);
                                    disconnectFb.setVisibility(View.GONE);
                                    mCurrentUser.getData().getSettings().setFbConnected(mIsFBConnected);
                                    break;
                                case DISCONNECT_IG_TAG:
                                    mIsIGConnected = false;
                                    mConnectInstagram.setEnabled(!mIsIGConnected);
                                    mConnectInstagram.setButtonText(R.string.social_instagram_connect);
                                    disconnectIn.setVisibility(View.GONE);
                                    mCurrentUser.getData().getSettings().setIgConnected(mIsIGConnected);
                                    break;
                                case DISCONNECT_TW_TAG:
                                    mIsTWConnected = false;
                                    // With the stored tokens cleared, twConnect and twDisconnect
                                    // log and send nothing until new tokens are saved.
                                    GMRApplication.getPreferences().setTwitterAccessToken(null);
                                    GMRApplication.getPreferences().setTwitterAccessTokenSecret(null);
                                    mConnectTwitter.setEnabled(!mIsTWConnected);
                                    mConnectTwitter.setButtonText(R.string.social_twitter_connect);
                                    disconnectTw.setVisibility(View.GONE);
                                    mCurrentUser.getData().getSettings().setTwConnected(mIsTWConnected);
                                    break;
                            }
                            // Saves the updated user back to the application so other readers see
                            // the new flags.
                            GMRApplication.setCurrentUser(mCurrentUser);
                        }
                        else
                        {
                            // Thrown inside the try, so it ends in the generic catch below as a
                            // log entry.
                            throw new Exception("Can't complete connect/disconnect " +
                                    "social network account, ErrorCode:" +
                                    String.valueOf(errorCode));
                        }
                    }
                }
                catch (JSONException jsex)
                {
                    LogIt.e(this, jsex, jsex.getMessage());
                }
                catch (Exception ex)
                {
                    LogIt.e(this, ex, ex.getMessage());
                }
            }
            else
            {
                LogIt.e(this, "response is empty");
            }
        }
    };


    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // The dialog appears only when the server answered with a status other than 400.
            // Errors with status 400, and errors with no networkResponse (such as no connection),
            // are dropped without notice.
            if (error.networkResponse != null && error.networkResponse
                    .statusCode != HttpsURLConnection.HTTP_BAD_REQUEST)
            {
                displayError(error);
            }
        }
    };


    /**
     * Parses the token-exchange JSON into an InstagramUser, stores its access token, and then
     * sends the connect request. selectedTag is still CONNECT_IG_TAG from the click, so the shared
     * listener updates the Instagram button.
     */
    private Response.Listener<String> instagramAuthorizationListener = response ->
    {
        if (!TextUtils.isEmpty(response))
        {
            final InstagramUser instagramUser = new Gson().fromJson(response, InstagramUser.class);
            GMRApplication.getPreferences().setInstagramAccessToken(instagramUser.getAccessToken());
            igConnect();
        }
        else
        {
            LogIt.e(InstagramLogin.class,
                    "Can't do GMR login using instagram, response is empty");
        }
    };

    /**
     * All setup runs here, so root must already contain the three connect buttons and the three
     * disconnect buttons.
     */
    public SocialConnectionsController(View root, Activity activity)
    {
        this.root = root;
        this.activity = activity;
        init();
    }

    private void init()
    {
        // getData() and getSettings() are called without checks, so a current user with settings
        // must exist before this controller is built.
        mCurrentUser = GMRApplication.getCurrentUser();
        final MemberLoginBean.LoginData.SettingsData settingsData = mCurrentUser.getData()
                .getSettings();
        mIsFBConnected = settingsData.isFbConnected();
        mIsTWConnected = settingsData.isTwConnected();
        mIsIGConnected = settingsData.isIgConnected();

        // The token is loaded only when settings say Facebook is linked. Example: the settings
        // flag is true but the stored token is empty, so the next block sets the flag to false and
        // saves the user.
        if(this.mIsFBConnected)
        {
            this.mFbToken = Util.getDataFacebook(this.activity, "facebook_token");
        }

        if(TextUtils.isEmpty(this.mFbToken))
        {
            this.mIsFBConnected = false;
            this.mCurrentUser.getData().getSettings().setFbConnected(false);
            GMRApplication.setCurrentUser(mCurrentUser);
        }

        // With no stored Instagram token, the Instagram flag is treated as unlinked whatever the
        // server-side setting says.
        if (TextUtils.isEmpty(GMRApplication.getPreferences().getInstagramAccessToken()))
        {
            mIsIGConnected = false;
            mCurrentUser.getData().getSettings().setIgConnected(mIsIGConnected);
        }

        mConnectFB = (CustomButton) root.findViewById(R.id.connect_fb);
        mConnectInstagram = (CustomButton) root.findViewById(R.id.connect_in);
        mConnectTwitter = (CustomButton) root.findViewById(R.id.connect_tw);

        // All three buttons start with the "connect" label, and checkConnections switches linked
        // ones to "connected". The disconnect buttons are not hidden here, so unlinked ones keep
        // the layout's visibility.
        mConnectFB.setButtonText(R.string.social_facebook_connect);
        mConnectTwitter.setButtonText(R.string.social_twitter_connect);
        mConnectInstagram.setButtonText(R.string.social_instagram_connect);

        disconnectFb = (Button) root.findViewById(R.id.disconnect_fb);
        disconnectTw = (Button) root.findViewById(R.id.disconnect_tw);
        disconnectIn = (Button) root.findViewById(R.id.disconnect_in);

        // These tags are how the shared listener tells the buttons apart. onClick casts getTag()
        // to the enum, so any view given that listener needs such a tag.
        mConnectFB.setTag(ConnectSocialNetworkType.CONNECT_FB_TAG);
        mConnectInstagram.setTag(ConnectSocialNetworkType.CONNECT_IG_TAG);
        mConnectTwitter.setTag(ConnectSocialNetworkType.CONNECT_TW_TAG);

        disconnectFb.setTag(ConnectSocialNetworkType.DISCONNECT_FB_TAG);
        disconnectIn.setTag(ConnectSocialNetworkType.DISCONNECT_IG_TAG);
        disconnectTw.setTag(ConnectSocialNetworkType.DISCONNECT_TW_TAG);

        ConnectSocialNetworkClickListener connectListener = new ConnectSocialNetworkClickListener();

        mConnectFB.setOnClickListener(connectListener);
        mConnectInstagram.setOnClickListener(connectListener);
        mConnectTwitter.setOnClickListener(connectListener);

        disconnectFb.setOnClickListener(connectListener);
        disconnectIn.setOnClickListener(connectListener);
        disconnectTw.setOnClickListener(connectListener);

        // Must run before any click, because checkFacebookCredentials uses mFacebookLogin.
        initFacebookLogin();

        checkConnections();
    }

    /**
     * Runs once after the flags have been adjusted in init. It only applies the linked state and
     * leaves unlinked buttons as the layout defines them.
     */
    private void checkConnections()
    {
        if (mIsFBConnected)
        {
            mConnectFB.setEnabled(false);
            disconnectFb.setVisibility(View.VISIBLE);
            mConnectFB.setButtonText(R.string.social_facebook_connected);
        }

        if (mIsTWConnected)
        {
            mConnectTwitter.setEnabled(false);
            disconnectTw.setVisibility(View.VISIBLE);
            mConnectTwitter.setButtonText(R.string.social_twitter_connected);
        }

        if (mIsIGConnected)
        {
            mConnectInstagram.setEnabled(false);
            disconnectIn.setVisibility(View.VISIBLE);
            mConnectInstagram.setButtonText(R.string.social_instagram_connected);
        }
    }

    public boolean isFacebookSignUp()
    {
        return isFacebookSignUp;
    }

    /**
     * Checks only the Facebook SDK session: a current token that is non-empty and not expired. It
     * does not read mIsFBConnected.
     */
    public boolean isFbConnected()
    {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null
                && !TextUtils.isEmpty(accessToken.getToken()) && !AccessToken
                .getCurrentAccessToken().isExpired();
    }

    /**
     * Every connect or disconnect is one GET request with an endpoint and a query suffix (null for
     * disconnects). Results go to the shared listener and errorListener.
     */
    private void connectDisconnectSocialNetwork(String endPoint, String extras)
    {
        GMRApi.getInstance().getRequest(endPoint, extras, listener, errorListener);
    }

    /**
     * Exchanges the request token from the Instagram auth screen for an access token. Success goes
     * to instagramAuthorizationListener and failure to instagramAuthorizationErrorListener.
     */
    private void finishInstagramAuthorization(String token)
    {
        final InstagramLogin instagramLogin = new InstagramLogin.Builder().requestToken(token)
                .instagramListener(instagramAuthorizationListener)
                .errorListener(instagramAuthorizationErrorListener)
                .Build();

        instagramLogin.doInstagramAuthenticationOnly();
    }

    private void openInstagramLoginActivity()
    {
        final Intent intent = new Intent(this.activity, InstagramAuthActivity.class);
        // Request code 11 is matched in onConnectResult to continue with
        // finishInstagramAuthorization.
        this.activity.startActivityForResult(intent, 11);
    }


    private void fbDisconnect()
    {
        // The token is required here but not sent with the disconnect request.
        if (!TextUtils.isEmpty(this.mFbToken))
        {
            final String endPoint = "Facebook/Disconnect";
            final String extras = null;
            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't do connect/disconnect to FB, session is null");
        }
    }

    private void fbConnect()
    {
        // Example: mFbToken "abc" gives the extras "&token=abc" for Facebook/Connect.
        if (!TextUtils.isEmpty(this.mFbToken))
        {
            final String endPoint = "Facebook/Connect";
            final String extras = "&token=" + this.mFbToken;
            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't do connect/disconnect to FB, session is null");
        }
    }

    private void twDisconnect()
    {
        final String token = GMRApplication.getPreferences().getTwitterAccessToken();
        final String tokenSecret = GMRApplication.getPreferences().getTwitterAccessTokenSecret();

        // Both the token and the secret must be present, even though the disconnect request sends
        // neither.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret))
        {
            final String endPoint = "Twitter/Disconnect";
            final String extras = null;

            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't connect/disconnect twitter, tokens are empty");
        }

    }


    private void twConnect()
    {
        final String token = GMRApplication.getPreferences().getTwitterAccessToken();
        final String tokenSecret = GMRApplication.getPreferences().getTwitterAccessTokenSecret();

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret))
        {
            final String endPoint = "Twitter/Connect";
            // Example: token "t" and secret "s" give the extras "&token=t&tokensecret=s".
            final String extras = "&token=" + token + "&tokensecret=" + tokenSecret;
            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't connect/disconnect twitter, tokens are empty");
        }

    }

    private void igDisconnect()
    {
        final String accessToken = GMRApplication.getPreferences().getInstagramAccessToken();
        // The token is only checked here; the disconnect request carries no extras.
        if (!TextUtils.isEmpty(accessToken))
        {
            final String endPoint = "Instagram/Disconnect";
            final String extras = null;
            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't do instagram connect/disconnect, token is empty");
        }
    }

    private void igConnect()
    {
        // The token comes from an earlier authorization or from instagramAuthorizationListener,
        // which stores it just before calling this method.
        final String accessToken = GMRApplication.getPreferences().getInstagramAccessToken();
        if (!TextUtils.isEmpty(accessToken))
        {
            final String endPoint = "Instagram/Connect";

            final String extras = "&token=" + accessToken +
                    "&tokensecret=INSTAGRAM_TOKEN_SECRET_PLACEHOLDER";

            connectDisconnectSocialNetwork(endPoint, extras);
        }
        else
        {
            LogIt.e(this, "Can't do instagram connect/disconnect, token is empty");
        }
    }

    private void checkInstagramCredentials()
    {
        // With no stored token, the auth screen opens. Its result returns through onConnectResult
        // with code 11, which leads to the token exchange and then to igConnect.
        if (TextUtils.isEmpty(GMRApplication.getPreferences().getInstagramAccessToken()))
        {
            LogIt.d(this, "Instagram account not connected, launching login");
            openInstagramLoginActivity();
        }
        else
        {
            igConnect();
        }
    }

    private void checkTwitterCredentials()
    {
        // Request code 12 is matched in onConnectResult, and twConnect runs there only on
        // RESULT_OK.
        if (!TwitterLogin.isConnected())
        {
            final Intent intent = new Intent(this.activity, TwitterWebViewActivity.class);
            this.activity.startActivityForResult(intent, 12);
        }
        else
        {
            twConnect();
        }

    }


    private void checkFacebookCredentials()
    {
        // The login starts only when neither the SDK session nor the stored flag shows a link. If
        // the SDK session is valid but mFbToken is empty, fbConnect only logs.
        if (!isFbConnected() && !this.mIsFBConnected)
        {
            // Routes the next activity result that is not an Instagram result into the Facebook
            // branch of onConnectResult.
            isFacebookSignUp = true;
            mFacebookLogin.performLogin(this.activity);
        }
        else
        {
            fbConnect();
        }
    }

    private void initFacebookLogin()
    {
        callbackManager = CallbackManager.Factory.create();
        mFacebookLogin = new FacebookLogin(this.activity, FacebookLogin.FacebookEntranceState.LOGIN);
    }


    private void displayError(VolleyError error)
    {
        // The cause and message go only to the log; the user always sees the same generic title
        // and message.
        LogIt.e(this, "displayError: ", error.getCause(), error.getMessage());
        DialogUtil.createAlertDialog(this.activity, R.string.generic_error_title, R.string
                .generic_error_message);
    }


    /**
     * The host activity's onActivityResult must call this method. The checks run in order: code 11
     * with data, then any pending Facebook login whatever its request code, then code 12. Example:
     * code 11 with null data while a Facebook login is pending goes to the Facebook branch.
     */
    public void onConnectResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 11 && data != null)
        {
            final String requestToken = data.getStringExtra("instagram_request_token");
            finishInstagramAuthorization(requestToken);
        }
        else if (isFacebookSignUp())
        {
            // Pass the activity result back to the Facebook SDK
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
            // After the SDK has processed the result, a valid token is stored for init to read
            // later, the user is marked linked, and the server connect request is sent.
            if (isFbConnected())
            {
                this.mFbToken = AccessToken.getCurrentAccessToken().getToken();
                //set also facebook token
                Util.putDataFacebook(this.activity, "facebook_token", mFbToken);
                mCurrentUser.getData().getSettings().setFbConnected(true);
                //set also current user
                GMRApplication.setCurrentUser(mCurrentUser);
                fbConnect();
            }
            // Cleared even when the login was cancelled or failed, so the next click starts the
            // login again.
            this.isFacebookSignUp = false;
        }
        else if (requestCode == 12)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                twConnect();
            }
        }
    }

    /**
     * Each value serves both as a button tag and as the marker for the operation in progress.
     */
    private enum ConnectSocialNetworkType
    {
        CONNECT_FB_TAG,
        CONNECT_IG_TAG,
        CONNECT_TW_TAG,

        DISCONNECT_FB_TAG,
        DISCONNECT_IG_TAG,
        DISCONNECT_TW_TAG
    }

    private class ConnectSocialNetworkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // selectedTag is set before each call because the response arrives later and is
            // applied to whichever network selectedTag names at that moment.
            final ConnectSocialNetworkType type = (ConnectSocialNetworkType) v.getTag();
            switch (type)
            {
                case CONNECT_FB_TAG:
                    selectedTag = ConnectSocialNetworkType.CONNECT_FB_TAG;
                    checkFacebookCredentials();
                    break;
                case CONNECT_IG_TAG:
                    selectedTag = ConnectSocialNetworkType.CONNECT_IG_TAG;
                    checkInstagramCredentials();
                    break;
                case CONNECT_TW_TAG:
                    selectedTag = ConnectSocialNetworkType.CONNECT_TW_TAG;
                    checkTwitterCredentials();
                    break;

                case DISCONNECT_FB_TAG:
                    selectedTag = ConnectSocialNetworkType.DISCONNECT_FB_TAG;
                    fbDisconnect();
                    break;
                case DISCONNECT_IG_TAG:
                    selectedTag = ConnectSocialNetworkType.DISCONNECT_IG_TAG;
                    igDisconnect();
                    break;
                case DISCONNECT_TW_TAG:
                    selectedTag = ConnectSocialNetworkType.DISCONNECT_TW_TAG;
                    twDisconnect();
                    break;
            }

        }
    }
}
