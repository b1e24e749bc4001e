/*
 * Supplies the popular-feed variant of AbstractFeedFragment, with a single server path for both
 * paging directions. Direction is carried only by the after or before query value. It loads an ad
 * once visible and, like the live feed, sends taps made before login to sign-up instead of the
 * detail screen.
 */
package com.ixsarex.getmerated.fragments;

import android.content.Intent;
import android.view.View;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.SignUpScreenActivity;
import com.ixsarex.getmerated.adapters.ImageFeedAdapter;
import com.ixsarex.getmerated.bo.ImageBean;
import com.ixsarex.getmerated.net.GMRApi;

public class PopularFeedFragment extends AbstractFeedFragment implements ImageFeedAdapter.ItemPhotoOnCLickListener {

    private boolean mIsBeforeLogin = false;

    @Override
    public String getTextIfRequestEmpty() {
        return getString(R.string.empty_populars);
    }

    /**
     * Both directions use the same Get path and differ only in the query; for example, true with
     * last id 0 gives "&after=0&count=20".
     */
    @Override
    public void requestImages(boolean isGetLatest) {
        String path = "Photos/PopularFeed/Get";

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

        // Marks the request as in flight; the base class listeners handle the reply.
        setRunning(true);

        // isAdLoaded stops this and setUserVisibleHint from both starting an ad.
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
        mIsBeforeLogin = isBeforeLogin;
    }

    @Override
    public void onClick(View v, ImageBean.ImageData currentItem, int position) {
        // Set through setIsBeforeLogin; when true the tapped item is ignored, sign-up opens with a
        // slide-up transition and the host activity finishes.
        if (mIsBeforeLogin) {
            final Intent intent = new Intent(getActivity(), SignUpScreenActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
            getActivity().finish();
        } else {
            if (currentItem != null) {
                Intent detailsActivity = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
                detailsActivity.putExtra("photo_id", currentItem.getPhotoID());
                detailsActivity.putExtra("member_id", currentItem.getMemberID());
                // Sends the single popular path as feed_position, because this feed has no
                // separate GetBefore path.
                detailsActivity.putExtra("feed_position", "Photos/PopularFeed/Get");
                startActivity(detailsActivity);

            } else {
                LogIt.e(LiveFeedFragment.class, "Can\ufffdt open null item");
            }
        }
    }
}
