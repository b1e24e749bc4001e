/*
 * Shows a photo's description followed by its comments in one RecyclerView list, where row 0 is
 * always the description and each later row is a comment. Row positions are mapped to list indexes
 * by subtracting one, both when binding and when a comment row reports a delete. Each comment row
 * is styled by whether the current user wrote it and whether they liked it, and its click handlers
 * forward taps to an optional AdapterItemsClickListener. The comment list and photo detail can be
 * replaced by addAll, and like and stats changes are written into the held objects by the refresh
 * methods.
 */
package com.ixsarex.getmerated.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.PhotoCommentsObject.CommentObject;
import com.ixsarex.getmerated.bo.PhotoDetailBean;
import com.ixsarex.getmerated.bo.PhotoStatsData.PhotoStats;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row N (N ≥ 1) shows element N - 1 of this list; addAll swaps in the caller's list object
     * itself, not a copy.
     */
    private List<CommentObject> commentsList = new ArrayList<>();

    private PhotoDetailBean photoDetail;
    /**
     * Stays null until setAdapterItemsClickListener is called, and every handler checks it, so
     * taps before then do nothing.
     */
    @Nullable
    private AdapterItemsClickListener listener;
    private Context context;
    private LayoutInflater inflater;

    private static final int ITEM_TYPE_PHOTO_DESCRIPTION = 0;
    private static final int ITEM_TYPE_PHOTO_COMMENT = 1;

    public CommentsAdapter(List<CommentObject> commentsList, PhotoDetailBean photoDetailbean, Context context) {
        this.photoDetail = photoDetailbean;
        this.context = context;
        this.commentsList = commentsList;
        inflater = LayoutInflater.from(context);
    }

    public void setAdapterItemsClickListener(AdapterItemsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_PHOTO_DESCRIPTION) {
            View view = inflater.inflate(R.layout.feeds_photo_detail_description, parent, false);
            holder = new DescriptionItem(view);
        } else if (viewType == ITEM_TYPE_PHOTO_COMMENT) {
            View view = inflater.inflate(R.layout.feeds_photo_detail_listitem, parent, false);
            holder = new CommentItem(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_TYPE_PHOTO_COMMENT) {
            // position 0 holds the description, so comments are shifted by one
            ((CommentItem) holder).bind(commentsList.get(position - 1));
        } else if (getItemViewType(position) == ITEM_TYPE_PHOTO_DESCRIPTION) {
            ((DescriptionItem) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the comments, for the description; 3 comments give 4 rows, and a null
        // list still shows the description alone.
        return commentsList != null ? commentsList.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? ITEM_TYPE_PHOTO_DESCRIPTION : ITEM_TYPE_PHOTO_COMMENT;
    }

    public void removeComment(CommentObject comment) {
        // Matches by equals, and notifyDataSetChanged rebinds every row so the shifted positions
        // stay right.
        commentsList.remove(comment);
        notifyDataSetChanged();
    }

    private class DescriptionItem extends RecyclerView.ViewHolder {
        private TextView description;

        private DescriptionItem(View itemView) {
            super(itemView);
            description = (TextView)itemView.findViewById(R.id.info);
        }

        /**
         * With a null photoDetail the view is left as it was; an empty description hides the view
         * instead of showing blank space.
         */
        public void bind() {
            if (photoDetail != null) {
                String description = photoDetail.getData().getDescription();
                if (!TextUtils.isEmpty(description)) {
                    this.description.setVisibility(View.VISIBLE);
                    this.description.setText(description);
                } else {
                    this.description.setVisibility(View.GONE);
                }
            }
        }
    }



    private class CommentItem extends RecyclerView.ViewHolder {
        private ImageView userProfilePhoto;
        private TextView comment;
        private TextView userName;
        private TextView commentTime;
        private TextView heartLikeCount;
        private ImageView commentPhoto;
        private LinearLayout wholeLayout;
        private LinearLayout commentLayout;

        private CommentItem(View itemView) {
            super(itemView);
            userProfilePhoto = (ImageView)itemView.findViewById(R.id.img);
            comment = (TextView)itemView.findViewById(R.id.comment);
            userName = (TextView)itemView.findViewById(R.id.otherusername);
            commentTime = (TextView)itemView.findViewById(R.id.post_time);
            heartLikeCount = (TextView)itemView.findViewById(R.id.heart);
            commentPhoto = (ImageView)itemView.findViewById(R.id.comment_img);
            wholeLayout = (LinearLayout)itemView.findViewById(R.id.everyone_item_layout);
            commentLayout = (LinearLayout)itemView.findViewById(R.id.comment_layout);
        }

        public void bind(CommentObject commentObject) {
            if (commentsList != null) {
                // Comments by the current user get their own bubble background and text color, so
                // rows are told apart by author.
                if (commentObject.getMember().getMemberID() == GMRApplication.getCurrentUser().getData().getMemberID()){
                    commentLayout.setBackgroundResource(R.drawable.comment_box_my9);
                    comment.setTextColor(ContextCompat.getColor(context,R.color.textColor));
                } else {
                    commentLayout.setBackgroundResource(R.drawable.comment_box9);
                    comment.setTextColor(ContextCompat.getColor(context,R.color.textColorPrimary));
                }

                comment.setText(commentObject.getComment());
                userName.setText("@" + commentObject.getMember().getUserName());
                // If formatting the date throws, the trace is printed and the time is left empty, so
                // a recycled row does not keep its earlier time.
                try {
                    commentTime.setText(AppUtil.getNotificationTime(commentObject.getCreateDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                    commentTime.setText("");
                }
                heartLikeCount.setText(String.valueOf(commentObject.getLikeCount()));
                // The heart's text color follows the liked state, and its background follows both
                // liked state and authorship, giving four combinations.
                if(commentObject.isIsLikedByMe()){
                    heartLikeCount.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                    if (commentObject.getMember().getMemberID()== GMRApplication.getCurrentUser().getData().getMemberID()) {
                        heartLikeCount.setBackgroundResource(R.drawable.heart_like_white_color);
                    }else {
                        heartLikeCount.setBackgroundResource(R.drawable.heart_like);
                    }

                } else {
                    heartLikeCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    if (commentObject.getMember().getMemberID()== GMRApplication.getCurrentUser().getData().getMemberID()) {
                        heartLikeCount.setBackgroundResource(R.drawable.heart_like_white);
                    }else {
                        heartLikeCount.setBackgroundResource(R.drawable.heart_not_like_primary_color);
                    }
                }
                // The profile photo is requested through Util.getScaleImgUrl with the "_mt" key
                // and cropped to a circle.
                if (context != null) {
                    Glide.with(context)
                            .load(Util.getScaleImgUrl(commentObject.getMember().getProfilePhotoURL(),"_mt"))
                            .apply(RequestOptions.circleCropTransform())
                            .into(userProfilePhoto);
                }
                // A photo comment may have no text: the text view is hidden only when the text set
                // just above is empty, while a plain comment always shows its text.
                if (!TextUtils.isEmpty(commentObject.getCommentPhotoURL())) {
                    Util.log("set comment pic visible");
                    commentPhoto.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(commentObject.getCommentPhotoURL())
                            .into(commentPhoto);
                    if (TextUtils.isEmpty(comment.getText())) {
                        comment.setVisibility(View.GONE);
                    } else {
                        comment.setVisibility(View.VISIBLE);
                    }
                } else {
                    comment.setVisibility(View.VISIBLE);
                    commentPhoto.setVisibility(View.GONE);
                }

                // The long-click is set or cleared on every bind, so a recycled row never keeps a
                // delete action from an earlier comment. The reported position is shifted back by
                // one to a commentsList index, and returning false leaves the long-click
                // unconsumed.
                if (isUserCanDeleteComment(commentObject)) {
                    wholeLayout.setOnLongClickListener(view -> {
                        if (listener != null)
                            listener.deleteCommentClicked(getAdapterPosition() - 1);
                        return false;
                    });
                } else {
                    wholeLayout.setOnLongClickListener(null);
                }
                commentPhoto.setOnClickListener(view -> {
                    if (listener != null)
                        listener.commentPhotoClicked(commentObject);
                });
                heartLikeCount.setOnClickListener(view -> {
                    // The like state is read at tap time, so it reflects any refreshLikeComment
                    // done since binding.
                    boolean isLiked = commentObject.isIsLikedByMe();
                    if (listener != null) {
                        if (commentObject.getMember().getMemberID()!= GMRApplication.getCurrentUser().getData().getMemberID()) {
                            // The position passed here is the adapter position, which is not
                            // shifted by one as it is for deleteCommentClicked.
                            listener.likeHeartClicked(isLiked, commentObject.getLikeCount(), (int)commentObject.getPhotoCommentID(), getAdapterPosition());
                        } else {
                            // The current user cannot like their own comment; a dialog is shown
                            // instead of reporting the tap.
                            Util.showDialog(context, context.getResources().getString(R.string.rating_own_photo_tip));
                        }
                    }
                });
                userName.setOnClickListener(view -> {
                    if (listener != null)
                        listener.commentUserNameAtClicked(commentObject);
                });
                userProfilePhoto.setOnClickListener(view -> {
                    if (listener != null)
                        listener.userProfilePhotoClicked(commentObject);
                });
            } else {
                Util.log("CommentsList == null!");
            }
        }

        /**
         * With photo details known, the comment's author or the photo's owner may delete; without
         * them only the author may.
         */
        private boolean isUserCanDeleteComment(CommentObject comment) {
            boolean canDelete = false;
            if (photoDetail != null) {
                if(comment.getMember().getMemberID()== GMRApplication.getCurrentUser().getData().getMemberID()
                        || photoDetail.getData().getMember().getMemberID()== GMRApplication.getCurrentUser().getData().getMemberID()) {
                    canDelete = true;
                }
            } else {
                canDelete = comment.getMember().getMemberID() == GMRApplication.getCurrentUser().getData().getMemberID();
            }
            return canDelete;
        }
    }


    /**
     * Returns a commentsList index, not an adapter row, so add one to get the row; returns -1 when
     * no comment has that ID.
     */
    public int getCommentPosition(long commentId) {
        for (int i = 0; i < commentsList.size(); i++) {
            if (commentsList.get(i).getPhotoCommentID() == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * False when the list is null; otherwise position is a commentsList index.
     */
    public boolean isLiked(int position) {
        return commentsList != null && commentsList.get(position).isIsLikedByMe();
    }

    public void removeAll() {
        // Clears the list object in place, which is also the caller's list when it was handed in
        // through the constructor or addAll.
        commentsList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<CommentObject> list, PhotoDetailBean photoDetailbean) {
        this.commentsList = list;
        photoDetail = photoDetailbean;
        notifyDataSetChanged();
    }

    /**
     * Changes the held comment without notifying the adapter, so the caller must refresh the row
     * for the new heart to show.
     */
    public void refreshLikeComment(int position, boolean isliked, int count) {
        if (commentsList != null) {
            commentsList.get(position).setIsLiked(isliked);
            commentsList.get(position).setLikeCount(count);
        }
    }

    /**
     * Copies each stat onto the held photo detail without notifying the adapter, and does nothing
     * if no detail was given.
     */
    public void refreshDetail(PhotoStats photoStats) {
        if (photoDetail != null) {
            photoDetail.getData().setAverageRating(photoStats.getAverageRating());
            photoDetail.getData().setCommentsCount(photoStats.getCommentsCount());
            photoDetail.getData().setIsMuted(photoStats.isIsMuted());
            photoDetail.getData().setMyRating(photoStats.getMyRating());
            photoDetail.getData().setMyVote(photoStats.getMyVote());
            photoDetail.getData().setNoVoteCount(photoStats.getNoVoteCount());
            photoDetail.getData().setPhotoID(photoStats.getPhotoID());
            photoDetail.getData().setRatingCount(photoStats.getRatingCount());
            photoDetail.getData().setRatingSum(photoStats.getRatingSum());
            photoDetail.getData().setUniqueViews(photoStats.getUniqueViews());
            photoDetail.getData().setYesVoteCount(photoStats.getYesVoteCount());
        }
    }


    public interface AdapterItemsClickListener{
        void deleteCommentClicked(int position);
        void likeHeartClicked(boolean isLiked, int likeCount, int commentId, int position);
        void commentPhotoClicked(CommentObject comment);
        void commentUserNameAtClicked(CommentObject comment);
        void userProfilePhotoClicked(CommentObject comment);
    }
}
