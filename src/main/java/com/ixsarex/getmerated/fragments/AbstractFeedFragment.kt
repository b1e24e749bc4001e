/*
 * Base fragment for the image feeds, shown as a two-column grid. After the view is created,
 * initComponents sets up the grid, endless scrolling and pull-to-refresh, then makes the first
 * request. Subclasses implement requestImages and pass listener and errorListener as its
 * callbacks. Both callbacks clear isRunning, and listener turns each page into FeedModel items.
 * The fields dialog, feedList and lastImageId are shared between setup, the callbacks and refresh,
 * and loadAd can insert a native ad just below the visible rows.
 */
package com.ixsarex.getmerated.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dratanex.util.LogIt
import com.ixsarex.getmerated.GetMeRatedFragment
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.activities.FeedsFragment
import com.ixsarex.getmerated.adapters.ImageFeedAdapter
import com.ixsarex.getmerated.bo.FeedModel
import com.ixsarex.getmerated.bo.ImageBean
import com.ixsarex.getmerated.net.GMRResponseUtil
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener
import com.ixsarex.getmerated.utils.Util
import com.mopub.nativeads.ViewBinder
import kotlinx.android.synthetic.main.feeds_live.*

/**
 * Common code of the image feed fragments.
 */
abstract class AbstractFeedFragment : GetMeRatedFragment(), ImageFeedAdapter.ItemPhotoOnCLickListener, FeedsFragment.TabItemClickListener {

    protected var adapter: ImageFeedAdapter? = null
    protected var feedList: MutableList<FeedModel> = mutableListOf()
    // Photo id of the last item in the latest non-empty page; refresh resets it to 0.
    protected var lastImageId = 0L
    private var layoutManager: GridLayoutManager? = null
    // Progress dialog shown during setup; onPause sets it to null, so a later callback's
    // dialog?.dismiss() does nothing.
    private var dialog: ProgressDialog? = null
    // While true, onLoadMore sends no request; both callbacks set it back to false.
    var isRunning: Boolean = false
    // Cleared before each scroll load or refresh, and set once an ad has been inserted.
    var isAdLoaded: Boolean = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.feeds_live, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponents()
    }

    override fun onPause() {
        super.onPause()
        // Dismissing here keeps the dialog from staying open on a paused fragment.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null
    }

    protected fun loadAd() {
        // Runs only while attached, since getString and the adapter need a live fragment.
        if (activity != null && isAdded()) {
            val viewBinder=ViewBinder.Builder(R.layout.ad_feed_layout)
                    .mainImageId(R.id.ad_cover_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .callToActionId(R.id.call_to_action_button)
                    .privacyInformationIconImageId(R.id.ad_choices_view)
                    .build()

            advertiseManager
                    .loadAd(getString(R.string.ad_feed),viewBinder).subscribe(
                    { nativeAd ->
                        LogIt.d(this@AbstractFeedFragment, "Ad Loaded")
                        // If the last visible item is 5, the ad goes in at 6, just below the
                        // screen; a null layoutManager gives 0, so the ad goes in at 1.
                        val lastVisiblePosition=layoutManager?.findLastVisibleItemPosition() ?: 0
                        adapter?.addItemAtPosition(lastVisiblePosition+1, FeedModel(FeedModel.FeedType.NATIVE_AD,nativeAd))
                        isAdLoaded=true
                    }, { throwable -> LogIt.d(this@AbstractFeedFragment,"Ad errorCode: "+throwable.message) })
        }
    }

    private fun initComponents() {
        dialog = Util.showProgressDialog(context)
        empty_request_view?.setText(getTextIfRequestEmpty())
        swipe_refresh_layout?.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        layoutManager = GridLayoutManager(activity, 2)
        // An ad takes both columns and an image takes one, so images fill the rows in pairs.
        layoutManager?.spanSizeLookup=object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // items of view type 1 take the whole row
                return if(adapter?.getItemViewType(position)==ImageFeedAdapter.ITEM_TYPE_AD) 2 else 1
            }
        }
        /**
         * Set the current layout manager as a grid with two columns and set layout
         * manager to the recycler view.
         */
        recycler_view?.setLayoutManager(layoutManager)

        adapter = ImageFeedAdapter(activity, this)
        recycler_view?.setAdapter(adapter)
        // The listener calls onLoadMore when scrolling nears the end; that fetches an older page
        // with getLatest false.
        recycler_view?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore() {
                if (!isRunning) {
                    // Triggered only when new data needs to be appended to the list
                    isAdLoaded=false
                    requestImages(false)
                }
            }
        })
        swipe_refresh_layout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                swipe_refresh_layout?.setRefreshing(true)
                // Resetting lastImageId and both lists means the fresh reply starts a new list
                // rather than adding to the old one.
                lastImageId = 0
                feedList.clear()
                adapter?.clear()
                isAdLoaded=false
                requestImages(true)
            }
        })

        // First load, made once setup is done.
        requestImages(true)
    }

    override fun tabItemClicked() {
        recycler_view?.smoothScrollToPosition(0)
    }

    abstract fun getTextIfRequestEmpty(): String
    abstract fun requestImages(getLatest: Boolean)

    protected var errorListener: Response.ErrorListener = object : Response.ErrorListener {
        // The items already shown stay; the spinner and dialog stop, and the empty view is shown
        // over them.
        override fun onErrorResponse(error: VolleyError) {
            isRunning=false
            LogIt.e(AbstractFeedFragment::class.java, error.cause, error.message)
            swipe_refresh_layout?.setRefreshing(false)
            dialog?.dismiss()
            empty_request_view?.visibility = View.VISIBLE
        }
    }

    protected var listener: Response.Listener<ImageBean> = object : Response.Listener<ImageBean> {
        override fun onResponse(response: ImageBean?) {
            isRunning=false
            // A null or empty page leaves lastImageId and the adapter unchanged and only shows the
            // empty view.
            if (response != null && response.data != null && !response.data.isEmpty()) {
                empty_request_view?.visibility = View.GONE

                // A true result from checkCodeError ends handling here, before the page is added,
                // as a failed request does.
                if (GMRResponseUtil.checkCodeError(response.getErrorCode(), this@AbstractFeedFragment.activity)) {
                    swipe_refresh_layout?.setRefreshing(false)
                    dialog?.dismiss()
                    empty_request_view?.visibility = View.VISIBLE
                    return
                }
                isRunning = false
                // A page with photoIDs 40, 39, 38 sets lastImageId to 38, the last item of the
                // page.
                lastImageId = response.data[response.data.size - 1].photoID

                val temporaryList: MutableList<FeedModel> = mutableListOf()
                response.data.forEach{
                    temporaryList.add(FeedModel(FeedModel.FeedType.IMAGE_DATA, it))
                }
                // feedList holds only this page; the adapter receives it through addAllItems.
                feedList=temporaryList
                adapter?.addAllItems(feedList)
            } else {
                empty_request_view?.visibility = View.VISIBLE
            }
            // Reached on the normal and the empty-page paths, so both end with the dialog and
            // spinner stopped.
            dialog?.dismiss()
            swipe_refresh_layout?.setRefreshing(false)
        }
    }

}
