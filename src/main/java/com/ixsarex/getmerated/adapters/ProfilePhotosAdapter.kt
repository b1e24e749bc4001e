/*
 * Shows a profile's photos and native ads in one RecyclerView list backed by photoList.
 * getItemViewType picks the ad or image type from each item's currentType, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder hands the item at that position to that
 * holder's bind. addAll, addItemAtPosition and clear each change the list and then call
 * notifyDataSetChanged, so every visible row is rebound.
 */
package com.ixsarex.getmerated.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.bo.ProfilePhotoModel
import com.ixsarex.getmerated.widget.PhotoView

/**
 * isOtherProfile is passed unchanged to every PhotoView.setData call.
 */
class ProfilePhotosAdapter(val context: Context,
                           val isOtherProfile: Boolean) : RecyclerView.Adapter<ProfilePhotosAdapter.BaseHolder>() {

    /**
     * Changes made to this list directly, without the adapter's methods, need their own notify
     * call before the view shows them.
     */
    val photoList = ArrayList<ProfilePhotoModel>()
    val ITEM_TYPE_AD = 1
    /**
     * Any item whose currentType is not NATIVE_AD gets this type.
     */
    private var ITEM_TYPE_IMAGE = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfilePhotosAdapter.BaseHolder {
        return if (viewType == ITEM_TYPE_AD) {
            // The row is inflated with parent for layout params but not attached, since
            // RecyclerView attaches it itself.
            AdHolder(LayoutInflater.from(context).inflate(R.layout.ad_feed_layout, parent, false))
        } else
            ProfilePhotoItem(PhotoView(context))
    }

    /**
     * Both branches call bind with the same item; the holder subclass chosen in onCreateViewHolder
     * decides what bind does.
     */
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        val type = holder.itemViewType
        if (type == ITEM_TYPE_IMAGE) {
            holder.bind(photoList[position])
        } else if (type == ITEM_TYPE_AD) {
            holder.bind(photoList[position])
        }
    }

    /**
     * A list of [photo, NATIVE_AD, photo] gives types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int =
            if (ProfilePhotoModel.FeedType.NATIVE_AD == photoList[position].currentType) {
                ITEM_TYPE_AD
            } else {
                ITEM_TYPE_IMAGE
            }

    override fun getItemCount(): Int = photoList.size

    fun addAll(photos: List<ProfilePhotoModel>) {
        photoList.addAll(photos)
        notifyDataSetChanged()
    }

    /**
     * Only inserts before an existing item: with 3 items, positions 0 to 2 are accepted, while 3
     * (the end) and beyond are ignored without notice.
     */
    fun addItemAtPosition(position: Int, item: ProfilePhotoModel) {
        if (position < photoList.size) {
            photoList.add(position, item)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        photoList.clear()
        notifyDataSetChanged()
    }

    /**
     * Declared inner so subclasses can read the adapter's context and isOtherProfile.
     */
    abstract inner class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ProfilePhotoModel)
    }

    private inner class ProfilePhotoItem(itemView: PhotoView) : BaseHolder(itemView) {
        override fun bind(item: ProfilePhotoModel) {
            (itemView as PhotoView).setData(item.imageData, isOtherProfile)
        }
    }

    private inner class AdHolder(itemView: View) : BaseHolder(itemView) {
        private val adView: RelativeLayout

        init {
            // The inflated layout must contain a RelativeLayout with id ad_feed_layout, or this
            // lookup and cast fail when the holder is built.
            adView = itemView.findViewById(R.id.ad_feed_layout) as RelativeLayout
        }

        override fun bind(item: ProfilePhotoModel) {
            // These three calls run in this order on the same container each time the row is
            // bound.
            item.ad.createAdView(context, adView)
            item.ad.renderAdView(adView)
            item.ad.prepare(adView)
        }
    }
}
