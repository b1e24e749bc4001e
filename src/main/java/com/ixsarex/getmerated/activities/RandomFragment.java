/*
 * Pages through random photos fetched from the server twenty at a time, mixes in native ads, and
 * lets the user like or unlike the photo on screen. onCreateView wires the buttons and pager,
 * starts the first fetch and gives the adapter randomImagesList, so each response appends to that
 * list and then calls notifyDataSetChanged. Selecting the last loaded page requests another batch,
 * and selecting a photo page points currentPhoto and the LikeView at it. A like changes the photo
 * model and the view at once; VoteAsyncTask then sends the vote and reverts the local change if
 * the server returns a nonzero code.
 */
package com.ixsarex.getmerated.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.PhotosViewPagerAdapterWithAd;
import com.ixsarex.getmerated.bo.FeedPhotoDetailModel;
import com.ixsarex.getmerated.bo.PhotoDetailBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.LikeView;
import com.google.gson.annotations.SerializedName;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RandomFragment extends GetMeRatedFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, PhotosViewPagerAdapterWithAd.ViewPagerClickListener, LikeView.OnLikeClickListener {
    private ViewPager pager;
    private Button previous, next;
    private LinearLayout questionLayout;
    private LikeView likeView;
    private PhotosViewPagerAdapterWithAd adapter;
    /**
     * Pager items in display order: randomListener appends photo entries here, and onPageSelected
     * indexes this list by pager position.
     */
    private List<FeedPhotoDetailModel> randomImagesList = new ArrayList<>();
    /**
     * Photo currently bound to the LikeView; photoClicked opens it, and VoteAsyncTask compares
     * against it by identity before refreshing the view.
     */
    private PhotoDetailBean.PhotoData currentPhoto;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.random, container, false);
        previous = (Button) v.findViewById(R.id.previous);
        next = (Button) v.findViewById(R.id.next);
        pager = (ViewPager) v.findViewById(R.id.images);
        likeView = (LikeView) v.findViewById(R.id.random_like_view);
        questionLayout = (LinearLayout) v.findViewById(R.id.question_layout);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        getRandomPhotos();
        pager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one built, so nearby photos are already laid
        // out when the user swipes.
        pager.setOffscreenPageLimit(2);
        initViewPagerAdapter();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A new ad is requested every time the fragment is reported visible, not once per
        // creation.
        if (isVisibleToUser) {
            loadAd();
        }
    }

    private void loadAd() {
        // setUserVisibleHint can arrive while the fragment is detached, when getString and the
        // activity are unavailable.
        if (getActivity() != null && isAdded()) {
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_view_pager_layout).mainImageId(R.id.native_ad_main_image).iconImageId(R
                    .id.native_ad_icon_image).titleId(R.id.native_ad_title).textId(R.id.native_ad_text).callToActionId(R.id.call_to_action_button).privacyInformationIconImageId(R.id.ad_choices_view).build();

            advertiseManager.loadAd(getString(R.string.ad_random), viewBinder).subscribe(sub -> {
                LogIt.d(this, "Ad Loaded");
                // The ad lands four pages past the current one, two added here and two in the
                // call. For example, while page 3 is shown it is inserted at index 7, ahead of the
                // user's swipe.
                int position = pager.getCurrentItem() + 2;
                adapter.addItemAtPosition(position + 2, new FeedPhotoDetailModel(FeedPhotoDetailModel.FeedPhotoDetailType.NATIVE_AD, sub));
            }, error -> {
                LogIt.d(this, "Ad errorCode: " + error.getMessage());
            });
        }
    }

    private void initViewPagerAdapter() {
        adapter = new PhotosViewPagerAdapterWithAd(randomImagesList, getActivity());
        pager.setAdapter(adapter);
        adapter.setViewPagerClickListener(this);
    }

    /**
     * Closes the progress dialog, then converts each returned PhotoData into a PHOTO_DATA item and
     * appends the batch to the end of the list.
     */
    private Response.Listener<RandomImages> randomListener = new Response.Listener<RandomImages>() {
        @Override
        public void onResponse(RandomImages response) {
            Util.closeProgressDialog();
            if (response != null && response.getData() != null) {
                // Runs only for the first batch, while the list is still empty: page 0 gets its
                // like data here and the previous button is hidden.
                if (randomImagesList.size() == 0) {
                    previous.setVisibility(View.INVISIBLE);
                    setUserInfoToViews(response.getData().get(0));
                }

                // convert PhotoData list to FeedPhotoDetailModel list
                List<FeedPhotoDetailModel> temporaryList = new ArrayList<>();
                for (PhotoDetailBean.PhotoData photoData : response.getData()) {
                    temporaryList.add(new FeedPhotoDetailModel(FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA, photoData));
                }
                randomImagesList.addAll(temporaryList);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Also closes the progress dialog, so a failed fetch does not leave it showing; the failure is
     * only logged.
     */
    private Response.ErrorListener errorListener = error -> {
        Util.closeProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    private void getRandomPhotos() {
        // Query suffix added to the endpoint, asking for twenty photos per batch.
        String params = "&count=20";
        GMRApi.getInstance().getGsonRequest("Photos/Random/Get", params, RandomImages.class,
                randomListener, errorListener);
    }

    /**
     * Gson target for the random photos response; only the "Data" array is read.
     */
    private class RandomImages {

        @SerializedName("Data")
        private List<PhotoDetailBean.PhotoData> mData;

        public List<PhotoDetailBean.PhotoData> getData() {
            return mData;
        }
    }

    @Override
    public void onClick(View v) {
        int now = pager.getCurrentItem();
        switch (v.getId()) {
            case R.id.previous:
                // Previous stops at page 0. Next has no upper check because ViewPager clamps the
                // index to the last item.
                if (now > 0)
                    pager.setCurrentItem(now - 1, true);
                break;
            case R.id.next:
                pager.setCurrentItem(now + 1, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Requests another batch once the last loaded item is selected. For example, with 20 items
        // loaded, selecting position 19 sends one request, and each further selection at that edge
        // sends another.
        if (position >= randomImagesList.size() - 1) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Random: Load new set of the photos")
                    .putContentType("getRandomPhotos"));

            getRandomPhotos();
        }
        setPreviousButtonVisibility(position);
        // Ad pages hide the like control and leave currentPhoto pointing at the last photo shown.
        if (FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA == randomImagesList.get(position).currentType) {
            likeView.setVisibility(View.VISIBLE);
            setUserInfoToViews(randomImagesList.get(position).photoData);
        } else {
            likeView.setVisibility(View.INVISIBLE);
        }
    }

    private void setPreviousButtonVisibility(int position) {
        if (position == 0) {
            previous.setVisibility(View.INVISIBLE);
        } else {
            previous.setVisibility(View.VISIBLE);
        }
    }

    private void setUserInfoToViews(PhotoDetailBean.PhotoData photoData) {
        currentPhoto = photoData;
        likeView.setData(currentPhoto, this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Sends one vote off the main thread and reconciles the result on the main thread; vote is 1
     * for like and 0 for unlike.
     */
    private class VoteAsyncTask extends AsyncTask<Void, Void, Integer> {

        private int vote;
        private PhotoDetailBean.PhotoData photoData;
        private int position;

        public VoteAsyncTask(int vote, PhotoDetailBean.PhotoData photoData, int position) {
            this.vote = vote;
            this.position = position;
            this.photoData = photoData;
        }

        @Override
        protected Integer doInBackground(Void... v) {
            // Stays -1 if votePhoto throws, which onPostExecute treats like any other nonzero code
            // and reverts.
            int errorcode = -1;
            String url = GMRApiConfigUtil.GMRAPIURI();
            // The photo id goes in the path; the vote and the session id, key and session key from
            // preferences are added as query parameters.
            url += "Photos/Vote/" + photoData.getPhotoID()
                    + "?vote=" + vote + "&sid="
                    + GMRApplication.getPreferences().getSessionId() + "&k="
                    + GMRApplication.getPreferences().getKey() + "&sk="
                    + GMRApplication.getPreferences().getSessionKey();
            try {
                errorcode = ImageUtil.votePhoto(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return errorcode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
                // Only -700 gets a message for the user; every other code falls through to the
                // revert below.
                case -700:
                    showBlockedMessage();
                    break;
                case -500:
                    break;
                case -404:
                    break;
                default:
                    break;
            }
            // The server kept no vote, so the like shown locally is taken back.
            if (result != 0) {
                // A failed like (vote 1) sets myVote back to 0 and subtracts one from the yes
                // count, so 5 shown after the like returns to 4; a failed unlike does the reverse.
                photoData.setMyVote(vote == 1 ? 0 : 1);
                photoData.setYesVoteCount(photoData.getYesVoteCount() + (vote == 1 ? -1 : 1));
                // The view is refreshed only if the user is still on this photo; otherwise only
                // the model changes, and the LikeView shows it when that page is selected again.
                if (photoData == currentPhoto) {
                    likeView.setData(currentPhoto, RandomFragment.this);
                }
            }
            // Logged for every outcome, including success with code 0.
            Answers.getInstance().logCustom(new CustomEvent("FeedsPhotoDetail: Photo voted")
                    .putCustomAttribute("photoId", String.valueOf(photoData.getPhotoID()))
                    .putCustomAttribute("memberId", String.valueOf(photoData.getMember().getMemberID()))
                    .putCustomAttribute("errorCode", String.valueOf(result)));
        }

    }

    // tells the user that the vote was rejected because they are blocked
    private void showBlockedMessage() {
        DialogUtil.createAlertDialog(getActivity(), null, getString(R.string.blocked_user_dialog));
    }

    @Override
    public void photoClicked() {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Click random photo")
                .putContentType("Click")
                .putContentId(String.valueOf(currentPhoto.getPhotoID())));
        Util.log("random photo id:" + currentPhoto.getPhotoID());
        Intent intent = new Intent(getActivity(), FeedsPhotoDetailActivity.class);
        intent.putExtra("photo_id", currentPhoto.getPhotoID());
        intent.putExtra("member_id", currentPhoto.getMember().getMemberID());
        startActivity(intent);
    }

    @Override
    public void likeClicked(@NotNull PhotoDetailBean.PhotoData photo) {
        // Toggles on the stored vote. The LikeView, myVote and the yes count all change before the
        // request is sent, and VoteAsyncTask undoes them if the server rejects the vote.
        if (photo.getMyVote() != 1) {
            likeView.setLikedCount(true, photo.getYesVoteCount() + 1);
            photo.setMyVote(1);
            photo.setYesVoteCount(photo.getYesVoteCount() + 1);
            new VoteAsyncTask(1, photo, randomImagesList.indexOf(currentPhoto)).execute();
        } else {
            likeView.setLikedCount(false, photo.getYesVoteCount() - 1);
            photo.setMyVote(0);
            photo.setYesVoteCount(photo.getYesVoteCount() - 1);
            new VoteAsyncTask(0, photo, randomImagesList.indexOf(currentPhoto)).execute();
        }
    }
}
