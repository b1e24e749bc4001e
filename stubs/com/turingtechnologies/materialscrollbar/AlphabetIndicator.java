/*
 * Stand-in for materialscrollbar's AlphabetIndicator (com.turingtechnologies.materialscrollbar),
 * which no registry serves: the round label beside a DragScrollBar that shows the letter of the
 * position being dragged to.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class AlphabetIndicator extends TextView {

    final int size;

    public AlphabetIndicator(Context context) {
        super(context);
        size = Math.round(56 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setTextSize(28);
        setVisibility(INVISIBLE);
    }

    void setColour(int colour) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colour);
        setBackground(circle);
    }
}
