/*
 * Supplies the following-feed variant of AbstractFeedFragment: it chooses the server path and
 * query for each paged photo request and hands the replies to the base class's listeners. It
 * starts an ad load once the page is visible and opens the photo detail screen when an item is
 * tapped. Which page comes next depends on the base class's last image id.
 */
package com.ixsarex.getmerated.fragments;

import android.content.Intent;
import android.view.View;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.adapters.ImageFeedAdapter;
import com.ixsarex.getmerated.bo.ImageBean;
import com.ixsarex.getmerated.net.GMRApi;

public class FollowingFeedFragment extends AbstractFeedFragment implements ImageFeedAdapter.ItemPhotoOnCLickListener {

    @Override
    public String getTextIfRequestEmpty() {
        return getString(R.string.empty_folowers);
    }

    /**
     * True asks GetLatest for photos after the last known id, false asks GetBefore for photos
     * before it, 20 at a time; for example, last id 500 with false gives "&before=500&count=20".
     */
    @Override
    public void requestImages(boolean isGetLatest) {
        String path;
        if (isGetLatest) {
            path = "Photos/Following/GetLatest";
        } else {
            path = "Photos/Following/GetBefore";
        }

        final String timeParam = isGetLatest ? "&after=" : "&before=";
        final String pathListParams = timeParam + getLastImageId() + "&count=20";

        //Get Images for GetMeRated
        GMRApi.getInstance().getGsonRequest(
                path,
                pathListParams,
                ImageBean.class,
                getListener(),
                getErrorListener());

        // Marks a request as in flight right after it is queued; the base class listeners receive
        // the reply.
        setRunning(true);

        // Covers requests made while the tab is already on screen; setUserVisibleHint covers a tab
        // that becomes visible later, and isAdLoaded stops a second load in either path.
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

    /**
     * Passes the photo id, the member id and the GetBefore path as feed_position to the detail
     * screen; a null item is only logged.
     */
    @Override
    public void onClick(View v, ImageBean.ImageData currentItem, int position) {
        if (currentItem != null) {
            Intent detailsActivity = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
            detailsActivity.putExtra("photo_id", currentItem.getPhotoID());
            detailsActivity.putExtra("member_id", currentItem.getMemberID());
            detailsActivity.putExtra("feed_position", "Photos/Following/GetBefore");
            startActivity(detailsActivity);

        } else {
            LogIt.e(LiveFeedFragment.class, "Can\ufffdt open null item");
        }
    }
}
