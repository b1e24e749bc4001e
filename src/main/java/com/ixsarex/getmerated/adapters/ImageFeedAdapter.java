/*
 * Shows a feed in a RecyclerView grid of photo tiles with native ads mixed in, choosing a row type
 * from each FeedModel's current type. Both row types share BaseHolder, so onBindViewHolder calls
 * bind and the holder subclass decides how the item is drawn. Ad rows hand their layout to the
 * item's ad object, and photo rows load the image and caption and report taps to an
 * ItemPhotoOnCLickListener.
 */
package com.ixsarex.getmerated.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.FeedModel;
import com.ixsarex.getmerated.bo.ImageBean;
import com.ixsarex.getmerated.utils.GridHolder;
import com.ixsarex.getmerated.utils.StringUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ImageFeedAdapter extends RecyclerView.Adapter<ImageFeedAdapter.BaseHolder> {
    private List<FeedModel> feedList = new ArrayList<>();
    private Context context;
    private static final int ITEM_TYPE_IMAGE = 0;
    /**
     * Public, unlike the image type, so code outside the adapter can compare against it.
     */
    public static final int ITEM_TYPE_AD = 1;
    private ItemPhotoOnCLickListener listener;

    public ImageFeedAdapter(Context context, ItemPhotoOnCLickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the ad type gets a photo tile, and getItemViewType returns only
        // these two values.
        return (viewType == ITEM_TYPE_AD) ? new AdHolder(LayoutInflater.from(context).inflate(R.layout.ad_feed_layout, parent, false))
                : new ItemHolder(LayoutInflater.from(context).inflate(R.layout.gridview_single_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_IMAGE:
                holder.bind(feedList.get(position));
                break;
            case ITEM_TYPE_AD:
                holder.bind(feedList.get(position));
                break;
        }

    }


    @Override
    public int getItemViewType(int position) {
        // Feed items of type NATIVE_AD become ad rows; every other type is shown as a photo.
        return FeedModel.FeedType.NATIVE_AD == feedList.get(position).currentType ? ITEM_TYPE_AD : ITEM_TYPE_IMAGE;
    }


    @Override
    public int getItemCount() {
        return feedList.size();
    }

    public void addAllItems(List<FeedModel> list) {
        feedList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItemAtPosition(int position, FeedModel item) {
        // A position equal to or past the size is ignored, so this inserts before an existing item
        // and cannot append.
        if (position < feedList.size()) {
            feedList.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        feedList.clear();
        notifyDataSetChanged();
    }

    protected abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(FeedModel data);

    }

    private class AdHolder extends BaseHolder {

        private RelativeLayout adView;

        private AdHolder(View v) {
            super(v);
            adView = (RelativeLayout) v.findViewById(R.id.ad_feed_layout);
        }

        @Override
        public void bind(FeedModel nativeAd) {
            // The ad object's view is created, rendered and prepared, in that order, inside this
            // row's container each time the row is bound.
            nativeAd.ad.createAdView(context, adView);
            nativeAd.ad.renderAdView(adView);
            nativeAd.ad.prepare(adView);
        }
    }

    private class ItemHolder extends BaseHolder {

        GridHolder h;
        private ItemHolder(View v) {
            super(v);
            h = GridHolder.get(v);
            v.setTag(this);
        }

        @Override
        public void bind(FeedModel data) {
            Glide.with(context)
                    .load(Util.getScaleImgUrl(data.imageData.getPhotoURL(),"_sq"))
                    .into(h.image);
            // The caption joins the possessive and the question with a space and adds a question
            // mark, is passed through StringUtil.getBoldTitle, and is parsed as HTML.
            h.imageInfo.setText(Html.fromHtml(StringUtil.getBoldTitle(data.imageData.getPossessiveAdjective() + " " + data.imageData.getQuestion() + "?")));
            h.imageInfoWrapper.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            h.imageInfo.setTextColor(ContextCompat.getColor(context, R.color.textColor));
            // The index is taken once at bind time with indexOf, so the click reports where the
            // first equal item was then, even if items are inserted later.
            int position = feedList.indexOf(data);
            itemView.setOnClickListener(v -> listener.onClick(itemView, data.imageData, position));
        }
    }

    public interface ItemPhotoOnCLickListener {
        void onClick(View v, ImageBean.ImageData image, int position);
    }
}
