package com.ixsarex.getmerated.utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtil {

    /**
     * Hides the soft keyboard when the view is touched, so tapping outside the fields closes it.
     * The touch is not consumed, so scrolling and clicks go on as before.
     */
    public static void registerHideKeyboard(View view) {
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Util.closeSoftInput(v, v.getContext());
            }
            return false;
        });
    }
}
