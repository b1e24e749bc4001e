/*
 * Wraps custom_button_layout in a CardView with rounded corners and a small shadow. Each
 * constructor inflates the layout and applies the same styling. The two setButtonText overloads
 * change the label through the inflated button_text view.
 */
package com.ixsarex.getmerated.widget

import android.content.Context
import android.os.Build
import android.support.annotation.StringRes
import android.support.v7.widget.CardView
import android.util.AttributeSet
import com.ixsarex.getmerated.R
import kotlinx.android.synthetic.main.custom_button_layout.view.*

class CustomButton : CardView {

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.custom_button_layout, this)
        radius = RADIUS_10DP
        // Elevation is set only when the API level is above Lollipop; older devices keep
        // CardView's default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_button_layout, this)
        radius = RADIUS_10DP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.custom_button_layout, this)
        radius = RADIUS_10DP
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            elevation = ELEVATION
    }

    // Overload for a string resource id. button_text exists after any constructor has run, because
    // every constructor inflates the layout first.
    fun setButtonText(@StringRes text : Int) {
        button_text.setText(text)
    }

    fun setButtonText(text : String) {
        button_text.setText(text)
    }
}
