/*
 * Shows another member's profile, chosen by the member_id intent extra, with a header photo,
 * counters, a two-column photo grid and an about panel that can be swapped in for the grid. Each
 * onResume fires member-details, about, stats and photo requests through GMRApi, and the Volley
 * listener fields write the replies into the views and into shared fields such as userName,
 * isBlocked and beforePhotoId. Photos are fetched 20 at a time before the last loaded photo id,
 * with native ad rows inserted into the grid. Follow, unfollow and block calls run as AsyncTasks,
 * then re-fetch stats so the toggle, counters and menu reflect the server's new state. Going back
 * returns the follow state and member id to the caller.
 */
package com.ixsarex.getmerated.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.ProfilePhotosAdapter;
import com.ixsarex.getmerated.bo.AboutMeBean;
import com.ixsarex.getmerated.bo.MemberBean;
import com.ixsarex.getmerated.bo.MemberFeed;
import com.ixsarex.getmerated.bo.MemberStats;
import com.ixsarex.getmerated.bo.ProfilePhotoModel;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.ChatRequest;
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.EmptyRequestView;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The activity is its own click listener; onClick dispatches on view id for the header, counters,
 * follow toggle and about toggle.
 */
public class OtherProfileActivity extends GetMeRatedFragmentActivity implements View.OnClickListener {

    /**
     * Read from the member_id extra in onCreate, or -1 when the extra is absent; every request and
     * task in this class is keyed by it.
     */
    private long mMemberId;

    /**
     * Both are filled from the same profile photo URL: the first circle-cropped, the second
     * blurred behind the toolbar.
     */
    private ImageView userPhoto, toolbarBlurBackground;

    /**
     * Set only by memberBeanListener; passed on to the score screen and the chat request dialog,
     * so those see null until member details arrive.
     */
    private String userName;

    /**
     * Set by memberBeanListener and passed to the photo preview screen.
     */
    private String mUserPicUrl;

    // Views
    private Toolbar toolBar;

    /**
     * Looked up in init but not read anywhere else in this class.
     */
    private CoordinatorLayout mLayout;

    /**
     * Collapsed when the photos counter is tapped and expanded when the toolbar child is tapped.
     */
    private AppBarLayout appBarLayout;

    /**
     * Hosts the photo grid; its visibility is swapped with aboutLayout to switch between photos
     * and the about panel.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shows userName as its title once member details arrive.
     */
    private CollapsingToolbarLayout collapsingToolbarLayout;

    // Grid view
    private RecyclerView photosGridView;

    // About views
    private NestedScrollView aboutLayout;

    // Photos data
    private List<MemberFeed.MemberFeedData> mImageList = new ArrayList<>();

    // Adapters
    private ProfilePhotosAdapter photosAdapter;

    // Id of the last loaded photo, used for paging
    private long beforePhotoId = 0;

    /**
     * Shown with an "empty photos" message in place of the grid when mImageList is empty after a
     * photos reply.
     */
    private EmptyRequestView emptyRequestView;

    // Counters
    private TextView mFollowersCount, mFollowingCount, mScoreCount, mPhotosCount;

    /**
     * mFollow shows the following state from the stats reply; about switches between the grid and
     * the about panel.
     */
    private ToggleButton mFollow, about;

    // Personal information view
    private TextView mUserAge, mUserLocation, mUserAboutMe, mUserProfileUrl;

    // Users score count
    private int userScoreCount;

    // Photos grid layout manager
    private GridLayoutManager photosGridViewLayout;

    // Whether a photos request is in progress
    private boolean isLoadingPhotos = false;

    /**
     * Holds the chat request helper created by sendRequest.
     */
    private ChatRequest mChatRequest;

    /**
     * Server following state from the last stats reply; onClick uses it, not the toggle's checked
     * state, to choose follow or unfollow.
     */
    private boolean isFollowed;

    /**
     * Seeded in onCreate from the per-member value Util stored earlier, so the block menu title is
     * right before stats return; replaced by each stats reply.
     */
    private boolean isBlocked;

