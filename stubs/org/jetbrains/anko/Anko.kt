/*
 * Stand-in for the parts of anko (org.jetbrains.anko) that the app calls, which no registry
 * serves: the view builders add the view they create to the receiving ViewGroup, and the
 * properties and onClick do what their names say to the view.
 */
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource can only be set")
    set(value) = setBackgroundResource(value)

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { v -> l(v) }

fun ViewGroup.linearLayout(init: LinearLayout.() -> Unit): LinearLayout {
    val view = LinearLayout(context)
    view.init()
    addView(view)
    return view
}

fun ViewGroup.textView(text: CharSequence?, init: TextView.() -> Unit): TextView {
    val view = TextView(context)
    view.text = text
    view.init()
    addView(view)
    return view
}
