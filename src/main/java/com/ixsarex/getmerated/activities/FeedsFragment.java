/*
 * Shows five feed pages (invite, live, following, popular, search) in a ViewPager under a
 * TabLayout whose tabs carry custom TextView titles, and opens on the live page. onCreate builds
 * the pager adapter with the child pages and registers a local push-notification receiver, which
 * onDestroy unregisters. onCreateView wires the tabs to the pager, requests app settings, and may
 * show a rate or ad dialog based on the launch count. Push broadcasts either start a photo detail
 * or member profile activity or move the pager to a page. Pages that implement
 * TabItemClickListener are told when their tab is selected or their title is tapped while
 * selected.
 */
package com.ixsarex.getmerated.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GcmBroadcastReceiver;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.FragmentViewPager;
import com.ixsarex.getmerated.bo.SettingsObject;
import com.ixsarex.getmerated.fragments.FollowingFeedFragment;
import com.ixsarex.getmerated.fragments.InviteFragment;
import com.ixsarex.getmerated.fragments.LiveFeedFragment;
import com.ixsarex.getmerated.fragments.PopularFeedFragment;
import com.ixsarex.getmerated.fragments.SearchFeedFragment;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.DismissAdDialog;
import com.ixsarex.getmerated.utils.RateAppDialog;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;

public final class FeedsFragment extends GetMeRatedFragment implements ViewPager.OnPageChangeListener {
    /**
     * These indexes must match the order in addFragments(): invite 0, live 1, following 2, popular
     * 3, search 4.
     */
    private static final int INVITE_POSITION = 0;
    private static final int LIVE_FEED_POSITION = 1;
    private static final int POPULAR_POSITION = 3;

    private ViewPager mViewPager;
    /**
     * Bound to the application instance rather than the activity, so the receiver registered in
     * onCreate stays registered across view recreation until onDestroy.
     */
    private final LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(GMRApplication.getInstance());
    private final PushNotificationBroadCastReceiver pushNotificationReceiver = new PushNotificationBroadCastReceiver();
    private FragmentViewPager pagerAdapter;
    private long mMemberId;
    private TabLayout tabs;
    private TextView headTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager makes the five pages children of this fragment rather than of
        // the activity.
        pagerAdapter = new FragmentViewPager(getChildFragmentManager());
        addFragments();
        registerReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.feeds, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        tabs = (TabLayout) v.findViewById(R.id.view_pager_tabs);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only custom TextView tabs are touched; a selected title goes to full opacity and
                // an unselected one to 0.7, the same dim value initTabView starts with.
                if(tab != null && tab.getCustomView() != null && tab.getCustomView() instanceof TextView) {
                    tab.getCustomView().setAlpha(1.0f);
                }

                // Looking up the page by tab position relies on setupWithViewPager creating
                // exactly one tab per adapter page, in adapter order.
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if(fragment instanceof TabItemClickListener) {
                    ((TabItemClickListener) fragment).tabItemClicked();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab != null && tab.getCustomView() != null && tab.getCustomView() instanceof TextView) {
                    tab.getCustomView().setAlpha(0.7f);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(pagerAdapter);
        // Opens on the live page (index 1) rather than on the first page, invite.
        mViewPager.setCurrentItem(LIVE_FEED_POSITION);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call, as the loop below does.
        tabs.setupWithViewPager(mViewPager);

        // With five pages, a limit of 5 keeps every page alive, so switching tabs never destroys
        // and recreates a feed.
        mViewPager.setOffscreenPageLimit(5);

        getAppSettings();

        int launchCount = GMRApplication.getPreferences().getLaunchCounter();
        // A launch count of 0 is excluded because 0 % 7 is 0. For example, 7, 14 and 21 show the
        // rate dialog.
        if (launchCount % 7 == 0 && GMRApplication.getPreferences().getIsShowRateDialog() && launchCount != 0) {
            RateAppDialog.showRateAppDialog(getActivity());
        }
        // For example, 11 and 22 show the ad dialog. On 77, which is a multiple of both 7 and 11,
        // the % 7 != 0 check leaves only the rate dialog, so the two dialogs never show on the
        // same launch.
        if (launchCount % 11 == 0 && GMRApplication.getPreferences().getIsShowAdDialog()
                && launchCount != 0 && !GMRApplication.getPreferences().getIsSubscriptionForCurrentUser() && launchCount % 7 != 0) {
            DismissAdDialog.showDismissAdDialog(getActivity());
        }
        
        // Indexed by tab position, so this order must match addFragments. If there were more tabs
        // than titles, the loop would throw ArrayIndexOutOfBoundsException.
        String[] tabTitles = {getString(R.string.feeds_tabtitle_invitefriends),
                getString(R.string.feeds_tabtitle_live),
                getString(R.string.feeds_tabtitle_following),
                getString(R.string.feeds_tabtitle_popular), 
                getString(R.string.feeds_tabtitle_search)};

        for (int i = 0; i < tabs.getTabCount(); i++ ) {
            tabs.getTabAt(i).setCustomView(initTabView(tabTitles[i]));
        }

        return v;
    }

