/*
 * Shows a photo's question line and a heart-styled vote count on a rounded, primary-colored card.
 * setData fills the caption and picks the liked or unliked style from myVote. It also forwards
 * taps on like_photo_container to an OnLikeClickListener. The count and style do not change on a
 * tap; they change only when setLikedCount is called again.
 */
package com.ixsarex.getmerated.widget

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.bo.PhotoDetailBean
import kotlinx.android.synthetic.main.like_view_layout.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class LikeView : CardView {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.like_view_layout, this)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        radius = RADIUS_10DP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.like_view_layout, this)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        radius = RADIUS_10DP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.like_view_layout, this)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        radius = RADIUS_10DP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    fun setData(photo: PhotoDetailBean.PhotoData, listener: OnLikeClickListener) {
        user_info.text = photo.possessiveAdjective + " " + photo.question

        // Only myVote == 1 counts as liked; any other value, such as 0, gets the unliked style.
        if (photo.myVote == 1)
            setLikedCount(true, photo.yesVoteCount)
        else
            setLikedCount(false, photo.yesVoteCount)
        // Each call replaces the click handler, so the listener receives the photo from the most
        // recent setData.
        like_photo_container.onClick {
            listener.likeClicked(photo)
        }
    }

    /**
     * Background and text color change as a pair. Liked uses heart_like_white with primary-colored
     * text; unliked uses heart_like_white_color with textColor. For example, setLikedCount(true,
     * 12) shows "12" in the primary color.
     */
    fun setLikedCount(isLiked : Boolean, count : Int) {
        like_count.setBackgroundResource(if (isLiked) R.drawable.heart_like_white else R.drawable.heart_like_white_color)
        like_count.textColor = if (isLiked) ContextCompat.getColor(context, R.color.colorPrimary) else ContextCompat.getColor(context, R.color.textColor)
        like_count.text = count.toString()
    }

    interface OnLikeClickListener {
        fun likeClicked(photo: PhotoDetailBean.PhotoData)
    }
}
