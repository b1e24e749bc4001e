/*
 * Fills a RecyclerView with activity notifications: each ActivityItem becomes a row with the
 * creator's round avatar, the time, the text, the @name and an optional second photo. The adapter
 * owns its list and changes it only through addAll and clear, and both refresh the whole view.
 * Taps go three ways: the avatar opens the creator's profile or finishes the host screen, the
 * second photo opens that photo's detail or the creator's profile, and the whole row goes to the
 * optional OnItemClickListener. The context passed in must be an Activity, because the avatar tap
 * casts it to one.
 */
package com.ixsarex.getmerated.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.OtherProfileActivity;
import com.ixsarex.getmerated.bo.ActivityObject.ActivityItem;
import com.ixsarex.getmerated.utils.ActivityHolder;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAdapter 
extends RecyclerView.Adapter<NotificationsAdapter.NotificationItem>{
	
    /**
     * Feed type ids compared with ActivityItem.getFeedTypeID(). Type 5 gets a fallback text when
     * its text is empty, and types 15, 14 and 17 never show the second photo, even when they have
     * a URL.
     */
    private static final int FEED_TYPE_ID_PHOTO_IN_COMMENT = 5;

    private static final int FEED_TYPE_ID_ACCEPTED_CHAT_REQUEST = 15;

    private static final int FEED_TYPE_ID_EARNED_CREDITS = 14;

    private static final int FEED_TYPE_ID_MISS_YOUR_PHOTO = 17;

	private Context context;
	/**
	 * Backing rows for the adapter. getItem and onBindViewHolder index straight into it, so a
	 * position at or past the size throws.
	 */
	private List<ActivityItem> mList = new ArrayList<ActivityItem>();
    /**
     * Null until setOnItemClickListener is called, and row taps are ignored while it is null.
     */
    @Nullable private OnItemClickListener clickListener;

    /**
     * The row lambda reads this field when a tap happens, so a listener set after rows are bound
     * still receives their taps.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

	public NotificationsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public NotificationsAdapter.NotificationItem onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent is passed so the row gets the RecyclerView's layout params, and attachToRoot
		// is false because the RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_single_item, parent, false);
        return new NotificationItem(view);
	}

	@Override
	public void onBindViewHolder(NotificationItem holder, int position) {
        holder.bind(mList.get(position));
	}

    @Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Appends after the current rows and keeps duplicates. notifyDataSetChanged rebinds every
	 * visible row, not only the new ones.
	 */
	public void addAll(List<ActivityItem> list){
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * After this, getItemCount returns 0 and any getItem call throws until addAll runs again.
	 */
	public void clear(){
		mList.clear();
		notifyDataSetChanged();
	}
	
	public ActivityItem getItem(int position){
		return mList.get(position);
	}

	/**
	 * Captures only the creator id when the row is bound, so a tap acts on the item that was bound
	 * when this listener was made.
	 */
	private class UserMainImageClickListener implements View.OnClickListener{
	    private long mCreatorMemberId;
	    private UserMainImageClickListener(ActivityItem item) {
	        this.mCreatorMemberId = item.getCreatorMemberID(); 
            }

            @Override
            public void onClick(View v) {
                    // Reads the signed-in user on every tap. A tap on your own avatar closes the
                    // current screen instead of opening a profile, which needs context to be an
                    // Activity.
                    long currentUserId = GMRApplication.getCurrentUser().getData().getMemberID();
                    
                    if(mCreatorMemberId == currentUserId) {
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent(context, OtherProfileActivity.class);
                        intent.putExtra("member_id", mCreatorMemberId);
                        context.startActivity(intent);
                    }
            }
	}

	private class UserSecondImageClickListener implements View.OnClickListener{
		private long mMemberId;
		private long mPhotoId;
		private String mPhotoUrl;
		private long mCreatorMemberId;
		/**
		 * url is the scaled second-photo address built in bind, not the item's raw photo URL.
		 */
		private UserSecondImageClickListener(ActivityItem item,String url) {
			this.mMemberId = item.getMemberID(); 
			this.mPhotoId = item.getPhotoID(); 
			this.mCreatorMemberId = item.getCreatorMemberID();
			this.mPhotoUrl = url;
		}

		@Override
		public void onClick(View v) {
			// If the scaled url equals this one fixed image address, the tap opens the creator's
			// profile. Any other url opens the photo detail, looked up by photo id.
			if(TextUtils.equals(mPhotoUrl, "http://www.getmerated.com/images/photo_big_u_st.jpg")){
			    Intent intent = new Intent(context, OtherProfileActivity.class);
		            intent.putExtra("member_id", mCreatorMemberId);
		            context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, FeedsPhotoDetailActivity.class);
			    intent.putExtra("member_id", mMemberId);
			    intent.putExtra("photo_id", mPhotoId);
			    intent.putExtra("search_by_photoId", true);
			    intent.putExtra("comment_id", 0);
			    context.startActivity(intent);
			}
		}

	}

	/**
	 * Each holder is reused for many items, so bind must reset every view it set for an earlier
	 * item; both image branches do this.
	 */
	class NotificationItem extends RecyclerView.ViewHolder {
        ActivityHolder h;
        /**
         * Scratch value overwritten by each image branch in bind. When the second photo is shown,
         * this holds its "_st" url, which is handed to that photo's click listener.
         */
        String imageUrl = "";

        private NotificationItem(View itemView) {
            super(itemView);
            h = ActivityHolder.get(itemView);
        }

        public void bind(ActivityItem activityItem) {

            // set user main image url
            if(!TextUtils.isEmpty(activityItem.getCreatorProfilePhotoURL())){
                imageUrl = Util.getScaleImgUrl(activityItem.getCreatorProfilePhotoURL(), "_mt");
                Glide.with(NotificationsAdapter.this.context)
                        .load(imageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(h.mainImage);

                // set action to open proper activity after user click on user main image
                h.mainImage.setOnClickListener(new NotificationsAdapter.UserMainImageClickListener(activityItem));
            } else {
                // A recycled row drops the earlier item's avatar and its tap, as a new row has none.
                Glide.with(context).clear(h.mainImage);
                // Passing null removes the listener but leaves the view clickable, so
                // setClickable(false) follows.
                h.mainImage.setOnClickListener(null);
                h.mainImage.setClickable(false);
            }

            // set message time
            h.time.setText(AppUtil.getNotificationTime(activityItem.getCreateDate()));

            // set message text
            h.status.setText(activityItem.getText());

            // set user name
            h.userName.setText("@" + activityItem.getCreatorUserName());

            // set message second image url
            if(!TextUtils.isEmpty(activityItem.getPhotoURL())
            		&&!(activityItem.getFeedTypeID()==FEED_TYPE_ID_ACCEPTED_CHAT_REQUEST||
            				activityItem.getFeedTypeID()==FEED_TYPE_ID_MISS_YOUR_PHOTO||
            				activityItem.getFeedTypeID()==FEED_TYPE_ID_EARNED_CREDITS)){
                // Reached only when the item has a photo URL and its type is not 15, 17 or 14. For
                // example, a type 5 item with a URL loads its photo here.
                imageUrl = Util.getScaleImgUrl(activityItem.getPhotoURL(), "_st");

                Glide.with(context)
                        .load(imageUrl)
                        .into(h.secondaryImage);

                // set action to open proper activity after user click on second image
                h.secondaryImage.setOnClickListener(new NotificationsAdapter.UserSecondImageClickListener(activityItem, imageUrl));
            } else {
                // Clears any image and tap left in this recycled row by an earlier item when this
                // item shows none.
                h.secondaryImage.setImageBitmap(null);
                // As with the avatar, removing the listener does not clear clickable, so it is
                // turned off here.
                h.secondaryImage.setOnClickListener(null);
                h.secondaryImage.setClickable(false);
            }

            // use a default text for photo-in-comment items that have no text
            if(activityItem.getFeedTypeID() == FEED_TYPE_ID_PHOTO_IN_COMMENT 
                            && TextUtils.isEmpty(activityItem.getText()))
            {
                    // Runs after status was already set from the item, so it replaces the empty
                    // text. Other types keep whatever getText returned.
                    h.status.setText(context.getResources().getString(R.string.profile_notifications_someone_posted_photo_in_comment));
            }
            
            // Replaced on every bind, so the row reports the item it currently shows.
            h.everyOneItemLayout.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onItemClicked(activityItem);
                }
            });
        }
    }
	
	public interface OnItemClickListener {
        void onItemClicked(ActivityItem item);
    }
}