    /**
     * Handles every stats reply, including the refreshes after block, follow and unfollow tasks.
     */
    private Response.Listener<MemberStats> memberStatsListener = new Response.Listener<MemberStats>() {
        @Override
        public void onResponse(MemberStats response) {
            // Closed before any early return, so a progress dialog opened by the block or follow
            // actions goes away even on an empty or failed reply.
            Util.closeProgressDialog();
            if (response == null)
                return;

            // Replies carrying an error code are handed to GMRResponseUtil and leave the counters
            // unchanged.
            if (GMRResponseUtil.checkCodeError(response.getErrorCode(), OtherProfileActivity.this)) {
                return;
            }
            // The activity may be gone by the time the reply arrives; views are only touched when
            // it is still there.
            Context context = getActivity();
            if (context == null)
                return;

            if (response.getData() == null)
                return;

            /*
             * Users stats
             */
            StringUtil.toCounterString(response.getData().getPhotosCount(), mPhotosCount,
                    R.string.profile_user_photos, getActivity());
            // Each counter is formatted by StringUtil into its TextView using the matching label
            // resource.
            StringUtil.toCounterString(response.getData().getFollowersCount(), mFollowersCount,
                    R.string.profile_user_followers, getActivity());
            StringUtil.toCounterString(response.getData().getFollowingCount(), mFollowingCount,
                    R.string.profile_user_following, getActivity());
            // Kept in a field so the score screen opened from onClick receives the same total
            // shown here.
            userScoreCount = response.getData().getTotalResponseCount();
            StringUtil.toCounterString(userScoreCount, mScoreCount, R.string.profile_user_score, getActivity());

            // Stored back through Util so the next opening of this member's profile starts with
            // this block state.
            isBlocked = response.getData().isBlocked();
            Util.putChatBlockedByMemberId(OtherProfileActivity.this, mMemberId, isBlocked);

            // Overrides whatever state the toggle took when it was tapped, so the button always
            // ends up matching the server.
            isFollowed = response.getData().isFollowing();
            if (isFollowed) {
                mFollow.setChecked(true);
            }else{
                mFollow.setChecked(false);
            }
        }
    };

    /**
     * Fills the about panel from an AboutMeBean reply.
     */
    private Response.Listener<AboutMeBean> aboutMeListener = (response) -> {
        // Responses that are null, carry an error code or have no data are skipped, leaving the
        // about fields as they were.
        if ((response != null) &&
                    !GMRResponseUtil.checkCodeError(response.getErrorCode(), OtherProfileActivity.this)
                    && response.getData() != null) {

                updateAboutUserInfo(response);
        }
    };

