/*
 * Shows a member's profile screen: header counters, an avatar with a blurred copy behind the
 * toolbar, and a two-column grid of that member's photos loaded page by page. init runs from
 * onCreateView; it wires up the views and click handlers and picks the member to show from the
 * host intent or the logged-in user. onResume then requests the stats and the first photo page and
 * loads the avatar. Paging state (beforePhotoId, isLoadingPhotos, mImageList) is shared by
 * loadProfilePics, its two response listeners, pull-to-refresh and the endless scroll listener. A
 * local broadcast receiver keeps the notification dot in step with the latest count, and onDestroy
 * unregisters it.
 */
package com.ixsarex.getmerated.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.settings.SettingsActivity;
import com.ixsarex.getmerated.adapters.ProfilePhotosAdapter;
import com.ixsarex.getmerated.bo.MemberFeed;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.MemberStats;
import com.ixsarex.getmerated.bo.ProfilePhotoModel;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.AppBarStateChangeListener;
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.EmptyRequestView;
import com.facebook.FacebookSdk;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ProfileFragment extends GetMeRatedFragment implements View.OnClickListener {
    /**
     * Feed endpoint path; the member id is formatted into the %s, and loadProfilePics appends the
     * paging query separately.
     */
    private final static String MEMBER_FEED_GET_BEFORE_URL = "Photos/MemberFeed/GetBefore/%s";
    private String mPhotoUrl;
    private ImageView userPhoto;
    private TextView userScore;
    private TextView userCredits;
    private TextView userPhotos;
    private TextView userFollowers;
    private TextView userFollowing;
    private ImageView userNotificationDot;
    private RecyclerView photosGridView;
    private ProfilePhotosAdapter photosAdapter;
    private GridLayoutManager photosGridViewLayout;
    private EmptyRequestView emptyRequestView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView toolbarBlurBackground;
    private AppBarLayout appBarLayout;

    /**
     * Stays -1 until init finds a member id in the intent or from the logged-in user, and stays -1
     * if neither exists.
     */
    private long memberId = -1;
    /**
     * Set while a photo page request is in flight and cleared by both photo listeners, so the
     * scroll listener does not start overlapping requests.
     */
    private boolean isLoadingPhotos = false;
    /**
     * Paging cursor: 0 asks for the newest page; after each non-empty page it holds the last photo
     * id received, so the next request asks for photos before that one.
     */
    private long beforePhotoId = 0;
    /**
     * Holds only the most recently received non-empty page, not every item in the grid;
     * pull-to-refresh clears it.
     */
    private List<MemberFeed.MemberFeedData> mImageList = new ArrayList<>();
    private String userName;

    /**
     * The last values from the stats response; the score is passed to ScoreActivity, so it is 0 if
     * the user taps before stats arrive.
     */
    private int userCreditsCount;
    private int userScoreCount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // Refresh resets the cursor and both lists before reloading, so the listener sees
        // beforePhotoId == 0 and the grid starts again from the newest page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            beforePhotoId = 0L;
            mImageList.clear();
            if (photosAdapter != null) {
                photosAdapter.clear();
            }
            loadProfilePics(memberId);
        });
        collapsingToolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        toolbarBlurBackground = (ImageView) v.findViewById(R.id.toolbar_blur_background);

        userPhoto = (ImageView) v.findViewById(R.id.user_profile_photo);
        userPhotos = (TextView) v.findViewById(R.id.user_photos);
        userFollowers = (TextView) v.findViewById(R.id.user_followers);
        userFollowing = (TextView) v.findViewById(R.id.user_following);
        userCredits = (TextView) v.findViewById(R.id.user_credits);
        userScore = (TextView) v.findViewById(R.id.user_score);
        userNotificationDot = (ImageView) v.findViewById(R.id.action_notifications_exist);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
        beforePhotoId = 0;
        photosGridView = (RecyclerView) v.findViewById(R.id.me_profile_feed);
        emptyRequestView = (EmptyRequestView) v.findViewById(R.id.empty_text);
        photosGridView.setHasFixedSize(true);
        photosGridViewLayout = new GridLayoutManager(getActivity(), 2);
        // The lookup reads photosAdapter, which is assigned below before the grid is laid out;
        // every view type other than 1 takes one of the two columns.
        photosGridViewLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans both columns
                return photosAdapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        photosGridView.setLayoutManager(photosGridViewLayout);
        photosAdapter = new ProfilePhotosAdapter(getActivity(), false);
        photosGridView.setAdapter(photosAdapter);

        userPhoto.setOnClickListener(this);
        userPhotos.setOnClickListener(this);
        userFollowers.setOnClickListener(this);
        userFollowing.setOnClickListener(this);
        userCredits.setOnClickListener(this);
        userScore.setOnClickListener(this);
        v.findViewById(R.id.action_settings).setOnClickListener(this);
        v.findViewById(R.id.action_notifications).setOnClickListener(this);
        userName = getActivity().getIntent().getStringExtra("user_name");
        MemberLoginBean.LoginData data = GMRApplication.getCurrentUser() != null ? GMRApplication.getCurrentUser().getData() : null;
        // The name falls back from the intent extra to the logged-in user's name, then to a single
        // space; with no extra and no user, the toolbar title is " ".
        userName = TextUtils.isEmpty(userName) ? data == null ? " " : data.getUserName() : userName;
        collapsingToolbarLayout.setTitle(userName);
        // An explicit member_id extra takes priority, so another member's profile opens by id;
        // otherwise the logged-in member is shown.
        if (getActivity().getIntent().hasExtra("member_id")) {
            memberId = getActivity().getIntent().getLongExtra("member_id", -1);
        } else if (data != null) {
            memberId = data.getMemberID();
        }
        if (getActivity().getIntent().hasExtra("photo_url")) {
            mPhotoUrl = getActivity().getIntent().getStringExtra("photo_url");
        }
        // Tapping this toolbar child expands the app bar and scrolls the grid back to its first
        // item.
        collapsingToolbarLayout.getChildAt(3).setOnClickListener(view -> {
            appBarLayout.setExpanded(true, true);
            photosGridView.smoothScrollToPosition(0);
        });
        // Only a screen opened as another member's profile installs its own toolbar with an up
        // button and a back area that acts as the back key.
        if (getActivity().getIntent().hasExtra("other_profile")) {
            Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_for_correct_moving_name);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            v.findViewById(R.id.back_layout).setOnClickListener(view -> getActivity().onBackPressed());
        }

        photosGridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(photosGridViewLayout) {
            @Override
            public void onLoadMore() {
                // A next page is requested only when no request is running and the adapter holds
                // more than 19 items, i.e. at least one full page of 20; a short first page
                // therefore ends paging.
                if (!isLoadingPhotos && photosAdapter.getItemCount() > 19) {
                    loadProfilePics(memberId);
                }
            }
        });

        // When the view is recreated while the list still holds a page, the grid is refilled or
        // redrawn from mImageList.
        if (!mImageList.isEmpty()) {
            updatePhotosList();
        }
        // Shows the dot from the stored count straight away; later changes arrive through the
        // local broadcast registered next.
        updateNotificationCounter(GMRApplication.getPreferences().getLastNotificationCount());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.ixsarex.getmerated.COUNT_NOTIFICATION_RECEIVED"));
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The dot gets a white circle when the bar is collapsed and a primary-colour
                // circle otherwise.
                if (State.COLLAPSED == state) {
                    userNotificationDot.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_circle));
                } else {
                    userNotificationDot.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.primary_color_circle));
                }
            }
        });
    }

    /**
     * Loads a native ad bound to the ad feed layout and, when it arrives, inserts it into the grid
     * just after the last visible item; it returns early when the fragment is detached.
     */
    private void loadAd() {
        if (getActivity() == null || !this.isAdded()) {
            LogIt.d(this, "Profile Fragment not attached to activity when trying loadAd");
            return;
        }
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_feed_layout)
                .mainImageId(R.id.ad_cover_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.call_to_action_button)
                .privacyInformationIconImageId(R.id.ad_choices_view)
                .build();
        advertiseManager.loadAd(getString(R.string.ad_feed_my_profile_photos), viewBinder)
                .subscribe(sub -> {
                    LogIt.d(this, "Ad Loaded");
                    // findLastVisibleItemPosition returns -1 when no item is visible, and the ad
                    // then lands at position 0.
                    int position = photosGridViewLayout.findLastVisibleItemPosition();
                    photosAdapter.addItemAtPosition(position + 1,
                            new ProfilePhotoModel(ProfilePhotoModel.FeedType.NATIVE_AD, sub));
                }, error -> LogIt.d(this, "Ad errorCode: " + error.getMessage()));
    }

    /**
     * With no adapter attached, it builds one and fills it from mImageList, wrapping each entry as
     * an image item; otherwise it only tells the existing adapter to redraw.
     */
    private void updatePhotosList() {
        if (photosGridView.getAdapter() == null) {
            photosAdapter = new ProfilePhotosAdapter(getActivity(), false);
            photosGridView.setAdapter(photosAdapter);
            if (!mImageList.isEmpty()) {
                List<ProfilePhotoModel> temporaryList = new ArrayList<>();
                for (MemberFeed.MemberFeedData imageData : mImageList) {
                    temporaryList.add(new ProfilePhotoModel(ProfilePhotoModel.FeedType.IMAGE_DATA, imageData));
                }
                photosAdapter.addAll(temporaryList);
            }
        } else {
            photosAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationCounter(intent.getStringExtra("notif_count"));
        }
    };

    /**
     * Hides the dot for null, empty or "0" and shows it for any other string, e.g. "3"; the value
     * is never parsed as a number.
     */
    private void updateNotificationCounter(String count) {
        if (count == null || count.isEmpty() || "0".equals(count)) {
            userNotificationDot.setVisibility(View.GONE);
            return;
        }
        userNotificationDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // When hosted inside a parent activity, the fragment shows the logged-in member and
        // replaces any id taken from the intent.
        if (getActivity().getParent() != null) {
            showCurrentUserProfile();
        }
        if (GMRApplication.getCurrentUser() != null) {
            // The stored profile photo URL is used only for the logged-in member's own profile;
            // otherwise mPhotoUrl keeps the intent's photo_url extra.
            if (GMRApplication.getCurrentUser().getData() != null
                    && memberId == GMRApplication.getCurrentUser().getData().getMemberID()) {
                mPhotoUrl = GMRApplication.getCurrentUser().getData().getProfilePhotoURL();
            }
            // Each resume restarts paging from the newest page, and the photo listener clears the
            // grid before it adds that page.
            beforePhotoId = 0L;
            getMemberStats(memberId);
            loadProfilePics(memberId);
            loadPicture(mPhotoUrl);
        } else {
            // With no logged-in user nothing is requested, and the activity's fragment back stack
            // is popped.
            getActivity().getFragmentManager().popBackStack();
        }
        super.onResume();
    }

    /**
     * Loads the same URL twice: circle-cropped into the avatar and blurred with radius 25 into the
     * toolbar background; nothing loads while the SDK's application context is null.
     */
    private void loadPicture(String url) {
        if (FacebookSdk.getApplicationContext() != null) {
            Glide.with(FacebookSdk.getApplicationContext())
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userPhoto);
            Glide.with(FacebookSdk.getApplicationContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                    .into(toolbarBlurBackground);
        }
    }

    /**
     * Points memberId at the logged-in member; when there is no user or no login data, the NPE is
     * logged and memberId keeps its previous value.
     */
    public void showCurrentUserProfile() {
        try {
            memberId = GMRApplication.getCurrentUser().getData().getMemberID();
        } catch (NullPointerException e) {
            Log.e("Butter/ProfileFragment", "got an NPE trying to retrieve member id");
        }
    }

    /**
     * Fills the header counters from a stats response; it stops silently when the fragment is
     * detached, when the response or its data is null, or when the shared error check reports an
     * error code.
     */
    private Response.Listener<MemberStats> memberStatsListener = new Response.Listener<MemberStats>() {

        @Override
        public void onResponse(MemberStats response) {

            if (!isAdded()) {
                return;
            }

            if (response == null) {
                return;
            }

            if (GMRResponseUtil.checkCodeError(response.getErrorCode(),getContext())) {
                return;
            }

            if (response.getData() == null) {
                // No data nothing to do
                return;
            }
            Context context = getActivity();
            if (context == null) {
                // Fragment is no longer attached
                return;
            }

            //set photo count
            StringUtil.toCounterString(response.getData().getPhotosCount(), userPhotos, R.string.profile_user_photos, getActivity());
            //followers count
            StringUtil.toCounterString(response.getData().getFollowersCount(), userFollowers, R.string.profile_user_followers, getActivity());
            //following count
            StringUtil.toCounterString(response.getData().getFollowingCount(), userFollowing, R.string.profile_user_following, getActivity());

            //Set credit balance
            userCreditsCount = response.getData().getCreditBalance();
            GMRApplication.getPreferences().setCreditsCount(userCreditsCount);
            StringUtil.toCounterString(userCreditsCount, userCredits, R.string.profile_user_credits, getActivity());

            //Set score balance
            userScoreCount = response.getData().getTotalResponseCount();
            StringUtil.toCounterString(userScoreCount, userScore, R.string.profile_user_score, getActivity());
            // currentMemberId stays 0 when no one is logged in, so the in-memory balance is
            // updated only when memberId equals the logged-in member's id.
            long currentMemberId = 0;
            MemberLoginBean member = GMRApplication.getCurrentUser();
            if (member != null) {
                MemberLoginBean.LoginData data = member.getData();
                if (data != null) {
                    currentMemberId = data.getMemberID();
                }
            }
            if (memberId == currentMemberId) {
                GMRApplication.getCurrentUser().getData().setCreditBalance(response.getData().getCreditBalance());
            }
        }

    };

    /**
     * Stats failures are only logged; the counters keep their previous text.
     */
    private Response.ErrorListener memberStatsErrorListener = error -> LogIt.e(this, error.getCause(), error.getMessage());

    /**
     * Clearing the flag lets the scroll listener try again, and stopping the spinner ends a
     * pull-to-refresh that failed.
     */
    private Response.ErrorListener profilePicsErrorListener = (error) -> {
        isLoadingPhotos = false;
        LogIt.e(ProfileFragment.class, error.getCause(), error.getMessage());
        swipeRefreshLayout.setRefreshing(false);
    };

    private Response.Listener<MemberFeed> profilePicsListener = new Response.Listener<MemberFeed>() {
        @Override
        public void onResponse(MemberFeed response) {
            // Cleared before the isAdded check, so a response that arrives after detaching does
            // not leave loading stuck on.
            isLoadingPhotos = false;
            if (!isAdded()) {
                return;
            }

            // A null or empty page leaves the grid, mImageList and the cursor unchanged, so
            // reaching the end of the feed simply adds nothing.
            if (response != null && response.getData() != null && !response.getData().isEmpty()) {
                mImageList = response.getData();
                if (photosGridView.getAdapter() == null) {
                    updatePhotosList();
                } else {
                    // A zero cursor marks the first page (after a resume or a refresh), so old
                    // items are dropped before the new page is appended.
                    if (beforePhotoId == 0) {
                        photosAdapter.clear();
                    }
                    List<ProfilePhotoModel> temporaryList = new ArrayList<>();
                    for (MemberFeed.MemberFeedData imageData : response.getData()) {
                        temporaryList.add(new ProfilePhotoModel(ProfilePhotoModel.FeedType.IMAGE_DATA, imageData));
                    }
                    photosAdapter.addAll(temporaryList);
                    // The saved photo ids come from mImageList, which at this point holds only
                    // this page.
                    Context context = getActivity() == null ? null : getActivity().getApplicationContext();
                    if (context != null) {
                        Util.putCurrentUserPhotosId(context, getArrayOfPhotosId());
                    }
                }
                // The cursor moves to the last photo of the page; a page ending with photo id 812
                // makes the next request send before=812.
                beforePhotoId = response.getData().get(response.getData().size() - 1).getPhotoId();
            }
            swipeRefreshLayout.setRefreshing(false);
            // The empty message shows only while mImageList is empty, that is, when no non-empty
            // page has arrived since creation or since the last pull-to-refresh.
            if (mImageList.isEmpty()) {
                emptyRequestView.setVisibility(View.VISIBLE);
                emptyRequestView.setText(getString(R.string.user_empty_photos));
                photosGridView.setVisibility(View.GONE);
            } else {
                emptyRequestView.setVisibility(View.GONE);
                photosGridView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Requests stats for the given member with no extra query; the result goes to
     * memberStatsListener or memberStatsErrorListener.
     */
    private void getMemberStats(long memberId) {
        GMRApi.getInstance().getGsonRequest(String.format("Members/Stats/Get/%s", memberId), null, MemberStats.class, memberStatsListener,
                memberStatsErrorListener);
    }

    /**
     * Marks loading, then asks for up to 20 photos older than the cursor; member 42 with cursor 0
     * formats Photos/MemberFeed/GetBefore/42 plus "&before=0&count=20".
     */
    private void loadProfilePics(long memberId) {
        isLoadingPhotos = true;
        GMRApi.getInstance().getGsonRequest(String.format(MEMBER_FEED_GET_BEFORE_URL, memberId),
                "&before=" + beforePhotoId + "&count=20", MemberFeed.class, profilePicsListener,
                profilePicsErrorListener);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init, so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * A tap on a counter logs a content-view event and opens the matching screen, passing memberId
     * or the cached score and name where that screen needs them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_cancel:
                LogIt.user(this, "User clicked in Cancel of Popup box");
                break;
            case R.id.back:
                LogIt.user(this, "User pressed back button");
                getActivity().finish();
                break;
            case R.id.user_profile_photo:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: open profile photo")
                        .putContentType("Click"));
                Intent upIntent = new Intent(getActivity(), ProfileHeadPreviewActivity.class);
                upIntent.putExtra("profile_photo_url", mPhotoUrl);
                startActivity(upIntent);
                break;
            case R.id.user_score:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked on score")
                        .putContentType("Click"));
                Intent intentUserScore = new Intent(getActivity(), ScoreActivity.class);
                intentUserScore.putExtra("other_profile", false);
                intentUserScore.putExtra("score", userScoreCount);
                intentUserScore.putExtra("member_name", userName);
                startActivity(intentUserScore);
                break;
            case R.id.action_notifications:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked Notifications Button")
                        .putContentType("Click"));
                Intent intent = new Intent(getActivity(), ProfileNotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.action_settings:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked Profile&Settings Button")
                        .putContentType("Click"));
                Intent setIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(setIntent);
                break;
            case R.id.menu_block_user:
                LogIt.user(this, "User clicked in block user");
                break;
            case R.id.user_photos:
                // Tapping the photo counter collapses the header so the grid fills the screen.
                appBarLayout.setExpanded(false);
                break;
            case R.id.user_followers:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked Followers Button")
                        .putContentType("Click"));
                Intent followersIntent = new Intent(getActivity(), ProfileFollowAndFollowersActivity.class);
                followersIntent.putExtra("member_id", memberId);
                startActivity(followersIntent);
                break;
            case R.id.user_following:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked Following Button")
                        .putContentType("Click"));
                Intent followingIntent = new Intent(getActivity(), ProfileFollowAndFollowersActivity.class);
                followingIntent.putExtra("member_id", memberId);
                // Opens the same activity as followers; the load_following flag selects the
                // following list instead.
                followingIntent.putExtra("load_following", true);
                startActivity(followingIntent);
                break;
            case R.id.user_credits:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("ProfileFragment: Clicked on credits")
                        .putContentType("Click"));
                Intent creditsIntent = new Intent(getActivity(), CreditsActivity.class);
                startActivity(creditsIntent);
                break;
        }
    }

    /**
     * Copies the photo ids of mImageList in list order, for storing as the current user's photo
     * ids.
     */
    private long[] getArrayOfPhotosId() {
        long[] arrayOfIds = new long[mImageList.size()];
        for (int i = 0; i < arrayOfIds.length; i++) {
            arrayOfIds[i] = mImageList.get(i).getPhotoId();
        }
        return arrayOfIds;
    }
}
