/*
 * Signs a member in by username and password, or through Facebook, Twitter or Instagram, and then
 * opens the home screen. Every route ends in a server login call that reports back to the same
 * pair of listeners, accountLoginListener and accountLoginErrorListener. On success the returned
 * member becomes the current user. Profile fields that are empty on that user are filled from
 * values gathered during the social flow, and the changes are posted back to the server. The
 * isFacebookSignUp and isInstagramSignUp flags steer onActivityResult and are kept across
 * recreation. The isAlive flag, true between onStart and onStop, decides whether the progress
 * dialog may be shown.
 */
package com.ixsarex.getmerated.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.AccountLoginSignUp;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.InstagramLogin;
import com.ixsarex.getmerated.utils.NetUtil;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.utils.ViewUtil;
import com.ixsarex.getmerated.widget.CustomButton;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreenActivity extends AppCompatActivity implements View.OnClickListener, AccountLoginSignUp, FacebookLogin.FacebookLoginListener, AliveActivity {
    private EditText userNameTextField;
    private EditText passwordTextField;
    private FacebookLogin mFacebookLogin;
    /**
     * Assigned only by showLoadingDialog, and only while the activity is started. It stays null if
     * no dialog was ever shown, which is why dismissProgressDialog checks for null.
     */
    private ProgressDialog mDialog;

    private RelativeLayout mOuter_layout;
    /**
     * Set just before the Facebook flow starts, so that onActivityResult hands the returned intent
     * to callbackManager. It is cleared once such a result with data arrives.
     */
    private boolean isFacebookSignUp = false;
    private boolean isInstagramSignUp = false;
    private CallbackManager callbackManager;
    /**
     * Profile values taken from the social provider; an empty string means "nothing to apply",
     * because isNeedUpdate never copies an empty value. mAboutTxt and mLocationTxt are first set
     * from the Twitter result and are then overwritten by updateFacebookUserData.
     */
    private String mUsernameTxt = "";
    private String mLocationTxt = "";
    private String mAboutTxt = "";
    private String mEmailTxt = "";
    private String mGenderTxt = "";
    private String mBirthTxt = "";
    private ScrollView mScrollView;
    private boolean isAlive;

    /**
     * Shared success path for all four login methods, and it always closes the dialog first. When
     * checkCodeError returns true for the response's code, processing stops here. Otherwise,
     * including when the response is null, openHomeScreenActivity chooses between the home screen
     * and an error dialog.
     */
    private Response.Listener<MemberLoginBean> accountLoginListener = response -> {
        dismissProgressDialog();
        if (response != null && GMRResponseUtil.checkCodeError(response.getErrorCode(), this)) {
            return;
        }

        LogIt.d(this, "Successfull Login");
        openHomeScreenActivity(response);
    };

    /**
     * Only logs and reports a failed login event; no dialog is shown to the user from here.
     */
    private Response.ErrorListener accountLoginErrorListener = error -> {
        dismissProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
        Answers.getInstance().logLogin(new LoginEvent().putMethod("Error Login").putSuccess(false));
    };

    /**
     * Receives the reply to the Members/Update post made by updateOnRemote. optInt returns 0 when
     * ErrorCode is absent, so a reply without a code also lands in the case 0 branch.
     */
    private Response.Listener<JSONObject> mResponseJson = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LogIt.d(this, response.toString());
            int errorCode = response.optInt("ErrorCode");
            switch (errorCode) {
                case 0:
                    // The current user was already updated in place with what was sent, so it
                    // now matches the server.
                    break;
            }
        }
    };

    /**
     * Failures of the profile update are only logged; the fields already changed on the current
     * user are not rolled back.
     */
    private Response.ErrorListener mErrorJsonResponse = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogIt.e(this, error.getCause(), error.getMessage());
        }
    };

    /**
     * Dispatches on the clicked view's id. The social and credential logins check connectivity
     * first and show the no-network dialog instead of starting anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the background close the soft keyboard.
            case R.id.scrollView:
            case R.id.outer_layout:
                Util.closeSoftInput(mOuter_layout, this);
                break;

            case R.id.close:
                // Returns to the entry screen and finishes, so this screen is not left on the back
                // stack.
                Intent intent = new Intent(this, EntryScreenActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
                finish();
                break;

            case R.id.facebook_login_btn:
                LogIt.user(this, "User clicked Facebook login");
                if (NetUtil.checkInternetConnection()) {
                    // Must be set before performLogin so that the result coming back later is
                    // routed to callbackManager.
                    isFacebookSignUp = true;
                    mFacebookLogin.performLogin(this);

                } else {
                    displayNoNetworkMessage();
                }
                break;

            case R.id.twitter_login_btn:
                LogIt.user(this, "User clicked Twitter login");
                if (NetUtil.checkInternetConnection()) {
                    Intent twitterIntent = new Intent(this, TwitterWebViewActivity.class);
                    // No flag is set; request code 12 alone identifies the Twitter result in
                    // onActivityResult.
                    startActivityForResult(twitterIntent, 12);

                } else {
                    displayNoNetworkMessage();
                }
                break;

            case R.id.instagram_btn:
                LogIt.user(this, "User clicked Instagram login");
                if (NetUtil.checkInternetConnection()) {
                    // The flag and request code 11 must both match for onActivityResult to treat
                    // the result as Instagram's.
                    isInstagramSignUp = true;
                    Intent instagramIntent = new Intent(this, InstagramAuthActivity.class);
                    startActivityForResult(instagramIntent, 11);
                    overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);

                } else {
                    displayNoNetworkMessage();
                }
                break;

            case R.id.needhelp:
                Intent helpIntent = new Intent(this, HelpActivity.class);

                // String.format puts the app version in place of %s after "v=", on the API base
                // URI followed by the Feedback page path.
                String url = String.format(GMRApiConfigUtil.GMRAPIURI() + "Feedback.aspx?s=3&v=%s", AppUtil.getAppVersion());

                helpIntent.putExtra("url", url);
                startActivity(helpIntent);
                overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
                break;

            case R.id.loginbtn:
                LogIt.user(this, "User clicked login button");
                if (NetUtil.checkInternetConnection()) {
                    // Fields are validated only once a connection is confirmed, and the request is
                    // sent only when both fields are non-empty.
                    if (checkCredentials()) {
                        doLoginSignUp();
                    }

                } else {
                    displayNoNetworkMessage();
                }
                break;
        }
    }

    /**
     * Checks if text field entries have valid data
     *
     * @return true or false depending on validity of the fields
     */
    private boolean checkCredentials() {
        // The username is tested first, so at most one toast appears even when both fields are
        // empty. TextUtils.isEmpty tests only for null or zero length, so a value made only of
        // spaces passes.
        boolean validCredentials;

        //Checks if username textfield is empty
        if (TextUtils.isEmpty(userNameTextField.getText().toString())) {
            Toast.makeText(this, R.string.username_null_info, Toast.LENGTH_SHORT).show();
            validCredentials = false;

            //Checks if password textfield is empty
        } else if (TextUtils.isEmpty(passwordTextField.getText().toString())) {
            Toast.makeText(this, R.string.password_null_info, Toast.LENGTH_SHORT).show();
            validCredentials = false;

        } else {
            validCredentials = true;
        }
        return validCredentials;
    }

    private void displayNoNetworkMessage() {
        DialogUtil.createAlertDialog(this, R.string.error_login_title, R.string.error_login_message);
        LogIt.e(this, "Can't login, no network");
    }

    /**
     * Branches are tried in order. Any result with non-null data while isFacebookSignUp is true
     * goes to callbackManager, whatever its request code. Instagram needs both its flag and code
     * 11, and Twitter needs code 12 with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFacebookSignUp && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            isFacebookSignUp = false;
        } else if (isInstagramSignUp && requestCode == 11) {
            switch (resultCode) {
                case RESULT_OK:
                    doInstagramLoginSignUp(data);
                    break;
                default:
                    // A cancelled or failed Instagram flow is reported together with the numeric
                    // result code as a custom attribute.
                    Answers.getInstance().logLogin(new LoginEvent().putMethod("Error Login with Instagram").putSuccess(false).putCustomAttribute("ResulCode", String.valueOf(resultCode)));
                    LogIt.e(this, "Error doing instagram login");
                    break;
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            // Stored now and applied after a successful login by updateTwitterUserData. With
            // RESULT_OK this branch expects data to be present.
            mAboutTxt = data.getStringExtra("twitter_about_me");
            mLocationTxt = data.getStringExtra("twitter_location");
            doTwitterLoginSignUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the close button, back simply finishes without starting the entry screen.
        finish();
        overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_md);
        userNameTextField = (EditText) findViewById(R.id.username_txt);
        passwordTextField = (EditText) findViewById(R.id.password_txt);
        mOuter_layout = (RelativeLayout) findViewById(R.id.outer_layout);
        CustomButton fb_login = (CustomButton) findViewById(R.id.facebook_login_btn);
        CustomButton tw_login = (CustomButton) findViewById(R.id.twitter_login_btn);
        CustomButton in_login = (CustomButton) findViewById(R.id.instagram_btn);

        fb_login.setButtonText(R.string.facebook_login_button_text);
        tw_login.setButtonText(R.string.twitter_login_button_text);
        in_login.setButtonText(R.string.instagram_login_button_text);

        fb_login.setOnClickListener(this);
        tw_login.setOnClickListener(this);
        in_login.setOnClickListener(this);

        findViewById(R.id.facebook_login_btn).setOnClickListener(this);
        findViewById(R.id.twitter_login_btn).setOnClickListener(this);
        findViewById(R.id.instagram_btn).setOnClickListener(this);
        findViewById(R.id.loginbtn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.needhelp).setOnClickListener(this);
        mOuter_layout.setOnClickListener(this);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mScrollView.setOnClickListener(this);

        // Scroll to the bottom when the layout shrinks, e.g. when the soft keyboard opens
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Measures how much shorter the scroll view is than the root view. For example, a root
            // of 1920 and a scroll view of 1200 give 720, which is above 70, so the view scrolls.
            // The scroll is posted so that it runs after the current layout pass.
            int heightDiff = mScrollView.getRootView().getHeight() - mScrollView.getHeight();
            if (heightDiff > 70) {
                mScrollView.post(() -> mScrollView.scrollTo(0, mScrollView.getBottom()));
            }
        });
        ViewUtil.registerHideKeyboard(mScrollView);
        // Must exist before registerFacebookCallback below and before any onActivityResult call
        // can forward to it.
        callbackManager = CallbackManager.Factory.create();

        // The LOGIN entrance state is passed to FacebookLogin, and this activity is set as its
        // listener so that successFacebookLogin is called when that flow completes.
        mFacebookLogin = new FacebookLogin(this, FacebookLogin.FacebookEntranceState.LOGIN);
        mFacebookLogin.setFacebookLoginListener(this);
        mFacebookLogin.registerFacebookCallback(callbackManager);
    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void doFacebookLoginSignUp() {
        // The login event is logged as successful when the request is sent, before the server has
        // answered.
        Answers.getInstance().logLogin(new LoginEvent().putMethod("Login with Facebook").putSuccess(true));
        showLoadingDialog();
        String endPoint = "Facebook/Login";

        // The token is read through Util.getDataFacebook under "facebook_token". The body starts
        // with "&", like the bodies of the other login calls.
        String requestBodyData = "&token=" + Util.getDataFacebook(this, "facebook_token");
        doExternalAccountLogin(endPoint, requestBodyData);
    }

    private void showLoadingDialog() {
        // While stopped, no dialog is created and mDialog keeps whatever it held before.
        if (isAlive()) {
            mDialog = DialogUtil.showProgressDialog(this, R.string.loading);
        }
    }

    public void doInstagramLoginSignUp(Intent data) {
        showLoadingDialog();
        // The request token comes from the extra put by the Instagram activity. The builder wires
        // in the shared listeners, so the outcome follows the same path as the other logins.
        String instagramToken = data.getStringExtra("instagram_request_token");
        Answers.getInstance().logLogin(new LoginEvent().putMethod("Login with Instagram").putSuccess(true));
        InstagramLogin instagramLogin =
                new InstagramLogin.Builder().requestToken(instagramToken)
                        .loginListener(accountLoginListener)
                        .errorListener(accountLoginErrorListener)
                        .Build();
        instagramLogin.doInstagramAuthenticationForLogin();

    }

    @Override
    public void doLoginSignUp() {
        showLoadingDialog();
        String userName = userNameTextField.getText().toString();
        String password = passwordTextField.getText().toString();
        // Both are encoded, so that a "&" or "=" typed in either stays part of its value.
        userName = StringUtil.encodeString(userName);
        password = StringUtil.encodeString(password);
        Answers.getInstance().logLogin(new LoginEvent().putMethod("Login with Email").putSuccess(true));
        // Posts to Members/Login/GetMeRated with a body of the form "&u=<name>&p=<password>",
        // using the encoded values.
        GMRApi.getInstance().loginUser("Members/Login/GetMeRated",
                "&u=" + userName
                        + "&p=" + password,
                accountLoginListener, accountLoginErrorListener);
    }

    private void doTwitterLoginSignUp() {
        showLoadingDialog();
        Answers.getInstance().logLogin(new LoginEvent().putMethod("Login with Twitter").putSuccess(true));
        // The access token and secret are read from the application preferences when the request
        // is built.
        GMRApi.getInstance().loginUser("Twitter/Login",
                "&token=" + GMRApplication.getPreferences().getTwitterAccessToken()
                        + "&tokensecret=" + GMRApplication.getPreferences().getTwitterAccessTokenSecret(),
                accountLoginListener, accountLoginErrorListener);
    }

    /**
     * Sends the request through the shared login listeners; used by the Facebook path.
     */
    private void doExternalAccountLogin(String endPoint, String requestBodyData) {
        GMRApi.getInstance().loginUser(endPoint, requestBodyData,
                accountLoginListener, accountLoginErrorListener);
    }

    /**
     * There are three outcomes. Data present opens the home screen. A response without data shows
     * a message chosen by error code. A null response shows the generic message and reports
     * nothing.
     */
    private void openHomeScreenActivity(MemberLoginBean response) {
        String message;
        if (response != null && response.getData() != null) {
            // Must run before updateUserData, because both update methods read their data from
            // GMRApplication.getCurrentUser().
            GMRApplication.setCurrentUser(response);
            updateUserData();
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.putExtra("check_version", true);
            // NEW_TASK combined with CLEAR_TOP, together with finish below, leaves the home screen
            // without this login screen behind it; check_version is passed as true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Answers.getInstance().logLogin(new LoginEvent().putMethod("Successful Login in Butter").putSuccess(true));
            finish();
        } else if (response != null) {
            int errorCode = response.getErrorCode();
            // -500, -501 and -502 map to the not-found, deleted and suspended messages. Any other
            // code, for example -503, gets the unknown-error text, and the code is still reported.
            if (-500 == errorCode) {
                message = getString(R.string.login_error_member_not_found);
            } else if (-501 == errorCode) {
                message = getString(R.string.login_error_member_deleted);
            } else if (-502 == errorCode) {
                message = getString(R.string.login_error_member_suspended);
            } else {
                message = getString(R.string.login_error_unknown_error);
            }
            DialogUtil.createAlertDialog(this, getString(R.string.login_error_title), message);
            Answers.getInstance().logLogin(new LoginEvent().putMethod("Error Login in Butter").putSuccess(false).putCustomAttribute("ErrorCode", String.valueOf(errorCode)));
        } else {
            message = getString(R.string.login_error_unknown_error);
            DialogUtil.createAlertDialog(this, getString(R.string.login_error_title), message);

        }

    }

    /**
     * Twitter runs first. Facebook then overwrites mAboutTxt and mLocationTxt, and each step may
     * post its own update, so one login can send up to two Members/Update requests.
     */
    private void updateUserData() {
        updateTwitterUserData();
        updateFacebookUserData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        isAlive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAlive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it is not left attached to a finished activity.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept across recreation so that a Facebook result arriving in a new instance is still
        // passed to callbackManager, and an Instagram result still reaches its branch.
        outState.putBoolean("facebook", isFacebookSignUp);
        outState.putBoolean("instagram", isInstagramSignUp);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getBoolean falls back to false when a key is absent.
            isFacebookSignUp = savedInstanceState.getBoolean("facebook");
            isInstagramSignUp = savedInstanceState.getBoolean("instagram");
        }
    }

    private void updateTwitterUserData() {
        // loginData belongs to the current user, so the setters below change it in place before
        // the update is posted.
        MemberLoginBean.LoginData loginData = GMRApplication.getCurrentUser().getData();
        String currentAbout = loginData.getAboutMe();
        String currentLocation = loginData.getLocation();
        // A field is filled only when it is empty on the current user. For example, about "" with
        // a Twitter value of "hi" is set and posted, while an existing "x" is left untouched.
        boolean isNeedUpdateAbout = isNeedUpdate(currentAbout, mAboutTxt);
        boolean isNeedUpdateLocation = isNeedUpdate(currentLocation, mLocationTxt);
        if (isNeedUpdateAbout || isNeedUpdateLocation) {
            if (isNeedUpdateAbout) {
                loginData.setAboutMe(mAboutTxt);
            }
            if (isNeedUpdateLocation) {
                loginData.setLocation(mLocationTxt);
            }
            CompleteProfileActivity.MemberUpdate mdl = getMemberUpdate(loginData);

            updateOnRemote(mdl);

        }

    }

    private void updateFacebookUserData() {
        MemberLoginBean.LoginData loginData = GMRApplication.getCurrentUser().getData();
        String currentUserName = loginData.getUserName();
        String currentBirth = loginData.getBirthDate();
        String currentGender = loginData.getGender();
        String currentEmail = loginData.getEmailAddress();
        String currentAbout = loginData.getAboutMe();
        String currentLocation = loginData.getLocation();

        // All six values are read from the stored Facebook data on every successful login.
        // Whichever keys hold no value leave their fields unchanged.
        mUsernameTxt = Util.getDataFacebook(this, "facebook_username");
        mBirthTxt = Util.getDataFacebook(this, "facebook_birth");
        mGenderTxt = Util.getDataFacebook(this, "facebook_gender");
        mEmailTxt = Util.getDataFacebook(this, "facebook_email");
        mAboutTxt = Util.getDataFacebook(this, "facebook_about");
        mLocationTxt = Util.getDataFacebook(this, "facebook_location");

        boolean isNeedUpdateUserName = isNeedUpdate(currentUserName, mUsernameTxt);
        boolean isNeedUpdateBirth = isNeedUpdate(currentBirth, mBirthTxt);
        boolean isNeedUpdateGender = isNeedUpdate(currentGender, mGenderTxt);
        boolean isNeedUpdateEmail = isNeedUpdate(currentEmail, mEmailTxt);
        boolean isNeedUpdateAbout = isNeedUpdate(currentAbout, mAboutTxt);
        boolean isNeedUpdateLocation = isNeedUpdate(currentLocation, mLocationTxt);


        // Nothing is posted unless at least one field actually changed.
        if (isNeedUpdateUserName || isNeedUpdateBirth || isNeedUpdateGender || isNeedUpdateEmail || isNeedUpdateAbout
                || isNeedUpdateLocation) {
            if (isNeedUpdateUserName) {
                loginData.setUserName(mUsernameTxt);

            }
            if (isNeedUpdateBirth) {
                loginData.setBirthDate(mBirthTxt);

            }
            if (isNeedUpdateGender) {
                loginData.setGender(mGenderTxt);

            }
            if (isNeedUpdateEmail) {
                loginData.setEmailAddress(mEmailTxt);
            }
            if (isNeedUpdateAbout) {
                loginData.setAboutMe(mAboutTxt);
            }
            if (isNeedUpdateLocation) {
                loginData.setLocation(mLocationTxt);
            }

            CompleteProfileActivity.MemberUpdate mdl = getMemberUpdate(loginData);

            updateOnRemote(mdl);

        }
    }

    private boolean isNeedUpdate(String current, String update) {
        // Only fills blanks and never overwrites. TextUtils.isEmpty counts null as empty, so ("",
        // "a") and (null, "a") give true, while ("b", "a") and ("", "") give false.
        return !TextUtils.isEmpty(update) && !TextUtils.equals(current, update) && TextUtils.isEmpty(current);
    }


    private CompleteProfileActivity.MemberUpdate getMemberUpdate(MemberLoginBean.LoginData loginData) {
        // Copies every profile field from loginData, including the phone number, so the post
        // carries the full profile rather than only the changed fields.
        CompleteProfileActivity.MemberUpdate mdl = new CompleteProfileActivity.MemberUpdate();
        mdl.setEmail(loginData.getEmailAddress());
        mdl.setBirthDay(loginData.getBirthDate());
        mdl.setGender(loginData.getGender());
        mdl.setPhoneNumber(loginData.getPhoneNumber());
        mdl.setUserName(loginData.getUserName());
        mdl.setAboutMe(loginData.getAboutMe());
        mdl.setLocation(loginData.getLocation());
        mdl.setAboutMe(loginData.getAboutMe());
        mdl.setLocation(loginData.getLocation());
        return mdl;
    }

    private void updateOnRemote(CompleteProfileActivity.MemberUpdate mdl) {
        try {
            // Gson serialises the model, and the result is parsed back into a JSONObject for the
            // JSON post, sent with the query "&isRegFlow=1". A parse failure is logged and no
            // request is sent.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(mdl));
            GMRApi.getInstance().postJsonObject("Members/Update", "&isRegFlow=" + "1", jsonObject
                    , mResponseJson, mErrorJsonResponse);
        } catch (JSONException e) {
            LogIt.e(this, e, e.getMessage());
        }
    }

    @Override
    public void successFacebookLogin() {
        // Called back by FacebookLogin once its flow succeeds, and starts the server login with
        // the stored token.
        doFacebookLoginSignUp();
    }
}