    /**
     * Shared by the member-details, about and stats requests; closes the progress dialog so a
     * failed stats refresh after follow or block does not leave it on screen.
     */
    private Response.ErrorListener errorListener = (error) -> {
            Util.closeProgressDialog();
            LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Clears the loading flag so the scroll listener may ask for the page again.
     */
    private Response.ErrorListener profilePicsErrorListener = (error) -> {
        isLoadingPhotos = false;
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Handles each page of photos, from the first page, a refresh or a scroll-triggered load.
     */
    private Response.Listener<MemberFeed> profilePicsListener = new Response.Listener<MemberFeed>() {
        @Override
        public void onResponse(MemberFeed response) {

            // Cleared first so a later scroll can request the next page whatever this reply holds.
            isLoadingPhotos = false;

            // An empty or missing page changes nothing in the grid; the empty-state check below
            // then decides from mImageList as it stood.
            if (response == null || response.getData() == null || response.getData().isEmpty()) {

            } else {
                //if response is not null or empty
                beforePhotoId = response.getData().get(response.getData().size() - 1).getPhotoId();
                // mImageList now holds only this page; the adapter keeps the accumulated rows.
                mImageList = response.getData();
                // The adapter is created on the first non-empty page; later pages are appended to
                // it as IMAGE_DATA rows.
                if (photosGridView.getAdapter() == null) {
                    updatePhotosList();
                } else {
                    List<ProfilePhotoModel> temporaryList = new ArrayList<>();
                    for (MemberFeed.MemberFeedData imageData : response.getData()) {
                        temporaryList.add(new ProfilePhotoModel(ProfilePhotoModel.FeedType.IMAGE_DATA, imageData));
                    }
                    photosAdapter.addAll(temporaryList);
                }
                // One native ad load is started for each non-empty page.
                loadAd();
            }
            // Stops the pull-to-refresh spinner started by a swipe.
            swipeRefreshLayout.setRefreshing(false);
            // After a refresh cleared the list, an empty reply leaves mImageList empty and shows
            // the empty view in place of the grid.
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

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView so the cached block state below can be looked up for this
        // member.
        mMemberId = getIntent().getLongExtra("member_id", -1);

        /*
         * Check for the Logs
         */
        Util.log("memberid:" + mMemberId);
        Util.log("userName:" + userName);
        Util.log("mUserPicUrl:" + mUserPicUrl);

        setContentView(R.layout.otherprofile);

        // Makes the block menu title correct before the first stats reply.
        isBlocked = Util.getChatBlockedByMemberId(OtherProfileActivity.this, mMemberId);

        // Wires views and listeners only; the data requests are fired from onResume, which runs
        // after onCreate.
        init();
    }

    private void init() {
        // Action bar
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // Up navigation goes through onBackPressed so the follow result is set before finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setNavigationOnClickListener((view) -> onBackPressed());

        
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        photosGridView = (RecyclerView) findViewById(R.id.me_profile_feed);
        emptyRequestView = (EmptyRequestView) findViewById(R.id.empty_request_container);
        photosGridView.setHasFixedSize(true);

        // Two columns per row; the span lookup gives ad rows both columns and photo rows one.
        photosGridViewLayout = new GridLayoutManager(getActivity(), 2);
        photosGridViewLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ads take the full row
                return (photosAdapter.getItemViewType(position) == 1) ? 2 : 1;
            }
        });

        photosGridView.setLayoutManager(photosGridViewLayout);
        mLayout = (CoordinatorLayout) findViewById(R.id.layout);
        userPhoto = (ImageView) findViewById(R.id.user_profile_photo);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        toolbarBlurBackground = (ImageView) findViewById(R.id.toolbar_blur_background);
        mFollowersCount = (TextView) findViewById(R.id.user_followers);
        mFollowingCount = (TextView) findViewById(R.id.user_following);
        mScoreCount = (TextView) findViewById(R.id.user_score);
        mPhotosCount = (TextView) findViewById(R.id.user_photos);
        mFollow = (ToggleButton) findViewById(R.id.follow);
        about = (ToggleButton) findViewById(R.id.about_me);

        mUserAge = (TextView) findViewById(R.id.age);
        mUserLocation = (TextView) findViewById(R.id.location);
        mUserAboutMe = (TextView) findViewById(R.id.aboutme);
        mUserProfileUrl = (TextView) findViewById(R.id.profileurl);

        userPhoto.setOnClickListener(this);
        mFollowersCount.setOnClickListener(this);
        mFollowingCount.setOnClickListener(this);
        mScoreCount.setOnClickListener(this);
        mPhotosCount.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        // The about toggle and the credits view are looked up again by id for their click
        // listener.
        findViewById(R.id.about_me).setOnClickListener(this);
        findViewById(R.id.user_credits).setOnClickListener(this);

        // Tapping the third child of the collapsing toolbar expands the header and scrolls the
        // grid back to the first item; this relies on that child's position in the layout.
        collapsingToolbarLayout.getChildAt(2).setOnClickListener((view) -> {
            appBarLayout.setExpanded(true, true);
            photosGridView.smoothScrollToPosition(0);
        });

        aboutLayout = (NestedScrollView) findViewById(R.id.about_layout);

        // On a fresh create the list is still empty, so the adapter is normally built by the first
        // photos reply.
        if (!mImageList.isEmpty()) {
            updatePhotosList();
        }

        /*
         * Pagination
         */
        photosGridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(photosGridViewLayout) {
            @Override
            public void onLoadMore() {
                // At least 20 rows, one full page, must be loaded before more are asked for; the
                // isLoadingPhotos check keeps scrolling from starting a second request while one
                // is pending.
                if (!isLoadingPhotos && photosAdapter.getItemCount() > 19) {
                    loadProfilePics(mMemberId);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Resetting beforePhotoId to 0 makes the next request start again from the first page.
            beforePhotoId = 0;
            mImageList.clear();
            // The adapter may not exist yet if no photos have arrived.
            if (photosAdapter != null) {
                photosAdapter.clear();
            }
            loadProfilePics(mMemberId);
        });
    }

    /**
     * Loads one native ad and places it in the grid just below what is currently on screen.
     */
    private void loadAd() {
        // Binds the ad's image, icon, title, text, call to action and privacy icon to the views of
        // the feed ad layout.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_feed_layout)
                .mainImageId(R.id.ad_cover_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.call_to_action_button)
                .privacyInformationIconImageId(R.id.ad_choices_view)
                .build();

        advertiseManager.loadAd(getString(R.string.ad_feed_other_profile_photos), viewBinder)
                .subscribe(sub -> {
                    LogIt.d(this, "Ad Loaded");
                    // If the last visible row is at position 5, the ad is inserted at position 6,
                    // so it appears as the user scrolls on.
                    int position = photosGridViewLayout.findLastVisibleItemPosition();
                    photosAdapter.addItemAtPosition(position + 1, new ProfilePhotoModel(ProfilePhotoModel.FeedType.NATIVE_AD, sub));
                }, error -> LogIt.d(this, "Ad errorCode: " + error.getMessage()));
    }

    /**
     * Builds the adapter on first use and fills it from mImageList; once an adapter exists it only
     * asks it to redraw.
     */
    private void updatePhotosList() {
        if (photosGridView.getAdapter() == null) {
            photosAdapter = new ProfilePhotosAdapter(this, true);
            photosGridView.setAdapter(photosAdapter);
            if (!mImageList.isEmpty()) {
                List<ProfilePhotoModel> temporaryList = new ArrayList<>();
                for (MemberFeed.MemberFeedData imageData : mImageList) {
                    // Each feed item is wrapped as an IMAGE_DATA model so it shares the adapter
                    // with NATIVE_AD rows.
                    temporaryList.add(new ProfilePhotoModel(ProfilePhotoModel.FeedType.IMAGE_DATA, imageData));
                }
                photosAdapter.addAll(temporaryList);
            }
        } else {
            photosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This function is to update the users personal information.
     *
     * @param aboutMeBean
     */
    private void updateAboutUserInfo(final AboutMeBean aboutMeBean) {
        /*
        Personal user information
         */
        AboutMeBean.UserData result = aboutMeBean.getData();
        // Each of the four fields shows its row when the value is non-empty and hides the row
        // otherwise.
        final String birthDate = result.getBirthDate();
        final String aboutMe = result.getAboutMe();
        final String location = result.getLocation();
        final String profileUrl = result.getProfileURL();

        /*
        Set the age
         */
        if (!TextUtils.isEmpty(birthDate)) {
            try {
                // The age comes from Util.getBirthdayFromNow on the birth date and is formatted
                // into the age string resource.
                mUserAge.setText(String.format(getResources().getString(R.string.feeds_chat_aboutme_age_str), Util.getBirthdayFromNow(result.getBirthDate())));
            } catch (Exception e) {
                // If the age cannot be computed the error is printed and the row is still shown,
                // keeping whatever text it had.
                e.printStackTrace();
            }
            findViewById(R.id.age_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.age_lay).setVisibility(View.GONE);
        }

        /*
        Set the location
         */
        if (!TextUtils.isEmpty(location)) {
            mUserLocation.setText(result.getLocation());
            findViewById(R.id.location_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.location_lay).setVisibility(View.GONE);
        }

        /*
        Set the about me
         */
        if (!TextUtils.isEmpty(aboutMe)) {
            mUserAboutMe.setText(result.getAboutMe());
            findViewById(R.id.aboutme_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.aboutme_lay).setVisibility(View.GONE);
        }

        /*
        Set the profile url
         */
        if (!TextUtils.isEmpty(profileUrl)) {
            mUserProfileUrl.setText(result.getProfileURL());
            findViewById(R.id.profileurl_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.profileurl_lay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
        Load the user information.
         */
        loadUserInformation(mMemberId);

        /*
        Load the stats and the photos.
         */
        getMemberStats(mMemberId);
        // Photos load from the current beforePhotoId, so coming back to this screen asks for
        // the page after the last one loaded rather than the first page.
        loadProfilePics(mMemberId);
    }

    /**
     * This function will call the api to get users information.
     *
     * @param memberId
     */
    private void loadUserInformation(long memberId) {
        // Both requests hit the member Get endpoint; one reply is parsed as MemberBean for name
        // and photo, the other as AboutMeBean for the about panel, and both share errorListener.
        GMRApi.getInstance().getGsonRequest(String.format("Members/Get/%s", memberId), null, MemberBean.class, memberBeanListener, errorListener);
        GMRApi.getInstance().getGsonRequest(String.format("Members/Get/%s", String.valueOf(mMemberId)), "", AboutMeBean.class, aboutMeListener, errorListener);
    }

    /**
     * This function is used to load member stats.
     *
     * @param memberId
     */
    private void getMemberStats(long memberId) {
        // The reply goes to memberStatsListener, which also refreshes follow and block state.
        GMRApi.getInstance().getGsonRequest(String.format("Members/Stats/Get/%s", memberId), null, MemberStats.class,
                memberStatsListener, errorListener);
    }

    /**
     * This function is used to load user photos.
     * If user has more than 20 photos then loading will be done for every 20 records.
     *
     * @param memberId
     */
    private void loadProfilePics(long memberId) {
        // Set before the request and cleared by both photo listeners; the scroll listener reads it
        // to avoid overlapping page loads.
        isLoadingPhotos = true;
        // With beforePhotoId 0 the first page is requested; after a page whose last photo id was
        // 81, the query becomes before=81 and count=20.
        GMRApi.getInstance().getGsonRequest(String.format("Photos/MemberFeed/GetBefore/%s", memberId),
                "&before=" + beforePhotoId + "&count=20", MemberFeed.class,
                profilePicsListener, profilePicsErrorListener);
    }

    /**
     * Member details
     */
    private Response.Listener<MemberBean> memberBeanListener = new Response.Listener<MemberBean>() {
        @Override
        public void onResponse(MemberBean response) {
            // A reply without data is only logged, leaving the title, name and photo as they were.
            if (response != null && response.getData() != null) {
                userName = response.getData().getUserName();
                mUserPicUrl = response.getData().getProfilePhotoUrl();
                // The header photo and blurred background are both loaded from this URL.
                loadUserProfilePic(mUserPicUrl);
                collapsingToolbarLayout.setTitle(userName);
            } else {
                LogIt.e(OtherProfileActivity.this, "response is null loading user information");
            }
        }
    };

    /**
     * Loading users profile pic.
     *
     * @param photoUrl url of the users profile photo.
     */
    private void loadUserProfilePic(String photoUrl) {
        // Glide requests built on the application context are tied to the application lifecycle,
        // not this activity's.
        if (getApplicationContext() != null) {
            Glide.with(getApplicationContext())
                    .load(photoUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userPhoto);

            Glide.with(getApplicationContext())
                    .load(photoUrl)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                    .into(toolbarBlurBackground);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.otherprofile_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The block item reads Unblock when the member is currently blocked and Block otherwise.
        menu.findItem(R.id.menu_blockuser).setTitle(isBlocked?R.string.other_profile_menu_unblockuser:R.string.other_profile_menu_blockuser);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_blockuser:
                // The dialog is closed when the stats refresh after the block task returns.
                Util.showProgressDialog(this);
                new BlockUserAsyncTask().execute();
                break;
            case R.id.menu_chat:
                Answers.getInstance().logContentView(new ContentViewEvent()
						.putContentName("OtherProfileActivity: sendChatRequest")
						.putContentType("Click"));
                sendRequest(mMemberId);
                // Both handled items report the event as consumed; other items go to the
                // superclass.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The toggle's state at the time of leaving, as last set by the stats reply or by the
        // user's tap, is what the caller receives.
        intent.putExtra("member_following", mFollow.isChecked());
        intent.putExtra("member_id", mMemberId);
        // Finishes with RESULT_OK carrying the member id and following flag for the caller to
        // update its own view.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_cancel:
                Util.showToast(getApplicationContext(), "Will be menu");
                break;

            // Opens the full-size profile photo; mUserPicUrl is null until member details arrive.
            case R.id.user_profile_photo: {
                Answers.getInstance().logContentView(new ContentViewEvent()
						.putContentName("OtherProfileActivity: open profile photo")
						.putContentType("Click"));
                Intent i = new Intent(OtherProfileActivity.this, ProfileHeadPreviewActivity.class);
                i.putExtra("profile_photo_url", mUserPicUrl);
                startActivity(i);
            }
            break;
            // The score screen gets the total from the last stats reply and the member's name.
            case R.id.user_score: {
                Intent i = new Intent(OtherProfileActivity.this, ScoreActivity.class);
                i.putExtra("other_profile", true);
                i.putExtra("score", userScoreCount);
                i.putExtra("member_name", userName);
                startActivity(i);
            }
            break;
            case R.id.user_credits:
                Util.showToast(getApplicationContext(), "Coming soon, stay tuned ...");
                break;
            case R.id.user_photos:
                // Collapses the header and, if the about panel is showing, switches back to the
                // photo grid and unchecks the about toggle.
                appBarLayout.setExpanded(false);
                if (about.isChecked()) {
                    about.setChecked(false);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    aboutLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.user_followers:
                // Followers activity
                Intent intent_follower = new Intent(OtherProfileActivity.this, ProfileFollowAndFollowersActivity.class);
                intent_follower.putExtra("member_id", mMemberId);
                startActivity(intent_follower);
                break;
            case R.id.user_following:
                // Following activity
                Intent intent_following = new Intent(OtherProfileActivity.this, ProfileFollowAndFollowersActivity.class);
                intent_following.putExtra("member_id", mMemberId);
                intent_following.putExtra("load_following", true);
                startActivity(intent_following);
                break;
            // isFollowed, from the last stats reply, picks follow or unfollow; the task's stats
            // refresh then closes the dialog and sets the toggle.
            case R.id.follow:
                Util.showProgressDialog(this);
                if (!isFollowed)
                    runOnUiThread(() -> new FollowUserAsyncTask().execute(mMemberId));
                else
                    runOnUiThread(() -> new UnFollowUserAsyncTask().execute(mMemberId));

                break;
            case R.id.about_me:
                // The toggle has already flipped when this runs, so checked means the user just
                // asked for the about panel.
                if (about.isChecked()) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    aboutLayout.setVisibility(View.VISIBLE);

                    // Load the user information.
                    loadUserInformation(mMemberId);
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    aboutLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This function will send request for the chat.
     *
     * @param memberid
     */
    private void sendRequest(long memberid) {
        // A new ChatRequest is made on each call and kept in mChatRequest; the dialog is given the
        // member id and the current userName.
        mChatRequest = new ChatRequest(this);
        mChatRequest.createSendChatRequestDialog(memberid, userName);
    }

    /**
     * This inner class makes the request for blocking or unblocking the user.
     */
    private class BlockUserAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... v) {
            String url = GMRApiConfigUtil.GMRAPIURI();

            // The Block or UnBlock path is chosen from isBlocked, with the session id, key and
            // session key from the app preferences appended as query parameters.
            int errorcode = ImageUtil.blockUser(url + "Members/" + (isBlocked ? "UnBlock" : "Block") + "/" + mMemberId
                    + "?sid=" + GMRApplication.getPreferences().getSessionId() + "&k="
                    + GMRApplication.getPreferences().getKey() + "&sk="
                    + GMRApplication.getPreferences().getSessionKey());
            return errorcode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            /*
             * Update user status
             */
            getMemberStats(mMemberId);
            /*
			 * Send user answers
			 */
            Answers.getInstance().logContentView(new ContentViewEvent()
					.putContentName("OtherProfileActivity: block user")
					.putContentType(String.valueOf(isBlocked)).putContentId(String.valueOf(mMemberId)));
        }
    }

    /**
     * This inner class makes a request for unfollowing the user.
     */
    private class UnFollowUserAsyncTask extends AsyncTask<Long, Void, Integer> {
        @Override
        protected void onPostExecute(final Integer integer) {
            getMemberStats(mMemberId);
        }

        @Override
        protected Integer doInBackground(final Long... longs) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            // The member id comes from the execute argument; credentials from preferences and
            // fixed lat and lon values of 45 are added to the query.
            url += "Members/UnFollow/" + longs[0] + "?k=" + GMRApplication.getPreferences().getKey() + "&sk=" + GMRApplication.getPreferences().getSessionKey()
                    + "&sid=" + GMRApplication.getPreferences().getSessionId() + "&lat=45&lon=45";
            // Stays -1 when the post throws; onPostExecute does not read it either way.
            int errorcode = -1;
            try {
                errorcode = ImageUtil.GMRApiPost(url);
            } catch (Exception e) {
                LogIt.e(e, e.getMessage());
            }
            return errorcode;
        }
    }

    /**
     * This inner class makes a request for following the user.
     */
    private class FollowUserAsyncTask extends AsyncTask<Long, Void, Integer> {
        @Override
        protected Integer doInBackground(Long... longs) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            // Built like the unfollow URL, with the Follow path in place of UnFollow.
            url += "Members/Follow/" + longs[0] + "?k=" + GMRApplication.getPreferences().getKey() + "&sk=" + GMRApplication.getPreferences().getSessionKey()
                    + "&sid=" + GMRApplication.getPreferences().getSessionId() + "&lat=45&lon=45";
            int errorcode = -1;
            try {
                errorcode = ImageUtil.GMRApiPost(url);
            } catch (Exception e) {
                LogIt.e(e, e.getMessage());
            }
            return errorcode;
        }

        @Override
        protected void onPostExecute(final Integer integer) {
            // The refreshed stats set isFollowed and the toggle to the server's new state and
            // close the progress dialog.
            getMemberStats(mMemberId);

        }
    }
}
