/*
 * Runs the signed-in home screen. A bottom bar of five tabs drives a pager of four pages (feed,
 * chats, random, profile), and the middle camera tab opens a photo-source chooser instead of a
 * page. onCreate can check the server version and register for GCM, then builds the tabs and pager
 * and handles any push notification in the launching intent. Later intents arrive through
 * onNewIntent, which can also fetch a photo and share it. Broadcast receivers and a stored
 * preference flag drive the badge dots on the chat and profile tabs. A billing service is bound in
 * onCreate and unbound in onDestroy.
 */
package com.ixsarex.getmerated.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.core.CoreApplication;
import com.dratanex.util.DeviceUtil;
import com.dratanex.util.LogIt;
import com.dratanex.util.PermissionUtils;
import com.ixsarex.getmerated.ButterConstantsKt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GMRConstants;
import com.ixsarex.getmerated.GcmBroadcastReceiver;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.PhotoDetailBean;
import com.ixsarex.getmerated.bo.VersionObject;
import com.ixsarex.getmerated.fragments.ChatsAndRequestsFragment;
import com.ixsarex.getmerated.iap.IAPManager;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.AlertUtil;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GCMNotificationManager;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.MessageNotificationReceiver;
import com.ixsarex.getmerated.utils.TwitterLogin;
import com.ixsarex.getmerated.utils.Util;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Home Screen.
 */
public class HomeScreenActivity extends GetMeRatedFragmentActivity implements AliveActivity, IAPManager.BillingServiceConnectionListener {

    private final String mTag = "HomeScreenActivity";

    // tab positions
    private final int FEED_TAB_POSITION = 0;
    /**
     * These are indexes into the five-tab bottom bar, not into the four-page pager. The camera tab
     * sits at index 2, so random and profile are 3 and 4 here. Use
     * viewPagerAdapter.getItemPosition to get pager indexes.
     */
    private final int CHAT_TAB_POSITION = 1;
    private final int RANDOM_TAB_POSITION = 3;
    private final int PROFILE_TAB_POSITION = 4;

    private ViewPager viewPager;
    private TabLayout layout;
    private ViewPagerAdapter viewPagerAdapter;

    // notification message
    private View mNotificationCountView;
    private boolean isAlive;
    /**
     * This is a delay in milliseconds before the photo chooser opens on a first access (see init).
     */
    private int CAMERA_DELAYTIME = 10;

    /**
     * This is read from the "first_access" extra in onCreate. When it is true, init opens the
     * photo chooser without waiting for a tap.
     */
    private boolean mFirstAccess;

    /**
     * Lets one fragment hear pager page changes. Only the last listener that was set is kept, and
     * it gets pager indexes, not tab indexes.
     */
    public interface MainViewPagerPositionListener {
        void viewPagerOnPageSelected(int position);
    }

    @Nullable
    private MainViewPagerPositionListener tabSelectedListener;

    // register to GCM
    private GoogleCloudMessaging gcm;
    private String gcmRegId;
    private String gmrAppId;
    /**
     * This holds epoch milliseconds. Once the current time passes it, registerGCM registers again.
     */
    private long gcmRegIdExpirationDate;

    public void setViewPagerPositionListener(MainViewPagerPositionListener listener) {
        this.tabSelectedListener = listener;
    }

    // Previously selected tab position
    private int previousTabIndex;

    private MessageNotificationReceiver messageNotificationReceiver;

    // IAP
    private IAPManager iapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no user is signed in, the activity closes before any view or receiver is set up. The
        // early return skips everything below.
        setContentView(R.layout.main);

        mFirstAccess = getIntent().getBooleanExtra("first_access", false);

        if (GMRApplication.getCurrentUser() == null) {
            finish();
            return;
        }

