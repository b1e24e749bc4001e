/*
 * Feeds a RecyclerView with member rows inflated from profile_follow_unfollow_item, each showing a
 * circle-cropped profile photo, a user name and a follow toggle. Callers push data through addAll
 * and clear, which change the one shared list and then redraw every row. Binding a row wires both
 * its toggle and its whole view to the single listener given at construction, which receives the
 * clicked view, the adapter's live list and the row's index.
 */
package com.ixsarex.getmerated.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.MemberFollowersData;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ItemHolder> {

    /**
     * Used both as the Glide context for photo loads and as the source of the layout inflater.
     */
    private Activity activity;
    private final MemberItemOnClickListener listener;
    private List<MemberFollowersData.MemberFollowers> list = new ArrayList<>();

    public UserAdapter(Activity act, MemberItemOnClickListener click) {
        activity = act;
        listener = click;
    }

    /**
     * Appends after the items already held rather than replacing them, so a refresh needs clear
     * first or the rows show up twice.
     */
    public void addAll(List<MemberFollowersData.MemberFollowers> aData) {
        list.addAll(aData);
        notifyDataSetChanged();
    }

    public void clear() {
        LogIt.d(this, "Delete all contacts from list");
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder aHolder, int aPosition) {
        aHolder.bind(list.get(aPosition));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup aViewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new ItemHolder(inflater.inflate(R.layout.profile_follow_unfollow_item, aViewGroup, false));
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView userName, userInfo;
        public ToggleButton follow;

        public ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.user_pic);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userInfo = (TextView) itemView.findViewById(R.id.user_info);
            follow = (ToggleButton) itemView.findViewById(R.id.follow_btn);
            // Tagging the row view with its holder lets code that only has the view get back to
            // the holder.
            itemView.setTag(this);
        }

        public void bind(MemberFollowersData.MemberFollowers member) {
            Glide.with(activity)
                    .load(member.getProfilePhotoUrl())
                    .apply(RequestOptions.circleCropTransform()).into(image);
            // Both branches set the toggle because recycled holders keep the checked state of
            // whatever row they showed before.
            if (member.isFollowing()) {
                follow.setChecked(true);
            } else {
                follow.setChecked(false);
            }
            userName.setText(member.getUserName());
            // The index is found by searching the list, taking the first match, and is fixed at
            // bind time, so the listeners report the index the member had when this row was last
            // bound.
            final int position = list.indexOf(member);
            // Listeners are replaced on every bind so a recycled row never reports the index of
            // the member it showed before.
            follow.setOnClickListener((v) -> {
                listener.onClick(follow, list, position);
            });
            itemView.setOnClickListener(v -> {
                listener.onClick(itemView, list, position);
            });
        }
    }

    public interface MemberItemOnClickListener {
        void onClick(View aView, List<MemberFollowersData.MemberFollowers> members, int aIndex);
    }
}
