/*
 * Lists the device's address-book contacts so the user can invite them by SMS or email. When
 * opened with the "first_access" extra, it also leads on to the home screen. onCreate sets up the
 * list with ContactAdapter and a draggable alphabet scroll bar; on first access it also fetches
 * app settings and shows a Continue button. checkPermissions requests permissions and, once they
 * are granted, starts LoadABContactsAsync. That task reads the contacts off the main thread behind
 * a progress dialog, and the sorted result is handed to the adapter. On first access both Back and
 * Continue route through next(), which opens the home screen and finishes this one.
 */
package com.ixsarex.getmerated.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dratanex.util.DeviceUtil;
import com.dratanex.util.LogIt;
import com.dratanex.util.PermissionUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.ContactAdapter;
import com.ixsarex.getmerated.bo.ABContactInfo;
import com.ixsarex.getmerated.bo.SettingsObject;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.ContactManagement;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.Util;
import com.facebook.CallbackManager;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class FeedsAddressActivity extends GetMeRatedFragmentActivity
        implements ContactAdapter.OnContactItemClickListener {
    private RecyclerView recyclerView;
    private TextView scoreView;
    private ContactAdapter adapter;
    /**
     * Read from the "first_access" extra; when true, back navigation is redirected to the home
     * screen.
     */
    private boolean mIsFirstAccess;

    /**
     * Used by onActivityResult to send a Facebook request dialog, but only when isFacebookSignUp
     * is set.
     */
    private FacebookLogin mFacebookLogin;
    private CallbackManager callbackManager;

    /**
     * Stores the fetched settings in the application preferences; a null response is only logged.
     */
    private final Response.Listener<SettingsObject> settingsObjectListener = response -> {
        if (response != null) {
            GMRApplication.getPreferences().setAppSettings(response);
        } else {
            LogIt.e(FeedsAddressActivity.class, "settings response object is null");
        }
    };

    private final Response.ErrorListener settingsObjectErrorListener = error -> {
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is missing, giving normal back behaviour.
        mIsFirstAccess = getIntent().getBooleanExtra("first_access", false);

        setContentView(R.layout.feeds_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Routing the toolbar's up arrow through onBackPressed keeps the first-access redirect for
        // it too.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = (RecyclerView) findViewById(R.id.rv_contacts_list);
        adapter = new ContactAdapter(this, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The alphabet indicator shows letters while the handle is dragged, which relies on the
        // contact list being sorted by name.
        DragScrollBar dragScrollBar = new DragScrollBar(this, recyclerView, true);

        dragScrollBar.setTextColour(ContextCompat.getColor(this, R.color.textColor));
        dragScrollBar.setHandleColour(ContextCompat.getColor(this, R.color.colorPrimary));

        AlphabetIndicator alphabetIndicator = new AlphabetIndicator(this);
        dragScrollBar.addIndicator(alphabetIndicator, true);

        scoreView = (TextView) findViewById(R.id.score_view);
        Button continueButton = (Button) findViewById(R.id.btn_continue);

        updateUI();

        // Only the first visit after sign-up fetches settings and offers the Continue button.
        if (mIsFirstAccess) {
            getAppSettings();
            continueButton.setVisibility(View.VISIBLE);
        }

        continueButton.setOnClickListener(v -> next());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invite_address_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        // The menu SMS invite passes a null recipient and the email invite passes no address, so
        // both open a composer without a preset contact.
        switch (item.getItemId()) {
            case R.id.invite_sms:
                DeviceUtil.sendSMS(this, null);
                response = true;
                break;
            case R.id.invite_email:
                DeviceUtil.sendEmail(this);
                response = true;
                break;
            default:
                response = super.onOptionsItemSelected(item);
                break;
        }
        return response;
    }

    @Override
    protected void checkPermissions() {
        // Granted permissions trigger the contact load; a refusal shows the grant-permissions
        // dialog, and errors from the permission stream are only logged.
        PermissionUtils.getPermissionObservable(FeedsAddressActivity.this).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isGranted) {
                if (isGranted) {
                    LogIt.i(this, "All permissions granted!");
                    loadContacts();
                } else {
                    PermissionUtils.showGrantPermissionsDialog(FeedsAddressActivity.this);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogIt.e(this, "Error in RxPermissions", throwable);
            }
        });
    }

    /**
     * Replaced by each loaded result rather than appended to.
     */
    private List<ABContactInfo> contactList = new ArrayList<>();

    private void loadContacts() {
        LoadABContactsAsync task = new LoadABContactsAsync(new LoadABListener() {
            @Override
            public void onABLoaded(List<ABContactInfo> result) {
                // onABLoaded is called from onPostExecute, which already runs on the main thread,
                // so this block runs at once.
                runOnUiThread(() -> {
                    contactList = result;
                    // Sorts the loader's list in place with ContactComparator before it reaches
                    // the adapter.
                    Collections.sort(contactList, ContactManagement.ContactComparator.getInstance());

                    if (recyclerView.getAdapter() == null) {
                        updateUI();
                    } else {
                        // An empty result leaves the adapter's current contacts unchanged instead
                        // of clearing them.
                        if (!contactList.isEmpty()) {
                            adapter.setContacts(contactList);
                        }
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Creates and attaches a fresh adapter only when the list has none, so repeated calls keep the
     * existing one.
     */
    private void updateUI() {
        if (recyclerView.getAdapter() == null) {
            adapter = new ContactAdapter(this, this);
            recyclerView.setAdapter(adapter);
        }
    }

    private void getAppSettings() {
        // Builds the query from a fixed prefix plus the current app version; results go to the
        // settings listeners above.
        GMRApi.getInstance().getGsonRequest("Settings/Get",
                "&s=3&v=" +
                        AppUtil.getAppVersion(), SettingsObject.class,
                settingsObjectListener, settingsObjectErrorListener);
    }

    @Override
    public void onContactClick(View view, List<ABContactInfo> contactList, int pos) {
        String number = contactList.get(pos).getPhoneNumber();
        String email = contactList.get(pos).getEmail();

        if (!TextUtils.isEmpty(number)) {
            //Send Fabric Event for Invite Friends - Send SMS
            Answers.getInstance().logInvite(new InviteEvent().putMethod("Invite Friends - Send SMS"));

            DeviceUtil.sendSMS(this, number);
        } else if (!TextUtils.isEmpty(email)) {
            //Send Fabric Event for Invite Friends - Send Email
            Answers.getInstance().logInvite(new InviteEvent().putMethod("Invite Friends - Send Email"));

            DeviceUtil.sendEmail(this, email);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_phone_and_email_tip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells the home screen this is a first access and asks it to check the version. Finishing
     * here keeps this screen out of the back stack.
     */
    private void next() {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.putExtra("first_access", true);
        intent.putExtra("check_version", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
    }

    private boolean isFacebookSignUp = false;

    /**
     * Forwards the result to the Facebook callback manager only when a Facebook sign-up was
     * flagged and data came back. The flag is cleared every time, so a later unrelated result is
     * not treated as a Facebook one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If you come from facebook sign up activity to send request
        if (isFacebookSignUp && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            mFacebookLogin.sendRequestDialog(this, callbackManager,
                    mFacebookLogin.new FacebookListener(this, scoreView));
        }
        isFacebookSignUp = false;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On first access, Back leads on to the home screen instead of closing to whatever came
        // before.
        if (mIsFirstAccess) next();
        else super.onBackPressed();
    }

    /**
     * Loads the address book on a background thread and reports the list through LoadABListener on
     * the main thread.
     */
    private final class LoadABContactsAsync extends AsyncTask<Void, Void, List<ABContactInfo>> {
        private final LoadABListener listener;

        public LoadABContactsAsync(LoadABListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<ABContactInfo> doInBackground(Void... voids) {
            return ContactManagement.loadContactsFromAddressBook(FeedsAddressActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute before the listener is
            // called.
            Util.showProgressDialog(FeedsAddressActivity.this);
        }

        @Override
        protected void onPostExecute(List<ABContactInfo> result) {
            Util.closeProgressDialog();
            listener.onABLoaded(result);
        }
    }

    /**
     * Callback that receives the loaded, unsorted contact list; sorting is left to the caller.
     */
    protected interface LoadABListener {
        void onABLoaded(List<ABContactInfo> list);
    }
}
