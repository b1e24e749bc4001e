/*
 * Shows a paged list of activity or notification items in a RecyclerView, with native ads placed
 * between items by a MoPub adapter that wraps NotificationsAdapter. initComponents builds the
 * views, the adapter and the ad wrapper, then starts the first load. loadData picks the request
 * from the feed type, so setFragmentFeed has to be called before the view is created; the scroll
 * listener and swipe-to-refresh call loadData again. Every request shares activityListener and
 * errorListener, which clear isRunning, move the beforeFeedId cursor and append the page to the
 * adapter. Clicking an item opens a screen chosen by its feed type ID.
 */
package com.ixsarex.getmerated.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsChatWithEachOtherActivity;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.OtherProfileActivity;
import com.ixsarex.getmerated.adapters.NotificationsAdapter;
import com.ixsarex.getmerated.bo.ActivityObject;
import com.ixsarex.getmerated.bo.ChatImageBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener;
import com.ixsarex.getmerated.utils.Util;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of three feeds, 20 items per request, paged with the beforeFeedId cursor.
 * NotificationsAdapter is wrapped in a MoPub adapter that inserts native ads.
 */
public class ActivityItemFragment extends GetMeRatedFragment implements NotificationsAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds only the latest page, because onResponse replaces it with the response data; the
     * accumulated items live in the adapter.
     */
    private List<ActivityObject.ActivityItem> notificationList = new ArrayList<>();
    private NotificationsAdapter adapter;
    /**
     * Set by every request method and cleared by both listeners; onLoadMore checks it so scrolling
     * cannot start a second page while one is in flight, but swipe-to-refresh does not check it.
     */
    private boolean isRunning = false;
    /**
     * Cursor sent as the before parameter: 0 at start and after a refresh, then the FeedID of the
     * last item in the most recent non-empty page.
     */
    private long beforeFeedId = 0;
    private FragmentFeed type = FragmentFeed.EVERYONE_ACTIVITY;
    /**
     * For NOTIFICATIONS, true picks GetLatest (no cursor). The first scroll load clears it, so
     * later pages use GetBefore with beforeFeedId.
     */
    private boolean loadLatestNotifications = true;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MoPubRecyclerAdapter myMoPubAdapter;


    public ActivityItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.swipe_refresh_and_recyclerview,
                container, false);
        initComponents(rootView);
        return rootView;
    }

    private void initComponents(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // Resets the cursor and the notifications flag and empties both the list and the adapter
        // before reloading, so the first page comes back as on a fresh open.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            beforeFeedId = 0;
            loadLatestNotifications = true;
            notificationList.clear();
            adapter.clear();

            loadData();

        });

        // Must exist before initAd, which wraps it. The RecyclerView receives the MoPub wrapper,
        // not this adapter, so its adapter is already set when the first response arrives and
        // onResponse takes the addAll branch.
        adapter = new NotificationsAdapter(getActivity());
        adapter.setOnItemClickListener(this);

        initAd();

        recyclerView.setAdapter(myMoPubAdapter);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // The non-empty check keeps the listener from paging before the first load has
                // filled the list.
                if (!isRunning && adapter.getItemCount() > 0) {
                    loadLatestNotifications = false;
                    loadData();
                }
            }
        });
        loadData();
    }

    private void initAd() {
        // Server positioning takes the ad slots from the ad server's settings rather than fixed
        // positions in code.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                MoPubNativeAdPositioning.serverPositioning();

        // Wrap the notifications adapter in a MoPubRecyclerAdapter.
        myMoPubAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, adPositioning);


        // Create your ViewBinder.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_chat_layout)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .iconImageId(R.id.native_ad_icon_image)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .callToActionId(R.id.call_to_action_button)
                .build();


        // Create the renderer and add it to the adapter
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);


        myMoPubAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are requested only for users without a subscription; subscribers still get the
        // wrapper, but it loads no ads.
        if (!GMRApplication.getPreferences().getIsSubscriptionForCurrentUser()) {
            myMoPubAdapter.loadAds(getString(R.string.ad_notifications));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad adapter before the fragment itself is destroyed.
        myMoPubAdapter.destroy();
        super.onDestroy();
    }

    private void loadData() {
        switch (type) {
            case EVERYONE_ACTIVITY:
                requestActivityEveryOne();
                break;
            case FOLLOWING_ACTIVITY:
                requestActivityFollowing();
                break;
            case NOTIFICATIONS:
                if (loadLatestNotifications) {
                    requestLatestNotifications();
                } else {
                    requestNotifications();
                }
                break;
            default:
                LogIt.e(ActivityItemFragment.class, "Feed type not recognized");
                break;
        }
    }

    private void requestActivityEveryOne() {
        isRunning = true;
        // With beforeFeedId 1234 the query is "&count=20&before=1234".
        GMRApi.getInstance().getGsonRequest("Activity/Livefeed/Everyone/GetBefore", "&count=20&before=" + beforeFeedId, ActivityObject.class, activityListener, errorListener);
    }

    private void requestActivityFollowing() {
        isRunning = true;
        // Same query shape as the everyone feed; only the endpoint path differs.
        GMRApi.getInstance().getGsonRequest("Activity/Livefeed/Following/Getbefore", "&count=20&before=" + beforeFeedId, ActivityObject.class, activityListener, errorListener);
    }

    private void requestLatestNotifications() {
        isRunning = true;
        // Sends no cursor, and this is the only request that carries reset=1.
        GMRApi.getInstance().getGsonRequest("Notifications/GetLatest", "&count=20&reset=1", ActivityObject.class, activityListener, errorListener);
    }

    private void requestNotifications() {
        isRunning = true;
        GMRApi.getInstance().getGsonRequest("Notifications/GetBefore", "&count=20&before=" + beforeFeedId, ActivityObject.class, activityListener, errorListener);
    }

    private Response.ErrorListener errorListener = error -> {
        // Clears isRunning so a later scroll can retry; the cursor and the adapter's items stay as
        // they were.
        isRunning = false;
        LogIt.e(ActivityItemFragment.class, error.getCause(), error.getMessage());
        swipeRefreshLayout.setRefreshing(false);
    };

    private Response.Listener<ActivityObject> activityListener = new Response.Listener<ActivityObject>() {
        @Override
        public void onResponse(ActivityObject response) {
            isRunning = false;
            // With null or empty data nothing is added and beforeFeedId keeps its old value.
            if (response == null || response.getData() == null || response.getData().isEmpty()) {
                LogIt.e(ActivityItemFragment.class, "Response is null");
            } else {
                // When checkCodeError reports an error, handling stops before the cursor moves, so
                // the next request asks for the same page again.
                if (GMRResponseUtil.checkCodeError(response.getErrorCode(), getActivity())) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                notificationList = response.getData();
                ActivityObject.ActivityItem item = notificationList.get(notificationList.size() - 1); //Get the 'before id' from the last item
                // For example, if the last item of the page has FeedID 1234, the next page request
                // sends before=1234.
                beforeFeedId = item.getFeedID();

                if (recyclerView.getAdapter() == null) {
                    updateUI();
                } else {
                    // filterInputElements may drop the whole page when it repeats the adapter's
                    // first item.
                    adapter.addAll(filterInputElements(notificationList));
                }
            }

            // Stops the refresh spinner on both the empty and the success path.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    public void setFragmentFeed(FragmentFeed type) {
        this.type = type;
    }

    /**
     * Installs a new NotificationsAdapter directly, without the ad wrapper, when the RecyclerView
     * has no adapter; the field is reassigned so later addAll calls reach the new instance.
     * Otherwise it only signals a data change.
     */
    private void updateUI() {
        if (recyclerView.getAdapter() == null) {
            adapter = new NotificationsAdapter(getActivity());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            if (!notificationList.isEmpty()) {
                adapter.addAll(notificationList);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares only the first items: a page whose first FeedID equals the adapter's first FeedID
     * is dropped entirely, while repeats at any other position pass through. The list must be
     * non-empty, which onResponse ensures before calling this.
     */
    private List<ActivityObject.ActivityItem> filterInputElements(List<ActivityObject.ActivityItem> list) {

        //check the first item from the returned list for the duplication
        if (adapter.getItemCount() > 0 && adapter.getItem(0).getFeedID() == list.get(0).getFeedID()) {
            return new ArrayList<>();
        }

        return list;
    }

    @Override
    public void onItemClicked(ActivityObject.ActivityItem item) {
        if (item != null) {

            Intent intent;
            // Feed type IDs pick the target: 3, 6 and 9 open the photo with the item's own member
            // and comment IDs; 11 opens it under the creator without a comment; 4 opens the
            // creator's profile; 15 looks up a chat; 14 and 17 do nothing; any other ID opens the
            // photo under the creator with the comment ID.
            switch (item.getFeedTypeID()) {
                case 3:
                case 9:
                    intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                    intent.putExtra("photo_id", item.getPhotoID());
                    intent.putExtra("member_id", item.getMemberID());
                    intent.putExtra("search_by_photoId", true);
                    intent.putExtra("comment_id", item.getPhotoCommentID());
                    break;
                case 6:
                    intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                    intent.putExtra("photo_id", item.getPhotoID());
                    intent.putExtra("member_id", item.getMemberID());
                    intent.putExtra("search_by_photoId", true);
                    intent.putExtra("comment_id", item.getPhotoCommentID());
                    break;
                case 15: {
                    // Find the chat session with the notification's creator and open it
                    Util.showProgressDialog(getActivity());
                    // Fetches all chat sessions and starts a chat screen for every session whose
                    // member ID matches the item's creator; with no match, nothing opens.
                    GMRApi.getInstance().getGsonRequest("Chat/Sessions/Get", null, ChatImageBean.class,
                            (ChatImageBean response) -> {
                                if (response == null || response.getData() == null || response.getData().isEmpty()) {
                                    LogIt.e(ActivityItemFragment.class, "Response is null");
                                } else {
                                    if (GMRResponseUtil.checkCodeError(response.getErrorCode(), getActivity()))
                                        return;

                                    for (ChatImageBean.ChatData data : response.getData()) {
                                        if (data.getMember().getMemberID() == item.getCreatorMemberID()) {
                                            Intent i = new Intent(getActivity(), FeedsChatWithEachOtherActivity.class);
                                            i.putExtra("member_id", item.getCreatorMemberID());
                                            i.putExtra("member_name", item.getCreatorUserName());
                                            i.putExtra("chat_sessionid", data.getChatSessionID());
                                            i.putExtra("member_profile_url", item.getCreatorProfilePhotoURL());
                                            // CLEAR_TOP makes an existing instance of the chat
                                            // activity in the task come to the front instead of
                                            // stacking a new one on top.
                                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        }
                                    }
                                }
                            }, (VolleyError error) -> {
                                LogIt.e(ActivityItemFragment.class, error.getCause(), error.getMessage());
                                Util.closeProgressDialog();
                            });
                    // Closed right after the request is issued rather than when it completes; the
                    // method returns here because the chat screen is started from the callback,
                    // not by the shared startActivity below.
                    Util.closeProgressDialog();
                    return;
                }
                case 4:
                    intent = new Intent(getActivity(), OtherProfileActivity.class);
                    intent.putExtra("member_id", item.getCreatorMemberID());
                    break;

                case 11:
                    intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                    intent.putExtra("photo_id", item.getPhotoID());
                    intent.putExtra("member_id", item.getCreatorMemberID());
                    intent.putExtra("search_by_photoId", true);
                    break;

                case 14:
                case 17:
                    return;

                default:
                    intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                    intent.putExtra("photo_id", item.getPhotoID());
                    intent.putExtra("member_id", item.getCreatorMemberID());
                    intent.putExtra("search_by_photoId", true);
                    intent.putExtra("comment_id", item.getPhotoCommentID());
                    break;
            }

            startActivity(intent);
        }
    }

    /**
     * Position 0 is the first row of the list shown through the ad wrapper.
     */
    public void scrollTop() {
        recyclerView.smoothScrollToPosition(0);
    }


    /**
     * Selects which endpoints loadData calls and whether the notifications latest/before switch
     * applies.
     */
    public enum FragmentFeed {
        EVERYONE_ACTIVITY,
        FOLLOWING_ACTIVITY,
        NOTIFICATIONS
    }
}
