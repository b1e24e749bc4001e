/*
 * Runs the sign-up screen, which offers two routes. Email sign-up checks the three fields, then
 * posts them as JSON to "Members/Add" on a background task and parses the answer with Gson into
 * memsignupHandler. Facebook sign-up runs FacebookLogin; its success callback calls the API's
 * Facebook login with the stored token, and the answer reaches accountSignUpListener. Both routes
 * end in openCompleteProfileActivity. mDialog is shown before each request and dismissed by
 * whichever callback answers. isFacebookSignUp decides whether activity results are passed to the
 * Facebook callback manager, and it is kept across recreation.
 */
package com.ixsarex.getmerated.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.ixsarex.getmerated.ButterConstantsKt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.AccountLoginSignUp;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.ConstUtil;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.NetUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.utils.ViewUtil;
import com.ixsarex.getmerated.widget.CustomButton;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Acts as its own click and key listener for the form fields, as the AccountLoginSignUp
 * implementation that starts each request, and as FacebookLogin's listener.
 */
public class SignUpScreenActivity extends AppCompatActivity implements View.OnClickListener, AccountLoginSignUp,
        View.OnKeyListener, FacebookLogin.FacebookLoginListener {

    private Button mNeedHelp;
    private EditText mUserName;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mSignUpTxt;
    private ProgressDialog mDialog;

    private ScrollView mScrollView;

    /**
     * Receives activity results only while isFacebookSignUp is set, as onActivityResult checks.
     */
    private CallbackManager callbackManager;

    private FacebookLogin mFacebookLogin;

    /**
     * Attached only to the password field. On the keyboard's Done action it hides the soft
     * keyboard and consumes the event. Any other action, or Done with no focused view, returns
     * false so the default handling still runs.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                View focus = getCurrentFocus();
                // hideSoftInputFromWindow needs a window token, so both the focused view and its
                // token must be present before the keyboard is hidden.
                IBinder binder = focus != null ? focus.getWindowToken() : null;
                if (focus != null && binder != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * These six values are filled from the stored facebook_* entries just before
     * CompleteProfileActivity opens, and are passed as its prefill extras.
     */
    private String mUsernameTxt = "";
    private String mLocationTxt = "";
    private String mAboutTxt = "";
    private String mEmailTxt = "";
    private String mGenderTxt = "";
    private String mBirthTxt = "";

    /**
     * Starts at 1 and is raised once the email alert has been shown, so signUpEmailAlert shows its
     * dialog at most once for each instance of this activity.
     */
    private int mIndex = 1;

    /**
     * Set just before each Facebook login starts. It is cleared only after a non-null result has
     * been passed to callbackManager.
     */
    private boolean isFacebookSignUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signupscreen);

        mUserName = (EditText) findViewById(R.id.username_txt);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password_txt);

        mNeedHelp = (Button) findViewById(R.id.needhelp);
        mSignUpTxt = (TextView) findViewById(R.id.signup_txt);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mUserName.setOnClickListener(this);
        mUserName.setOnKeyListener(this);
        mEmail.setOnClickListener(this);
        mPassword.setOnClickListener(this);

        findViewById(R.id.signup_btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        CustomButton fb_register = (CustomButton) findViewById(R.id.signup_facebook);
        fb_register.setButtonText(R.string.facebook_register_button_text);
        fb_register.setOnClickListener(this);

        mPassword.setOnEditorActionListener(onEditorActionListener);

        // ServiceTagHandler turns each ser element in the terms string into a clickable span.
        // LinkMovementMethod is what sends touches on the text to those spans.
        mSignUpTxt.setText(Html.fromHtml(getString(R.string.label_signup_terms), null, new ServiceTagHandler(this)));
        mSignUpTxt.setClickable(true);
        mSignUpTxt.setMovementMethod(LinkMovementMethod.getInstance());
        mNeedHelp.setOnClickListener(this);

        // Prefills the email field only when Util.getEmail finds an address. Otherwise the field
        // stays as the layout defines it.
        final String emailName = Util.getEmail(this);
        // input email
        if (emailName != null) {
            mEmail.setText(emailName);
        }
        Util.log("email address:" + emailName);

        // Treats a gap of more than 70 pixels between the root view and the scroll view as an open
        // keyboard. For example, a root of 1920 and a scroll view of 1200 give 720, so the view
        // scrolls to its bottom. The scroll is posted so that it runs after the current layout
        // pass.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // when keyboard is pop-up, it will post data to scroll the screen.
            int heightDiff = mScrollView.getRootView().getHeight() - mScrollView.getHeight();
            if (heightDiff > 70) {
                // if keyboard show , post an action that scroll the view
                mScrollView.post(() -> mScrollView.scrollTo(0, mScrollView.getBottom()));
            }
        });

        ViewUtil.registerHideKeyboard(mScrollView);

        // The callback manager must exist before FacebookLogin registers its callback on it, and
        // before any login starts, because onActivityResult forwards results into it.
        callbackManager = CallbackManager.Factory.create();
        mFacebookLogin = new FacebookLogin(this, FacebookLogin.FacebookEntranceState.SIGNUP);
        mFacebookLogin.setFacebookLoginListener(this);
        mFacebookLogin.registerFacebookCallback(callbackManager);
    }

    /**
     * The back key goes through closeActivity, which opens EntryScreenActivity, and the event is
     * reported as consumed. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_btn:
                LogIt.user(this, "User clicked in manual signup");
                // The network is checked before the fields are validated. With no connection, only
                // the no-network dialog appears.
                if (NetUtil.checkInternetConnection()) {
                    if (judgeUserNameAndPassword()) {
                        doLoginSignUp();
                    }
                } else {
                    displayNoNetworkMessage();
                }
                break;
            case R.id.close:
                closeActivity();
                break;
            // Tapping the username, password or email field offers the email alert. After the
            // first time, mIndex makes these taps do nothing more.
            case R.id.username_txt:
                signUpEmailAlert(R.id.username_txt);
                break;
            case R.id.password_txt:
                signUpEmailAlert(R.id.password_txt);
                break;
            case R.id.needhelp:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // Builds the help page address from the API base plus "Feedback.aspx?s=3&v=" and
                // the app version.
                helpIntent.putExtra("url",
                        String.format(GMRApiConfigUtil.GMRAPIURI() + "Feedback.aspx?s=3&v=%s", AppUtil.getAppVersion()));
                startActivity(helpIntent);
                overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
                break;
            case R.id.email:
                signUpEmailAlert(R.id.email);
                break;
            case R.id.signup_facebook:
                LogIt.user(this, "User clicked Facebook signup");
                if (NetUtil.checkInternetConnection()) {
                    // The flag must be set before performLogin, or the login's activity result
                    // would not be passed to callbackManager.
                    markFacebookSignUp();
                    mFacebookLogin.performLogin(this);
                } else {
                    displayNoNetworkMessage();
                }
                break;
            default:
                break;
        }
    }

    private void markFacebookSignUp() {
        isFacebookSignUp = true;
    }

    private void displayNoNetworkMessage() {
        DialogUtil.createAlertDialog(this, R.string.error_signup_title, R.string.error_signup_message);
        LogIt.e(this, "Can't login, no network");
    }

    /**
     * Builds a two-button dialog only while mIndex is 1. widgetid selects which field becomes
     * focusable again when the user picks "remind me later".
     */
    public void signUpEmailAlert(int widgetid) {
        if (mIndex == 1) {
            AlertDialog.Builder build = new AlertDialog.Builder(SignUpScreenActivity.this);
            build.setMessage(R.string.signup_email_alert_msg);
            // Dismisses the dialog and marks the tapped field focusable. Ids other than the three
            // fields change nothing.
            build.setPositiveButton(R.string.signup_email_alert_remindmelater, (dialog, which) -> {
                dialog.dismiss();
                if (widgetid == R.id.username_txt) {
                    mUserName.setFocusable(true);
                } else if (widgetid == R.id.email) {
                    mEmail.setFocusable(true);
                } else if (widgetid == R.id.password_txt) {
                    mPassword.setFocusable(true);
                }
            });

            build.setNegativeButton(R.string.signup_email_alert_signupwfb, (dialog, which) -> {
                // The Facebook option starts the same login as the Facebook button.
                if (NetUtil.checkInternetConnection()){
                    markFacebookSignUp();
                    mFacebookLogin.performLogin(SignUpScreenActivity.this);
                } else {
                    displayNoNetworkMessage();
                }
            });
            build.create();
            build.show();
            // Raising mIndex to 2 stops any later call from showing the dialog again.
            mIndex++;
        }

    }

    /**
     * judge username and password
     *
     * @return boolean
     */
    private boolean judgeUserNameAndPassword() {
        boolean valid = true;

        final Pattern pattern_email = Pattern.compile(ConstUtil.EMAIL_MATCHER);
        final Pattern pattern_username = Pattern.compile(ConstUtil.USERNAME_MATCHER);
        final Matcher matcher_email = pattern_email.matcher(mEmail.getText().toString());
        final Matcher matcher_username = pattern_username.matcher(mUserName.getText().toString());

        if (TextUtils.isEmpty(mUserName.getText().toString())) {
            Toast.makeText(SignUpScreenActivity.this, R.string.username_null_info, Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (TextUtils.isEmpty(mEmail.getText().toString())) {
            Toast.makeText(SignUpScreenActivity.this, R.string.email_null_info, Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            Toast.makeText(SignUpScreenActivity.this, R.string.password_null_info, Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (matcher_username.matches()) {
            Toast.makeText(SignUpScreenActivity.this, R.string.signup_illegal_username, Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!matcher_email.matches()) {
            Toast.makeText(SignUpScreenActivity.this, R.string.singup_illegal_email, Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    /**
     * Starts EntryScreenActivity with the downward slide and then finishes this screen.
     */
    private void closeActivity() {
        Intent intent = new Intent(this, EntryScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFacebookSignUp) {
            if (data != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
                isFacebookSignUp = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept under "facebook" so that a recreated activity still passes the pending Facebook
        // result to callbackManager.
        outState.putBoolean("facebook", isFacebookSignUp);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            isFacebookSignUp = savedInstanceState.getBoolean("facebook");
        }
    }

    /**
     * Html.fromHtml calls handleTag once at the opening tag and once at the closing tag. The
     * output length at each call marks where the span starts and ends. For "Agree to
     * <ser>Terms</ser>", the length is 9 at the opening and 14 at the closing, so characters 9 to
     * 14 become clickable. The tag name is compared in lower case.
     */
    public class ServiceTagHandler implements Html.TagHandler {
        private int sIndex = 0;
        private int eIndex = 0;
        private final Context mContext;

        public ServiceTagHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output,
                              final XMLReader xmlReader) {
            if (tag.toLowerCase().equals("ser")) {
                if (opening) {
                    sIndex = output.length();
                } else {
                    eIndex = output.length();
                    output.setSpan(new ServiceSpan(), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Opens HelpActivity on the service-terms address when the span is tapped.
         */
        private class ServiceSpan extends ClickableSpan implements View.OnClickListener {

            @Override
            public void onClick(final View widget) {
                Intent intent = new Intent(mContext, HelpActivity.class);
                intent.putExtra("url", GMRApiConfigUtil.GMR_SERVICE_URL());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Handles the Facebook login answer. checkCodeError returning true for a non-null response is
     * logged as a failed sign-up with its error code. A null response, or one that passes the
     * check, goes to openCompleteProfileActivity with isFB true. That method only logs when the
     * member or its data is missing.
     */
    private Response.Listener<MemberLoginBean> accountSignUpListener = new Response.Listener<MemberLoginBean>() {
        @Override
        public void onResponse(MemberLoginBean response) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (response != null && GMRResponseUtil.checkCodeError(response.getErrorCode(), SignUpScreenActivity.this)) {
                LogIt.e(SignUpScreenActivity.this,
                        "accountSignUpListener: response.getErrorCode() = " + response.getErrorCode());
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Error SignUp in accountSignUpListener")
                        .putSuccess(false).putCustomAttribute("ErrorCode", String.valueOf(response.getErrorCode())));
            } else {
                LogIt.d(SignUpScreenActivity.this, "Successful Login");
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Successful SignUp with Facebook")
                        .putSuccess(true));
                openCompleteProfileActivity(response, true);
            }
        }
    };

    /**
     * Handles a network or server failure of the Facebook login. It closes the progress dialog and
     * logs the failure, and the user stays on this screen.
     */
    private Response.ErrorListener accountSignUpErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError response) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Error SignUp with Facebook")
                    .putSuccess(false));
            LogIt.e(SignUpScreenActivity.this, response.getCause(), response.getMessage());
        }
    };

    @Override
    public void doFacebookLoginSignUp() {
        mDialog = DialogUtil.showProgressDialog(this, R.string.loading);
        doExternalAccountLogin("Facebook/Login", "&token=" + Util.getDataFacebook(this, "facebook_token"));
    }

    /**
     * Email sign-up. The progress dialog shown here is dismissed when SignupTask's answer arrives.
     */
    @Override
    public void doLoginSignUp() {
        mDialog = DialogUtil.showProgressDialog(this, R.string.loading);
        String userName = mUserName.getText().toString();
        String password = mPassword.getText().toString();
        String email = mEmail.getText().toString();

        // The request body holds the typed email, password and username, plus the same latitude
        // 45.52345 and longitude -122.678897 for every sign-up.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EmailAddress", email);
            jsonObject.put("Password", password);
            jsonObject.put("UserName", userName);
            jsonObject.put("Latitude", 45.52345);
            jsonObject.put("Longitude", -122.678897);

            GMRApplication.getPreferences().getKey();
            GMRApplication.getPreferences().getSessionKey();
            GMRApplication.getPreferences().getSessionId();

            // The task posts to the full URL that apiURLFor builds for "Members/Add". Its answer
            // reaches onPostExecute on the main thread.
            final SignupTask task = new SignupTask(GMRApi.getInstance().apiURLFor("Members/Add"));
            task.execute(jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException here is only logged, and no task is started.
            LogIt.e(this, e, e.getMessage());
        }

    }

    /**
     * Hands both listeners to GMRApi.loginUser, so the answer comes back through
     * accountSignUpListener or accountSignUpErrorListener.
     */
    private void doExternalAccountLogin(final String endPoint, final String extraParameters) {
        GMRApi.getInstance().loginUser(endPoint, extraParameters, accountSignUpListener, accountSignUpErrorListener);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        int id = v.getId();
        switch (id) {
            // Press "Next" key to jump to next EditText
            case R.id.username_txt:
                if (isPressNextOnKeyboard(keyCode, event)) {
                    mUserName.clearFocus();
                    mEmail.requestFocus();
                    consumed = true;
                }
                break;
            case R.id.email:
                if (isPressNextOnKeyboard(keyCode, event)) {
                    mEmail.clearFocus();
                    mPassword.requestFocus();
                    consumed = true;
                }
                break;
            default:
                break;
        }

        return consumed;
    }

    private boolean isPressNextOnKeyboard(int keyCode, KeyEvent event) {
        // Only the key-down event counts, so one press of Enter moves focus once rather than once
        // for the press and again for the release.
        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
    }


    /**
     * while clicked the sigup button, it will run the doInBackground method to
     * handle signup request and call onPostExecute to do whatever needs.
     *
     */
    class SignupTask extends AsyncTask<String, Void, String> {
        /**
         * Absolute endpoint address. It is opened as an HttpURLConnection, so it must use http or
         * https.
         */
        private String urlstr;

        public SignupTask(String url) {
            urlstr = url;
        }

        /**
         * Writes params[0] as UTF-8. Because output is enabled, HttpURLConnection sends the
         * request as a POST. On status 200 it returns the body lines, each followed by "\n". Any
         * other status, or any exception, returns null, which onPostExecute treats as a failed
         * sign-up.
         */
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(urlstr);
                URLConnection urlConn = url.openConnection();
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "application/json");
                urlConn.connect();

                DataOutputStream wr = new DataOutputStream(urlConn.getOutputStream());
                wr.write(params[0].getBytes("UTF-8"));
                wr.flush();
                wr.close();
                StringBuilder sb = new StringBuilder();
                // Asking for the response code completes the request and reads the status line
                // before the body is read.
                int HttpResult = ((HttpURLConnection) urlConn).getResponseCode();

                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line ).append("\n");
                    }
                    br.close();
                    System.out.println("" + sb.toString());
                    return sb.toString();
                } else {
                    System.out.println(((HttpURLConnection) urlConn).getResponseMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread. Gson returns null for null input, so newMember is null when the
         * request failed or its answer is not a member's JSON.
         */
        protected void onPostExecute(String data) {
            // The dialog is closed before the answer is checked, so every outcome leaves it
            // dismissed.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Check the data returned
            final Gson gson = new Gson();
            MemberLoginBean newMember = null;
            try {
                newMember = gson.fromJson(data, MemberLoginBean.class);
            } catch (JsonSyntaxException e) {
                LogIt.e(SignUpScreenActivity.this, e, e.getMessage());
            }
            LogIt.d(SignUpScreenActivity.this, "#######" + data);

            if (data != null && newMember != null) {
                // memsignupHandler runs only when checkCodeError returns false for the member's
                // code.
                if (!GMRResponseUtil.checkCodeError(newMember.getErrorCode(), SignUpScreenActivity.this)) {
                    memsignupHandler(newMember);
                }

            } else {
                // A missing or unparsable answer is reported through checkCodeError with the code
                // -200.
                GMRResponseUtil.checkCodeError(-200, SignUpScreenActivity.this);
            }
        }
    };

    /**
     * Stores the member as the current user, then opens CompleteProfileActivity, prefilled from
     * the stored facebook_* values, and finishes this screen. A null member, or an answer without
     * its data (an error code such as -501), only logs.
     */
    private void openCompleteProfileActivity(final MemberLoginBean memberSignUp, final boolean isFB) {

        if (null != memberSignUp && null != memberSignUp.getData()) {
            GMRApplication.setCurrentUser(memberSignUp);
            // The flag is set on the stored current user, which was just set to memberSignUp. It
            // records whether the account came from Facebook.
            GMRApplication.getCurrentUser().getData().getSettings().setFbConnected(isFB);
            GMRApplication.getPreferences().setFirstTimeSignUp(true);
            Intent intent = new Intent(SignUpScreenActivity.this, CompleteProfileActivity.class);

            // For an email sign-up, memsignupHandler has just stored the typed username and email
            // under these keys. The other four keys hold whatever a previous Facebook login
            // stored.
            mUsernameTxt = Util.getDataFacebook(this, "facebook_username");
            mBirthTxt = Util.getDataFacebook(this, "facebook_birth");
            mGenderTxt = Util.getDataFacebook(this, "facebook_gender");
            mEmailTxt = Util.getDataFacebook(this, "facebook_email");
            mAboutTxt = Util.getDataFacebook(this, "facebook_about");
            mLocationTxt = Util.getDataFacebook(this, "facebook_location");

            intent.putExtra("signup_username", mUsernameTxt);
            intent.putExtra("signup_location", mLocationTxt);
            intent.putExtra("signup_about_me", mAboutTxt);
            intent.putExtra("signup_birth", mBirthTxt);
            intent.putExtra("signup_email", mEmailTxt);
            intent.putExtra("signup_gender", mGenderTxt);
            intent.putExtra(ButterConstantsKt.getINTENT_EXTRA_IS_FB_SIGN_UP(), isFB);

            // Finishing here keeps the user from going back to the sign-up form after the account
            // is created.
            startActivity(intent);
            finish();
        } else {
            LogIt.e(this, "Can't finish signup, MemberLoginBeanObject is null");
        }
    }

    /**
     * Error code 0 counts as success. The typed username and email are stored under the facebook_*
     * keys that openCompleteProfileActivity reads to prefill the profile. Codes -601 to -606 each
     * pick a matching message; for example, -603 shows the duplicate-email toast. Any other code
     * shows the generic sign-up failure.
     */
    private void memsignupHandler(final MemberLoginBean member) {
        if (member.getErrorCode() == 0) {
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Successful SignUp with Email")
                    .putSuccess(true));
            Util.putDataFacebook(this, "facebook_username", mUserName.getText().toString());
            Util.putDataFacebook(this, "facebook_email", mEmail.getText().toString());

            openCompleteProfileActivity(member, false);
        } else {
            int messageStringResource;

            switch (member.getErrorCode()) {
                case -606:
                    messageStringResource = R.string.signup_email_invalidpassword;
                    break;
                case -605:
                    messageStringResource = R.string.signup_email_emailnotsupport;
                    break;
                case -604:
                    messageStringResource = R.string.signup_email_invalidemailformat;
                    break;
                case -603:
                    messageStringResource = R.string.signup_email_duplicateemail;
                    break;
                case -602:
                    messageStringResource = R.string.signup_user_invalid_name;
                    break;
                case -601:
                    messageStringResource = R.string.signup_email_duplicateusername;
                    break;
                default:
                    messageStringResource = R.string.signup_email_signupfail;
                    break;
            }
            Toast.makeText(SignUpScreenActivity.this, messageStringResource, Toast.LENGTH_SHORT).show();
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Error SignUp with Email").putSuccess(false)
                    .putCustomAttribute("member.getErrorCode()", String.valueOf(member.getErrorCode())));
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void successFacebookLogin() {
        doFacebookLoginSignUp();
    }

}
