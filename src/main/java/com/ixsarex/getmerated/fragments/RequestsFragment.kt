/*
 * Lists the chat requests waiting for this user's answer. onResume and a swipe refresh both call
 * requestChatRequests, which fetches the chat list through GMRApi. The reply goes to listener,
 * which stops the spinner, keeps the matching entries and gives them to RequestAdapter. It also
 * shows the empty view when nothing is left. Reselecting the tab scrolls the list back to the top.
 */
package com.ixsarex.getmerated.fragments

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
import com.ixsarex.getmerated.GetMeRatedFragment
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.activities.FeedsFragment
import com.ixsarex.getmerated.bo.ChatImageBean
import com.ixsarex.getmerated.net.GMRApi
import com.ixsarex.getmerated.net.GMRResponseUtil
import com.ixsarex.getmerated.utils.ChatRequest
import com.ixsarex.getmerated.utils.Util
import com.ixsarex.getmerated.widget.EmptyRequestView

/**
 * The "Requests" page of the chat tab: the chat requests other members sent to this user, read
 * from the same chat sessions list as ChatFragment (StatusCode 0, this user not the requester).
 * Tapping a row goes through ChatRequest, which accepts the pending request and opens the chat.
 */
class RequestsFragment : GetMeRatedFragment(), FeedsFragment.TabItemClickListener {

    private val requestAdapter = RequestAdapter()

    /**
     * A failed request is only logged and the spinner stopped. The rows already shown stay as they
     * were.
     */
    private val errorListener = Response.ErrorListener {
        LogIt.e(RequestsFragment::class.java, it.cause, it.message)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
    }

    private val listener = Response.Listener<ChatImageBean> {
        // view is null once the fragment's view is gone, so a late reply touches nothing on
        // screen.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
        // A reply without data leaves both the list and the empty view unchanged.
        it?.data ?: return@Listener
        // Rows are replaced only when checkCodeError returns false for the reply's ErrorCode.
        if (!GMRResponseUtil.checkCodeError(it.errorCode, activity)) {
            // member != null is required because bind reads request.member without a check. For
            // example, of five entries where one has statusCode 1 and one was sent by this user,
            // three remain.
            requestAdapter.setData(it.data.filter { chat -> chat.statusCode == 0 && !chat.isIsRequester && chat.member != null })
            // The empty view follows the filtered count, not the size of the raw reply.
            view?.findViewById<EmptyRequestView>(R.id.empty_request_view)?.visibility =
                    if (requestAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the feeds_live layout, which holds the recycler, the swipe layout and
        // empty_request_view.
        return inflater?.inflate(R.layout.feeds_live, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! assumes onViewCreated gets the view inflated in onCreateView.
        view!!.findViewById<EmptyRequestView>(R.id.empty_request_view).setText(getString(R.string.requests_empty))
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = requestAdapter
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { requestChatRequests() }
    }

    override fun onResume() {
        super.onResume()
        // Also reloads after an accepted request, when the user comes back from the chat.
        requestChatRequests()
    }

    override fun tabItemClicked() {
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.smoothScrollToPosition(0)
    }

    private fun requestChatRequests() {
        // No parameters are sent. Every refresh reuses the same listener and errorListener fields.
        GMRApi.getInstance().getGsonRequest(GMRApi.GET_CHAT, null, ChatImageBean::class.java, listener, errorListener)
    }

    internal inner class RequestAdapter : RecyclerView.Adapter<RequestAdapter.RequestItem>() {
        private val data = ArrayList<ChatImageBean.ChatData>()

        /**
         * Replaces the whole list and redraws every row, so rows no longer in the reply disappear.
         */
        fun setData(requests: List<ChatImageBean.ChatData>) {
            data.clear()
            data.addAll(requests)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestItem {
            return RequestItem(LayoutInflater.from(parent.context).inflate(R.layout.chats_user_item, parent, false))
        }

        override fun onBindViewHolder(holder: RequestItem, position: Int) {
            holder.bind(data[position])
        }

        internal inner class RequestItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Nullable because findViewById may find nothing in the row layout; a missing view is
             * then skipped in bind.
             */
            private val image: ImageView? = itemView.findViewById(R.id.user_pic)
            private val userName: TextView? = itemView.findViewById(R.id.user_name)

            fun bind(request: ChatImageBean.ChatData) {
                // Asks Util.getScaleImgUrl for the "_mt" form of the member's photo URL.
                val profilePhotoURL = Util.getScaleImgUrl(request.member.profilePhotoURL, "_mt")
                // context is the fragment's, taken through the inner classes; the picture is
                // cropped to a circle.
                image?.let { Glide.with(context).load(profilePhotoURL).apply(RequestOptions.circleCropTransform()).into(it) }
                userName?.text = request.member.userName
                itemView.setOnClickListener {
                    // Asks the chat status first; for a request from the other member that means
                    // Chat/AcceptRequest and then the chat screen.
                    ChatRequest(activity).createSendChatRequestDialog(request.member.memberID, request.member.userName)
                }
            }
        }
    }
}
