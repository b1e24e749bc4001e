/*
 * Serves ViewPager pages from a caller's list that mixes photo entries and native-ad entries.
 * instantiateItem picks a layout from each entry's currentType: a photo loads through Glide into a
 * zoomable image with a spinner, and an ad is created, rendered and prepared inside its container.
 * Each page view is tagged with its entry, and getItemPosition reads that tag so pages keep or
 * shift their place after addItemAtPosition inserts an entry. The list is kept as passed in, so
 * edits the caller makes to it show only after a notifyDataSetChanged.
 */
package com.ixsarex.getmerated.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.FeedPhotoDetailModel;
import com.ixsarex.getmerated.utils.Util;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosViewPagerAdapterWithAd extends PagerAdapter {
	private List<FeedPhotoDetailModel> data;
	private Context context;
	/**
	 * Null until setViewPagerClickListener is called. The tap lambda reads it when a tap happens,
	 * so it can be set after pages are built.
	 */
	@Nullable private ViewPagerClickListener listener;
        
        public void setViewPagerClickListener(ViewPagerClickListener listener) {
            this.listener = listener;
        }
    
	public PhotosViewPagerAdapterWithAd(List<FeedPhotoDetailModel> data, Context context) {
		this.data = data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	/**
	 * Inserts before the entry now at position and shifts the later entries right. position must
	 * be below the current size, so an insert at the end or at an out-of-range index does nothing.
	 */
	public void addItemAtPosition(int position, FeedPhotoDetailModel item){
	    if(position < data.size()){
                data.add(position, item);
                notifyDataSetChanged();
	    }
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Each page carries its item (under the pager's id), so a page after an inserted ad moves
		// with it.
		int position = data.indexOf(((View) object).getTag(R.id.images));
		// POSITION_NONE makes the pager destroy a page whose entry is no longer in the list. An
		// index that has changed moves the page to its new place.
		return position >= 0 ? position : POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = null;
		
		FeedPhotoDetailModel photoData = data.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if(data.get(position).currentType == FeedPhotoDetailModel.FeedPhotoDetailType.PHOTO_DATA) {
		    v = inflater.inflate(R.layout.photos_pager_item, container, false);
                    
                    ImageView image = (ImageView) v.findViewById(R.id.photo_pager_img);
                    final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        
                    // Attached before loading, so update() can recompute the zoom bounds once the
                    // drawable arrives.
                    final PhotoViewAttacher zoomablePhotoView = new PhotoViewAttacher(image);

                            Glide.with(context).load(Util.getScaleImgUrl(photoData.photoData.getPhotoURL(), "_pr"))
                                .listener(new RequestListener<Drawable>(){
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        Util.showToast(context, context.getResources().getString(R.string.load_pic_failed));
                                        // Returning false lets Glide go on with its usual failure
                                        // handling for the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        zoomablePhotoView.update();
                                        // The tap listener is set only after a successful load, so
                                        // a page whose photo failed reports no taps.
                                        zoomablePhotoView.setOnViewTapListener((view, x, y) -> {
                                            if (listener != null) {
                                                listener.photoClicked();
                                            }
                                        });
                                        return false;
                                    }
                                }).into(image);

                    container.addView(v, 0);
		}
		if(data.get(position).currentType == FeedPhotoDetailModel.FeedPhotoDetailType.NATIVE_AD){
                    v = inflater.inflate(R.layout.ad_view_pager_layout, container, false);
                    
                    RelativeLayout adView = (RelativeLayout) v.findViewById(R.id.ad_view_pager_layout);
                    // Create, render and prepare all act on the same adView layout, in this order.
                    photoData.ad.createAdView(context, adView);
                    photoData.ad.renderAdView(adView);
                    photoData.ad.prepare(adView);

                    container.addView(v, 0);
		}
		// Uses the same R.id.images key that getItemPosition reads back.
		v.setTag(R.id.images, photoData);
		
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page View that instantiateItem returned.
		container.removeView((View)object);
	}
	
        public interface ViewPagerClickListener {
            void photoClicked();
        }
}
