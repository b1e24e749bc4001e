/*
 * Shows a paged list of the members who follow one member, or whom that member follows, and lets
 * the user open each profile or follow and unfollow from the row. Pages are fetched with Volley
 * through GMRApi. Each response lands in listener, which appends to userList, moves the
 * beforeFollowingId cursor to the last row's followingId and feeds the adapter. onErrorResponse
 * only clears the busy flag and the spinner. isRunning is set after each request is queued and
 * cleared by either callback, so the endless scroll listener starts no second page while one is
 * pending.
 */
package com.ixsarex.getmerated.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ToggleButton

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dratanex.util.LogIt
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.adapters.UserAdapter
import com.ixsarex.getmerated.api.models.FollowUnfollowResponse
import com.ixsarex.getmerated.bo.MemberFollowersData
import com.ixsarex.getmerated.fragments.SearchFeedFragment
import com.ixsarex.getmerated.net.GMRApi
import com.ixsarex.getmerated.net.GMRResponseUtil
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener
import com.ixsarex.getmerated.utils.Util

import kotlinx.android.synthetic.main.profile_followers_following.*

import rx.Observable
import rx.functions.Action1

class ProfileFollowAndFollowersActivity : GetMeRatedFragmentActivity(),
        UserAdapter.MemberItemOnClickListener,
        Response.ErrorListener {
    /**
     * Built in updateUI when the first response arrives; code that can run earlier checks
     * recycler_view.adapter before touching it.
     */
    lateinit var adapter: UserAdapter
    lateinit var errorListener: Response.ErrorListener
    private var userList: List<MemberFollowersData.MemberFollowers> = emptyList()
    private var isRunning = false
    /**
     * Paging cursor sent as before=: 0 for the first page and after a refresh, then the
     * followingId of the last loaded row.
     */
    private var beforeFollowingId = 0L
    /**
     * True lists whom the member follows and false lists the member's followers; it picks the
     * request URL, the toolbar title and the empty-list text.
     */
    private var isFollowing = false
    private var mMemberId = -1L

    companion object {
        val EXTRA_MEMBER_ID = "member_id"
        val EXTRA_MEMBER_FOLLOWING = "member_following"

        /**
         * Request code for the profile screen opened from a row; onActivityResult acts only on
         * results carrying it.
         */
        val REQUEST_CODE = 12
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_followers_following)
        // The signed-in user's own id is used only when no member id extra was passed at all.
        mMemberId = if (intent.hasExtra(EXTRA_MEMBER_ID)) {
            intent.getLongExtra(EXTRA_MEMBER_ID, -1)
        } else {
            GMRApplication.getCurrentUser().data.memberID
        }

        // Read under the key load_following, not EXTRA_MEMBER_FOLLOWING, which is only read from
        // returned results.
        isFollowing = intent.getBooleanExtra("load_following", false)

        initComponents()
    }

    private fun initComponents() {
        setSupportActionBar(toolbar);

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        errorListener = this

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = linearLayoutManager

        // Called as the list nears its end; the isRunning check drops the call while a page
        // request is still pending.
        recycler_view.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore() {
                if (!this@ProfileFollowAndFollowersActivity.isRunning) {
                    this@ProfileFollowAndFollowersActivity.loadFollowersFollowing()
                }
            }
        })

        swipe_refresh_layout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary))
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting the cursor and list makes the next request start again from the first
                // page; the adapter is cleared only once attached, because the lateinit field is
                // unset before the first response.
                swipe_refresh_layout.isRefreshing = true

                this@ProfileFollowAndFollowersActivity.beforeFollowingId = 0
                this@ProfileFollowAndFollowersActivity.userList = emptyList()
                if (recycler_view.adapter != null) {
                    this@ProfileFollowAndFollowersActivity.adapter.clear()
                }

                this@ProfileFollowAndFollowersActivity.loadFollowersFollowing()
            }
        })

        if (isFollowing) {
            toolbar.setTitle(R.string.profile_following)
        }

        // userList is empty on every fresh create, so the first page is always requested here.
        if (userList.isEmpty()) {
            this.loadFollowersFollowing()
        }
    }

    private val listener = object : Response.Listener<MemberFollowersData> {
        override fun onResponse(response: MemberFollowersData?) {
            // Cleared before any check so that a later scroll can load again even when this
            // response is rejected below.
            this@ProfileFollowAndFollowersActivity.isRunning = false

            if (response == null || response.data == null) {
                LogIt.e(this@ProfileFollowAndFollowersActivity, "response is null")
                return
            }

            val data = response.data!!

            // A server error code ends handling here, leaving both the list and the cursor
            // unchanged.
            if (GMRResponseUtil.checkCodeError(response.errorCode,
                    this@ProfileFollowAndFollowersActivity))
                return

            // userList keeps every page listed, in the adapter's order.
            userList = userList + data

            if (!data.isEmpty()) {
                // Example: a page whose last row has followingId 57 makes the next request send
                // before=57.
                beforeFollowingId = userList.get(userList.lastIndex).followingId

                // On the first response no adapter is attached yet, so updateUI builds one from
                // the whole userList instead.
                if (recycler_view.adapter != null) {
                    adapter.addAll(data)
                }
            } else {
                LogIt.w(this@ProfileFollowAndFollowersActivity, "List is empty, ignoring")
            }

            updateUI()

            // The empty view shows only when nothing is listed at all; an empty later page keeps
            // the earlier rows visible.
            if (adapter.itemCount == 0 && data.size == 0) {
                this@ProfileFollowAndFollowersActivity.toggleEmptyData(true)
            } else {
                this@ProfileFollowAndFollowersActivity.toggleEmptyData(false)
            }

            swipe_refresh_layout.isRefreshing = false
        }
    }

    /**
     * Attaches the adapter once, seeding it with every row gathered so far; on later calls it only
     * redraws, because listener has already added the new rows.
     */
    private fun updateUI() {
        if (recycler_view.adapter == null) {
            adapter = UserAdapter(this, this)
            recycler_view.adapter = adapter
            if (!userList.isEmpty()) {
                adapter.addAll(userList)
            }
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    private fun toggleEmptyData(isEmpty: Boolean) {
        if (isEmpty) {
            empty_request_view.setVisibility(View.VISIBLE)
            empty_request_view.setText(if (isFollowing) getString(R.string.following_users) else getString(R.string.followers_users))
        } else {
            empty_request_view.setVisibility(View.GONE)
        }
    }


    /**
     * Copies a follow change made on the opened profile back into the list: rows for the returned
     * member whose flag differs are updated and redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val memberId = data.getLongExtra(EXTRA_MEMBER_ID, 0)
                val isFollowing = data.getBooleanExtra(EXTRA_MEMBER_FOLLOWING, false)

                // userList holds every page listed, so its index is the adapter's row.
                this.userList.filter { it.memberId == memberId }
                        .filter { it.isFollowing != isFollowing }
                        .forEach {
                            it.isFollowing = isFollowing
                            adapter.notifyItemChanged(this.userList.indexOf(it))
                        }
            }
        }
    }

    /**
     * Example: following mode for member 42 with cursor 0 requests Members/Following/GetBefore/42
     * with &count=20&before=0.
     */
    private fun loadFollowersFollowing() {
        val url = String.format(if (isFollowing) {
            "Members/Following/GetBefore/%s"
        } else {
            "Members/Followers/GetBefore/%s"
        }, mMemberId)

        GMRApi.getInstance().getFollowersFollowing(url, "&count=20&before=${beforeFollowingId}",
                listener,
                errorListener)

        // Set after the request is queued; listener and onErrorResponse clear it.
        this.isRunning = true
    }

    /**
     * Row taps open the profile and wait for its result. The follow toggle calls follow or
     * unfollow according to the member's stored flag, not the button's checked state.
     */
    override fun onClick(v: View, memberFollowersList: MutableList<MemberFollowersData.MemberFollowers>,
                         position: Int) {
        when (v.id) {
            R.id.user_layout -> {
                LogIt.user(this, "User clicked in a list item")

                val intent = Intent(this, OtherProfileActivity::class.java)
                intent.putExtra("member_id",
                        memberFollowersList[position].memberId)
                this.startActivityForResult(intent, REQUEST_CODE)
            }

            R.id.follow_btn -> {
                val member = memberFollowersList[position]

                val observable: Observable<FollowUnfollowResponse>
                observable = if (member.isFollowing) {
                    unfollowUser(member.memberId)
                } else {
                    followUser(member.memberId)
                }

                observable.subscribe(Action1<FollowUnfollowResponse> {
                    // Error code 0 flips the stored flag. Any other code reverts the toggle the
                    // user just pressed, and so does a failed call below.
                    if (it.toString().isNotEmpty()) {
                        GMRResponseUtil.checkCodeError(it.errorCode, this)
                        when (it.errorCode) {
                            0 -> {
                                // change state on success, in the data set backing the adapter
                                member.isFollowing = !member.isFollowing
                                memberFollowersList[position] = member
                            }

                            else -> {
                                (v as ToggleButton).isChecked = !v.isChecked
                            }
                        }
                    }
                }, Action1<Throwable> {
                    LogIt.e(SearchFeedFragment::class.java, it.cause, it.message)
                    Util.showToast(this@ProfileFollowAndFollowersActivity, getString(R.string.error_try_again))
                    (v as ToggleButton).isChecked = !v.isChecked
                })
            }
        }
    }

    private fun followUser(id: Long): Observable<FollowUnfollowResponse> {
        return apiService.followUser(id)
    }

    private fun unfollowUser(id: Long): Observable<FollowUnfollowResponse> {
        return apiService.unFollowUser(id)
    }

    /**
     * A Volley failure resets the busy flag and the spinner, so a scroll or a pull can retry; the
     * list is left as it is.
     */
    override fun onErrorResponse(error: VolleyError?) {
        this.isRunning = false

        LogIt.e(this, error?.cause, error?.message)

        swipe_refresh_layout.isRefreshing = false
    }

}
