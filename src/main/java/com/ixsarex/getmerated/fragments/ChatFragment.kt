/*
 * Shows the user's chat sessions in a pull-to-refresh list, with native ads mixed in by a MoPub
 * adapter that wraps the inner MemberAdapter. Chat data is fetched from "Chat/Sessions/Get" on
 * resume, on swipe, when the fragment becomes visible on the chat tab, and when a message
 * broadcast reports new messages. The response listener replaces chatList and rebuilds the rows.
 * Ads and their 30-second refresh timer are skipped for subscribed users. The timer runs only
 * while page 1 is selected and the fragment is user-visible, and stops on pause or on any other
 * page.
 */
package com.ixsarex.getmerated.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.Response
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratanex.util.LogIt
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.GetMeRatedFragment
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.activities.FeedsChatWithEachOtherActivity
import com.ixsarex.getmerated.activities.FeedsFragment
import com.ixsarex.getmerated.activities.HomeScreenActivity
import com.ixsarex.getmerated.bo.ChatImageBean
import com.ixsarex.getmerated.net.GMRApi
import com.ixsarex.getmerated.net.GMRResponseUtil
import com.ixsarex.getmerated.utils.MessageNotificationReceiver
import com.ixsarex.getmerated.utils.Util
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ChatFragment : GetMeRatedFragment(), FeedsFragment.TabItemClickListener,
        HomeScreenActivity.MainViewPagerPositionListener {
    private lateinit var memberAdapter: MemberAdapter
    /**
     * Holds the last response unfiltered, including entries with statusCode 0; fillAdapter and
     * MemberAdapter.addAll apply that filter.
     */
    private var chatList: List<ChatImageBean.ChatData> = emptyList()
    private lateinit var myMoPubAdapter: MoPubRecyclerAdapter
    private lateinit var messageReceiver: MessageNotificationReceiver
    /**
     * Set by a row click just before openPrivateChat, which reads it with !!, so it must be set
     * before that call.
     */
    var chatData: ChatImageBean.ChatData? = null

    /**
     * Null until the timer first starts; refreshAd unsubscribes it before starting another and
     * when turning refresh off.
     */
    private var subscriptionRefreshAd: Subscription? = null

    /**
     * Starts at 0, so the refresh timer stays off until viewPagerOnPageSelected reports page 1.
     */
    private var currentTabPosition: Int = 0
    private var isCurrentlyVisible: Boolean = false

    /**
     * The view lookup uses ?. so a failure arriving when there is no view only logs.
     */
    private val errorListener = Response.ErrorListener {
        LogIt.e(ChatFragment::class.java, it.cause, it.message)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.chats_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before initAd, because the MoPub adapter wraps it.
        memberAdapter = MemberAdapter()
        initAd()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = myMoPubAdapter
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        // A swipe empties the shown rows first; they refill when the response arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            clearData()
            requestChatData()
        }
        if (activity is HomeScreenActivity) {
            (activity as HomeScreenActivity).setViewPagerPositionListener(this)
        }

        // Created here and registered in onStart, which runs after onViewCreated.
        messageReceiver = MessageReceiver(GMRApplication.getInstance())
    }

    private fun initAd() {
        val adPositioning = MoPubNativeAdPositioning.MoPubClientPositioning()
        adPositioning.addFixedPosition(AD_POSITION)
        // With an interval of Integer.MAX_VALUE, no repeat position is reachable in a real list,
        // so only the ad at index 2 appears.
        adPositioning.enableRepeatingPositions(Integer.MAX_VALUE)
        myMoPubAdapter = MoPubRecyclerAdapter(activity, memberAdapter, adPositioning)

        val adRenderer = MoPubStaticNativeAdRenderer(
                ViewBinder.Builder(R.layout.ad_chat_layout)
                        .titleId(R.id.native_ad_title)
                        .textId(R.id.native_ad_text)
                        .iconImageId(R.id.native_ad_icon_image)
                        .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                        .callToActionId(R.id.call_to_action_button)
                        .build())

        // The renderer is registered before onResume calls loadAds.
        myMoPubAdapter.registerAdRenderer(adRenderer)
    }

    override fun onResume() {
        super.onResume()
        requestChatData()

        if (!GMRApplication.getPreferences().isSubscriptionForCurrentUser) {
            myMoPubAdapter.loadAds(getString(R.string.ad_chats))
        }
        // onPause stopped the ad refresh; it starts again where the chat tab is still shown.
        if (currentTabPosition == CHAT_TAB_POSITION && isCurrentlyVisible) {
            refreshAd(true)
        }
    }


    /**
     * Records the page, so onResume and setUserVisibleHint can decide later whether to restart the
     * timer.
     */
    override fun viewPagerOnPageSelected(position: Int) {
        currentTabPosition = position
        if (position == CHAT_TAB_POSITION && isCurrentlyVisible) {
            refreshAd(true)
        } else {
            refreshAd(false)
        }
    }

    private fun refreshAd(on: Boolean) {
        if (on) {
            // A timer already running is stopped first, so only one ever runs.
            subscriptionRefreshAd?.unsubscribe()
            if (!GMRApplication.getPreferences().isSubscriptionForCurrentUser) {
                // Each tick reloads the ads for the same ad unit that onResume loads, on the main
                // thread, since the timer ticks on a background thread.
                subscriptionRefreshAd = adRefreshTimer().observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
                    LogIt.d(Companion, "t: $t")
                    myMoPubAdapter.refreshAds(getString(R.string.ad_chats))
                }, { error ->
                    LogIt.d(Companion, "Error: $error")
                    Answers.getInstance().logCustom(CustomEvent("ChatsFragment: refreshAd onError")
                            .putCustomAttribute("Error", error.toString()))
                })
            }
        } else {
            subscriptionRefreshAd?.unsubscribe()
        }
    }

    /**
     * The timer starts and data is fetched only when both flags agree: page 1 is selected and the
     * fragment is visible to the user.
     */
    override fun setUserVisibleHint(isVisible: Boolean) {
        isCurrentlyVisible = isVisible
        if (currentTabPosition == CHAT_TAB_POSITION && isCurrentlyVisible) {
            requestChatData()
            refreshAd(true)
        } else {
            refreshAd(false)
        }
    }

    private fun adRefreshTimer(): Observable<Long> {
        // Emits 0, 1, 2 and so on, the first value 30 seconds after subscribing. So the first
        // refresh comes 30 seconds after the start, not at once.
        return Observable.interval(AD_REFRESH_TIME.toLong(), TimeUnit.SECONDS)
    }


    private fun fillAdapter() {
        // Uses the same statusCode filter as addAll. For example, three chats that all have status
        // 0 leave the list empty and show the no-chats text.
        val hasVisibleChats = chatList.any { it.statusCode != 0 }
        memberAdapter.clear()
        // With an empty response the rows are still cleared, because memberAdapter.clear notifies
        // the change itself.
        if (!chatList.isEmpty()) {
            memberAdapter.addAll(chatList)
            myMoPubAdapter.notifyDataSetChanged()
        }
        if (hasVisibleChats) {
            view?.findViewById<TextView>(R.id.no_chats_text)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.no_chats_text)?.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()

        messageReceiver.registerReceiver()
    }

    override fun onPause() {
        super.onPause()

        refreshAd(false)
    }

    override fun onStop() {
        super.onStop()

        messageReceiver.unregisterReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the MoPub adapter's ad resources when the fragment is destroyed.
        myMoPubAdapter.destroy()
    }

    private fun clearData() {
        memberAdapter.clear()
        chatList.toMutableList().clear()
    }

    /**
     * Only a response with non-null data whose error code passes GMRResponseUtil.checkCodeError
     * replaces chatList and stops the spinner.
     */
    private val listener = Response.Listener<ChatImageBean> {
        it?.data ?: return@Listener
        if (!GMRResponseUtil.checkCodeError(it.errorCode, activity)) {
            chatList = it.data
            fillAdapter()
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
        }
    }

    /**
     * Calls that overlap are not merged. Each response replaces chatList in the order it arrives.
     */
    private fun requestChatData() {
        GMRApi.getInstance().getGsonRequest("Chat/Sessions/Get", null,
                ChatImageBean::class.java, listener, errorListener)
    }

    /**
     * Passes the selected chat's member and session to the chat screen. FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing instance of that screen in the task and closes the activities above it.
     */
    fun openPrivateChat() {
        val intent = Intent(activity, FeedsChatWithEachOtherActivity::class.java)

        intent.putExtra("member_id", chatData!!.member.memberID)
        intent.putExtra("member_name", chatData!!.member.userName)
        intent.putExtra("chat_sessionid", chatData!!.chatSessionID)
        intent.putExtra("member_profile_url", chatData!!.member.profilePhotoURL)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun tabItemClicked() {
        // Scrolls the list back to the top when the chat tab is clicked again.
        view!!.findViewById<RecyclerView>(R.id.recycler_view)?.smoothScrollToPosition(0)
    }

    /////////////////////// ViewHolder/////////////////////////////

    private class Holder private constructor(v: View) {
        init {
            // Stores the holder on the view so get can return it instead of looking up the child
            // views again.
            v.tag = this
        }

        /**
         * The fields are nullable, and bind uses ?. on them, so a layout without one of these ids
         * skips that field.
         */
        val image: ImageView? = v.findViewById(R.id.user_pic)
        val userName: TextView? = v.findViewById(R.id.user_name)
        val actionInfo: TextView? = v.findViewById(R.id.last_action_info)
        val onlineIndicator: ImageView? = v.findViewById(R.id.online_indicator)

        companion object {

            // The private constructor means holders come only from here: the view's cached holder,
            // or a new one that caches itself.
            operator fun get(v: View): Holder {
                return if (v.tag is Holder) v.tag as Holder else Holder(v)
            }
        }
    }

    internal inner class MemberAdapter : RecyclerView.Adapter<MemberAdapter.MemberItem>() {
        /**
         * Holds only rows with non-zero statusCode, separate from the fragment's chatList.
         */
        private val data = ArrayList<ChatImageBean.ChatData>()

        override fun getItemCount(): Int {
            return data.size
        }

        fun addAll(data: List<ChatImageBean.ChatData>) {
            // Adds to the existing rows rather than replacing them, so callers clear first, as
            // fillAdapter does.
            this.data.addAll(data.filter { it.statusCode != 0 })
            notifyDataSetChanged()
        }

        fun clear() {
            data.clear()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberItem {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.chats_user_item, parent, false)
            return MemberItem(v)
        }

        override fun onBindViewHolder(holder: MemberItem, position: Int) {
            holder.bind(data[position])
        }

        internal inner class MemberItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Resolved once per view holder, when the holder is created, not on every bind.
             */
            private val holder: Holder = Holder[itemView]

            fun bind(chatData: ChatImageBean.ChatData) {
                // Passes the profile URL and the "_mt" argument to Util.getScaleImgUrl as given.
                val profilePhotoURL = Util.getScaleImgUrl(chatData.member.profilePhotoURL, "_mt")
                holder.image?.let { Glide.with(context).load(profilePhotoURL).apply(RequestOptions.circleCropTransform()).into(it) }
                holder.userName?.text = chatData.member.userName
                // The listener is set again on every bind, so a reused view opens the chat it now
                // shows.
                itemView.setOnClickListener {
                    this@ChatFragment.chatData = chatData
                    openPrivateChat()
                }
            }
        }
    }

    private inner class MessageReceiver(context: Context) : MessageNotificationReceiver(context) {
        override fun onAfterReceive(mesCount: Int?, reqCount: Int?) {

            // Only a positive message count triggers a new fetch; null, zero and the request count
            // are ignored.
            if (mesCount != null && mesCount > 0) {
                requestChatData()
            }
        }
    }

    companion object {
        /**
         * Index of the first ad in the combined list that the MoPub adapter shows.
         */
        private val AD_POSITION = 2
        /**
         * Seconds between ad refreshes, used by adRefreshTimer.
         */
        private val AD_REFRESH_TIME = 30
        /**
         * Page index of the chat tab, compared with the page from viewPagerOnPageSelected.
         */
        private val CHAT_TAB_POSITION = 1
    }
}