        // The version check and the GCM registration run only when the launching intent asks for
        // them with "check_version".
        if (getIntent().getBooleanExtra("check_version", false)) {
            GMRApi.getInstance().getVersion(versionListener, errorListener);
            registerGCM();
        }

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(R.id.feed_fragment_tab, new FeedsFragment());
        viewPagerAdapter.addFragment(R.id.chats_fragment_tab,  new ChatsAndRequestsFragment());
        viewPagerAdapter.addFragment(R.id.random_fragment_tab,  new RandomFragment());
        viewPagerAdapter.addFragment(R.id.profile_fragment_tab,  new ProfileFragment());

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setAdapter(viewPagerAdapter);
        // The limit of 5 is at least the four pages, so every fragment stays alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (HomeScreenActivity.this.tabSelectedListener != null) {
                    HomeScreenActivity.this.tabSelectedListener.viewPagerOnPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        layout = (TabLayout) findViewById(R.id.bottom_bar);

        // The camera tab gets an inflated custom view because it has no page behind it and uses
        // its own footer drawable.
        ImageView photoTab = (ImageView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        photoTab.setImageDrawable(getResources().getDrawable(R.drawable.load_photo_footer));

        // Each tab's tag is the id that the pager adapter knows. The listener below turns a tag
        // into a pager index with getItemPosition. The camera tag is not in the adapter, so it is
        // handled separately.
        layout.addTab(layout.newTab().setIcon(R.drawable.tab_feed_selected).setTag(R.id.feed_fragment_tab));
        layout.addTab(layout.newTab().setCustomView(R.layout.tab_chat_with_notification).setTag(R.id.chats_fragment_tab));
        layout.addTab(layout.newTab().setTag(R.id.camera_button_tab).setCustomView(photoTab));
        layout.addTab(layout.newTab().setIcon(R.drawable.tab_random_selected).setTag(R.id.random_fragment_tab));
        layout.addTab(layout.newTab().setCustomView(R.layout.tab_profile_with_notification).setTag(R.id.profile_fragment_tab));

        // The tab is restored before the selection listener is attached. So this only brings back
        // the bar's highlight, and it neither moves the pager nor opens the chooser.
        if (savedInstanceState != null) {
            int tabPosition = savedInstanceState.getInt("tab_position");
            layout.getTabAt(tabPosition).select();
        }

        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((int)tab.getTag()) {
                    // The chats case has no break, so it falls into default. It clears the chat
                    // dot and the stored new-messages flag, then moves the pager like any other
                    // tab.
                    case R.id.chats_fragment_tab:
                        layout.getTabAt(CHAT_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.GONE);
                        GMRApplication.getPreferences().setIsNewMessagesOrRequests(false);
                    default:
                        viewPager.setCurrentItem(viewPagerAdapter.getItemPosition((int)tab.getTag()));
                        break;
                    case R.id.camera_button_tab:

                        // When the camera tab is picked, the previous real tab is selected again,
                        // so the bar never stays on the camera tab. The chooser then opens above
                        // the current page.
                        layout.getTabAt(previousTabIndex).select();
                        chooseUploadPhotoType();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The camera tab is skipped, so previousTabIndex always points at a tab with a
                // page. Reselecting the old tab unselects the camera tab, and that must not
                // overwrite the saved index.
                if ((int) tab.getTag() != R.id.camera_button_tab) {
                    previousTabIndex = tab.getPosition();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        init();

        // The feed pages register for push broadcasts once the pager has laid them out.
        viewPager.post(() -> processPushNotification(getIntent()));

        // A "member_id" extra opens the profile page. The pager index comes from the adapter (3),
        // while the tab index is PROFILE_TAB_POSITION (4).
        if (getIntent().hasExtra("member_id")) {
            viewPager.setCurrentItem(viewPagerAdapter.getItemPosition(R.id.profile_fragment_tab));
            layout.getTabAt(PROFILE_TAB_POSITION).select();
        }

        // The receiver is only built here. onStart registers it and onStop unregisters it, so chat
        // badge updates arrive only while the screen is visible.
        messageNotificationReceiver = new MessagesRequestsReceiver(GMRApplication.getInstance());
        initIapManager();
    }

    /**
     * Shows a list from R.array.picture_chooser. Item 0 marks the PhotoActivity intent for the
     * camera and item 1 marks it for the library. Any other index starts PhotoActivity with no
     * source extra.
     */
    private void chooseUploadPhotoType() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_option)
                .setItems(R.array.picture_chooser, (dialog, which) -> {

                    Intent intent = new Intent(HomeScreenActivity.this, PhotoActivity.class);
                    switch (which) {
                        case 0:
                            // Camera
                            intent.putExtra("take_from_camera", true);
                            break;

                        case 1:
                            // Photo Library
                            intent.putExtra("take_from_iamges", true);
                            break;
                    }
                    // send user to the photo activity
                    startActivity(intent);

                }).setOnCancelListener(dialog -> dialog.dismiss()).create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the bottom-bar tab index, which onCreate reads back under the same key.
        outState.putInt("tab_position", layout.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isAlive is true only between onStart and onStop. This is the value the AliveActivity
        // contract reports.
        isAlive = false;
        messageNotificationReceiver.unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GMRApplication.getCurrentUser() == null) {
            finish();
        }
        // This brings the chat dot back in line with the flag saved by MessagesRequestsReceiver or
        // cleared by selecting the chats tab, which may have changed while the screen was not in
        // front.
        if (GMRApplication.getPreferences().isNewMessagesOrRequests()) {
            layout.getTabAt(CHAT_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.VISIBLE);
        } else {
            layout.getTabAt(CHAT_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isAlive = true;
        PermissionUtils.checkPermissions(this);
        messageNotificationReceiver.registerReceiver();
        // An "extra_open_chat_fragment" extra jumps to the chats page and hides its dot. The flag
        // is checked on every start, so it acts again each time the screen returns while this
        // intent is current.
        if(getIntent().hasExtra("extra_open_chat_fragment")){
            viewPager.setCurrentItem(viewPagerAdapter.getItemPosition(R.id.chats_fragment_tab));
            layout.getTabAt(CHAT_TAB_POSITION).select();
            layout.getTabAt(CHAT_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once paused we sync the application state.
        CoreApplication.getState().sync();
    }

    /**
     * These fields hold the state of the last push notification and share request.
     * processPushNotification and onNewIntent write them, and sendFeedsBroadCast and
     * photoDetailBeanListener read them later.
     */
    private boolean mDoFBShare;
    private boolean mDoTwitterShare;
    private long mCommentId;
    private long mPhotoId;
    private String mPictureId;
    private long mMemberId;
    private long mGCMNotificationId;
    private String mNotificationUrl;
    private int mGCMMessageType = GcmBroadcastReceiver.GCMMessageType.UNSUPORTED.value;
    private int mGCMMessageSubType;

    @Override
    protected void onDestroy() {
        // IAP service
        if (iapManager != null) {
            // The billing service is unbound before super.onDestroy. The guard covers the case
            // where onCreate returned early and never built the manager.
            iapManager.unbindService();
        }

        super.onDestroy();
        // This pairs with the registration in init, so the profile-count receiver stays registered
        // for the whole life of the activity, not just while it is visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * This uses the application context, so broadcasts sent through it are not tied to this
     * activity instance.
     */
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(GMRApplication.getInstance());

    /**
     * The listener is set right after bindService. onConnected then restores the subscription once
     * the billing connection is up.
     */
    private void initIapManager() {
        iapManager = new IAPManager(this);
        iapManager.bindService();
        iapManager.setBillingServiceConnectionListener(this);
    }

    @Override
    public void onConnected() {
        // The restore result is only logged, and no screen state changes here.
        iapManager.restoreSubscriptionsForNoAds()
                .subscribe(success -> Log.v("HomeScreen", "Subscription for no ads exists == " + success)
                        , error -> Log.e("CreditsActivity", "", error));
    }

    @Override
    public void onDisconnected() {

    }

    private Response.Listener<PhotoDetailBean> photoDetailBeanListener = new Response.Listener<PhotoDetailBean>() {
        @Override
        public void onResponse(PhotoDetailBean response) {
            // The new-photo broadcast and the shares happen only when there is data, the error
            // code passes checkCodeError, and the code is not -400. The share flags read here were
            // set by the latest onNewIntent.
            if (response != null && response.getData() != null && !GMRResponseUtil.checkCodeError(response.getErrorCode(), HomeScreenActivity.this) && response.getErrorCode() != -400) {
                // Announce that a new photo was posted
                Intent intent = new Intent(ButterConstantsKt.getINTENT_ACTION_POST_NEW_PHOTO());
                localBroadcastManager.sendBroadcast(intent);
                if (mDoFBShare) {
                    FacebookLogin facebookManager = new FacebookLogin(HomeScreenActivity.this, FacebookLogin.FacebookEntranceState.LOGIN);
                    facebookManager.postFacebookComment(HomeScreenActivity.this, response.getData());
                }
                if (mDoTwitterShare) {
                    // ShareOnTwitterAsync is an AsyncTask, so it is started from the UI thread.
                    runOnUiThread(() -> new TwitterLogin.ShareOnTwitterAsync(HomeScreenActivity.this, response.getData()).execute());
                }
            }
        }
    };

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Version strings are turned into integers before being compared. For example, with current
     * 10, mandatory 9, latest 12 and cached optional 11: 10<=9 is false, then 10<12 and 11<12 are
     * both true, so 12 is cached and the optional alert shows. On the next check the cached 12 is
     * not less than 12, so the alert does not show again for that version.
     */
    private Response.Listener<VersionObject> versionListener = response -> {
        int curentVersion = DeviceUtil.getVersionNumber(AppUtil.getAppVersion());
        int optVersion = DeviceUtil.getVersionNumber(GMRApplication.getPreferences().getCachedOptionalVersion());
        int versionCode = DeviceUtil.getVersionNumber(response.getVersion());
        int mandatoryVersion = DeviceUtil.getVersionNumber(response.getForceUpdateVersion());

        if (curentVersion <= mandatoryVersion) {
            AlertUtil.showMandatoryUpgradeAlert(this, response.getMessage());
        } else if (curentVersion < versionCode && optVersion < versionCode) {
            GMRApplication.getPreferences().setCachedOptionalVersion(response.getVersion());
            AlertUtil.showOptionalUpgradeAlert(this, response.getMessage());
        }

    };

    private Response.ErrorListener errorListener = (VolleyError error) -> LogIt.e(this, error.getCause(), error.getMessage());

    private void registerGCM() {
        gcmRegId = GMRApplication.getPreferences().getGCMRegId();
        gmrAppId = GMRApplication.getPreferences().getAppVersion();
        gcmRegIdExpirationDate = GMRApplication.getPreferences().getGCMRegistrationExpirationDate();

        long currentTime = System.currentTimeMillis();

        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        // Registration runs again when no id is stored, when the stored app version differs from
        // the running one, or when the stored expiry has passed. The device call runs in the
        // background because register blocks.
        if (TextUtils.isEmpty(gcmRegId) || !gmrAppId.equals(AppUtil.getAppVersion())
                || currentTime > gcmRegIdExpirationDate) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        gcmRegId = gcm.register("YOUR_GCM_SENDER_ID");
                    } catch (IOException e) {
                        LogIt.e(HomeScreenActivity.this, e, e.getMessage());
                        // Nothing to post: onPostExecute is skipped.
                        cancel(false);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // This runs on the main thread with the id that doInBackground assigned. The
                    // server post happens only after a successful device registration.
                    GMRApi.getInstance().postGMCRegistrationId(gcmRegId, gcmRegIdListener, gcmRegIdErrorListener);

                }
            }.execute();
        }

    }

    private Response.Listener<JSONObject> gcmRegIdListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The id, the app version and the expiry are saved only after the server accepts the
            // id. If it fails, the old values stay, and the next launch with "check_version" tries
            // again.
            GMRApplication.getPreferences().setGCMRegId(gcmRegId);
            GMRApplication.getPreferences().setAppVersion(AppUtil.getAppVersion());
            // The app registers against GCM again every 5 days.
            GMRApplication.getPreferences().setGCMRegistrationExpirationDate(System.currentTimeMillis()
                    + GMRConstants.GCM_REG_ID_EXPIRATION_DATE);
            LogIt.d(HomeScreenActivity.this, "GCM Successfully registered");
        }
    };

