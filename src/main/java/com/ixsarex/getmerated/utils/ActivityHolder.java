package com.ixsarex.getmerated.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarex.getmerated.R;

/**
 * The views of one R.layout.activity_single_item row: the member's picture, the photo the activity
 * is about, the time, the text and the member's name.
 */
public class ActivityHolder {

    public final ImageView mainImage;
    public final ImageView secondaryImage;
    public final TextView time;
    public final TextView status;
    public final TextView userName;
    public final View everyOneItemLayout;

    private ActivityHolder(View v) {
        mainImage = (ImageView) v.findViewById(R.id.user_pic);
        secondaryImage = (ImageView) v.findViewById(R.id.secondary_image);
        time = (TextView) v.findViewById(R.id.time);
        status = (TextView) v.findViewById(R.id.status);
        userName = (TextView) v.findViewById(R.id.user_name);
        everyOneItemLayout = v.findViewById(R.id.everyone_item_layout);
        // Cached on the tag, so get returns the same holder for a view as long as the tag is kept.
        v.setTag(this);
    }

    public static ActivityHolder get(View v) {
        if (v.getTag() instanceof ActivityHolder) {
            return (ActivityHolder) v.getTag();
        }
        return new ActivityHolder(v);
    }
}