    /**
     * Builds one dimmed white title. The headTextView field is overwritten on each call, so after
     * the loop it holds the last tab's view.
     */
    private TextView initTabView(String text){
        headTextView = new TextView(getContext());

        headTextView.setText(text);
        headTextView.setTextSize(14);
        headTextView.setAlpha(0.7f);
        headTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        headTextView.setTextColor(Color.WHITE);
        // Tapping the title of another tab selects that tab, as a tap on the tab does; tapping the
        // selected tab's title forwards the tap to its page.
        headTextView.setOnClickListener(view -> {
            if (!view.isSelected()) {
                ((View) view.getParent()).performClick();
                return;
            }
            // Uses the selected tab's position, which here is the tab owning this title.
            Fragment fragment = pagerAdapter.getItem(tabs.getSelectedTabPosition());
            if(fragment instanceof TabItemClickListener) {
                ((TabItemClickListener) fragment).tabItemClicked();
            }
        });

        // Brightens and greens the live title because the pager opens on the live page. The match
        // is by title text, so any tab sharing that text would also be highlighted.
        if(text.equals(getString(R.string.feeds_tabtitle_live))) {
            headTextView.setAlpha(1.0f);
            headTextView.setText(StringUtil.getGreenSpannable(text));
        }

        return headTextView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void addFragments() {
        pagerAdapter.addFragment(new InviteFragment(), getString(R.string.feeds_tabtitle_invitefriends));
        pagerAdapter.addFragment(new LiveFeedFragment(), getString(R.string.feeds_tabtitle_live));
        pagerAdapter.addFragment(new FollowingFeedFragment(), getString(R.string.feeds_tabtitle_following));
        pagerAdapter.addFragment(new PopularFeedFragment(), getString(R.string.feeds_tabtitle_popular)); 
        pagerAdapter.addFragment(new SearchFeedFragment(), getString(R.string.feeds_tabtitle_search));
    }

    private void registerReceiver() {
        // Only broadcasts sent with exactly this action string reach the receiver; onDestroy
        // removes the registration.
        mLocalBroadcastManager.registerReceiver(pushNotificationReceiver, new IntentFilter("com.ixsarex.getmerated.PUSH_NOTIFICATION_RECEIVED"));
    }

    private void getAppSettings() {
        // The query adds the app version; the parsed SettingsObject reaches
        // settingsObjectListener, and failures go to settingsObjectErrorListener.
        GMRApi.getInstance().getGsonRequest("Settings/Get", "&s=3&v=" + AppUtil.getAppVersion(),
                SettingsObject.class, settingsObjectListener, settingsObjectErrorListener);
    }

    /**
     * A non-null response replaces the stored app settings in preferences; a null one is only
     * logged, and the previous settings are kept.
     */
    private final Response.Listener<SettingsObject> settingsObjectListener = settingsObject -> {
        if (settingsObject != null) {
            GMRApplication.getPreferences().setAppSettings(settingsObject);
        } else {
            LogIt.e(FeedsFragment.class, "settings response object is null");
        }
    };

    private final Response.ErrorListener settingsObjectErrorListener = error -> LogIt.e(this, error.getCause(), error.getMessage());

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the invite page is showing and are otherwise not passed
        // on. The cast relies on position 0 always holding the InviteFragment.
        if(mViewPager.getCurrentItem() == INVITE_POSITION) {
            InviteFragment inviteFragment = (InviteFragment) pagerAdapter.getItem(INVITE_POSITION);
            inviteFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void unRegisterReceiver() {
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(pushNotificationReceiver);
        }
    }
    

    /**
     * search_by_photoId tells the detail screen to load by photo id. commentId is 0 when the
     * notification carried none, since Bundle.getLong defaults to 0.
     */
    private void openPhotoDetailScreen(long photoId, long commentId) {
        Intent intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("search_by_photoId", true);
        intent.putExtra("comment_id", commentId);
        startActivity(intent);
    }

    private void openMemberProfile(long memberId) {
        Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Closes the soft keyboard on every page change, for example when leaving the search page.
        Util.hideKeyboard(getActivity());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class PushNotificationBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Every field is read from the nested bundle under push_notification_bundle, not
                // from the intent's top-level extras.
                Bundle extras = intent.getBundleExtra("push_notification_bundle");
                int gcmType = extras.getInt("notification_type");
                // Maps the integer notification_type to the enum; the branches below compare
                // against its constants.
                GcmBroadcastReceiver.GCMMessageType gcmMessageType = GcmBroadcastReceiver.GCMMessageType.valueOf(gcmType);
                // Photo and comment notifications both open the photo detail screen; only a
                // comment notification is expected to supply comment_id.
                if (gcmMessageType == GcmBroadcastReceiver.GCMMessageType.PHOTO_DETAIL || gcmMessageType == GcmBroadcastReceiver.GCMMessageType.COMMENT) {
                    long photoId = extras.getLong("notification_photo_id");
                    long commentId = extras.getLong("comment_id");
                    openPhotoDetailScreen(photoId, commentId);
                } else if (gcmMessageType == GcmBroadcastReceiver.GCMMessageType.MEMBER_VIEW) {
                    // The member id is kept in mMemberId as well as passed to openMemberProfile.
                    mMemberId = extras.getLong("notification_member_id");
                    openMemberProfile(mMemberId);
                } else if (gcmMessageType == GcmBroadcastReceiver.GCMMessageType.LIVE_FEED) {
                    // Pivot-type notifications switch tabs within this fragment instead of
                    // starting an activity.
                    mViewPager.setCurrentItem(LIVE_FEED_POSITION);
                } else if (gcmMessageType == GcmBroadcastReceiver.GCMMessageType.POPULAR_PIVOT) {
                    mViewPager.setCurrentItem(POPULAR_POSITION);
                } else if (gcmMessageType == GcmBroadcastReceiver.GCMMessageType.INVITE_PIVOT) {
                    mViewPager.setCurrentItem(INVITE_POSITION);
                } else {
                    // Any other type is logged and otherwise ignored.
                    LogIt.w(FeedsFragment.this, "Unrecognized push notification type");
                }
            }
        }
    }

    /**
     * Implemented by pages that react to their own tab being tapped. It is called from
     * onTabSelected and when the selected tab's title is tapped again.
     */
    public interface TabItemClickListener {
        void tabItemClicked();
    }
}
