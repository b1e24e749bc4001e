package com.ixsarex.getmerated.utils;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarex.getmerated.R;

/**
 * The views of one R.layout.gridview_single_item cell: the photo and its caption in a card.
 */
public class GridHolder {

    public final ImageView image;
    public final TextView imageInfo;
    public final CardView imageInfoWrapper;

    private GridHolder(View v) {
        image = (ImageView) v.findViewById(R.id.big_img);
        imageInfo = (TextView) v.findViewById(R.id.img_info);
        imageInfoWrapper = (CardView) v.findViewById(R.id.img_info_wrapper);
        // Cached on the tag, so get returns the same holder for a view as long as the tag is kept.
        v.setTag(this);
    }

    public static GridHolder get(View v) {
        if (v.getTag() instanceof GridHolder) {
            return (GridHolder) v.getTag();
        }
        return new GridHolder(v);
    }
}
