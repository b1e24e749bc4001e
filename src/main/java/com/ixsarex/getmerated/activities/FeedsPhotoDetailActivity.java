/*
 * Shows feed photos in a swipeable pager, one at a time, with a sliding-up panel holding the
 * comments of the current photo. Startup runs onCreate, initIntentValues and then init. The opened
 * photo is fetched, and its listener appends it to userPhotosList and starts paging through the
 * feed named by feedToDownload, 20 photos per request, asking for a native ad after each non-empty
 * page. Selecting a page makes that photo current through photoDetailBean and photoId, which the
 * toolbar, likes, sharing and own-photo actions read. Comments load in a fixed chain:
 * loadUserInfo, then the photo detail, then the comment list. Deleting the current profile photo
 * first makes a replacement the profile photo through newProfilePhotoId, and the delete runs only
 * once that replacement has been downloaded.
 */
package com.ixsarex.getmerated.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratanex.util.DeviceUtil;
import com.dratanex.util.FileSystemUtil;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.CommentsAdapter;
import com.ixsarex.getmerated.adapters.PhotosViewPagerAdapterWithAd;
import com.ixsarex.getmerated.bo.FeedPhotoDetailModel;
import com.ixsarex.getmerated.bo.GMRAppPreferences;
import com.ixsarex.getmerated.bo.MemberBean;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.MemberStats;
import com.ixsarex.getmerated.bo.PhotoCommentsObject;
import com.ixsarex.getmerated.bo.PhotoDetailBean;
import com.ixsarex.getmerated.bo.PhotoStatsData;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.ChatRequest;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.TwitterLogin;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.EmptyRequestView;
import com.ixsarex.getmerated.widget.LikeView;
import com.facebook.CallbackManager;
import com.google.gson.annotations.SerializedName;
import com.mopub.nativeads.ViewBinder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, page changes, pager taps, photo likes and
 * comment-row actions, so every callback below reads and writes the same fields directly.
 */
public class FeedsPhotoDetailActivity extends GetMeRatedFragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, PhotosViewPagerAdapterWithAd.ViewPagerClickListener, LikeView.OnLikeClickListener, CommentsAdapter.AdapterItemsClickListener {

    /**
     * Bound to the application instance rather than to this activity; the receiver registered on
     * it in onCreate is unregistered in onDestroy.
     */
    private final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(GMRApplication.getInstance());
    /**
     * Listens for the app-local SEND_SMS action, but its work only starts when isSendSms was set
     * by the SMS item of the share menu.
     */
    private final SmsSendBroadCastReceiver smsSendReceiver = new SmsSendBroadCastReceiver();

    private LinearLayout dragView;
    private LinearLayout goBack;
    private SlidingUpPanelLayout mainLayout;
    private TextView goToComments;
    private TextView toolbarUserName;
    private TextView toolbarPostTime;
    private ImageView toolbarProfilePhoto;
    private LikeView likeView;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImageView previous;
    private ImageView next;
    private PhotosViewPagerAdapterWithAd adapter;
    /**
     * Items shown by the pager, holding photo entries and native-ad entries. It is passed to the
     * adapter at construction, and appends to it here are followed by
     * adapter.notifyDataSetChanged.
     */
    private List<FeedPhotoDetailModel> userPhotosList = new ArrayList<>();
    /**
     * Replaced as a whole by each comments reply; DeleteCommentAsyncTask looks up the comment to
     * delete in it by the position the adapter reports.
     */
    private List<PhotoCommentsObject.CommentObject> commentsList = new ArrayList<>();
    /**
     * The photo on screen now. It is set by the first fetch, by page selection and by
     * setUserInfoToViews, and it is read by share, edit, download, chat and Facebook posting.
     */
    private PhotoDetailBean.PhotoData photoDetailBean;
    /**
     * The whole reply of the last detail fetch for the comments panel; it is handed to
     * CommentsAdapter, and its photo ID is where picture comments are posted.
     */
    private PhotoDetailBean mPhotoDetailBean;
    /**
     * ID of the current photo. It changes on page selection and after a member lookup, and the
     * vote, delete, flag and text-comment URLs are built from it directly.
     */
    private long photoId;
    /**
     * Owner of the photos; it decides mSelfFlag, the menu variant, the toolbar profile target and
     * the member-feed URL.
     */
    private long memberId;
    /**
     * Position handed in by the caller; it is returned unchanged with result code 2 when the photo
     * is deleted or not found.
     */
    private int viewPagerPosition;
    /**
     * Replaced every time the SMS watch restarts, because a cancelled Timer can't schedule again.
     */
    private Timer timer = new Timer();
    /**
     * True only when the shown member is the signed-in user. The first photo fetch then also
     * downloads a temp copy, which fills mPath for the edit screen and drives the delete chain.
     */
    private boolean mSelfFlag = false;
    private boolean isSendSms = false;
    /**
     * Sent-SMS count taken when the SMS share starts; the timer treats any change from it as the
     * message having gone out.
     */
    private int currentSms = 0;
    /**
     * Read from the extras with a default of true; when false, loadUserInfo first looks the member
     * up and switches photoId to their profile photo.
     */
    private boolean searchByPhotoId = false;
    /**
     * Cursor for the GetBefore feeds. It starts at the opened photo and moves to the last photo ID
     * of each non-empty page.
     */
    private long beforePhotoId = 0;
    /**
     * Offset for the search feed. Opened at search position 4, the first request asks after=5, and
     * a page of 20 moves it to 25.
     */
    private long searchLastPhotoPosition = 0;
    /**
     * Toggled by taps on a pager photo; while true, the overlays stay hidden and both arrows stay
     * invisible on page changes.
     */
    private boolean isToolbarHide = false;
    /**
     * Selects the endpoint in loadOtherPics. This default and any other unmatched value fall to
     * the member feed of memberId.
     */
    private String feedToDownload = "Photos/MemberFeed/GetBefore/%s";
    private Menu menu;
    private RecyclerView recyclerView;
    private EditText messageEditText;
    private CommentsAdapter commentsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String mPostComment;
    /**
     * Set when a text comment is accepted. The next comments reply scrolls to the end, raises the
     * count label by one and clears the flag.
     */
    private boolean isCommentPost = false;
    /**
     * Set when Facebook sharing is chosen and kept across recreation, so the login result in
     * onActivityResult still reaches the Facebook callback manager.
     */
    private boolean isFacebookSignUp = false;
    private CallbackManager callbackManager;
    private FacebookLogin fbLogin;
    /**
     * Absolute path of the last downloaded temp copy; it is passed to the edit screen and decoded
     * when saving to the gallery.
     */
    private String mPath;
    /**
     * Set by the download menu item. The next DownloadTempPicture completion saves the picture to
     * the gallery and clears it.
     */
    private boolean isSavingToCamera = false;
    /**
     * Non-zero only while the current profile photo is being deleted; getPhotoID returns it in
     * place of photoId during that time.
     */
    private long newProfilePhotoId = 0L;
    private ImageView commentPic;
    private ImageUtil imageUtils;
    private Bitmap mBitmap;
    /**
     * Request code for the mention picker. onActivityResult recognises that picker by the result
     * code ATRESULT_CODE, not by this value.
     */
    private int ATREQUEST_CODE = 1;
    /**
     * Request code for the comment-picture picker; its result goes to setCommentPic.
     */
    private int CAMERAREQUEST_CODE = 2;
    private int ATRESULT_CODE = 3;
    private ImageView cameraButton;
    private ImageView sendButton;
    private ChatRequest chatRequest;
    /**
     * When true, the send button posts a picture comment from pic_path instead of a plain text
     * comment; the upload completion clears it.
     */
    private boolean mHasCommentPic;
    private boolean mLiked;
    /**
     * File path of the picked comment picture; it is encoded to a string only when the upload
     * runs.
     */
    private String pic_path;
    private EmptyRequestView noComments;
    /**
     * Comment to reveal, taken from the extras. Once comments load and it is found, the panel
     * expands, the list scrolls to it, and the value is cleared.
     */
    private long mCommentId;

    /**
     * Set when the Twitter login screen is opened, so that shareOnTwitter, called on its result,
     * shares at most once per request.
     */
    private boolean pendingRequest;
    /**
     * Guard for loadOtherPics. Both the page listener and profilePicsErrorListener clear it, so a
     * failed page can be asked for again.
     */
    private boolean isLoadingOtherPics;

