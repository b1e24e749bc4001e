/*
 * A settings page for the signed-in member's profile fields. It inflates the profile_settings
 * layout and fills the fields from GMRApplication's current user. Birthday and gender are chosen
 * through dialogs rather than typed. Save checks the user name and e-mail, then posts the fields
 * to Members/Update. On a zero ErrorCode it copies the same field values into the in-memory
 * current user; on any other code it shows a matching error dialog.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.CompleteProfileActivity;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.ConstUtil;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.utils.ViewUtil;
import com.ixsarex.getmerated.widget.CustomButton;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view that owns its own save flow; SettingsActivity places it as the first tab of its pager.
 */
public class ProfileSettingsView extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private EditText birthday;
    private EditText gender;
    private EditText email;
    private EditText username;
    private EditText location;
    private EditText about;
    private EditText number;
    private CustomButton save;
    /**
     * Kept in a field so the prompt's OK handler can dismiss it before reopening the date picker.
     */
    private AlertDialog alertDialog;
    /**
     * Kept so the date listener can dismiss the picker when the chosen date is rejected.
     */
    private DatePickerDialog dialog;

    public ProfileSettingsView(Activity context) {
        super(context);
        this.activity = context;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.profile_settings, this);
        ViewUtil.registerHideKeyboard(this);
        // Tapping anywhere on the page that no child handles hides the soft keyboard.
        this.setOnClickListener(view -> Util.hideKeyboard(activity));
        email = (EditText) findViewById(R.id.email);
        number = (EditText) findViewById(R.id.phone_number);
        username = (EditText) findViewById(R.id.username);
        location = (EditText) findViewById(R.id.location);
        about = (EditText) findViewById(R.id.about);
        birthday = (EditText) findViewById(R.id.birthday);
        gender = (EditText) findViewById(R.id.gender);
        save = (CustomButton) findViewById(R.id.save);
        save.setOnClickListener(this);
        save.setButtonText(R.string.me_profile_save);
        birthday.setOnClickListener(this);
        // The focus listener gives the same result as a tap when the field gains focus without
        // one, so the picker still opens and the field is never edited as text.
        birthday.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onClick(birthday);
            }
        });
        gender.setOnClickListener(this);
        gender.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onClick(gender);
            }
        });
        // Runs last, because it writes into every field bound above.
        setData();
    }

    /**
     * Relies on GMRApplication.getCurrentUser() returning a user with data, since both are
     * dereferenced without checks.
     */
    private void setData() {
        MemberLoginBean user = GMRApplication.getCurrentUser();
        email.setText(user.getData().getEmailAddress());
        number.setText(user.getData().getPhoneNumber());
        username.setText(user.getData().getUserName());
        username.setVisibility(VISIBLE);
        location.setText(user.getData().getLocation());
        // The stored birth date goes through the same formatter as a newly picked one, so both
        // show in one format.
        birthday.setText(StringUtil.checkBirthDateFormat(activity,user.getData().getBirthDate()));
        gender.setText(user.getData().getGender());
        about.setText(user.getData().getAboutMe());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender:
                showGender();
                break;
            case R.id.birthday:
                showDateDialog();
                break;
            case R.id.save:
                // The request is sent only when validation passes; on failure a toast has already
                // explained why.
                if (judgeUserNameAndMail()) {
                    postUpdateProfile();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Validates the user name and e-mail fields, showing a toast for the first problem found.
     *
     * @return true if both fields are acceptable
     */
    private boolean judgeUserNameAndMail() {
        // The checks run in a fixed order: empty user name, empty e-mail, user-name pattern,
        // e-mail pattern. Only the first failing check shows a toast. A user name is refused when
        // it matches USERNAME_MATCHER, while an e-mail is refused when it does not match
        // EMAIL_MATCHER. Both checks use the raw text, before the trimming applied on save.
        Pattern pattern_email = Pattern
                .compile(ConstUtil.EMAIL_MATCHER);
        Pattern pattern_username;
        pattern_username = Pattern.compile(ConstUtil.USERNAME_MATCHER);
        Matcher matcher_email = null;
        Matcher matcher_username = null;
        boolean result = false;
        matcher_email = pattern_email
                .matcher(email.getText().toString());
        matcher_username = pattern_username.matcher(username
                .getText().toString());
        if (TextUtils.isEmpty(username.getText().toString())) {
            Util.showToast(activity,activity.getString(R.string.username_null_info));
        } else if (TextUtils.isEmpty(email.getText().toString())) {
            Util.showToast(activity,activity.getString(R.string.email_null_info));
        } else if (matcher_username.matches()) {
            Util.showToast(activity,activity.getString(R.string.signup_illegal_username));
        } else if (!matcher_email.matches()) {
            Util.showToast(activity,activity.getString(R.string.singup_illegal_email));
        } else
            result = true;

        return result;
    }

    /**
     * Fills the shared MemberUpdate object from the fields and converts it to a JSONObject through
     * a Gson JSON string. Volley delivers the outcome to mResponseJson or mErrorJsonResponse.
     */
    private void postUpdateProfile() {
        CompleteProfileActivity.MemberUpdate memberUpdate = new CompleteProfileActivity.MemberUpdate();
        memberUpdate.setEmail(email.getText().toString());
        // About-me text and user name are trimmed, and the other fields are sent exactly as typed.
        memberUpdate.setAboutMe(about.getText().toString().trim());
        memberUpdate.setBirthDay(birthday.getText().toString());
        memberUpdate.setGender(gender.getText().toString());
        memberUpdate.setLocation(location.getText().toString());
        memberUpdate.setPhoneNumber(number.getText().toString());
        memberUpdate.setUserName(username.getText().toString().trim());
        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(memberUpdate));
            GMRApi.getInstance().postJsonObject("Members/Update", "&isRegFlow=1", jsonObject, mResponseJson, mErrorJsonResponse);
        } catch (JSONException e) {
            // If the JSON conversion fails, the error is only logged and no request goes out.
            LogIt.e(this, e, new Object[] { e.getMessage() });
        }
    }

    /**
     * org.json's optInt returns 0 when ErrorCode is absent or not numeric, so such a response is
     * handled as a success.
     */
    private Response.Listener<JSONObject> mResponseJson = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LogIt.d(this, response.toString());
            int errorCode = response.optInt("ErrorCode");
            if (errorCode == 0) {
                // Reads the fields again at response time instead of using the values that were
                // sent, and updates the cached user in place.
                MemberLoginBean user = GMRApplication.getCurrentUser();
                MemberLoginBean.LoginData loginData = user.getData();
                loginData.setPhoneNumber(number.getText().toString());
                loginData.setLocation(location.getText().toString());
                loginData.setBirthDate(birthday.getText().toString());
                loginData.setGender(gender.getText().toString());
                loginData.setAboutMe(about.getText().toString().trim());
                loginData.setEmailAddress(email.getText().toString());
                loginData.setUserName(username.getText().toString().trim());
                user.setData(loginData);
                Util.showToast(activity, activity.getString(R.string.profile_data_saved));
            } else {
                showErrorMessage(errorCode);
            }
        }
    };

    /**
     * Network or server failures are only logged, and the user sees no message.
     */
    private Response.ErrorListener mErrorJsonResponse = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogIt.e(this, error.getCause(), new Object[] { error.getMessage() });
        }
    };

    /**
     * The picker always opens at today's date, not at the stored birthday.
     */
    private void showDateDialog() {
        final Calendar calendar = Calendar.getInstance();
        dialog = new DatePickerDialog(activity, R.style.AppTheme_DatePicker, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Volley-style month arguments are 0-based, so the text adds one. For example, year 2000,
     * month 2, day 5 becomes "5/3/2000" before checkBirthDateFormat formats it.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            if (hasMinAge(year, month, dayOfMonth)) {
                String birthDate = String
                        .format("%1$s/%2$s/%3$s", dayOfMonth, month + 1, year);
                birthDate = StringUtil.checkBirthDateFormat(activity,birthDate);
                birthday.setText(birthDate);
            } else {
                //reset to old value
                MemberLoginBean.LoginData loginData = GMRApplication.getCurrentUser().getData();
                String birthDate = StringUtil.checkBirthDateFormat(activity,loginData.getBirthDate());
                birthday.setText(birthDate);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The OK button of this prompt reopens the date picker so the user can choose
                // again.
                showPrompMessage(activity.getString(R.string.invalid_age,13), 0);
            }
        }
    };

    private void showGender() {
        final String[] genders = this.getResources().getStringArray(R.array.gender);
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        // The chosen array entry is written into the field as is.
        build.setItems(genders, (dialog, which) -> {
            dialog.dismiss();
            gender.setText(genders[which]);
        });
        build.create().show();
    }


    /**
     * Returns false when the age on today's date is under 13. The age is the year difference,
     * lowered by one if this year's birthday has not come yet. Example: a birth year 13 years
     * back, born on day 20 of the current month, checked on day 19 gives 13, then 12, so false.
     * Only year, month and day are compared, even though Calendar.set leaves the current time of
     * day in bornOn.
     */
    public boolean hasMinAge(int year, int month, int day) {
        boolean result = true;
        Calendar bornOn = Calendar.getInstance();
        bornOn.set(year, month, day);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        int diff = currentCalendar.get(Calendar.YEAR) - bornOn.get(Calendar.YEAR);
        // Substract one if current month+day is before born month+day
        if (bornOn.get(Calendar.MONTH) > currentCalendar.get(Calendar.MONTH) ||
                ((bornOn.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH))
                        && bornOn.get(Calendar.DAY_OF_MONTH) > currentCalendar.get(Calendar.DAY_OF_MONTH))
                ) {
            diff--;
        }
        if (diff < 13) {
            result = false;
        }
        return result;
    }

    /**
     * The dialog can be cancelled; only the OK button reopens the date picker.
     */
    private void showPrompMessage(String message, final int id) {
        alertDialog = new AlertDialog.Builder(activity).setCancelable(true).setMessage(message)
                .setPositiveButton(activity.getString(R.string.alert_dialog_ok), (dialog, which) -> {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    showDateDialog();
                }).create();
        alertDialog.show();
    }

    /**
     * Maps the server's negative error codes to error dialogs. An unlisted nonzero code shows
     * nothing.
     */
    private void showErrorMessage(int errorCode) {
        switch (errorCode) {
        case -602:
            DialogUtil.createAlertDialog(
                    activity,
                    R.string.alert_dialog_error,
                    R.string.signup_user_invalid_name);
            break;
        case -603:
            DialogUtil.createAlertDialog(
                    activity,
                    R.string.alert_dialog_error,
                    R.string.signup_email_duplicateemail);
            break;
        case -601:
            DialogUtil.createAlertDialog(
                    activity,
                    R.string.alert_dialog_error,
                    R.string.signup_email_duplicateusername);
            break;
        case -605:
            DialogUtil.createAlertDialog(
                    activity,
                    R.string.alert_dialog_error,
                    R.string.signup_email_emailnotsupport);
            break;
        case -604:
            DialogUtil.createAlertDialog(
                    activity,
                    R.string.alert_dialog_error,
                    R.string.signup_email_invalidemailformat);
            break;
        }

    }
}
