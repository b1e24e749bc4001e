/*
 * Hosts two settings tabs and handles logout. A ViewPager shows ProfileSettingsView and
 * GeneralSettingsView. The toolbar menu opens About and Feedback pages in WebViewActivity, or
 * starts logout. Logout asks for confirmation, calls Members/Logout on a worker thread, and passes
 * the parsed result to a main-thread handler. On success the handler clears the local session and
 * restarts at the entry screen. The ProfileSettingsController callbacks build a controller for
 * each settings section's root view.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.EntryScreenActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.parses.LogoutJsonParse;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.GetMeRatedHandlerUtil;
import com.ixsarex.getmerated.utils.HttpUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen with profile and general settings tabs.
 *
 */
public class SettingsActivity extends GetMeRatedFragmentActivity implements ProfileSettingsController {

    /**
     * These controllers are created only through the ProfileSettingsController callbacks, which
     * GeneralSettingsView receives through the activity passed to it.
     */
    private NotificationSettingsController notificationSettingsController;
    private PasswordSettingsController passwordSettingsController;
    private SocialConnectionsController socialConnectionsController;
    private GeneralSettingsView generalSettings;
    private ProfileSettingsView profileSettings;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new ViewPagerAdapter();
        // The order of addView calls sets the tab order: profile first, general second.
        generalSettings = new GeneralSettingsView(this, this);
        profileSettings = new ProfileSettingsView(this);
        pagerAdapter.addView(getString(R.string.profile_settings_fragment_title), profileSettings);
        pagerAdapter.addView(getString(R.string.general_settings_fragment_title), generalSettings);

        viewPager.setAdapter(pagerAdapter);
        // The adapter hands out fixed View instances. Keeping every page alive stops the pager
        // from removing views and adding them again, and typed input survives tab switches.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Util.hideKeyboard(SettingsActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (item.getItemId()) {
            case R.id.about:
                // The version query value comes from AppUtil.getAppVersion(), and s=3 is sent as
                // is.
                intent.putExtra("url",String.format(GMRApiConfigUtil.GMRAPIURI() + "About.aspx?s=3&v=%s",AppUtil.getAppVersion()));
                startActivity(intent);
                break;
            case R.id.feedback:
                GMRAppPreferences pref = GMRApplication.getPreferences();
                // Feedback adds the stored key, session key and session id so the page can tie the
                // feedback to the session.
                intent.putExtra("url",String.format(GMRApiConfigUtil.GMRAPIURI() + "Feedback.aspx?k=%s&sk=%s&sid=%s&s=3&v=%s",
                        pref.getKey(),pref.getSessionKey(), pref.getSessionId(),AppUtil.getAppVersion()));
                startActivity(intent);
                break;
            case R.id.logout:
                logout();
                break;
            default:
                // Any other item, including the toolbar's home item, goes to the superclass, and
                // its return value is passed on.
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    private void logout() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(R.string.logout_alert_message);
        // A null listener lets Cancel only close the dialog.
        build.setNegativeButton(R.string.logout_alert_cancel, null);
        build.setPositiveButton(R.string.logout_alert_logout, (dialog, which) -> {
            dialog.dismiss();
            executeLogout();
        });
        build.create().show();
    }

    /**
     * Written by the logout worker thread before it sends the message, and read by the handler
     * when that message arrives.
     */
    private int errCode;
    private GetMeRatedHandlerUtil handler = new GetMeRatedHandlerUtil(this) {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened by executeLogout is closed first, for any message.
            Util.closeProgressDialog();
            super.handleMessage(msg);
            switch (msg.arg1) {
                // arg1 value 1 marks the logout result posted by executeLogout.
                case 1:
                    if (errCode == 0) {
                        // Local credentials and the current user are cleared before the entry
                        // screen starts in a cleared task, so Back cannot return to screens of the
                        // old session.
                        clearUserNameAndPwd();
                        Intent intent = new Intent(SettingsActivity.this, EntryScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // On failure the user stays signed in, and the local session is left as it
                        // was.
                        DialogUtil.createAlertDialog(SettingsActivity.this, "", getString(R.string.failed_logout));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The network call and its parsing run off the main thread. The result goes back through the
     * handler, because only the main thread may update the UI. The Facebook logout runs after the
     * message is sent, whatever errCode is. Inside the lambda, this still refers to the activity.
     */
    private void executeLogout() {
        Util.showProgressDialog(this);
        new Thread(() -> {
                String jsonstr = HttpUtil.requestResourceFromServer(GMRApiConfigUtil.GMRAPIURI() +
                        "Members/Logout?k=" + GMRApplication.getPreferences().getKey() +
                        "&sk=" + GMRApplication.getPreferences().getSessionKey() +
                        "&sid=" + GMRApplication.getPreferences().getSessionId());
                errCode = LogoutJsonParse.logoutParse(jsonstr);
                Message message = handler.obtainMessage();
                message.arg1 = 1;
                handler.sendMessage(message);
                new FacebookLogin(this, FacebookLogin.FacebookEntranceState.LOGIN).performLogout();
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void initSocialConnectionsSettings(View root) {
        // The list inflates a group's view again once it has dropped the old one, and each new
        // root view gets its own controller.
        socialConnectionsController = new SocialConnectionsController(root, SettingsActivity.this);
    }

    @Override
    public void initNotificationSettings(View root) {
        // Replaces any earlier controller, so each call binds to the newest root view.
        notificationSettingsController = new NotificationSettingsController(root, SettingsActivity.this);

    }

    @Override
    public void initPasswordSettings(View root) {
        passwordSettingsController = new PasswordSettingsController(root, SettingsActivity.this);

    }


    @Override
    public void onBackPressed() {
        // Finishes directly, and the toolbar's up arrow routes here too.
        finish();
    }


    private void clearUserNameAndPwd() {
        // Clears the stored preferences, including the session values used by the menu and logout
        // URLs, and drops the cached user.
        GMRApplication.getInstance().cleanPreferences();
        GMRApplication.setCurrentUser(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the social connections controller before the superclass. That
        // controller must already exist through initSocialConnectionsSettings.
        socialConnectionsController.onConnectResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A pager adapter over a fixed list of views. The titles and views lists stay parallel by
     * index.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public ViewPagerAdapter() {
        }

        public void addView(String title, View view) {
            // A title or view already present makes the call a no-op, so the two lists keep the
            // same length and order.
            if (!titles.contains(title) && !views.contains(view)) {
                titles.add(title);
                views.add(view);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a page
            // to its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