    private Response.ErrorListener gcmRegIdErrorListener = (VolleyError error) -> LogIt.e(this, error.getCause(), error.getMessage());

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The profile dot shows only for a count that is non-empty and not "0". A missing,
            // empty or zero count hides it.
            String count = intent.getStringExtra("notif_count");
            if (count != null && !count.isEmpty() && !count.equals("0")) {
                layout.getTabAt(PROFILE_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.VISIBLE);
            } else {
                layout.getTabAt(PROFILE_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.GONE);
            }
        }
    };

    private void init() {

        if (mFirstAccess == true) {
            // This Handler is created on the main thread, so the delayed chooser runs on the UI
            // thread after CAMERA_DELAYTIME milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Util.log("HomeScreenActivity mFirstAccess MeActivity");

                chooseUploadPhotoType();
            }, CAMERA_DELAYTIME);
        }

        LocalBroadcastManager.getInstance(HomeScreenActivity.this).
                registerReceiver(mMessageReceiver, new IntentFilter("com.ixsarex.getmerated.COUNT_NOTIFICATION_RECEIVED"));

    }

    /**
     * The notification id defaults to -1, which marks "no notification". Only a real id is removed
     * from the notification manager, and that happens after the message is handled.
     */
    private void processPushNotification(Intent intent) {
        if (intent == null) {
            LogIt.e(this, "Intent data is not configurated. Intent == null.");
        } else {
            mGCMNotificationId = intent.getLongExtra("notification_id", -1);
            mGCMMessageType = intent.getIntExtra("notification_type", 0);
            mGCMMessageSubType = intent.getIntExtra("notification_subtype", 0);
            mPhotoId = intent.getLongExtra("notification_photo_id", 0);
            mMemberId = intent.getLongExtra("notification_member_id", 0);
            mCommentId = intent.getLongExtra("comment_id", 0);
            mNotificationUrl = intent.getStringExtra("notification_url");

            executePushNotification();

            if (mGCMNotificationId != -1) {
                GCMNotificationManager.removeMessagesById(mGCMNotificationId);
            }
        }
    }

    private void executePushNotification() {
        // Each type in the chain below either starts a screen, logs, or does nothing
        // (CHAT_INVITE_AB_SCREEN). Any type not listed falls through to sendFeedsBroadCast, which
        // hands the data to the feed pages.
        GcmBroadcastReceiver.GCMMessageType messageType = GcmBroadcastReceiver.GCMMessageType.valueOf(mGCMMessageType);
        GMRAppPreferences pref = GMRApplication.getPreferences();
        if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.LOAD_WEBVIEW)) {
            // open the given page in a WebView
            if (!TextUtils.isEmpty(mNotificationUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", mNotificationUrl);
                this.startActivity(intent);
            }
        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.CREDITS_WEBVIEW)) {
            // open the credits page
            Intent intent = new Intent(this, WebViewActivity.class);
            // The key, session key, session id and app version fill the %s slots in order. The
            // query parameter s=3 is fixed.
            intent.putExtra("url", String.format(GMRApiConfigUtil.GMRAPIURI() + "Credits.aspx?k=%s&sk=%s&sid=%s&s=3&v=%s", pref.getKey(),
                    pref.getSessionKey(), pref.getSessionId(), AppUtil.getAppVersion()));
            this.startActivity(intent);

        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.SCORE_WEBVIEW)) {
            // open the score page
            Intent intent = new Intent(this, WebViewActivity.class);
            // Same as the credits URL, but the member id from the stored member goes in the fourth
            // slot, before the version.
            intent.putExtra("url", String.format(GMRApiConfigUtil.GMRAPIURI() + "Score.aspx?k=%s&sk=%s&sid=%s&mid=%s&s=3&v=%s", pref.getKey(),
                    pref.getSessionKey(), pref.getSessionId(), pref.getMember().getData().getMemberID(),
                    AppUtil.getAppVersion()));
            this.startActivity(intent);

        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.INTIVE_AB_SCREEN)) {
            // open the address book
            startActivity(new Intent(this, FeedsAddressActivity.class));

        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.CHAT_INVITE_AB_SCREEN)) {

        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.CAMERA)) {
            // open PhotoActivity
            startActivity(new Intent(this, PhotoActivity.class));

        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.UNSUPORTED)) {
            LogIt.e(this, "received unsuported push notification");
        } else if (messageType.equals(GcmBroadcastReceiver.GCMMessageType.NOTIFICATION)) {
            // Only logged
            LogIt.d(this, "received generic notification");
        } else {
            sendFeedsBroadCast();
        }
    }

    /**
     * The extras are copied into a bundle under the same keys they were read with. The feed pages
     * get them as one extra on a local broadcast.
     */
    private void sendFeedsBroadCast() {
        Bundle bundle = new Bundle();
        bundle.putLong("notification_photo_id", mPhotoId);
        bundle.putLong("notification_member_id", mMemberId);
        bundle.putInt("notification_subtype", mGCMMessageSubType);
        bundle.putInt("notification_type", mGCMMessageType);
        bundle.putLong("comment_id", mCommentId);
        Intent intent = new Intent("com.ixsarex.getmerated.PUSH_NOTIFICATION_RECEIVED");
        intent.putExtra("push_notification_bundle", bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The push data is handled first. The share flags and photo id are then stored before
        // postSocialNetwork, because the photo response listener reads them when the request
        // completes.
        processPushNotification(intent);

        mDoFBShare = intent.getBooleanExtra("do_fb_share", false);
        mDoTwitterShare = intent.getBooleanExtra("do_twitter_share", false);
        mPictureId = intent.getStringExtra("photo_id");

        postSocialNetwork();
    }

    private void postSocialNetwork() {
        if (!TextUtils.isEmpty(mPictureId)) {
            // With no "photo_id" extra, nothing is fetched, and no broadcast or share happens.
            GMRApi.getInstance().getGsonRequest(String.format("Photos/Get/%s", mPictureId), null, PhotoDetailBean.class, photoDetailBeanListener, errorListener);
        }
    }

    //Adapter to be used in the ViewPager widget, which holds all the fragments (Feeds, Chat, Random and Profile)
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The two lists are parallel: index i in ids names the fragment at index i. addFragment
         * keeps them the same length.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private List<Integer> ids = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(int id, Fragment fragment) {
            ids.add(id);
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns the pager index for a tab id, or -1 for an id that was never added, such as the
         * camera tab. This overloads the superclass getItemPosition(Object) and does not replace
         * it.
         */
        public int getItemPosition(int id) {
            return ids.indexOf(id);
        }

    }

    private class MessagesRequestsReceiver extends MessageNotificationReceiver {

        public MessagesRequestsReceiver(@NotNull Context context) {
            super(context);
        }

        @Override
        public void onAfterReceive(@Nullable Integer mesCount, @Nullable Integer reqCount) {
            // When the chats tab is not showing, this turns on its dot and saves the flag so
            // onResume can show it again later. While the chats tab is showing, new counts are
            // ignored.
            if (!layout.getTabAt(CHAT_TAB_POSITION).isSelected()) {
                layout.getTabAt(CHAT_TAB_POSITION).getCustomView().findViewById(R.id.action_notifications_exist).setVisibility(View.VISIBLE);
                GMRApplication.getPreferences().setIsNewMessagesOrRequests(true);
            }
        }
    }
}
