/*
 * Shows one purchase button per SkuDetails entry in a RecyclerView and reports taps to a
 * BillingListener. onCreateViewHolder inflates a row, and onBindViewHolder passes the entry at
 * that position to BillingHolder.bind, which labels the button and installs its click handler.
 */
package com.ixsarex.getmerated.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.anjlab.android.iab.v3.SkuDetails
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.widget.CustomButton

/**
 * The adapter never modifies skuDetailsList, so the item count and each entry's position stay the
 * same for as long as the adapter lives.
 */
class BillingListAdapter(private val context: Context, private val listener: BillingListener,
                         private val skuDetailsList: List<SkuDetails>): RecyclerView.Adapter<BillingListAdapter.BillingHolder>() {

    override fun onBindViewHolder(holder: BillingHolder, position: Int) {
        holder.bind(skuDetailsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BillingHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.billing_list_item, parent, false)
        return BillingHolder(view)
    }

    override fun getItemCount(): Int {
        return skuDetailsList.size
    }

    inner class BillingHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.tag = this
        }

        fun bind(skuDetails: SkuDetails) {
            // The button shows the title only up to the first "(", followed by the price
            val parenthesesIndex = skuDetails.title.indexOf("(")
            // indexOf returns -1 when the title has no "(", so the whole title is kept. For "Pack
            // (Store)" the cut falls at index 5, giving "Pack " with its trailing space.
            var lastPos = if (parenthesesIndex < 0 || parenthesesIndex > skuDetails.title.length) {
                skuDetails.title.length
            } else {
                parenthesesIndex
            }
            itemView.findViewById<CustomButton>(R.id.purchase_button).setButtonText(context.getString(R.string.purchase_credits_title, skuDetails.title.substring(0, lastPos), skuDetails.priceText))
            itemView.findViewById<CustomButton>(R.id.purchase_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // The index is looked up in the list instead of taken from the holder, so if
                    // two entries are equal, the position of the first match is reported.
                    listener.itemClick(skuDetailsList.indexOf(skuDetails))
                }
            })
        }
    }

    interface BillingListener {
        fun itemClick(position: Int)
    }
}