    /**
     * Error path for the member-stats request; it closes any progress dialog and logs the failure.
     */
    private Response.ErrorListener errorListener = error -> {
        Util.closeProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Sets the follow menu title from the stats reply; an error code that checkCodeError reports
     * leaves the title unchanged.
     */
    private Response.Listener<MemberStats> memberStatsListener = response -> {
        Util.closeProgressDialog();
        if (response != null) {
            if (!GMRResponseUtil.checkCodeError(response.getErrorCode(), this)) {
                if (response.getData().isFollowing()) {
                    menuTitleFollowed(true);
                } else {
                    menuTitleFollowed(false);
                }
            }
        }
    };

    /**
     * The layout must be set before initIntentValues, because that method goes on to init, which
     * looks up every view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_photo_detail);
        initIntentValues(getIntent());
        initFaceBook();
        imageUtils = new ImageUtil();
        localBroadcastManager.registerReceiver(smsSendReceiver, new IntentFilter("com.ixsarex.getmerated.SEND_SMS"));
    }

    /**
     * Also called from onNewIntent, so every value is read again and init binds the views and
     * starts the loads again. Defaults are photo 0, position -1 and search by photo ID.
     */
    private void initIntentValues(Intent intent) {
        if (intent == null) {
            LogIt.e(this, "Intent data is not configurated. Intent == null.");
            Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_LONG).show();
            finish();
        }
        photoId = intent.getLongExtra("photo_id", 0);
        memberId = intent.getLongExtra("member_id", 0);
        viewPagerPosition = intent.getIntExtra("viewpager_position", -1);
        searchByPhotoId = intent.getBooleanExtra("search_by_photoId", true);
        // The extra replaces the default feed only when present, so a missing extra keeps the
        // member feed.
        if (intent.getStringExtra("feed_position") != null) {
            feedToDownload = intent.getStringExtra("feed_position");
        }
        mCommentId = intent.getLongExtra("comment_id", 0L);
        // Points at the item after the opened one; a search opened at position 4 starts the next
        // page at 5.
        searchLastPhotoPosition = intent.getIntExtra("search_photo_position", 0) + 1;
        // Seeds the paging cursor so the first GetBefore page starts after the opened photo.
        beforePhotoId = photoId;
        // False when nobody is signed in or the signed-in member differs from memberId.
        mSelfFlag = !(GMRApplication.getCurrentUser() == null || GMRApplication.getCurrentUser().getData().getMemberID() != memberId);
        Util.log("member id in detail page:" + memberId);
        init();
    }

