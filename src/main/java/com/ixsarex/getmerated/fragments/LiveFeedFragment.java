/*
 * Supplies the live-feed variant of AbstractFeedFragment. It builds GetLatest and GetBefore
 * requests from the last image id, loads an ad when visible, and sends a tapped photo either to
 * sign-up (before login) or to the detail screen. Between onStart and onStop it listens for a
 * local broadcast that a new photo was posted. On that broadcast it empties the feed and adapter,
 * resets the last id to 0 and requests the latest photos, which reloads the feed from the start.
 */
package com.ixsarex.getmerated.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.ButterConstantsKt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.SignUpScreenActivity;
import com.ixsarex.getmerated.adapters.ImageFeedAdapter;
import com.ixsarex.getmerated.bo.ImageBean;
import com.ixsarex.getmerated.net.GMRApi;

public class LiveFeedFragment extends AbstractFeedFragment implements ImageFeedAdapter.ItemPhotoOnCLickListener {

    /**
     * Set through setIsBeforeLogin; while true, any tap leads to sign-up and finishes the host
     * activity.
     */
    private boolean isBeforeLogin = false;
    private PostNewPhotoReceiver photoReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView comes before onStart in the fragment lifecycle, so the receiver exists by
        // the time onStart registers it.
        photoReceiver = new PostNewPhotoReceiver();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void requestImages(boolean isGetLatest) {
        String path;
        if (isGetLatest) {
            path = "Photos/LiveFeed/GetLatest";
        } else {
            path = "Photos/LiveFeed/GetBefore";
        }

        // After a reset by the receiver, the last id is 0, so the query becomes
        // "&after=0&count=20".
        final String timeParam = isGetLatest ? "&after="
                : "&before=";
        final String pathListParams = timeParam + getLastImageId() + "&count=20";

        //Get Images for GetMeRated
        GMRApi.getInstance().getGsonRequest(
                path,
                pathListParams,
                ImageBean.class,
                getListener(),
                getErrorListener());

        setRunning(true);

        // Matches setUserVisibleHint: whichever happens first while the tab is visible starts the
        // ad, and isAdLoaded blocks a repeat.
        if (this.getUserVisibleHint() && !isAdLoaded()) {
            loadAd();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isAdLoaded()) {
            loadAd();
        }
    }

    public void setIsBeforeLogin(boolean isBeforeLogin) {
        this.isBeforeLogin = isBeforeLogin;
    }

    @Override
    public String getTextIfRequestEmpty() {
        return getString(R.string.empty_live_news);
    }

    @Override
    public void onClick(View v, ImageBean.ImageData currentItem, int position) {
        // Before login, the tapped item is ignored; finishing the activity leaves sign-up as the
        // screen in front.
        if (isBeforeLogin) {
            final Intent intent = new Intent(getActivity(), SignUpScreenActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
            getActivity().finish();
        } else {
            if (currentItem != null) {
                Intent detailsActivity = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                detailsActivity.putExtra("photo_id", currentItem.getPhotoID());
                detailsActivity.putExtra("member_id", currentItem.getMemberID());
                // feed_position tells the detail screen which feed path the photo came from.
                detailsActivity.putExtra("feed_position", "Photos/LiveFeed/GetBefore");
                startActivity(detailsActivity);

            } else {
                LogIt.e(LiveFeedFragment.class, "Can\ufffdt open null item");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on the application's LocalBroadcastManager and removed again in onStop, so a
        // stopped fragment gets no reload broadcasts.
        LocalBroadcastManager.getInstance(GMRApplication.getInstance())
                .registerReceiver(photoReceiver, new IntentFilter(ButterConstantsKt.getINTENT_ACTION_POST_NEW_PHOTO()));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(GMRApplication.getInstance()).unregisterReceiver(photoReceiver);
    }

    protected class PostNewPhotoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ButterConstantsKt.getINTENT_ACTION_POST_NEW_PHOTO().equals(intent.getAction())) {
                // The list and the adapter are both cleared before the id resets, so the fresh
                // latest page does not mix with old items; the adapter can be null if no adapter
                // has been set.
                getFeedList().clear();
                if (getAdapter() != null) {
                    getAdapter().clear();
                }
                setLastImageId(0L);
                requestImages(true);
            }
        }
    }
}
