/*
 * Collects the remaining profile fields after sign-up, posts them to the member update endpoint
 * and then moves on to the feeds address screen. Sign-up extras read in onCreate prefill the form
 * in init, and birthday and gender are chosen through dialogs whose listeners write back into the
 * fields. The continue button checks the required fields (birthday, gender, email) and the
 * optional ones (location, about). A missing required field gives a prompt whose OK button leads
 * to the matching input, and missing optional fields give a confirmation dialog.
 * openHomeScreenActivity posts the update, copies the form into the cached current user and starts
 * the next activity.
 */
package com.ixsarex.getmerated.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.ButterConstantsKt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.ScorePoints;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText email;
    private EditText mobileNumber;
    private EditText birthDay;
    private EditText gender;
    private EditText location;
    private EditText about;

    private EditText username;
    private Button continueButton;

    private String emailTxt;
    private String userNameTxt;
    private String aboutTxt;
    private String locationTxt;
    private String genderTxt;
    private String birthTxt;
    /**
     * Set after the first date-set callback and cleared by the dialog's dismiss listener in
     * showDateDialog, so each shown picker applies at most one date.
     */
    private boolean mDialogFired = false;
    /**
     * These ids pass through showPrompMessage to onNeutralButtonClick and pick which input opens
     * once the prompt is closed.
     */
    private static final int NO_EMAIL = 1;
    private static final int NO_AGE = 2;
    private static final int NO_GENDER = 3;

    private TextView scoreView;

    /**
     * Receives the date picked in showDateDialog; monthOfYear is zero-based as in Calendar, so it
     * goes to hasMinAge unchanged and is shifted by one only for display.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            if (!mDialogFired) {
                if (hasMinAge(year, monthOfYear, dayOfMonth)) {
                    // Builds day/month/year text: picking the fifth day of March gives monthOfYear
                    // 2 and the text 5/3/<year> before StringUtil.checkBirthDateFormat is applied.
                    String birthDate = String.format("%1$s/%2$s/%3$s", dayOfMonth, monthOfYear + 1, year);
                    birthDate = StringUtil.checkBirthDateFormat(CompleteProfileActivity.this, birthDate);
                    birthDay.setText(birthDate);
                } else {
                    // A date under the minimum age clears the field, so isFilledRequredFields
                    // treats the birthday as missing; 13 fills the message placeholder and matches
                    // the limit in hasMinAge.
                    birthDay.setText("");
                    showPrompMessage(getString(R.string.invalid_age, 13), 0);
                }
                mDialogFired = true;
            }

        }
    };

    /**
     * Handles the Members/Update reply: the JSON is mapped to ScorePoints, and when
     * GMRResponseUtil.checkCodeError returns false and the points are positive, scoreView shows
     * them and fades out.
     */
    private Response.Listener<JSONObject> responseJSON = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogIt.d(CompleteProfileActivity.this, response.toString());

            ScorePoints scorePoints = new Gson().fromJson(response.toString(), ScorePoints.class);

            if (!GMRResponseUtil.checkCodeError(scorePoints.getErrorCode(), CompleteProfileActivity.this)) {
                if (scorePoints.getScorePoints() > 0) {
                    scoreView.setText(String.format(getText(R.string.feeds_invite_score_points).toString(), String.valueOf(scorePoints.getScorePoints())));
                    Animation animationFadeIn = AnimationUtils.loadAnimation(CompleteProfileActivity.this, R.anim.score_point_fade_anim);
                    animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding the view when the fade ends keeps the score from staying on
                            // screen after the animation.
                            scoreView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    scoreView.startAnimation(animationFadeIn);
                    // Made visible as the animation starts; onAnimationEnd sets it back to GONE.
                    scoreView.setVisibility(View.VISIBLE);
                } else {
                    LogIt.w(CompleteProfileActivity.this, "Not displaying score view, as score points are equals to 0");
                }
            }
        }
    };

    /**
     * Failures are only logged; the form does not wait for this, since openHomeScreenActivity
     * moves on without the reply.
     */
    private Response.ErrorListener errorResponseJSON = error -> LogIt.e(this, error.getCause(), error.getMessage());

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // With every required field filled, the optional pair decides between leaving at
                // once and asking for confirmation; otherwise continueBtn runs.
                if (isFilledRequredFields()) {
                    if (hasOptionalFields()) {
                        openHomeScreenActivity();
                    } else {
                        showConfirmationSummit();
                    }
                } else {
                    continueBtn();
                }
                break;

            // Birthday and gender are filled through dialogs: a click, or gaining focus through
            // the listeners set in init, opens the matching one.
            case R.id.birthday:
                showDateDialog();
                break;

            case R.id.gender:
                showGender();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen; the user only sees a hint to
        // finish the form.
        Toast.makeText(this, R.string.me_profile_complete_profile_back_press_fill_data, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Any extra may be absent and leave its text null; init fills a field only when its text
        // is non-empty.
        Intent intent = getIntent();
        emailTxt = intent.getStringExtra("signup_email");
        userNameTxt = intent.getStringExtra("signup_username");
        aboutTxt = intent.getStringExtra("signup_about_me");
        locationTxt = intent.getStringExtra("signup_location");
        genderTxt = intent.getStringExtra("signup_gender");
        birthTxt = intent.getStringExtra("signup_birth");

        setContentView(R.layout.profile_myprofile);
        init();
    }

    private void init() {
        // This extra decides whether the username field is shown; when hidden it is still filled
        // from the extra below and still read when posting.
        boolean isFb = getIntent().getBooleanExtra(ButterConstantsKt.getINTENT_EXTRA_IS_FB_SIGN_UP(), false);

        email = (EditText) findViewById(R.id.email);
        // Email is required and sent in the update. It is hidden when the signup_email extra gives
        // it, and shown for the user to fill in when that extra is empty.
        if (!TextUtils.isEmpty(emailTxt)) {
            email.setVisibility(View.GONE);
        }

        mobileNumber = (EditText) findViewById(R.id.phone_number);
        location = (EditText) findViewById(R.id.location);
        about = (EditText) findViewById(R.id.about);
        birthDay = (EditText) findViewById(R.id.birthday);
        gender = (EditText) findViewById(R.id.gender);

        username = (EditText) findViewById(R.id.username);
        if (!isFb) {
            username.setVisibility(View.GONE);
        }

        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        birthDay.setOnClickListener(this);
        gender.setOnClickListener(this);
        // Focusing birthday or gender, for example by moving focus from the previous field, opens
        // the same dialog as a click.
        birthDay.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onClick(birthDay);
            }
        });
        gender.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onClick(gender);
            }
        });

        scoreView = findViewById(R.id.score_view);

        if (!TextUtils.isEmpty(emailTxt)) {
            email.setText(emailTxt);
        }
        if (!TextUtils.isEmpty(aboutTxt)) {
            about.setText(aboutTxt);
        }
        if (!TextUtils.isEmpty(userNameTxt)) {
            username.setText(userNameTxt);
        }
        if (!TextUtils.isEmpty(locationTxt)) {
            location.setText(locationTxt);
        }
        if (!TextUtils.isEmpty(genderTxt)) {
            // Upper-cases only the first letter, so an extra of male is shown as Male.
            genderTxt = Character.toUpperCase(genderTxt.charAt(0)) + genderTxt.substring(1);
            gender.setText(genderTxt);
        }
        if (!TextUtils.isEmpty(birthTxt)) {
            try {
                // The extra is read as month/day/year and rewritten as day/month/year, the order
                // the date picker produces: 07/25/<year> becomes 25/7/<year>, as Integer.valueOf
                // drops the leading zero.
                String[] birth = birthTxt.split("/");
                int day = Integer.valueOf(birth[1]);
                int month = Integer.valueOf(birth[0]);
                int year = Integer.valueOf(birth[2]);
                String birthDateText = String.format("%1$s/%2$s/%3$s", day, month, year);
                String birthFormatted = StringUtil.checkBirthDateFormat(this, birthDateText);
                birthDay.setText(birthFormatted);
            } catch (Exception e) {
                LogIt.e(this, e, e.getMessage());
                birthDay.setText("");
            }
        }

    }

    /**
     * Builds the request body from the current field text; only about is trimmed, and the phone
     * number is sent even when empty.
     */
    private void postUpdateProfile() {
        MemberUpdate memberUpdate = new MemberUpdate();
        memberUpdate.setEmail(email.getText().toString());
        memberUpdate.setAboutMe(about.getText().toString().trim());
        memberUpdate.setBirthDay(birthDay.getText().toString());
        memberUpdate.setGender(gender.getText().toString());
        memberUpdate.setLocation(location.getText().toString());
        memberUpdate.setPhoneNumber(mobileNumber.getText().toString());

        // The username field holds the intent's username, as the user may have edited it. When it
        // is empty, Gson leaves UserName out of the body.
        if(!TextUtils.isEmpty(username.getText().toString())) {
            memberUpdate.setUserName(username.getText().toString());
        }

        JSONObject jsonObject;
        try {
            // The Gson output is reparsed into a JSONObject for the Volley call, sent with the
            // "&isRegFlow=1" argument; replies go to responseJSON or errorResponseJSON.
            jsonObject = new JSONObject(new Gson().toJson(memberUpdate));
            GMRApi.getInstance().postJsonObject("Members/Update",
                    "&isRegFlow=1", jsonObject, responseJSON, errorResponseJSON);
        } catch (JSONException e) {
            LogIt.e(CompleteProfileActivity.this, e, e.getMessage());
        }
    }

    /**
     * Copies the form into the in-memory current user, the username as the request body has it.
     */
    private void updateCurrentUser() {
        // Both the cached user and its data must be present; the fields are written into the
        // existing data object, which is then set back on the user.
        MemberLoginBean user = GMRApplication.getCurrentUser();
        MemberLoginBean.LoginData userData = user != null ? user.getData() : null;
        if (user != null && userData != null) {
            userData.setEmailAddress(email.getText().toString());
            userData.setPhoneNumber(mobileNumber.getText().toString());
            userData.setUserName(username.getText().toString());
            userData.setLocation(location.getText().toString());
            userData.setBirthDate(birthDay.getText().toString());
            userData.setGender(gender.getText().toString());
            userData.setAboutMe(about.getText().toString().trim());

            user.setData(userData);
        } else {
            // Without a current user an alert is shown, and openHomeScreenActivity stays here.
            DialogUtil.createAlertDialog(this, R.string.login_error_title, R.string.generic_error_message_restart_app);
        }
    }

    private void openHomeScreenActivity() {
        // The request is fired and not awaited. Local state is updated and, when a user is cached,
        // the activity finishes right away.
        postUpdateProfile();
        updateCurrentUser();
        // Same null checks as updateCurrentUser; the update request has already been sent even
        // when this returns early.
        if (GMRApplication.getCurrentUser() == null || GMRApplication.getCurrentUser().getData() == null) {
            return;
        }
        Intent intent = new Intent(CompleteProfileActivity.this, FeedsAddressActivity.class);
        intent.putExtra("first_access", true);
        startActivity(intent);
        finish();
    }

    private void showGender() {
        // The chosen entry of R.array.gender is written as it stands, so gender values always come
        // from that array's text.
        final String[] genders = this.getResources().getStringArray(R.array.gender);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(genders, (dialog, which) -> {
            dialog.dismiss();
            gender.setText(genders[which]);
        });

        builder.create().show();
    }

    private void showDateDialog() {
        // The picker opens at today's date, not at the date already in the field.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.AppTheme_DatePicker, dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Clearing the flag here re-arms dateListener for the next time the picker is shown.
        dialog.setOnDismissListener(dismissedDialog -> mDialogFired = false);
        dialog.show();
    }

    /**
     * Reached from onClick only when a required field is empty; hasRequieredFields then shows the
     * matching prompt and returns false, so neither branch below runs on that path.
     */
    private void continueBtn() {

        if (hasRequieredFields()) {
            if (hasOptionalFields()) {
                updateCurrentUser();
            } else {
                showConfirmationSummit();
            }

        }
    }

    /**
     * Only location and about count here; an empty phone number does not lead to the confirmation
     * dialog.
     */
    private boolean hasOptionalFields() {
        return !TextUtils.isEmpty(location.getText().toString().trim())
                && !TextUtils.isEmpty(about.getText().toString().trim());
    }

    /**
     * Checks birthday, then gender, then email, and prompts only for the first empty one, so a
     * form missing all three asks for the birthday first.
     */
    private boolean hasRequieredFields() {
        boolean hasField = false;
        if (TextUtils.isEmpty(birthDay.getText().toString().trim())) {
            showPrompMessage(getString(R.string.birthday_null_info), NO_AGE);
        } else if (TextUtils.isEmpty(gender.getText().toString().trim())) {
            showPrompMessage(getString(R.string.gender_null_info), NO_GENDER);
        } else if (TextUtils.isEmpty(email.getText().toString().trim())) {
            showPrompMessage(getString(R.string.email_null_info), NO_EMAIL);
        } else {
            hasField = true;
        }
        return hasField;
    }

    /**
     * Same three checks as hasRequieredFields, but without showing any prompt.
     */
    private boolean isFilledRequredFields() {
        return !TextUtils.isEmpty(birthDay.getText().toString().trim())
                && !TextUtils.isEmpty(gender.getText().toString().trim())
                && !TextUtils.isEmpty(email.getText().toString().trim());
    }

    /**
     * After the prompt closes, opens the picker or focuses the field that was missing; other ids,
     * such as the 0 used for the age message, do nothing.
     */
    private void onNeutralButtonClick(int id) {
        switch (id) {
            case NO_AGE:
                showDateDialog();
                break;
            case NO_EMAIL:
                email.requestFocus();
                break;
            case NO_GENDER:
                showGender();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog has only a neutral OK button, and pressing it runs onNeutralButtonClick with the
     * id given here.
     */
    private void showPrompMessage(String message, final int id) {
        new AlertDialog.Builder(this).setMessage(message)
                .setNeutralButton(getString(R.string.alert_dialog_ok), (dialog, which) -> {
                    dialog.dismiss();
                    onNeutralButtonClick(id);
                }).create().show();
    }

    /**
     * Lets the user go on without location or about: the positive button runs
     * openHomeScreenActivity, while the negative one only closes the dialog so the form can be
     * completed.
     */
    private void showConfirmationSummit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.me_profile_complete_profile_alert)
                .setPositiveButton(R.string.me_profile_complete_profile_alert_suck, (dialog, which) -> {
                    dialog.dismiss();
                    openHomeScreenActivity();
                })
                .setNegativeButton(R.string.me_profile_complete_profile_alert_boost, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * month is zero-based and day is the day of month, as from the date picker; the year
     * difference drops by one when this year's birthday is still ahead, and 13 or more passes.
     */
    public boolean hasMinAge(int year, int month, int day) {

        // Calendar.set changes only year, month and day, so bornOn keeps the current time of day;
        // only date fields are compared below.
        Calendar bornOn = Calendar.getInstance();
        bornOn.set(year, month, day);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());

        int diff = currentCalendar.get(Calendar.YEAR) - bornOn.get(Calendar.YEAR);
        // Example: with today in month 5 day 10 and a birth 13 years back in month 5 day 11, the
        // same month and a later day make diff 13 minus 1 = 12 and the check fails; a birth on day
        // 10 keeps 13 and passes.
        if (bornOn.get(Calendar.MONTH) > currentCalendar.get(Calendar.MONTH)
                || (bornOn.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) && bornOn.get(Calendar.DAY_OF_MONTH) > currentCalendar.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }

        return diff >= 13;
    }

    /**
     * Request body for POST Members/Update
     */
    public static class MemberUpdate {

        /**
         * Each SerializedName sets the JSON key sent to Members/Update, so renaming a Java field
         * does not change the request body.
         */
        @SerializedName("BirthDate")
        private String birthDay;
        @SerializedName("EmailAddress")
        private String email;
        @SerializedName("Gender")
        private String gender;
        @SerializedName("Location")
        private String location;
        @SerializedName("AboutMe")
        private String aboutMe;
        @SerializedName("PhoneNumber")
        private String phoneNumber;
        @SerializedName("UserName")
        private String mUserName;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getAboutMe() {
            return aboutMe;
        }

        public void setAboutMe(String aboutMe) {
            this.aboutMe = aboutMe;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getUserName() {
            return mUserName;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }
    }

}
