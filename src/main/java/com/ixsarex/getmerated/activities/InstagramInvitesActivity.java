/*
 * Shows the accounts the stored Instagram user follows, each in a row with an invite button, and
 * lets the user send an invite with a comment to any of them. onCreate wires the views, then
 * queues two independent Volley requests. One fetches the following list, which fills the adapter
 * and attaches it to the list. The other fetches member stats for the score line. A single popup
 * view is shared by all rows. A row tap adds it to the wrapper and re-targets its Invite button,
 * and Invite queues a GET request carrying the comment, the member id and a timestamp.
 */
package com.ixsarex.getmerated.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberStats;
import com.ixsarex.getmerated.net.GsonRequest;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstagramInvitesActivity extends GetMeRatedFragmentActivity {

    private TextView mScore;
    private LinearLayout mListViewHeader;
    private ListView mListView;
    private InstagramFollowingAdapter mAdapter;

    /**
     * Shared application request queue that all three request kinds go onto; Volley delivers their
     * listener callbacks on the main thread, so they may touch views directly.
     */
    private RequestQueue queue = GMRApplication.getRequestQueue();

    /**
     * Caches a row's three child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static final class Holder {
        public final NetworkImageView profilePic;
        public final TextView userName;
        public final Button inviteBtn;

        private Holder(View v) {
            profilePic = (NetworkImageView)v.findViewById(R.id.profile_pic);
            userName = (TextView)v.findViewById(R.id.user_name);
            inviteBtn = (Button)v.findViewById(R.id.invite_btn);
            v.setTag(this);
        }

        /**
         * A freshly inflated row has no Holder tag, so the constructor builds one and tags the
         * view itself; later binds of the same recycled view get that cached holder back.
         */
        public static Holder get(View v) {
            return (v.getTag() instanceof Holder)? (Holder) v.getTag() : new Holder(v);
        }
    }

    private RelativeLayout mInviteWrapper;
    private View mInvitePopup;
    private EditText mInviteComment;
    private Button mInvite;
    private Button mCancelInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instagram_invite_activity_layout);


        mInviteWrapper = (RelativeLayout) findViewById(R.id.invite_wrapper);
        mScore = (TextView)findViewById(R.id.user_score);
        mListView = (ListView)findViewById(R.id.instagram_listView);
        mAdapter = new InstagramFollowingAdapter(this, GMRApplication.getImageLoader());
        mListViewHeader = (LinearLayout)getLayoutInflater().inflate(R.layout.instagram_invite_header, null);

        // Inflated against the wrapper so it gets the wrapper's layout params, but not attached;
        // it only appears when a row's invite button adds it.
        mInvitePopup = getLayoutInflater().inflate(R.layout.instagram_invite_popup, mInviteWrapper, false);

        mInviteComment = (EditText)mInvitePopup.findViewById(R.id.invite_comment);

        mCancelInvite = (Button)mInvitePopup.findViewById(R.id.cancel_btn);
        mCancelInvite.setOnClickListener(new CancelInvitePopUpClickListener());

        mInvite = (Button)mInvitePopup.findViewById(R.id.invite_btn);

        // The header is added here, before the adapter is set in the following-list response,
        // which is the order older ListView versions require.
        mListView.addHeaderView(mListViewHeader);

        ((Button)findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initAsyncTasks();
    }


    /**
     * Both requests are queued at once and run independently, so the score and the list may fill
     * in either order, and a failure in one only logs and leaves the other unaffected.
     */
    private void initAsyncTasks() {
        queue.add(new InstagramLoadFollowing().loadFollowing());
        queue.add(new LoadUserStats().loadStats());
    }

    private class LoadUserStats implements Response.Listener<MemberStats>, Response.ErrorListener {
        public GsonRequest<MemberStats> loadStats() {
            String uri = GMRApiConfigUtil.GMRAPIURI();
            // The stats path ends in the current member id, and the key and session id from
            // preferences go in the query string.
            String path = String.format("Members/Stats/Get/%s", String.valueOf(GMRApplication.getCurrentUser().getData().getMemberID()));
            String extras = String.format("?k=%s&sid=%s", GMRApplication.getPreferences().getKey(), GMRApplication.getPreferences().getSessionId());
            String memberUrl = uri + path + extras;

            return new GsonRequest<MemberStats>(Request.Method.GET, memberUrl, MemberStats.class, this, this);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogIt.e(InstagramInvitesActivity.this, volleyError.getCause(), volleyError.getMessage());
        }

        @Override
        public void onResponse(MemberStats memberStats) {
            // The total response count is turned into a string and substituted into the score
            // format resource.
            mScore.setText(String.format(getString(R.string.instagram_invite_your_score), String.valueOf(memberStats.getData().getTotalResponseCount())));
        }
    }


    private class InstagramLoadFollowing implements Response.Listener<InstagramFollowing>, Response.ErrorListener {
        public GsonRequest<InstagramFollowing> loadFollowing() {
            String memberId = String.valueOf(GMRApplication.getPreferences().getInstagramUserId());
            // Built from the Instagram user id and access token kept in preferences; the response
            // is parsed by Gson into InstagramFollowing.
            String memberUrl = "https://api.instagram.com/v1/users/" + memberId + "/follows?access_token=" + GMRApplication.getPreferences().getInstagramAccessToken();

            return new GsonRequest<InstagramFollowing>(Request.Method.GET, memberUrl, InstagramFollowing.class, this, this);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogIt.e(InstagramInvitesActivity.this, volleyError.getCause(), volleyError.getMessage());
        }

        @Override
        public void onResponse(InstagramFollowing instagramFollowing) {
            LogIt.w(InstagramInvitesActivity.this, instagramFollowing);
            // addAll replaces the adapter's list rather than appending, and the adapter is
            // attached only now, so getCount is never asked while the list is still unset.
            mAdapter.addAll(instagramFollowing.getData());
            mListView.setAdapter(mAdapter);
        }
    }

    private class InstagramSendInvite implements Response.Listener<String>, Response.ErrorListener{

        private String mInstagramMemberId;
        /**
         * Milliseconds since the epoch, captured when Invite is pressed and sent as the ts
         * parameter.
         */
        private long mTimeStamp;

        private InstagramSendInvite(String memberId, long timeStamp) {
            mInstagramMemberId = memberId;
            mTimeStamp = timeStamp;
        }

        public StringRequest sendInvite() {

            // the comment is free user text, so it is encoded before going into the query string
            String comment = Uri.encode(mInviteComment.getText().toString());
            String id = mInstagramMemberId;
            String timestamp = String.valueOf(mTimeStamp);
            // The field is cleared as soon as its text is read, so the next popup opens empty;
            // this happens when the request is built, before any response.
            mInviteComment.setText("");
            // Sends com=inv with the encoded comment, the member id and the timestamp as query
            // parameters; the response body is only logged.
            return new StringRequest(Request.Method.GET, "https://api.ratingservice.example/InviteInstagram.aspx?com=inv&comment=" + comment + "&id=" +id+ "&ts=" + timestamp, this, this);
        }


        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogIt.e(InstagramInvitesActivity.this, volleyError.getCause(), volleyError.getMessage());
        }

        @Override
        public void onResponse(String s) {
            LogIt.d(InstagramSendInvite.class, "Successfuly send Invite via instagram", s);
        }
    }

    /**
     * Gson model for the follows response: the top-level "data" array becomes the FollowingInfo
     * list.
     */
    public class InstagramFollowing {
        @SerializedName("data")
        private List<FollowingInfo> data;

        public List<FollowingInfo> getData() {
            return data;
        }

        public void setData(List<FollowingInfo> data) {
            this.data = data;
        }

        /**
         * One followed account; the adapter uses only username, profile_picture and id, while
         * first and last name are parsed but not shown.
         */
        public class FollowingInfo {
            @SerializedName("username")
            private String mUserName;
            @SerializedName("first_name")
            private String mFirstName;
            @SerializedName("last_name")
            private String mLastName;
            @SerializedName("profile_picture")
            private String mProfilePicture;
            @SerializedName("id")
            private String mId;

            public FollowingInfo() {}

            public String getUserName() {return mUserName;}
            public void setUserName(String userName) {this.mUserName = userName;}
            public String getFirstName() {return mFirstName;}
            public void setFirstName(String firstName) {this.mFirstName = firstName;}
            public String getProfilePicture() {return mProfilePicture;}
            public void setProfilePicture(String profilePicture) {this.mProfilePicture = profilePicture;}
            public String getId() {return mId;}
            public void setId(String id) {this.mId = id;}
            public String getLastName() {return mLastName;}
            public void setLastName(String lastName) {this.mLastName = lastName;}
        }

    }

    private class InstagramFollowingAdapter extends BaseAdapter{

        private ImageLoader mImageLoader;
        private Context mContext;
        /**
         * Stays null until addAll supplies the parsed list.
         */
        private List<InstagramFollowing.FollowingInfo> mList;

        public InstagramFollowingAdapter(Context context, ImageLoader imageLoader) {
            mContext = context;
            mImageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public InstagramFollowing.FollowingInfo getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // FollowingInfo does not override hashCode, so the id comes from object identity and
            // changes whenever the list is reloaded.
            return mList.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is rebound as is; only a missing row is inflated.
            if(view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.instagram_invite_item, viewGroup, false);
            }

            InstagramFollowing.FollowingInfo info = getItem(i);
            Holder h = Holder.get(view);
            h.profilePic.setImageUrl(info.getProfilePicture(), mImageLoader);
            h.userName.setText(info.getUserName());
            // A fresh listener is set on every bind, so a recycled row's button targets the entry
            // it now shows and not the one it showed before.
            h.inviteBtn.setOnClickListener(new InviteClickListener(info.getId()));
            return view;
        }

        public void addAll(List<InstagramFollowing.FollowingInfo> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Remembers the id of the row that was bound; onClick hands it to the shared popup's
         * Invite button.
         */
        private class InviteClickListener implements View.OnClickListener {

            private String memberId;
            private InviteClickListener(String memberId){
                this.memberId = memberId;
            }
            @Override
            public void onClick(View view) {
                // A single popup view is shared by every row. Each tap re-points mInvite at the
                // tapped member, so the invite goes to whichever row was tapped last before Invite
                // is pressed. It is added only when not already showing.
                if (mInvitePopup.getParent() == null) {
                    mInviteWrapper.addView(mInvitePopup);
                }
                mInvite.setOnClickListener(new SendInviteClickListener(memberId));
            }
        }

    }

    private class CancelInvitePopUpClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Only hides the popup; the comment text stays as typed, since only sending an invite
            // clears it.
            mInviteWrapper.removeView(mInvitePopup);
        }
    }

    private class SendInviteClickListener implements View.OnClickListener {

        private String memberId;

        private SendInviteClickListener(String memberId){
            this.memberId = memberId;
        }

        @Override
        public void onClick(View view) {
            // sendInvite reads and clears the comment field while building the request, which runs
            // before the popup is removed below.
            queue.add(new InstagramSendInvite(memberId, System.currentTimeMillis()).sendInvite());
            // The popup closes right after the request is queued, without waiting for its
            // response, so the user gets no on-screen result either way.
            mInviteWrapper.removeView(mInvitePopup);
        }

    }
}
