/*
 * Shows one profile photo full screen with pinch zoom, loading the URL passed in the
 * profile_photo_url extra. A progress bar stays visible until the load either succeeds or fails; a
 * failure also shows a toast, and the Done button closes the screen.
 */
package com.ixsarex.getmerated.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProfileHeadPreviewActivity extends GetMeRatedFragmentActivity {
    private ImageView imageView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_headportrait);
        String mProfilePhotoUrl = getIntent().getStringExtra("profile_photo_url");
        imageView = (ImageView) findViewById(R.id.head_portrait);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        findViewById(R.id.done).setOnClickListener(v -> finish());
        // The zoom attacher is created before any image is loaded, so onResourceReady calls update
        // to make it measure the loaded drawable.
        PhotoViewAttacher zoomablePhotoView = new PhotoViewAttacher(imageView);
        Glide.with(this)
                .load(mProfilePhotoUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        Util.showToast(getActivity(), getResources().getString(R.string.load_pic_failed));
                        // Returning false leaves Glide's normal failure handling in place; this
                        // listener only hides the spinner and shows the toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        zoomablePhotoView.update();
                        // Returning false lets Glide put the drawable into imageView itself; the
                        // listener only hides the spinner and refreshes the zoom state.
                        return false;
                    }
                })
                .into(imageView);
    }

}
