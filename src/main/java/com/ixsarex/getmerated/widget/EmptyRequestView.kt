/*
 * Builds a centered placeholder message in code with Anko instead of inflating XML. Each
 * constructor adds one transparent LinearLayout that fills this FrameLayout. That layout holds a
 * single TextView, which starts as "Empty data" in the divider color at 18sp. The TextView is kept
 * in textHeader so setText can replace the message later.
 */
package com.ixsarex.getmerated.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.ixsarex.getmerated.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class EmptyRequestView : FrameLayout {
    /**
     * Every constructor assigns this inside its Anko block, so it is set before any setText call
     * can reach it.
     */
    lateinit var textHeader : TextView

    constructor(context: Context) : super(context) {
        // Anko's linearLayout adds the new layout as a child of this FrameLayout. The layoutParams
        // assignment after the block makes it match the parent in both directions.
        linearLayout {
            backgroundResource = android.R.color.transparent
            gravity = Gravity.CENTER
            textHeader = textView("Empty data") {
                textColor = ContextCompat.getColor(context, R.color.colorDivider)
                textSize = 18f
                // Typeface.create takes a family name, here read from a string resource, with
                // normal style.
                typeface = Typeface.create(context.getString(R.string.roboto_regular), Typeface.NORMAL)
            }
        }.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Builds the same tree as the one-argument constructor; attrs only reach the FrameLayout
     * superclass.
     */
    constructor(context: Context,attrs: AttributeSet) : super(context,attrs) {
        linearLayout {
            backgroundResource = android.R.color.transparent
            gravity = Gravity.CENTER
            textHeader = textView("Empty data") {
                textColor = ContextCompat.getColor(context, R.color.colorDivider)
                textSize = 18f
                typeface = Typeface.create(context.getString(R.string.roboto_regular), Typeface.NORMAL)
            }
        }.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
    }

    constructor(context: Context,attrs: AttributeSet, defStyleAttr: Int) : super(context,attrs, defStyleAttr) {
        linearLayout {
            backgroundResource = android.R.color.transparent
            gravity = Gravity.CENTER
            textHeader = textView("Empty data") {
                textColor = ContextCompat.getColor(context, R.color.colorDivider)
                textSize = 18f
                typeface = Typeface.create(context.getString(R.string.roboto_regular), Typeface.NORMAL)
            }
        }.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
    }

    fun setText(text : String) {
        textHeader.text = text
    }
}
