/*
 * Renders one grid cell for a member's photo feed entry and opens that photo's detail screen on
 * tap. setData fills the caption and the optional counts, then loads a square-scaled image with
 * Glide. It also installs a click handler that logs an Answers content-view event and then
 * launches FeedsPhotoDetailActivity with the photo and member ids.
 */
package com.ixsarex.getmerated.widget

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity
import com.ixsarex.getmerated.bo.MemberFeed
import com.ixsarex.getmerated.utils.Util
import kotlinx.android.synthetic.main.gridview_single_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class PhotoView : FrameLayout {
    constructor(context: Context) : super (context) {
        inflate(context, R.layout.gridview_single_item, this)
    }

    constructor(context: Context,attrs: AttributeSet) : super (context,attrs) {
        inflate(context, R.layout.gridview_single_item, this)
    }

    constructor(context: Context,attrs: AttributeSet, defStyleAttr: Int) : super (context,attrs, defStyleAttr) {
        inflate(context, R.layout.gridview_single_item, this)
    }

    fun setData(memberFeed: MemberFeed.MemberFeedData, isOtherProfile: Boolean) {
        // Comment and vote counts are shown only when isOtherProfile is false; when it is true,
        // their visibility is not touched here.
        if(!isOtherProfile) {
            img_comment_count.visibility = View.VISIBLE
            img_rating_count.visibility = View.VISIBLE
            img_comment_count.text = memberFeed.commentsCount.toString()
            img_rating_count.text = memberFeed.yesVoteCount.toString()
        }
        img_info.textColor = ContextCompat.getColor(context, R.color.textColor)
        img_info.visibility = View.VISIBLE
        // The caption ends with " ?", so possessive "A" and question "B" become "A B ?".
        img_info.text = memberFeed.prossessiveAdjective + " " + memberFeed.question + " ?"
        // Glide.with(context) ties the load to that context's lifecycle. The photo URL is first
        // passed with the "_sq" suffix through Util.getScaleImgUrl.
        Glide.with(context)
                .load(Util.getScaleImgUrl(memberFeed.photoUrl,"_sq"))
                .into(big_img)
        big_img.onClick {

            Answers.getInstance().logContentView(
                    ContentViewEvent()
                            .putContentName("Clicked PhotoView in gridview_single_item")
                            .putContentType("Click")
                            .putContentId(memberFeed.memberId.toString())
            )
            // The extra keys and value types are the interface to FeedsPhotoDetailActivity;
            // search_by_photoId is always true from this view.
            val intent = Intent(context, FeedsPhotoDetailActivity::class.java)
            intent.putExtra("photo_id", memberFeed.photoId)
            intent.putExtra("member_id", memberFeed.memberId)
            intent.putExtra("search_by_photoId",true)
            Util.log("current user id:"+memberFeed.memberId)
            context.startActivity(intent)
        }
    }
}