    /**
     * Binds the views, wires their listeners and starts three loads: the member's name and photo
     * for the toolbar, the selected photo for the pager, and the comments panel.
     */
    private void init() {
        mainLayout = findViewById(R.id.main_layout);
        // Swaps the bottom bars with the panel state: the comments bar shows while collapsed, the
        // back bar while expanded.
        mainLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // When a drag starts, the bar that is about to be replaced is hidden at once, so
                // it doesn't show during the drag.
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    goToComments.setAlpha(0);
                }
                if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    goBack.setAlpha(0);
                }
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    goBack.setAlpha(0F);
                    goBack.setVisibility(View.VISIBLE);
                    // View.animate returns the same animator for a view each time, and a listener
                    // stays on it. Clearing the listener here stops an earlier fade-out listener
                    // from hiding the bar at the end of this fade-in.
                    goBack.animate().alpha(1F).setDuration(100).setListener(null);
                    // The old bar fades out over 200 ms, twice the new bar's 100 ms, and only
                    // becomes GONE when that fade ends.
                    goToComments.animate().alpha(0F).setDuration(200).setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    goToComments.setVisibility(View.GONE);
                                }
                            });
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    goToComments.setAlpha(0F);
                    goToComments.setVisibility(View.VISIBLE);
                    goToComments.animate().alpha(1F).setDuration(100).setListener(null);
                    goBack.animate().alpha(0F).setDuration(200).setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    goBack.setVisibility(View.GONE);
                                }
                            });
                    // Collapsing the panel also closes the keyboard left open by the comment
                    // field.
                    Util.hideKeyboard(FeedsPhotoDetailActivity.this);
                }
            }
        });
        toolbar = findViewById(R.id.toolbar);
        dragView = findViewById(R.id.dragView);
        toolbarUserName = findViewById(R.id.toolbar_user_name);
        toolbarPostTime = findViewById(R.id.toolbar_post_time);
        toolbarProfilePhoto = findViewById(R.id.toolbar_user_profile_photo);
        likeView = findViewById(R.id.like_view);
        toolbarProfilePhoto.setOnClickListener(this);
        toolbarUserName.setOnClickListener(this);
        toolbarPostTime.setOnClickListener(this);
        // Fills the toolbar from the member record before any photo reply arrives.
        new LoadProfilePhotoUrlAsyncTask().execute();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.images);
        viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side built, so the arrows and swipes show neighbours without
        // reloading them.
        viewPager.setOffscreenPageLimit(2);
        goToComments = findViewById(R.id.go_to_comments);
        noComments = findViewById(R.id.no_comments);
        noComments.setText(getString(R.string.no_comments));
        goBack = findViewById(R.id.go_back);
        // The reply comes back later through photoDetailBeanListener, which appends the photo and
        // starts paging.
        loadSelectedPic();
        initViewPagerAdapter();
        commentPic = findViewById(R.id.comment_pic);
        messageEditText = (EditText) findViewById(R.id.message_text);
        cameraButton = (ImageView) findViewById(R.id.post_camera);
        sendButton = (ImageView) findViewById(R.id.send);
        recyclerView = findViewById(R.id.profile_comments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = findViewById(R.id.profile_swip_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        findViewById(R.id.post_camera).setOnClickListener(this);
        findViewById(R.id.post_at).setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Only the send icon reacts to typing: red when the field has text, plain when it is
        // empty.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(FeedsPhotoDetailActivity.this, R.drawable.ic_send_red));
                } else {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(FeedsPhotoDetailActivity.this, R.drawable.ic_send));
                }
            }
        });
        // Starts the comment chain for the opened photo, either directly by photo ID or through a
        // member lookup first.
        loadUserInfo();
        // Pull to refresh reloads only the comment list, for the photo that getPhotoID returns at
        // that moment.
        swipeRefreshLayout.setOnRefreshListener(() -> loadComments());
    }

    /**
     * Asks for one native ad laid out with the full-screen pager layout. When it loads, it is
     * inserted four items after the current one; an ad failure is only logged.
     */
    private void loadAd() {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_view_pager_layout).mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image).titleId(R.id.native_ad_title).textId(R.id.native_ad_text)
                .callToActionId(R.id.call_to_action_button).privacyInformationIconImageId(R.id.ad_choices_view).build();

        advertiseManager.loadAd(getString(R.string.ad_feed_full_screen), viewBinder).subscribe(sub -> {
            LogIt.d(this, "Ad Loaded");
            // For a current item of 3, position becomes 5, and the ad goes in at index 7.
            int position = viewPager.getCurrentItem() + 2;
            adapter.addItemAtPosition(position + 2,
                    new FeedPhotoDetailModel(FeedPhotoDetailModel.FeedPhotoDetailType.NATIVE_AD, sub));
        }, error -> LogIt.d(this, "Ad errorCode: " + error.getMessage()));
    }

    /**
     * Uses getPhotoID, so during a profile-photo delete this fetches the replacement photo rather
     * than the one on screen.
     */
    private void loadSelectedPic() {
        GMRApi.getInstance().getGsonRequest(String.format("Photos/Get/%s", getPhotoID()), null, PhotoDetailBean.class,
                photoDetailBeanListener, profilePicsErrorListener);
    }

    /**
     * Asks for the next page of 20 photos from the feed in feedToDownload; every reply or failure
     * comes back to profilePicsListener or profilePicsErrorListener.
     */
    private void loadOtherPics() {
        // One page at a time: a page asked for again before it arrives would come twice.
        if (isLoadingOtherPics) {
            return;
        }
        isLoadingOtherPics = true;
        switch (feedToDownload) {
            case "Photos/Following/GetBefore":
                GMRApi.getInstance().getGsonRequest("Photos/Following/GetBefore",
                        "&before=" + beforePhotoId + "&count=20",
                        UserImages.class, profilePicsListener, profilePicsErrorListener);
                break;
            case "Photos/LiveFeed/GetBefore":
                GMRApi.getInstance().getGsonRequest("Photos/LiveFeed/GetBefore",
                        "&before=" + beforePhotoId + "&count=20",
                        UserImages.class, profilePicsListener, profilePicsErrorListener);
                break;
            case "Photos/PopularFeed/Get":
                GMRApi.getInstance().getGsonRequest("Photos/PopularFeed/Get",
                        "&before=" + beforePhotoId + "&count=20",
                        UserImages.class, profilePicsListener, profilePicsErrorListener);
                break;
            // Search pages by offset instead of by photo ID, and sends the search terms from the
            // starting intent URI-encoded.
            case "Photos/Search":
                GMRApi.getInstance().getGsonRequest("Photos/Search",
                        "&count=20&after=" + searchLastPhotoPosition + "&search=" +
                                Uri.encode(getIntent().getStringExtra("search_terms")),
                        UserImages.class, profilePicsListener, profilePicsErrorListener);
                break;
            // The member feed, used for the default value and for any feed name that matches no
            // case above.
            default:
                GMRApi.getInstance().getGsonRequest(
                        String.format("Photos/MemberFeed/GetBefore/%s", memberId),
                        "&before=" + beforePhotoId + "&count=20",
                        UserImages.class, profilePicsListener, profilePicsErrorListener);
                break;
        }
        // Records which feed was paged, after the request has been queued.
        Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail feed to download")
                .putCustomAttribute("feedToDownload", feedToDownload));
    }

    /**
     * Refreshes only the toolbar, likes and comment count for a reselected page; it never touches
     * userPhotosList.
     */
    private Response.Listener<PhotoDetailBean> photoDetailRefreshListener = response -> {
        if (response != null && response.getData() != null &&
                !GMRResponseUtil.checkCodeError(response.getErrorCode(), this)) {
            setUserInfoToViews(response.getData());
        }
    };

    /**
     * Adds one page of feed photos to the pager and moves both paging cursors forward; an empty
     * page means no more photos.
     */
    private Response.Listener<UserImages> profilePicsListener = new Response.Listener<UserImages>() {
        @Override
        public void onResponse(UserImages response) {
            Util.closeProgressDialog();
            // Cleared before the reply is checked, so an empty or null reply also allows the next
            // request.
            isLoadingOtherPics = false;
            if (response != null && response.getData() != null) {
                if (response.getData().size() > 0) {
                    // A page of 20 sets the cursor to the 20th photo's ID and adds 20 to the
                    // search offset.
                    beforePhotoId = response.getData().get(response.getData().size() - 1).getPhotoID();
                    searchLastPhotoPosition = searchLastPhotoPosition + response.getData().size();
                    List<FeedPhotoDetailModel> temporaryList = new ArrayList<>();
                    for (PhotoDetailBean.PhotoData photoData : response.getData()) {
                        temporaryList.add(new FeedPhotoDetailModel(FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA, photoData));
                    }
                    userPhotosList.addAll(temporaryList);
                    adapter.notifyDataSetChanged();
                    loadAd();
                } else {
                    // With nothing more to load, the next arrow is hidden; reaching the last page
                    // again will still ask once more.
                    next.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * The alert can't be dismissed by back or outside taps. Its button returns result code 2 with
     * the caller's position and closes the screen, the same as after a delete.
     */
    private void notFoundPicAlert() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setCancelable(false);
        build.setTitle(R.string.feeds_photo_detail_deletedphoto_title);
        build.setMessage(R.string.feeds_photo_detail_notfoundpic);
        build.setPositiveButton(R.string.feeds_photo_detail_ok, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("viewpager_position", viewPagerPosition);
            setResult(2, intent);
            finish();
        });
        build.create().show();
    }

    /**
     * Handles the first fetch of the selected photo and, during a profile-photo delete, the fetch
     * of the replacement.
     */
    private Response.Listener<PhotoDetailBean> photoDetailBeanListener = response -> {
        if (response != null && response.getData() != null &&
                !GMRResponseUtil.checkCodeError(response.getErrorCode(), this)) {
            // A -400 code that passes checkCodeError shows the not-found alert instead of adding
            // anything to the pager.
            if (response.getErrorCode() == -400) {
                notFoundPicAlert();
            } else {
                // Own photos and pending gallery saves get a temp copy; its completion fills mPath
                // and may continue a pending delete.
                if (mSelfFlag || isSavingToCamera) {
                    runOnUiThread(() -> new DownloadTempPicture().execute(response.getData()));
                }
                photoDetailBean = response.getData();
                // The toolbar and the previous arrow are set only for the very first item; later
                // replies are appended without changing the toolbar.
                if (userPhotosList.size() == 0) {
                    setUserInfoToViews(photoDetailBean);
                    previous.setVisibility(View.INVISIBLE);
                }
                // Each call appends one item and asks for a page. isLoadingOtherPics keeps a
                // second call from requesting the same page again.
                userPhotosList.add(new FeedPhotoDetailModel(FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA, response.getData()));
                adapter.notifyDataSetChanged();
                loadOtherPics();
            }
        }
    };

    /**
     * After the SMS share, checks every 5 s for up to 180 s whether the sent-SMS count has
     * changed. On a change, it relaunches this screen with its own intent and finishes this one.
     */
    private final class SmsSendBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSendSms) {
                // 180000 ms is 3 minutes, which gives about 36 checks at the 5-second period.
                final long smsTimeout = System.currentTimeMillis() + 180000;
                // A cancelled Timer takes no new task, so each watch gets a new one; an earlier
                // watch ends here.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Past the deadline the watch stops and the pending flag is dropped
                        // without any other effect.
                        if (System.currentTimeMillis() >= smsTimeout) {
                            timer.cancel();
                            isSendSms = false;
                        } else {
                            // Any difference from the count taken at share time counts as sent,
                            // whether it went up or down.
                            if (currentSms != Util.getCountSentSMS(FeedsPhotoDetailActivity.this)) {
                                timer.cancel();
                                isSendSms = false;
                                Intent currentIntent = getIntent();
                                // CLEAR_TOP relaunches this activity with the same extras, which
                                // reloads the photo and comments.
                                currentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(currentIntent);
                                finish();
                            }
                        }
                    }
                }, 5000, 5000);
            }
        }
    }

    /**
     * Photo 10 with replacement 7 gives 7. The selected-photo, detail, comments, stats and
     * make-profile requests follow this value, while vote, delete, flag and text comments use
     * photoId.
     */
    private long getPhotoID() {
        long newPhotoId = photoId;
        if (newProfilePhotoId != 0L) {
            newPhotoId = newProfilePhotoId;
        }
        return newPhotoId;
    }

    /**
     * Shared by the paging request, the selected-photo fetch and the page refresh. Clearing the
     * guard in all three cases lets a later page selection request again.
     */
    private Response.ErrorListener profilePicsErrorListener = error -> {
        isLoadingOtherPics = false;
        LogIt.e(this, error.getCause(), error.getMessage());
        Util.closeProgressDialog();
    };

    /**
     * Creates the Facebook callback manager that onActivityResult feeds, and the login helper used
     * by the share menu.
     */
    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        fbLogin = new FacebookLogin(this, FacebookLogin.FacebookEntranceState.LOGIN);
    }

    /**
     * Gson target for a feed page; only the Data array is read.
     */
    private class UserImages {
        @SerializedName("Data")
        private List<PhotoDetailBean.PhotoData> data;

        public List<PhotoDetailBean.PhotoData> getData() {
            return data;
        }
    }

    /**
     * Keeps the menu so menuTitleFollowed can retitle the follow item later. The signed-in user's
     * own photos get the own-photo menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (memberId == GMRApplication.getCurrentUser().getData().getMemberID()) {
            getMenuInflater().inflate(R.menu.photo_detail_own_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.photo_detail_menu, menu);
        }
        return true;
    }

    /**
     * Handles menu items for the current photo; the follow item decides between follow and
     * unfollow from its current title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.menu_delete_photo:
                showDeletePicAlert();
                break;
            case R.id.menu_edit_photo:
                openUpdatePhoto();
                break;
            case R.id.menu_make_photo:
                makeProfilePhoto();
                break;
            case R.id.menu_chat:
                sendRequest(memberId);
                break;
            case R.id.menu_following:
                // A title equal to the Follow string means not yet followed. The other string, set
                // by menuTitleFollowed, leads to unfollow.
                if (item.getTitle().equals(getString(R.string.other_profile_static_followtext))) {
                    apiService.followUser(memberId).subscribe(followUnfollowResponse -> {
                        // Only code 0 retitles the item; other codes leave it, and a failed
                        // request shows a retry toast.
                        if (followUnfollowResponse.getErrorCode() == 0) {
                            Toast.makeText(this, "Followed", Toast.LENGTH_SHORT).show();
                            menuTitleFollowed(true);
                        }
                    }, error -> Util.showToast(this, getString(R.string.error_try_again)));
                } else {
                    apiService.unFollowUser(memberId).subscribe(followUnfollowResponse -> {
                        if (followUnfollowResponse.getErrorCode() == 0) {
                            Toast.makeText(this, "Unfollowed", Toast.LENGTH_SHORT).show();
                            menuTitleFollowed(false);
                        }
                    }, error -> Util.showToast(this, getString(R.string.error_try_again)));
                }
                break;
            case R.id.menu_share:
                showShareMenu();
                break;
            case R.id.menu_flag_photo:
                showFlag();
                break;
            case R.id.menu_download:
                // The flag makes DownloadTempPicture save the downloaded copy of the current photo
                // to the gallery.
                isSavingToCamera = true;
                runOnUiThread(() -> new DownloadTempPicture().execute(photoDetailBean));
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    private void menuTitleFollowed(boolean isFollowed) {
        // The stats reply may come before the menu is made; then the menu keeps its Follow title.
        MenuItem followItem = menu != null ? menu.findItem(R.id.menu_following) : null;
        if (followItem != null) {
            // These are the two strings that onOptionsItemSelected compares against to choose
            // follow or unfollow.
            if (isFollowed) {
                followItem.setTitle(getString(R.string.other_profile_static_followingtext));
            } else {
                followItem.setTitle(getString(R.string.other_profile_static_followtext));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        goToComments.setCompoundDrawablePadding(0);
    }

    /**
     * Only the Facebook flag is saved, so a Facebook login result that arrives after recreation is
     * still passed to the callback manager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
     * Pairs with the registration in onCreate, so the receiver never outlives the activity.
     */
    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(smsSendReceiver);
        }
        super.onDestroy();
    }

    /**
     * The current page is read before the switch, so the arrow buttons step one page from it.
     */
    @Override
    public void onClick(View view) {
        int now = viewPager.getCurrentItem();
        switch (view.getId()) {
            case R.id.toolbar_user_name:
            case R.id.toolbar_user_profile_photo:
            case R.id.toolbar_post_time:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("FeedsPhotoDetail: Clicked on toolbar photo")
                        .putContentType("Click")
                        .putContentId(String.valueOf(memberId)));
                // The signed-in user's own name opens the home screen with other_profile set; any
                // other member opens their profile screen.
                if (memberId == GMRApplication.getCurrentUser().getData().getMemberID()) {
                    Intent intent_profile = new Intent(this, HomeScreenActivity.class);
                    intent_profile.putExtra("member_id", GMRApplication.getCurrentUser().getData().getMemberID());
                    intent_profile.putExtra("other_profile", true);
                    startActivity(intent_profile);
                } else {
                    Intent intent = new Intent(this, OtherProfileActivity.class);
                    intent.putExtra("member_id", memberId);
                    startActivity(intent);
                }
                break;
            case R.id.post_camera:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("FeedsPhotoDetail: Clicked Post with Camera Button")
                        .putContentType("Click")
                        .putContentId(String.valueOf(memberId)));
                chooseUploadPhotoType();
                break;
            case R.id.send:
                // The icon goes back to plain at once, because the field or the preview is cleared
                // by the posting step.
                sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send));
                // A picked picture takes precedence, and any typed text is sent along with it as
                // the picture's comment.
                if (mHasCommentPic) {
                    postCommentPic();
                } else {
                    postComment();
                }
                break;
            case R.id.post_at:
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("FeedsPhotoDetail: Clicked on post_at button")
                        .putContentType("Click")
                        .putContentId(String.valueOf(memberId)));
                Intent at = new Intent(this, AtFollowingActivity.class);
                startActivityForResult(at, ATREQUEST_CODE);
                break;
            case R.id.previous:
                // Stops at the first page. The next button has no bound here, because ViewPager
                // clamps an index past the end to the last item.
                if (now > 0) {
                    viewPager.setCurrentItem(--now, true);
                }
                break;
            case R.id.next:
                viewPager.setCurrentItem(++now, true);
                break;
        }
    }

    /**
     * Results are checked in this order, and the first matching branch handles them: Facebook
     * login, Twitter login, edit screen, mention picker and comment picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("feedsphotodetail activity result");
        // The Facebook flag takes any result with data, whatever its request code, then posts the
        // current photo and clears the flag.
        if (isFacebookSignUp && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            fbLogin.postFacebookComment(this, photoDetailBean);
            isFacebookSignUp = false;
        } else if (requestCode == 12) {
            shareOnTwitter();
        } else if (requestCode == 5) {
            // 5 is the edit screen opened by openUpdatePhoto. The edited texts are copied into the
            // current photo in place.
            if (photoDetailBean != null) {
                PhotoDetailBean.PhotoData photoData = photoDetailBean;
                photoData.setPossessiveAdjective(data.getStringExtra("ownpic_adjective"));
                photoData.setQuestion(data.getStringExtra("ownpic_question"));
                photoData.setDescription(data.getStringExtra("ownpic_desc"));
                photoData.setYesVoteText(data.getStringExtra("ownpic_like_text"));
                photoData.setNoVoteText(data.getStringExtra("ownpic_dislike_text"));
                int currentRatingType = photoData.getRatingType();
                // A missing rating-type extra keeps the current rating type.
                photoData.setRatingType(data.getIntExtra("ownpic_rating_type", currentRatingType));
            }
        } else if (resultCode == ATRESULT_CODE) {
            // The mention picker's result is inserted at the cursor of the comment field.
            String username = data.getStringExtra("at_username");
            insertAtName(username);
            Util.log("at show");
        } else if (requestCode == CAMERAREQUEST_CODE) {
            // A comment-picture result with no path shows a not-selected toast instead of a
            // preview.
            setCommentPic(data);
            Util.log("post comment pic");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps paging going at the end of the list and makes the selected photo current; ad pages
     * hide the overlays instead.
     */
    @Override
    public void onPageSelected(int position) {
        // Reaching the last loaded page fetches the next one. With 21 items, selecting index 20
        // triggers the request; later selections of that page ask again only once it has arrived.
        if (position >= userPhotosList.size() - 1) {
            loadOtherPics();
        }
        // Only photo pages update photoDetailBean and photoId; an ad page leaves the last photo
        // current.
        if (FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA == userPhotosList.get(position).currentType) {
            photoDetailBean = userPhotosList.get(position).photoData;
            photoId = photoDetailBean.getPhotoID();
            if (!isToolbarHide) {
                showAllViews();
            }
            loadUserInfo();
            // This refresh goes to photoDetailRefreshListener, which only updates the toolbar.
            // Using photoDetailBeanListener here would append the photo again and start another
            // page load.
            GMRApi.getInstance().getGsonRequest(String.format("Photos/Get/%s", getPhotoID()), null, PhotoDetailBean.class,
                    photoDetailRefreshListener, profilePicsErrorListener);
            setArrowsVisibility(position, photoDetailBean);
        } else {
            hideAllViews();
        }
    }

    /**
     * Shows or hides the arrow buttons for the selected page.
     */
    private void setArrowsVisibility(int position, PhotoDetailBean.PhotoData currentPhoto) {
        if (userPhotosList.indexOf(currentPhoto) == userPhotosList.size() - 1 || isToolbarHide) {
            next.setVisibility(View.INVISIBLE);
        } else {
            next.setVisibility(View.VISIBLE);
        }
        // While the overlays are hidden, both arrows stay hidden; otherwise only the first page
        // hides the previous arrow.
        if (position == 0 || isToolbarHide) {
            previous.setVisibility(View.INVISIBLE);
        } else {
            previous.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fills the toolbar, like view and comment count from one photo. Member fields and the stats
     * request are used only when the photo carries its member.
     */
    private void setUserInfoToViews(PhotoDetailBean.PhotoData currentPhoto) {
        if (currentPhoto.getMember() != null) {
            photoDetailBean = currentPhoto;
            memberId = currentPhoto.getMember().getMemberID();
            toolbarUserName.setText(currentPhoto.getMember().getUserName());
            if (getApplicationContext() != null) {
                Glide.with(getApplicationContext()).load(currentPhoto.getMember().getProfilePhotoURL())
                        .apply(RequestOptions.circleCropTransform()).into(toolbarProfilePhoto);
            }
            // The stats reply sets the follow title through memberStatsListener.
            GMRApi.getInstance().getGsonRequest(String.format("Members/Stats/Get/%s", memberId),
                    null, MemberStats.class, memberStatsListener, errorListener);
        }
        // The post time is formatted relative to now by AppUtil and then put into the post-time
        // string.
        toolbarPostTime.setText(String.format(getResources().getString(R.string.feeds_photo_detail_post_statictext),
                AppUtil.getNotificationTime(currentPhoto.getCreateDate())));
        likeView.setData(currentPhoto, this);
        // The plural form follows the count, so 1 picks the singular text and 3 the plural.
        goToComments.setText(getResources().getQuantityString(R.plurals.comments_count,
                currentPhoto.getCommentsCount(), currentPhoto.getCommentsCount()));
    }

    /**
     * Likes and unlikes other members' photos; tapping your own photo only shows a tip dialog.
     */
    @Override
    public void likeClicked(@NotNull PhotoDetailBean.PhotoData photo) {
        if (photo.getMember().getMemberID() != GMRApplication.getCurrentUser().getData().getMemberID()) {
            // The view and the model change before the server replies. With 5 likes and no vote,
            // the view shows 6, myVote becomes 1 and vote 1 is sent.
            if (photo.getMyVote() != 1) {
                likeView.setLikedCount(true, photo.getYesVoteCount() + 1);
                photo.setMyVote(1);
                photo.setYesVoteCount(photo.getYesVoteCount() + 1);
                new VoteAsyncTask(1).execute();
            } else {
                likeView.setLikedCount(false, photo.getYesVoteCount() - 1);
                photo.setMyVote(0);
                photo.setYesVoteCount(photo.getYesVoteCount() - 1);
                new VoteAsyncTask(0).execute();
            }
        } else {
            Util.showDialog(getActivity(), getResources().getString(R.string.rating_own_photo_tip));
        }
    }

    /**
     * Sends one vote for photoId on a background thread, then handles the returned code on the
     * main thread.
     */
    class VoteAsyncTask extends AsyncTask<Void, Void, Integer> {

        int vote;

        public VoteAsyncTask(int vote) {
            this.vote = vote;
        }

        @Override
        protected Integer doInBackground(Void... v) {
            // The session values come from the app preferences and are added as query parameters.
            String url = GMRApiConfigUtil.GMRAPIURI();
            url += "Photos/Vote/" + photoId + "?vote=" + vote +
                    "&sid=" + GMRApplication.getPreferences().getSessionId() +
                    "&k=" + GMRApplication.getPreferences().getKey() +
                    "&sk=" + GMRApplication.getPreferences().getSessionKey();
            // Stays -1 when the request throws, and then neither case below runs.
            int errorcode = -1;
            try {
                errorcode = ImageUtil.votePhoto(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorcode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -700 shows the blocked dialog, and 0 refreshes the comment panel's photo stats; any
            // other code is only logged.
            switch (result) {
                case -700:
                    showBlockedMessage();
                    break;
                case 0:
                    getPhotoStats();
                    break;
            }
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Photo voted")
                    .putCustomAttribute("photoId", String.valueOf(photoId))
                    .putCustomAttribute("memberId", String.valueOf(memberId))
                    .putCustomAttribute("errorCode", String.valueOf(result)));
        }
    }

    /**
     * Asks before deleting the current photo; the profile-photo case goes through
     * MakeProfileAsyncTask first.
     */
    private void showDeletePicAlert() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(R.string.feeds_photo_detail_deleteown_alert_msg);
        build.setNegativeButton(R.string.feeds_photo_detail_deleteown_alert_cancel,
                (dialog, which) -> dialog.dismiss());
        build.setPositiveButton(R.string.feeds_photo_detail_deleteown_alert_delete, (dialog, which) -> {
            Util.showProgressDialog(this);
            // Deleting the current profile photo first picks another photo and makes it the
            // profile photo. MakeProfileAsyncTask resolves its ID through getPhotoID, which now
            // returns newProfilePhotoId. Without another photo, the photo is just deleted.
            if (photoId == GMRApplication.getCurrentUser().getData().getProfilePhotoID()
                    && (newProfilePhotoId = getNewProfilePhotoId()) != 0L) {
                runOnUiThread(() -> new MakeProfileAsyncTask().execute());
            } else {
                deletePhoto();
            }
        });
        build.create().show();
    }

    /**
     * Makes the current photo, or a pending replacement, the profile photo through getPhotoID.
     */
    private void makeProfilePhoto() {
        runOnUiThread(() -> new MakeProfileAsyncTask().execute());
    }

    /**
     * Opens the edit screen with the current texts and the temp file path; request code 5 brings
     * the edits back into onActivityResult.
     */
    private void openUpdatePhoto() {
        if (photoDetailBean != null) {
            Intent intent = new Intent(this, UpdateProfilePhotoActivity.class);
            intent.putExtra("ownpic_path", mPath);
            intent.putExtra("photo_id", photoDetailBean.getPhotoID());
            intent.putExtra("ownpic_adjective", photoDetailBean.getPossessiveAdjective());
            intent.putExtra("ownpic_question", photoDetailBean.getQuestion());
            intent.putExtra("ownpic_desc", photoDetailBean.getDescription());
            intent.putExtra("ownpic_like_text", photoDetailBean.getYesVoteText());
            intent.putExtra("ownpic_dislike_text", photoDetailBean.getNoVoteText());
            intent.putExtra("ownpic_rating_type", photoDetailBean.getRatingType());
            // Before the current photo is known, a retry toast shows instead.
            startActivityForResult(intent, 5);
            finish();
        } else {
            Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With a replacement pending, the local user data takes the current photo first, and then the
     * server delete of photoId runs.
     */
    private void deletePhoto() {
        if (newProfilePhotoId != 0L) {
            updateUserDataProfilePhoto();
        }
        runOnUiThread(() -> new DeleteOwnPicAsyncTask().execute());
    }

    /**
     * Copies the current photo's ID and URL into the signed-in user's data; without a current
     * photo the data is stored back unchanged.
     */
    private void updateUserDataProfilePhoto() {
        MemberLoginBean.LoginData loginData = GMRApplication.getCurrentUser().getData();
        if (photoDetailBean != null) {
            loginData.setProfilePhotoID(photoDetailBean.getPhotoID());
            loginData.setProfilePhotoURL(photoDetailBean.getPhotoURL());
        }
        GMRApplication.getCurrentUser().setData(loginData);
    }

    /**
     * Sets the profile photo on the server for getPhotoID, then updates local user data and the
     * toolbar avatar whatever code comes back.
     */
    private class MakeProfileAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Void... v) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            // Runs off the main thread; the URL carries the photo ID and the session values.
            return ImageUtil.makeProfile(url + "Members/SetProfilePhoto/" + getPhotoID() +
                    "?sid=" + GMRApplication.getPreferences().getSessionId()
                    + "&k=" + GMRApplication.getPreferences().getKey()
                    + "&sk=" + GMRApplication.getPreferences().getSessionKey());
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Reads photoDetailBean, which is still the photo on screen at this point.
            updateUserDataProfilePhoto();
            updateUserImage();
            // On a delete of the profile photo, the replacement is fetched next; its download
            // then runs the delete.
            if (newProfilePhotoId != 0L) {
                loadSelectedPic();
            }
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Make Profile Photo")
                    .putCustomAttribute("memberId", String.valueOf(memberId)));
        }
    }

    /**
     * Picks another of the user's photos to become the profile photo, scanning from the end. The
     * IDs [3, 8, 10] with photoId 10 give 8, and 0 means none.
     */
    private long getNewProfilePhotoId() {
        long newPhotoId = 0;
        List<Long> userPhotoId = Util.getCurrentUserPhotosId(this);
        // The first ID from the end that differs from photoId wins, so a list holding only this
        // photo gives 0.
        for (int i = userPhotoId.size() - 1; i >= 0; i--) {
            if (photoId != userPhotoId.get(i)) {
                newPhotoId = userPhotoId.get(i);
                break;
            }
        }
        return newPhotoId;
    }

    /**
     * Deletes photoId on the server, and then the screen closes with result code 2 whatever the
     * code returned.
     */
    private class DeleteOwnPicAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Void... v) {
            GMRAppPreferences pref = GMRApplication.getPreferences();
            // The URL is built from photoId, not getPhotoID, so a pending replacement doesn't
            // change which photo is deleted.
            return ImageUtil.deleteOwnPic(GMRApiConfigUtil.GMRAPIURI() + "Photos/Delete/" + photoId +
                    "?sid=" + pref.getSessionId() +
                    "&k=" + pref.getKey() +
                    "&sk=" + pref.getSessionKey());
        }

        @Override
        protected void onPostExecute(Integer result) {
            Util.closeProgressDialog();
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Delete Own Photo")
                    .putCustomAttribute("memberId", String.valueOf(memberId))
                    .putCustomAttribute("errorCode", result));
            // Returns the caller's position so it can match the item this screen was opened from.
            Intent intent = new Intent();
            intent.putExtra("viewpager_position", viewPagerPosition);
            setResult(2, intent);
            finish();
        }
    }

    /**
     * Opens the chat-request dialog for the member, using the username from the current photo;
     * without that photo, it logs and shows a retry toast.
     */
    private void sendRequest(long memberid) {
        if (photoDetailBean != null && photoDetailBean.getMember() != null) {
            chatRequest = new ChatRequest(this);
            chatRequest.createSendChatRequestDialog(memberid, photoDetailBean.getMember().getUserName());
        } else {
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: can't sendRequest"));
            Util.showToast(getActivity(), getString(R.string.error_try_again));
        }
    }

    /**
     * Second step of the comment chain: it keeps the whole detail reply for the adapter and then
     * asks for the comments.
     */
    private Response.Listener<PhotoDetailBean> photoDetailBeanListenerComments = new Response.Listener<PhotoDetailBean>() {
        @Override
        public void onResponse(PhotoDetailBean response) {
            if (response != null && response.getData() != null &&
                    !GMRResponseUtil.checkCodeError(response.getErrorCode(), FeedsPhotoDetailActivity.this)) {
                // -400 shows the same not-found alert as the first photo fetch.
                if (response.getErrorCode() == -400) {
                    notFoundPicAlert();
                } else {
                    // Must be stored before loadComments, since the comments reply hands it to
                    // CommentsAdapter.
                    mPhotoDetailBean = response;
                    loadComments();
                }
            }
        }
    };

    /**
     * Last step of the comment chain. It fills the panel, follows up a just-posted comment,
     * toggles the empty view and reveals a requested comment.
     */
    private Response.Listener<PhotoCommentsObject> commentsListener = new Response.Listener<PhotoCommentsObject>() {
        @Override
        public void onResponse(PhotoCommentsObject response) {
            Util.closeProgressDialog();
            if (response != null && response.getData() != null) {
                if (GMRResponseUtil.checkCodeError(response.getErrorCode(), FeedsPhotoDetailActivity.this)) {
                    return;
                }
                commentsList = response.getData();
                // The first reply builds the adapter; later replies refill the same adapter.
                if (recyclerView.getAdapter() == null) {
                    updateUI();
                } else {
                    commentsAdapter.addAll(commentsList, mPhotoDetailBean);
                }
                if (isCommentPost) {
                    // Scrolls to the last row so the new comment is in view.
                    recyclerView.scrollToPosition(commentsAdapter.getItemCount() - 1);
                    isCommentPost = !isCommentPost;
                    if (photoDetailBean == null) {
                        return;
                    }
                    // The label is raised by one from the current photo's count. A photo with 4
                    // comments now shows the text for 5.
                    goToComments.setText(getResources().getQuantityString(R.plurals.comments_count,
                            photoDetailBean.getCommentsCount() + 1, photoDetailBean.getCommentsCount() + 1));
                }
                if (commentsList.size() > 0) {
                    noComments.setVisibility(View.GONE);
                } else {
                    noComments.setVisibility(View.VISIBLE);
                }
                // Cleared only when the comment is found, so a later reload tries to reveal it
                // again.
                if (mCommentId != 0) {
                    if (mCommentId != 0L) {
                        mainLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    if (commentsAdapter != null) {
                        int commentPosition = commentsAdapter.getCommentPosition(mCommentId);
                        if (commentPosition >= 0) {
                            // Adapter rows run one ahead of comment indexes, the same offset that
                            // LikeCommentAsyncTask removes with position minus 1.
                            recyclerView.smoothScrollToPosition(commentPosition + 1);
                            mCommentId = 0L;
                        }
                    }
                }
            }
            // Stops the pull-to-refresh spinner; an error code returned earlier leaves this line
            // unreached.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    private Response.ErrorListener errorCommentsListener = error -> {
        Util.closeProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Starts the comment chain for getPhotoID; the reply goes to photoDetailBeanListenerComments.
     */
    private void loadPhotoDetail() {
        GMRApi.getInstance().getGsonRequest(String.format("Photos/Get/%s", getPhotoID()), null, PhotoDetailBean.class,
                photoDetailBeanListenerComments, errorCommentsListener);
    }

    /**
     * Always the same query for the whole comment range of getPhotoID; each reply replaces the
     * shown list.
     */
    private void loadComments() {
        GMRApi.getInstance().getGsonRequest(String.format("Photos/Comments/GetRange/%s", getPhotoID()), "&count=0&start=0",
                PhotoCommentsObject.class, commentsListener, errorCommentsListener);
    }

    /**
     * Builds and attaches the comments adapter once, and only while the activity is alive.
     */
    private void updateUI() {
        if (recyclerView.getAdapter() == null && isAlive()) {
            commentsAdapter = new CommentsAdapter(commentsList, mPhotoDetailBean, getActivity());
            commentsAdapter.setAdapterItemsClickListener(this);
            recyclerView.setAdapter(commentsAdapter);
            if (!commentsList.isEmpty()) {
                commentsAdapter.addAll(commentsList, mPhotoDetailBean);
            }
        }
    }

    private void loadUserInfo() {
        // By default the photo is fetched by its ID. Otherwise the member is fetched first, once,
        // and that member's profile photo ID becomes photoId before the photo and its comments
        // load.
        if (searchByPhotoId) {
            loadPhotoDetail();
        } else {
            runOnUiThread(() -> new LoadMemberInformationAsyncTask().execute());
        }
        logCurrentUserPhotoUrl();
    }

    /**
     * Looks up memberId off the main thread and yields that member's profile photo ID, or null.
     */
    class LoadMemberInformationAsyncTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            url += "Members/Get/" + memberId + "?";
            MemberBean member = null;
            try {
                member = ImageUtil.getUserInformation(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the member could not be read, e.g. with no network.
            return member != null && member.getData() != null ? member.getData().getProfilePhotoId() : null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // From here on, getPhotoID and every later request use the member's profile photo;
            // without the member, the photo that the screen was opened with stays.
            if (result != null) {
                photoId = result;
            }
            // Later reloads, after a swipe or a posted comment, keep to the photo by its ID.
            searchByPhotoId = true;
            loadPhotoDetail();
        }
    }

    /**
     * Reloads the photo stats after a vote, so the comment panel shows the new numbers.
     */
    private void getPhotoStats() {
        GMRApi.getInstance().getGsonRequest(String.format("Photos/Stats/Get/%s", getPhotoID()), null, PhotoStatsData.class,
                photoStatsListener, errorCommentsListener);
    }

    /**
     * Passes the stats to the comment adapter only for code 0, with data present and the adapter
     * already built.
     */
    private Response.Listener<PhotoStatsData> photoStatsListener = new Response.Listener<PhotoStatsData>() {
        @Override
        public void onResponse(PhotoStatsData response) {
            if (response != null) {
                if (!GMRResponseUtil.checkCodeError(response.getErrorCode(), FeedsPhotoDetailActivity.this)) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null && commentsAdapter != null) {
                            commentsAdapter.refreshDetail(response.getData());
                            commentsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens PhotoActivity for a comment picture; its result returns under CAMERAREQUEST_CODE.
     */
    private void chooseUploadPhotoType() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_option)
                .setItems(R.array.picture_chooser, (dialog, which) -> {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    // Item 0 asks for the camera and item 1 for the gallery; the extra keys are
                    // spelled as PhotoActivity reads them.
                    switch (which) {
                        case 0:
                            intent.putExtra("take_from_camera", true);
                            break;
                        case 1:
                            intent.putExtra("take_from_iamges", true);
                            break;
                    }
                    // Marks the request as a comment picture, whichever source was chosen.
                    intent.putExtra("photo_comment_pic", true);
                    startActivityForResult(intent, CAMERAREQUEST_CODE);
                }).setOnCancelListener(dialog -> dialog.dismiss())
                .create().show();
    }

    /**
     * Takes the typed text for the picture comment and clears the field and the preview before the
     * upload runs.
     */
    private void postCommentPic() {
        Util.showProgressDialog(this);
        // Captured before the field is cleared; the upload reads it later from the background
        // thread.
        mPostComment = messageEditText.getText().toString();
        messageEditText.setText("");
        commentPic.setImageBitmap(null);
        commentPic.setVisibility(View.GONE);
        runOnUiThread(() -> new PostCommentPicAsyncTask().execute());
    }

    /**
     * Uploads the picked picture with its text as a comment on the photo held in mPhotoDetailBean.
     */
    class PostCommentPicAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            url += "Photos/Comments/Add/" + mPhotoDetailBean.getData().getPhotoID() +
                    "?sid=" + GMRApplication.getPreferences().getSessionId() +
                    "&k=" + GMRApplication.getPreferences().getKey() +
                    "&sk=" + GMRApplication.getPreferences().getSessionKey();
            // Stays -1 when the picture can't be read or sent.
            int errorCode = -1;
            try {
                errorCode = ImageUtil.uploadCommentPhoto(url, Util.encodeImageToString(pic_path), mPostComment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared whatever the result, so the next send posts plain text unless a new picture
            // is picked.
            mHasCommentPic = false;
            Util.hideKeyboard(FeedsPhotoDetailActivity.this);
            // Reacts only while the activity is alive and the code passes checkCodeError.
            if (isAlive() && result != null && !GMRResponseUtil.checkCodeError(result, FeedsPhotoDetailActivity.this)) {
                switch (result) {
                    case -700:
                        showBlockedMessage();
                        break;
                    case 0:
                        loadUserInfo();
                        break;
                }
                // On success the dialog stays open, and the comments listener closes it when the
                // reload arrives.
                if (result != 0) {
                    Util.closeProgressDialog();
                }
                Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Post Comment Picture")
                        .putCustomAttribute("errorCode", String.valueOf(result)));
            }
        }
    }

    /**
     * Posts the field's text as a comment on photoId; an empty field shows a toast and sends
     * nothing.
     */
    private void postComment() {
        if (!messageEditText.getText().toString().equals("")) {
            messageEditText.clearFocus();
            mPostComment = messageEditText.getText().toString();
            Util.showProgressDialog(this);
            // The body carries the text plus fixed location and source fields.
            JSONObject jsonMessage = new JSONObject();
            try {
                jsonMessage.put("Comment", mPostComment);
                jsonMessage.put("Latitude", String.valueOf(45));
                jsonMessage.put("Longitude", String.valueOf(45));
                jsonMessage.put("Source", String.valueOf(1));
                // The reply goes to sendPhotoCommentListener, which reloads the comments on
                // success.
                GMRApi.getInstance().postJsonObject("Photos/Comments/Add/" + photoId, null, jsonMessage,
                        sendPhotoCommentListener, sendPhotoCommentErrorListener);
                Util.hideKeyboard(this);
            } catch (JSONException e) {
                LogIt.e(this, e, e.getMessage());
            }
            // The field is cleared as soon as the request has been handed off, before any reply.
            messageEditText.setText("");
        } else {
            Toast.makeText(this, R.string.enter_comment_alert, Toast.LENGTH_SHORT).show();
        }
    }

    private Response.ErrorListener sendPhotoCommentErrorListener = error -> {
        Util.closeProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Reads the code from the reply. 0 reloads the comments in posted mode, -700 shows the blocked
     * dialog, and other codes are logged.
     */
    private Response.Listener<JSONObject> sendPhotoCommentListener = response -> {
        Util.closeProgressDialog();
        if (!TextUtils.isEmpty(response.toString())) {
            try {
                // A reply whose code can't be parsed only logs an error.
                int errorCode = ErrorCodeJsonParse.errorCodeParse(response.toString());
                if (!GMRResponseUtil.checkCodeError(errorCode, this)) {
                    if (errorCode != 0) {
                        LogIt.w(FeedsPhotoDetailActivity.class, "Chat state error code is: ", errorCode);
                        switch (errorCode) {
                            case -700:
                                showBlockedMessage();
                        }
                    } else {
                        // Tells commentsListener to scroll to the end and raise the count label.
                        isCommentPost = true;
                        loadComments();
                    }
                }
            } catch (JSONException e) {
                LogIt.e(this, "Error sending comment");
            }
        } else {
            LogIt.e(this, "Error sending comment, response was empty");
        }
    };

    /**
     * Shows the blocked-user dialog, and only while the activity is alive.
     */
    private void showBlockedMessage() {
        if (getApplicationContext() != null && isAlive()) {
            DialogUtil.createAlertDialog(this, null, getString(R.string.blocked_user_dialog));
        }
    }

    private void insertAtName(String comment) {
        int index = messageEditText.getSelectionStart();
        Editable edit = messageEditText.getEditableText();
        // With no cursor or the cursor at the end, the text is appended; in "hi" a cursor at 0
        // inserts in front, and at 2 appends.
        if (index < 0 || index >= edit.length()) {
            edit.append(comment);
        } else {
            edit.insert(index, comment);
        }

    }

    /**
     * Shows the picked picture as a small round preview and switches the send button to picture
     * mode.
     */
    private void setCommentPic(Intent data) {
        if (data != null && data.getStringExtra("screen_shot_img") != null) {
            sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_red));
            pic_path = data.getStringExtra("screen_shot_img");
            Util.log("pic path:" + pic_path);
            // The previous preview bitmap is recycled before a new one replaces it.
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            commentPic.setVisibility(View.VISIBLE);
            // Decoded at about 100 by 100 pixels, which is enough for the preview, while the
            // upload encodes the file from pic_path.
            mBitmap = imageUtils.decodeSampledBitmapFromResource(pic_path, 100, 100);
            Glide.with(getApplicationContext()).load(mBitmap)
                    .apply(RequestOptions.circleCropTransform()).into(commentPic);
            mHasCommentPic = true;
        } else {
            Toast.makeText(this, getString(R.string.feeds_photo_detail_image_not_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back first collapses an open comments panel; only a collapsed panel lets back leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mainLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mainLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The keyboard is hidden after finishing, on every path that closes this screen.
     */
    @Override
    public void finish() {
        super.finish();
        Util.hideKeyboard(getActivity());
    }

    /**
     * Reloads everything from the new extras through initIntentValues, then shows the comments
     * from the top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentValues(intent);
        // The comment list scrolls back to its first row for the new photo.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Called after the Twitter login screen returns. It shares only if that login was started for
     * a share, and tells the user when login still failed.
     */
    public void shareOnTwitter() {
        if (pendingRequest) {
            pendingRequest = false;
            if (!TwitterLogin.isConnected()) {
                Toast.makeText(this, R.string.twitter_photo_detail_cannot_send_tweet, Toast.LENGTH_LONG).show();
                LogIt.e(this, "Twitter accessToken or accessTokenSecret are empty. We can not make a twitter share.");
            } else {
                runOnUiThread(() -> new TwitterLogin.ShareOnTwitterAsync(this,
                        photoDetailBean).execute());
            }
        }
    }

    /**
     * Reports the current photo with a reason ID; the returned code only closes the progress
     * dialog.
     */
    private class FlagAsyncTask extends AsyncTask<Long, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            Util.closeProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(getActivity());
        }

        @Override
        protected Integer doInBackground(Long... v) {
            LogIt.d("reasonId = ", String.valueOf(v[0]));
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Flag Photo")
                    .putCustomAttribute("reasonId", String.valueOf(v[0])));
            String url = GMRApiConfigUtil.GMRAPIURI();
            // The reason ID goes into the URL and is also passed to the helper on its own.
            url += "Photos/Report/Add/" + photoId + "?k=" +
                    GMRApplication.getPreferences().getKey() +
                    "&sid=" + GMRApplication.getPreferences().getSessionId() +
                    "&reasonid=" + v[0] +
                    "&sk=" + GMRApplication.getPreferences().getSessionKey();

            return ImageUtil.flagUser(url, v[0]);
        }
    }

    /**
     * The share dialog: item 0 posts to Facebook, 1 to Twitter, 2 sends an SMS and 3 sends an
     * email, all for the current photo.
     */
    private void showShareMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.share_menu, (dialog, which) -> {
            switch (which) {
                case 0:
                    LogIt.user(this, "User clicked in Facebook share");
                    isFacebookSignUp = true;
                    if (fbLogin.hasUserPublishPermissions()) {
                        fbLogin.postFacebookComment(this, photoDetailBean);
                    } else {
                        fbLogin.performLoginWithPublishPermissions(this);
                    }
                    break;
                case 1:
                    LogIt.user(this, "User clicked in Twitter share");
                    checkTwitterCredentials();
                    break;
                case 2:
                    // The count and flag taken here are what the SMS receiver's timer compares
                    // against.
                    currentSms = Util.getCountSentSMS(this);
                    isSendSms = true;
                    String content = String.format(getString(R.string.feeds_photo_detail_share_sms_content),
                            photoDetailBean.getPossessiveAdjective() + " " + photoDetailBean.getQuestion(),
                            photoDetailBean.getShareURL());
                    Util.sendSMS(this, content);
                    Answers.getInstance().logShare(new ShareEvent()
                            .putMethod("SendSMS")
                            .putContentName(content)
                            .putContentType("sms")
                            .putContentId(photoDetailBean.getShareURL()));
                    break;
                // Both the subject and the body join the possessive adjective and the question;
                // the body also carries the share URL.
                case 3:
                    String subject = String.format(getString(R.string.feeds_photo_detail_share_email_subject),
                            photoDetailBean.getPossessiveAdjective() + " " + photoDetailBean.getQuestion());
                    String email_content = String.format(getString(R.string.feeds_photo_detail_share_email_content),
                            photoDetailBean.getPossessiveAdjective() + " " + photoDetailBean.getQuestion(),
                            photoDetailBean.getShareURL());
                    Util.sendEmail(this, subject, email_content);
                    Answers.getInstance().logShare(new ShareEvent()
                            .putMethod("SendEmail")
                            .putContentName(email_content)
                            .putContentType("email")
                            .putContentId(photoDetailBean.getShareURL()));
                    break;
            }
        });
        builder.show();
    }

    /**
     * Without Twitter credentials, it opens the login screen and marks the share as pending;
     * otherwise it shares at once.
     */
    private void checkTwitterCredentials() {
        if (!TwitterLogin.isConnected()) {
            pendingRequest = true;
            Intent intent = new Intent(this, TwitterWebViewActivity.class);
            startActivityForResult(intent, 12);
        } else {
            runOnUiThread(() -> new TwitterLogin.ShareOnTwitterAsync(this,
                    photoDetailBean).execute());
        }
    }

    /**
     * Lets the user pick one flag reason and sends it as a 1-based ID.
     */
    private void showFlag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.feeds_photo_detail_selectreason)
                .setSingleChoiceItems(R.array.feeds_detail_flag_array, -1, null)
                .setPositiveButton(R.string.alert_dialog_ok, (dialogInterface, which) -> {
                    ListView lw = ((AlertDialog) dialogInterface).getListView();
                    // The list's adapter returns the position as item ID; with no choice the
                    // position is -1, which yields -1.
                    long checkedPosition = lw.getAdapter().getItemId(lw.getCheckedItemPosition());
                    // The third reason, at position 2, is sent as reason 3; no choice gives a
                    // retry toast.
                    if (checkedPosition != -1) {
                        runOnUiThread(() -> new FlagAsyncTask().execute(1 + checkedPosition));
                    } else {
                        Util.showToast(getActivity(), getString(R.string.error_try_again));
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, (dialogInterface, which) -> {

        });
        builder.show();
    }

    /**
     * Closes the progress dialog and shows the signed-in user's profile photo in the toolbar after
     * a profile change.
     */
    private void updateUserImage() {
        Util.closeProgressDialog();
        String photoUrl = GMRApplication.getCurrentUser().getData().getProfilePhotoURL();
        Util.log("current user photo url:" + photoUrl);
        Glide.with(this).load(photoUrl).apply(RequestOptions.circleCropTransform()).into(toolbarProfilePhoto);
    }

    /**
     * Saves the bitmap into the device's image store after checking for writable storage and free
     * space, and reports the outcome.
     */
    private void saveToCamera(Bitmap image, String title, String description) {
        if (!FileSystemUtil.isWritableSDCardPresent()) {
            LogIt.w(ImageUtil.class, "Can't save image to gallery, SD Card not present or doesn't have write permissions");
            DialogUtil.createAlertDialog(this, R.string.generic_error_title,
                    R.string.feeds_photo_detail_save_to_camera_no_sd_card);
        } else {
            String media = null;
            if (image != null) {
                // The bitmap's size is compared against the free storage reported by
                // FileSystemUtil before writing.
                long imageSize = ImageUtil.getBitmapMegaByteSize(image);
                if (FileSystemUtil.getAvailableStorageSpace() < imageSize) {
                    DialogUtil.createAlertDialog(this, R.string.generic_error_title,
                            R.string.feeds_photo_detail_save_to_camera_no_space);
                } else {
                    // MediaStore gives back the new image's URI string, or null when the insert
                    // failed.
                    media = MediaStore.Images.Media.insertImage(getContentResolver(), image, title, description);
                }
            }
            // A null here covers a null bitmap, too little space and a failed insert, and all
            // three show the same error dialog.
            if (media != null) {
                Toast.makeText(this, getString(R.string.feeds_photo_detail_save_to_camera), Toast.LENGTH_SHORT).show();
                LogIt.d(this, "Image saved to SD Card", media);
            } else {
                DialogUtil.createAlertDialog(this, R.string.generic_error_title,
                        R.string.feeds_photo_detail_save_to_camera_error);
                LogIt.e(this, "Error saving image into the SD Card");
            }
        }
    }

    /**
     * Downloads a scaled copy of a photo to a temp file. Afterwards it may save it to the gallery
     * and may continue a pending profile-photo delete.
     */
    private class DownloadTempPicture extends AsyncTask<PhotoDetailBean.PhotoData, Void, File> {
        private PhotoDetailBean.PhotoData photo;

        @Override
        protected File doInBackground(PhotoDetailBean.PhotoData... params) {
            File file = null;
            photo = params[0];
            try {
                // Asks for the scaled image URL with the _pr suffix and writes it to the temp
                // media directory under a fixed name.
                file = FileSystemUtil.downloadFileFromURL("temp_getmerated_camera.jpg",
                        FileSystemUtil.getTempMediaDirectory("TEMP_MEDIA"),
                        Util.getScaleImgUrl(photo.getPhotoURL(), "_pr"));
            } catch (IOException e) {
                LogIt.e(FeedsPhotoDetailActivity.this, e, e.getMessage());
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                // A failed download leaves mPath as it was.
                mPath = result.getAbsolutePath();
            }
            // Runs for the download menu item, and also for a photo fetch that was started while
            // the flag was set.
            if (isSavingToCamera) {
                Bitmap bitmap = imageUtils.decodeSampledBitmapFromResource(mPath, DeviceUtil.getScreenSize().getWidth(), DeviceUtil.getScreenSize().getHeight());
                saveToCamera(bitmap, "", "");
                isSavingToCamera = false;
                Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Save Photo")
                        .putCustomAttribute("memberId", String.valueOf(memberId)));
            }
            // A chosen replacement profile photo means a delete is pending, so once the replacement
            // is downloaded, the local user data takes it and the delete runs.
            if (newProfilePhotoId == photo.getPhotoID()) {
                photoDetailBean = photo;
                updateUserDataProfilePhoto();
                deletePhoto();
            }
        }
    }

    /**
     * A tap on a pager photo toggles the overlays: the toolbar, like view, bottom bar and arrows.
     */
    @Override
    public void photoClicked() {
        isToolbarHide = !isToolbarHide;
        if (isToolbarHide) {
            hideAllViews();
        } else {
            showAllViews();
        }
    }

    /**
     * Slides the overlays off screen in 100 ms and turns the status bar black.
     */
    private void hideAllViews() {
        int animationDuration = 100;
        // Each overlay moves past its own size plus 50 px, so it ends fully off screen.
        dragView.animate().translationY(goToComments.getHeight() + 50).setDuration(animationDuration);
        toolbar.animate().translationY(-toolbar.getHeight() - 50).setDuration(animationDuration);
        likeView.animate().translationX(-likeView.getWidth() - 50).setDuration(animationDuration).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        likeView.setVisibility(View.INVISIBLE);
                    }
                });
        previous.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        setStatusBarColor(R.color.black);
    }

    /**
     * Slides the overlays back and restores the status bar colour; the arrows show except at the
     * first or last page.
     */
    private void showAllViews() {
        int animationDuration = 100;
        setStatusBarColor(R.color.colorPrimaryDark);
        // Both checks use the pager's current index, so the arrows match the page on screen.
        if (viewPager.getCurrentItem() != 0) {
            previous.setVisibility(View.VISIBLE);
        }
        if (viewPager.getCurrentItem() != userPhotosList.size() - 1) {
            next.setVisibility(View.VISIBLE);
        }
        dragView.animate().translationY(0).setDuration(animationDuration);
        toolbar.animate().translationY(0).setDuration(animationDuration);
        // The like view is made visible when the slide starts, undoing the INVISIBLE set at the
        // end of hideAllViews.
        likeView.animate().translationX(0).setDuration(animationDuration).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        likeView.setVisibility(View.VISIBLE);
                    }
                });
        mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColor));
    }

    /**
     * Clears translucency and lets the window draw the status bar, so that a colour can take
     * effect.
     */
    private void setStatusBarColor(@ColorRes int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour is set only on releases newer than Lollipop, which means API 22 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(color));
        }
    }

    /**
     * Builds the pager adapter on userPhotosList and routes page taps to photoClicked.
     */
    private void initViewPagerAdapter() {
        adapter = new PhotosViewPagerAdapterWithAd(userPhotosList, getActivity());
        viewPager.setAdapter(adapter);
        adapter.setViewPagerClickListener(this);
    }

    /**
     * Loads the member record for the toolbar name and photo as soon as the screen opens.
     */
    private class LoadProfilePhotoUrlAsyncTask extends AsyncTask<Void, Void, MemberBean> {

        @Override
        protected MemberBean doInBackground(Void... params) {
            String url = GMRApiConfigUtil.GMRAPIURI();
            url += "Members/Get/" + memberId + "?";
            MemberBean member = null;
            try {
                member = ImageUtil.getUserInformation(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            assert member != null;
            return member;
        }

        @Override
        protected void onPostExecute(MemberBean result) {
            // Fills the toolbar only for a usable reply while the activity is alive.
            if (result != null && result.getData() != null && isAlive()) {
                toolbarUserName.setText(result.getData().getUserName());
                if (getApplicationContext() != null) {
                    Glide.with(getApplicationContext()).load(result.getData().getProfilePhotoUrl())
                            .apply(RequestOptions.circleCropTransform()).into(toolbarProfilePhoto);
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting the comment at the given position.
     */
    @Override
    public void deleteCommentClicked(int position) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(R.string.dialog_comment_title);
        build.setPositiveButton(R.string.dialog_comment_positive_button,
                (dialogInterface, which) -> new DeleteCommentAsyncTask().execute(position));
        build.setNegativeButton(R.string.dialog_comment_negative_button, null);
        build.show();
    }

    /**
     * Deletes the comment at the given position of commentsList and updates the panel on code 0.
     */
    class DeleteCommentAsyncTask extends AsyncTask<Integer, Void, Integer> {

        int commentPosition;

        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(FeedsPhotoDetailActivity.this);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The position is kept for onPostExecute, which removes the same comment from the
            // adapter.
            commentPosition = params[0];
            String url = GMRApiConfigUtil.GMRAPIURI();
            return ImageUtil.deleteComment(url + String.format("Photos/Comments/Delete/%d",
                    commentsList.get(commentPosition).getPhotoCommentID()) +
                    "?sid=" + GMRApplication.getPreferences().getSessionId() +
                    "&k=" + GMRApplication.getPreferences().getKey() +
                    "&sk=" + GMRApplication.getPreferences().getSessionKey());
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            // Any other code keeps the comment, and only the progress dialog closes.
            if (errorCode == 0) {
                commentsAdapter.removeComment(commentsList.get(commentPosition));
                // The label uses the adapter's row count after removal minus one, so 6 rows left
                // read as 5 comments.
                goToComments.setText(getResources().getQuantityString(R.plurals.comments_count,
                        commentsAdapter.getItemCount() - 1, commentsAdapter.getItemCount() - 1));
            }
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Delete Comment")
                    .putCustomAttribute("errorCode", String.valueOf(errorCode)));
            Util.closeProgressDialog();
        }
    }

    /**
     * The adapter reports the comment's ID and row position; the task flips the like state shown
     * for that comment.
     */
    @Override
    public void likeHeartClicked(boolean isLiked, int likesCount, int commentId, int position) {
        new LikeCommentAsyncTask(isLiked, likesCount, position).execute(commentId);
    }

    /**
     * Flips a comment's like state in the view first, sends the matching request, and restores the
     * old state only on -700.
     */
    class LikeCommentAsyncTask extends AsyncTask<Integer, Void, Integer> {

        private boolean isLiked;
        private int commentPosition;
        private int likesCount;

        public LikeCommentAsyncTask(boolean isLiked, int likesCount, int position) {
            this.isLiked = isLiked;
            this.commentPosition = position;
            this.likesCount = likesCount;
        }

        @Override
        protected void onPreExecute() {
            // Liked with 3 becomes unliked with 2, and unliked with 3 becomes liked with 4; the
            // row index is the position minus one.
            commentsAdapter.refreshLikeComment(commentPosition - 1, !isLiked, isLiked ? likesCount - 1 : likesCount + 1);
            commentsAdapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Util.log("like comment position: " + commentPosition);
            String url = GMRApiConfigUtil.GMRAPIURI();
            // Read after the flip, so true means the user has just liked, and the Like endpoint is
            // used.
            mLiked = commentsAdapter.isLiked(commentPosition - 1);
            int likeCommentErrorCode = -1;
            // The comment ID from execute goes into the URL path.
            url += "Photos/Comments/" + (!mLiked ? "UnLike" : "Like") + "/" + integers[0] +
                    "?sid=" + GMRApplication.getPreferences().getSessionId() +
                    "&k=" + GMRApplication.getPreferences().getKey() +
                    "&sk=" + GMRApplication.getPreferences().getSessionKey();
            try {
                likeCommentErrorCode = ImageUtil.likeComment(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return likeCommentErrorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Util.log("ErrorCode:" + result);
            // Code 0 only logs; any code other than 0 and -700 leaves the flipped state in place.
            if (result == 0) {
                LogIt.d(getBaseContext(), "Comment on position " + (commentPosition - 1) + " liked successfully");
            } else if (result == -700) {
                showBlockedMessage();
                // Puts back the state and count from before the tap.
                commentsAdapter.refreshLikeComment(commentPosition - 1, isLiked, likesCount);
                commentsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void commentUserNameAtClicked(PhotoCommentsObject.CommentObject comment) {
        if (recyclerView == null) {
            Util.log("recyclerView is null");
        }
        String postCommentTxt = String.format("@%1$s ", comment.getMember().getUserName());
        insertAtName(postCommentTxt);
    }

    /**
     * Opens the comment's picture in the full-size preview screen.
     */
    @Override
    public void commentPhotoClicked(PhotoCommentsObject.CommentObject comment) {
        Intent intent = new Intent(this, ProfileHeadPreviewActivity.class);
        intent.putExtra("profile_photo_url", comment.getCommentPhotoURL());
        startActivity(intent);
    }

    /**
     * The signed-in user's own avatar opens the home screen; any other member's avatar opens their
     * profile.
     */
    @Override
    public void userProfilePhotoClicked(PhotoCommentsObject.CommentObject comment) {
        long commentMemberId = comment.getMember().getMemberID();
        if (commentMemberId == GMRApplication.getCurrentUser().getData().getMemberID()) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.putExtra("member_id", commentMemberId);
            intent.putExtra("other_profile", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OtherProfileActivity.class);
            intent.putExtra("member_id", commentMemberId);
            startActivity(intent);
        }
    }

    /**
     * Logs the signed-in user's profile photo URL; called on every loadUserInfo.
     */
    private void logCurrentUserPhotoUrl() {
        String photoUrl = GMRApplication.getCurrentUser().getData().getProfilePhotoURL();
        Util.log("current user photo url:" + photoUrl);
    }

}
