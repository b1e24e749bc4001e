/*
 * Searches photos and members for the text typed in a search box and shows one result set at a
 * time in a single RecyclerView: a two-column photo grid or a vertical member list, chosen with
 * two radio buttons. Typed text is debounced, then both result sets are cleared and both searches
 * start again at offset 0. Each search fetches 20 rows per page, and scrolling near the end moves
 * its offset on by 20 and fetches the next page. Member pages that arrive while the photo tab is
 * shown wait in userList until toggleAdapters opens the member tab. Members can be followed from
 * their row, follow changes made on a member's profile come back through onActivityResult, and a
 * native ad is placed in the photo grid after each photo page.
 */
package com.ixsarex.getmerated.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsPhotoDetailActivity;
import com.ixsarex.getmerated.activities.HomeScreenActivity;
import com.ixsarex.getmerated.activities.OtherProfileActivity;
import com.ixsarex.getmerated.bo.FeedModel;
import com.ixsarex.getmerated.bo.ImageBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.ixsarex.getmerated.utils.EndlessRecyclerViewScrollListener;
import com.ixsarex.getmerated.utils.GridHolder;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.widget.EmptyRequestView;
import com.google.gson.annotations.SerializedName;
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SearchFeedFragment extends GetMeRatedFragment {

    /**
     * Key of the boolean follow state that the member's profile screen returns, read in
     * onActivityResult.
     */
    public static final String EXTRA_MEMBER_FOLLOWING = "member_following";

    private static final String PHOTO_TAG = "photo";
    private static final String USERS_TAG = "member";
    /**
     * Passed with startActivityForResult when a row of another member is opened; onActivityResult
     * acts only on results with this code.
     */
    public static final int REQUEST_CODE = 12;
    /**
     * Key of the member id in the returned intent; the launching intent uses the same "member_id"
     * literal.
     */
    public static final String EXTRA_MEMBER_ID = "member_id";
    /**
     * Row offset of the next photo page. It starts at 0, grows by 20 for each extra page and is
     * reset to 0 by clearAllInfo and by pull-to-refresh; after two extra pages the next request
     * starts at row 40.
     */
    private long photoOffset = 0L;
    private long memberOffset = 0L;
    private int totalMembers;
    /**
     * True from the moment a photo request is subscribed until it ends, so scrolling does not
     * start another page while one is in flight. isUserRunning does the same for members.
     */
    private boolean isPhotoRunning = false;
    private boolean isUserRunning = false;

    /**
     * Last debounced search text; the load-more listeners page with it, while pull-to-refresh
     * reads the search box directly.
     */
    private String query;
    /**
     * Both layout managers are kept for the life of the view so a tab switch swaps them without
     * rebuilding, and each scroll listener stays bound to its own manager.
     */
    private GridLayoutManager photosGridViewLayout;
    private LinearLayoutManager usersLinearLayoutManager;

    private MemberAdapter memberAdapter;
    private ProfilePhotosAdapter photoAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RadioButton photos;
    private RadioButton users;

    private SearchView searchView;
    private EmptyRequestView emptyRequestView;

    /**
     * Which tab is shown, set by the radio buttons. It decides which list pull-to-refresh reloads
     * and whether arriving photos create their adapter quietly or switch the view to it.
     */
    private boolean isUserPageActive = false;
    /**
     * The query events and the search requests of the current view, released with it.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feeds_search, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // clear cancels the query stream and any search in flight, so no late result touches views
        // that are gone; unlike unsubscribe, it leaves the container usable for a newly created
        // view.
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Holds only the most recent photo page, because searchPhotos replaces it; the adapter keeps
     * every page received.
     */
    private List<FeedModel> photoList = new ArrayList<>();
    /**
     * Most recent member page; toggleAdapters copies it into the member adapter when the member
     * tab opens.
     */
    private List<MemberSearch.MemberSearchData> userList = new ArrayList<>();

    private void initComponents(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.photo_users_recview);
        emptyRequestView = (EmptyRequestView) view.findViewById(R.id.emptyRequest);
        photos = (RadioButton) view.findViewById(R.id.photo);
        users = (RadioButton) view.findViewById(R.id.user);
        searchView = (SearchView) view.findViewById(R.id.search);

        recyclerView.setHasFixedSize(true);
        // Two spans: photos take one column each, and the span lookup set in toggleAdapters makes
        // ads take both.
        photosGridViewLayout = new GridLayoutManager(getActivity(), 2);
        usersLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The photo grid is the starting layout; no adapter is attached until toggleAdapters runs.
        recyclerView.setLayoutManager(photosGridViewLayout);

        // Both scroll listeners stay on the same RecyclerView, each watching its own layout
        // manager. Paging starts only once the adapter holds more than 19 items; after a first
        // page of 20, the offset moves from 0 to 20 and rows 20 onward are requested.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(photosGridViewLayout) {
            @Override
            public void onLoadMore() {
                if(!isPhotoRunning && photoAdapter.getItemCount()>19) {
                    photoOffset += 20;
                    searchPhotos(query);
                }
            }
        });
        // Member paging works the same way, with memberOffset and isUserRunning.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(usersLinearLayoutManager) {
            @Override
            public void onLoadMore() {
                if(!isUserRunning && memberAdapter.getItemCount()>19) {
                    memberOffset += 20;
                    searchMembers(query);
                }
            }
        });

        customizeSearchView();
        // Only text that stays unchanged for 600 ms is searched, so typing "cat" quickly gives one
        // search rather than three. Results are moved to the main thread before they touch the
        // views, because debounce emits on its own scheduler.
        subscriptions.add(RxSearchView.queryTextChangeEvents(searchView)
                .debounce(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(queryTextEvent -> {
                    query = queryTextEvent.queryText().toString();
                    submitSearch(query);
                }));

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // Pull-to-refresh reloads only the shown tab from offset 0, using the text now in the
        // search box. With an empty box nothing is requested, so the spinner is stopped here and
        // the count shows 0; otherwise the search stops the spinner when its request ends.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isUserPageActive) {
                memberOffset = 0L;
                if (memberAdapter != null)
                    memberAdapter.clear();
                userList.clear();

                String terms = searchView.getQuery().toString();
                if (!TextUtils.isEmpty(terms)) {
                    searchMembers(terms);
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    setCountMember(0);
                }

            }else {
                photoOffset = 0L;
                if (photoAdapter != null)
                    photoAdapter.clear();
                photoList.clear();
                String terms = searchView.getQuery().toString();
                if (!TextUtils.isEmpty(terms)) {
                    searchPhotos(terms);
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    setCountPhotos(0);
                }

            }

        });

        // Set Listeners - Switch use cases
        photos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The checked branch raises this button to the switched height, centers the member
            // button and shows the photo tab; the unchecked branch restores the height, padding
            // and gravity.
            if(isChecked) {
                isUserPageActive = false;
                photos.setHeight((int) getResources().getDimension(R.dimen.search_switched_button_height));
                ((LinearLayout.LayoutParams)users.getLayoutParams()).gravity = Gravity.CENTER;
                photos.setPadding(0, 1, 0, 0);
                toggleAdapters();
            } else {
                photos.setPadding(0, 0, 0, 0);
                photos.setHeight((int) getResources().getDimension(R.dimen.search_unswitched_button_height));
                ((LinearLayout.LayoutParams)users.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
            }

        });

        // Mirror of the photo button: when checked it shows the member tab, and when unchecked it
        // restores its own size and the photo button's gravity.
        users.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isUserPageActive = true;
                ((LinearLayout.LayoutParams)photos.getLayoutParams()).gravity = Gravity.CENTER;
                users.setHeight((int) getResources().getDimension(R.dimen.search_switched_button_height));
                users.setPadding(0, 1, 0, 0);
                toggleAdapters();
            } else {
                users.setPadding(0, 0, 0, 0);
                users.setHeight((int) getResources().getDimension(R.dimen.search_unswitched_button_height));
                ((LinearLayout.LayoutParams)photos.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
            }

        });
    }


    /**
     * Swaps the layout manager and adapter to match isUserPageActive, creating each adapter the
     * first time it is needed. It runs on a tab switch and when first results arrive and their
     * adapter does not exist yet.
     */
    private void toggleAdapters() {
        if (isUserPageActive) {
            recyclerView.setLayoutManager(usersLinearLayoutManager);
            if (memberAdapter == null) {
                memberAdapter = new MemberAdapter(getActivity());
            }
            recyclerView.setAdapter(memberAdapter);
            // The containsAll check keeps a page from being appended twice: switching to members,
            // back to photos and to members again finds userList already in the adapter and adds
            // nothing.
            if (!userList.isEmpty() && !memberAdapter.data.containsAll(userList))
                memberAdapter.addAll(userList);
            emptyRequestView.setText(getString(R.string.empty_request_user));
            // The empty view follows the size of the last member page, not the server's total
            // count.
            toggleVisibleEmptyView(userList.size());
        }else {
            recyclerView.setLayoutManager(photosGridViewLayout);
            // The lookup is installed again on every switch to photos and reads photoAdapter at
            // layout time, after the adapter below has been set.
            photosGridViewLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return photoAdapter.getItemViewType(position) == ProfilePhotosAdapter.ITEM_TYPE_AD ? 2 : 1;
                }
            });
            if (photoAdapter == null) {
                photoAdapter = new ProfilePhotosAdapter(getActivity());
            }
            // photoList is not copied here, since searchPhotos already adds photos to photoAdapter
            // while the member tab is shown; the empty view's visibility is left as it was.
            recyclerView.setAdapter(photoAdapter);
            emptyRequestView.setText(getString(R.string.empty_request_photos));
        }
    }

    /**
     * Reaches the text field and close button by child index inside SearchView's own layout: child
     * 0, then its child 2, then its child 1, which holds the text field at 0 and the close button
     * at 1. These indices must match the support library's layout, or the casts fail.
     */
    private void customizeSearchView() {
        LinearLayout searchViewLayout = (LinearLayout) searchView.getChildAt(0);
        LinearLayout searchEditFrame = (LinearLayout) searchViewLayout.getChildAt(2);
        LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchPlate.getChildAt(0);

        autoComplete.setHintTextColor(getResources().getColor(R.color.colorAccent));
        autoComplete.setTextColor(getResources().getColor(R.color.textColorPrimary));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));

        ImageView sbCloseButton = (ImageView) searchPlate.getChildAt(1);
        ((LinearLayout.LayoutParams)sbCloseButton.getLayoutParams()).rightMargin = (int) getResources().getDimension(R.dimen.searchview_close_button_margin_right);
        sbCloseButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.searchview_close_button_size);
        sbCloseButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.searchview_close_button_size);
    }

    /**
     * The photo list is cleared only when its adapter exists; the member list, which the member
     * tab shows when it first opens, always is. The count labels are reset to 0 either way.
     */
    private void clearAllInfo(){
        photoOffset = 0L;
        totalMembers = 0;
        memberOffset = 0L;
        setCountPhotos(0);
        setCountMember(0);
        if(photoAdapter!=null) {
            photoAdapter.clear();
            photoList.clear();
        }
        userList.clear();
        if(memberAdapter!=null) {
            memberAdapter.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies a follow state changed on another member's profile to the member tab's rows, of
        // every page listed. A missing id reads as 0. Only the first match is updated, and only
        // that row is redrawn, and only when the state actually differs.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            long id = data.getLongExtra(EXTRA_MEMBER_ID, 0);
            boolean isFollowing = data.getBooleanExtra(EXTRA_MEMBER_FOLLOWING, false);
            if (memberAdapter != null) {
                for (MemberSearch.MemberSearchData info : memberAdapter.data) {
                    if (info.getMemberID() == id) {
                        if(info.isIsFollowing() != isFollowing) {
                            info.setIsFollowing(isFollowing);
                            memberAdapter.notifyItemChanged(memberAdapter.data.indexOf(info));
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Gson model of a member search reply; SerializedName maps each JSON key. Data holds one page,
     * and TotalResultsCount feeds the member count label.
     */
    @SuppressWarnings("unused")
    public class MemberSearch {
        @SerializedName("Data")
        private List<MemberSearchData> mData;
        @SerializedName("ErrorCode")
        private int mErrorCode;
        @SerializedName("LastRowNumber")
        private int mLastRowNumber;
        @SerializedName("TotalResultsCount")
        private int mTotalResultsCount;

        public List<MemberSearchData> getData() {
            return mData;
        }

        public void setData(List<MemberSearchData> data) {
            mData = data;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getLastRowNumber() {
            return mLastRowNumber;
        }

        public void setLastRowNumber(int lastRowNumber) {
            mLastRowNumber = lastRowNumber;
        }

        public int getTotalResultsCount() {
            return mTotalResultsCount;
        }

        public void setTotalResultsCount(int totalResultsCount) {
            mTotalResultsCount = totalResultsCount;
        }

        /**
         * One member row of the reply. Its IsFollowing flag is also changed locally by a follow
         * click and by onActivityResult.
         */
        class MemberSearchData {
            @SerializedName("IsFollowing")
            private boolean mIsFollowing;
            @SerializedName("MemberID")
            private long mMemberID;
            @SerializedName("ProfilePhotoURL")
            private String mProfilePhotoURL;
            @SerializedName("RowNumber")
            private int mRowNumber;
            @SerializedName("UserName")
            private String mUserName;

            public boolean isIsFollowing() {
                return mIsFollowing;
            }

            public void setIsFollowing(boolean isFollowing) {
                mIsFollowing = isFollowing;
            }

            public long getMemberID() {
                return mMemberID;
            }

            public void setMemberID(long memberID) {
                mMemberID = memberID;
            }

            public String getProfilePhotoURL() {
                return mProfilePhotoURL;
            }

            public void setProfilePhotoURL(String profilePhotoURL) {
                mProfilePhotoURL = profilePhotoURL;
            }

            public int getRowNumber() {
                return mRowNumber;
            }

            public void setRowNumber(int rowNumber) {
                mRowNumber = rowNumber;
            }

            public String getUserName() {
                return mUserName;
            }

            public void setUserName(String userName) {
                mUserName = userName;
            }
        }

    }

    /**
     * Stores itself in the row view's tag, so get returns the cached holder for a view it has seen
     * and looks up the four views only once per view.
     */
    private static class Holder {

        public ImageView image;
        public TextView userName;
        public TextView userInfo;
        public ToggleButton follow;

        private Holder(View view) {
            image = (ImageView) view.findViewById(R.id.user_pic);
            userName = (TextView) view.findViewById(R.id.user_name);
            userInfo = (TextView) view.findViewById(R.id.user_info);
            follow = (ToggleButton) view.findViewById(R.id.follow_btn);
            view.setTag(this);
        }

        public static Holder get(View view) {
            if (view.getTag() instanceof Holder) {
                return (Holder) view.getTag();
            } else {
                return new Holder(view);
            }
        }
    }

    //    MEMBER
    private class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberItem> {

        /**
         * Every member page appended, in arrival order. onActivityResult and the follow click both
         * find rows in this list.
         */
        private List<MemberSearch.MemberSearchData> data = new ArrayList<>();
        private Context context;


        public MemberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * notifyDataSetChanged rebinds every row, not only the appended ones.
         */
        public void addAll(List<MemberSearch.MemberSearchData> members) {
            this.data.addAll(members);
            notifyDataSetChanged();
        }

        public void clear() {
            this.data.clear();
            notifyDataSetChanged();
        }

        @Override
        public MemberItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_search_user_item, parent, false);
            return new MemberItem(view);
        }

        @Override
        public void onBindViewHolder(MemberItem holder, int position) {
            MemberSearch.MemberSearchData searchData = data.get(position);
            holder.bind(searchData);
        }

        public class MemberItem extends RecyclerView.ViewHolder {

            private Holder holder;

            public MemberItem(View itemView) {
                super(itemView);
                holder = Holder.get(itemView);
            }

            public void bind(MemberSearch.MemberSearchData memberFeed) {

                // Util.getScaleImgUrl is given the size tag "_mt", and Glide draws the result
                // cropped to a circle.
                String imageUrl = Util.getScaleImgUrl(memberFeed.getProfilePhotoURL(), "_mt");

                Glide.with(context)
                        .load(imageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.image);

                holder.userName.setText(memberFeed.getUserName());

                // The toggle is set from the data on every bind, because recycled rows still show
                // the previous member's state.
                if (memberFeed.isIsFollowing()) {
                    holder.follow.setChecked(true);
                } else {
                    holder.follow.setChecked(false);
                }
                // Row position captured at bind time; a successful follow later writes the row
                // back to this slot.
                int position = data.indexOf(memberFeed);
                // A ToggleButton flips its own checked state before this listener runs, and
                // FollowUnFollowUser flips the flag to match before sending. For example, a member
                // not yet followed becomes checked and flagged as followed, and the Follow
                // endpoint is called.
                holder.follow.setOnClickListener(v -> {

                    // A non-zero error code means the server rejected the change or did not answer.
                    // The toggle and the flag are flipped back so they match the server again.
                    new FollowUnFollowUser(memberFeed, (errorCode, memberSearchData) -> {
                        if (errorCode == 0){
                            // The listener receives the same object that was bound, so this stores
                            // the already flipped row back at its position.
                            data.set(position, memberSearchData);
                            LogIt.d(SearchFeedFragment.class, "Successfuly follow/unfollow user");
                        } else {
                            memberSearchData.setIsFollowing(!memberSearchData.isIsFollowing());
                            holder.follow.setChecked(!holder.follow.isChecked());
                            LogIt.e(this, "Error doing a follow/unfollow of a user", errorCode);
                        }
                    });
                });

                // Tapping your own row opens the home screen with other_profile false. Any other
                // member's profile is opened for a result, so a follow change made there returns
                // through onActivityResult with REQUEST_CODE.
                itemView.setOnClickListener(v -> {
                    Answers.getInstance().logCustom(new CustomEvent("Search Item")
                            .putCustomAttribute("Item", "MemberItem"));
                    long memberId = memberFeed.getMemberID();
                    if (memberId == GMRApplication.getCurrentUser().getData().getMemberID()) {
                        Intent intent = new Intent(getActivity(), HomeScreenActivity.class);
                        intent.putExtra("member_id", memberId);
                        intent.putExtra("other_profile", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
                        intent.putExtra("member_id", memberId);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        }

        /**
         * Sends the follow or unfollow request as soon as it is constructed, and shows a progress
         * dialog until the reply or the failure arrives.
         */
        public class FollowUnFollowUser implements Response.Listener<JSONObject>, Response.ErrorListener {

            private MemberSearch.MemberSearchData memberSearchData;
            private FollowListener listener;

            /**
             * Building the object is what starts the request, so each click creates a new one.
             */
            public FollowUnFollowUser(MemberSearch.MemberSearchData data, FollowListener listener) {
                memberSearchData = data;
                this.listener = listener;
                this.executeFollowUnfollow();
            }

            private void executeFollowUnfollow(){
                // The endpoint is picked from the state before the flip: a followed member 42
                // gives "Members/UnFollow/42", and the flag then becomes false.
                String endPoint = memberSearchData.isIsFollowing() ? "Members/UnFollow/%s" : "Members/Follow/%s";
                endPoint = String.format(endPoint, memberSearchData.getMemberID());
                memberSearchData.setIsFollowing(memberSearchData.isIsFollowing() ? false : true);
                Util.showProgressDialog(context);
                // POSTs an empty JSON body; this object receives both the reply and the failure.
                GMRApi.getInstance().postJsonObject(endPoint, null, new JSONObject(), this, this);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogIt.e(SearchFeedFragment.class, error.getCause(), error.getMessage());
                // -1: no answer, so the change did not take.
                listener.onFollowComplete(-1, memberSearchData);
                Util.closeProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                if (!TextUtils.isEmpty(response.toString())) {
                    try {
                        int errorCode = ErrorCodeJsonParse.errorCodeParse(response.toString());
                        // The listener runs and the progress dialog closes for every code;
                        // checkCodeError also tells the user of the codes it knows. JSON failures
                        // reach neither.
                        GMRResponseUtil.checkCodeError(errorCode, context);
                        listener.onFollowComplete(errorCode, memberSearchData);
                        Util.closeProgressDialog();
                    } catch (JSONException e) {
                        LogIt.e(SearchFeedFragment.class, e, e.getMessage());
                    }
                }
            }
        }
    }

    //    PHOTOS
    private class ProfilePhotosAdapter extends RecyclerView.Adapter<ProfilePhotosAdapter.BaseHolder> {
        /**
         * Separate from the fragment's list of the same name: this one accumulates every photo
         * page plus the inserted ads, and item positions refer to it.
         */
        private List<FeedModel> photoList = new ArrayList<>();
        private Context context;

        /**
         * View types: 1 marks a native ad row spanning the grid, 0 a photo cell.
         */
        public static final int ITEM_TYPE_AD = 1;
        private static final int ITEM_TYPE_IMAGE = 0;

        public ProfilePhotosAdapter(Context context) {
            this.context = context;
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (viewType == ITEM_TYPE_AD) ?
                    new AdHolder(LayoutInflater.from(context).inflate(R.layout.ad_feed_layout, parent, false)) :
                    new PhotoItem(LayoutInflater.from(context).inflate(R.layout.gridview_single_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            // Both cases bind the same way; the holder class chosen in onCreateViewHolder decides
            // how the item is drawn.
            switch (holder.getItemViewType()) {
                case ITEM_TYPE_AD:
                    holder.bind(photoList.get(position));
                    break;
                case ITEM_TYPE_IMAGE:
                    holder.bind(photoList.get(position));
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return FeedModel.FeedType.NATIVE_AD == photoList.get(position).currentType ? ITEM_TYPE_AD : ITEM_TYPE_IMAGE;
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }

        /**
         * Inserts only inside the current list, so a position equal to or past the size is
         * ignored. With 20 items, position 20 adds nothing, while position 5 puts the item at 5
         * and shifts the old items 5 to 19 to 6 to 20.
         */
        public void addItemAtPosition(int position, FeedModel item) {
            if (position < photoList.size()) {
                photoList.add(position, item);
                notifyDataSetChanged();
            }
        }

        public void addAll(List<FeedModel> photos) {
            photoList.addAll(photos);
            notifyDataSetChanged();
        }

        public void clear() {
            photoList.clear();
            notifyDataSetChanged();
        }

        protected abstract class BaseHolder extends RecyclerView.ViewHolder {

            public BaseHolder(View itemView) {
                super(itemView);
            }

            public abstract void bind(FeedModel feedModel);
        }

        private class AdHolder extends BaseHolder {
            private RelativeLayout adView;

            private AdHolder(View view) {
                super(view);
                adView = (RelativeLayout) view.findViewById(R.id.ad_feed_layout);
            }

            /**
             * The ad object is asked to create, render and prepare its view in this row's layout,
             * in that order, on every bind.
             */
            @Override
            public void bind(FeedModel nativeAd) {
                nativeAd.ad.createAdView(context, adView);
                nativeAd.ad.renderAdView(adView);
                nativeAd.ad.prepare(adView);
            }
        }

        public class PhotoItem extends BaseHolder {

            private GridHolder holder;

            public PhotoItem(View itemView) {
                super(itemView);
                holder = GridHolder.get(itemView);
            }

            @Override
            public void bind(FeedModel feedModel) {
                holder.imageInfo.setVisibility(View.VISIBLE);

                Glide.with(getContext())
                        .load(Util.getScaleImgUrl(feedModel.imageData.getPhotoURL(), "_sq"))
                        .into(holder.image);

                // The detail screen gets the photo and member ids, the source "Photos/Search", the
                // current search text and the photo's index in the adapter list, which counts any
                // ads before it; with an ad at 3, the photo at 5 passes 5.
                holder.image.setOnClickListener(view -> {
                    Answers.getInstance().logCustom(new CustomEvent("Search Item")
                            .putCustomAttribute("Item", "PhotoItem"));
                    Intent intent = new Intent(getActivity(),
                            FeedsPhotoDetailActivity.class);
                    intent.putExtra("photo_id", feedModel.imageData.getPhotoID());
                    intent.putExtra("member_id", feedModel.imageData.getMemberID());
                    intent.putExtra("feed_position", "Photos/Search");
                    intent.putExtra("search_terms", searchView.getQuery().toString());
                    intent.putExtra("search_photo_position", photoList.indexOf(feedModel));
                    startActivity(intent);
                });

                // Caption is the possessive adjective, a space, the question and a question mark.
                holder.imageInfo.setText(feedModel.imageData.getPossessiveAdjective() + " " +
                        feedModel.imageData.getQuestion() + "?");
            }
        }
    }

    /**
     * clearAllInfo must run first, because each search reads its offset when its request is built;
     * both searches then start at row 0.
     */
    private void searchContent(String query) {
        clearAllInfo();
        searchPhotos(query);
        searchMembers(query);
        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(query)
        );
    }

    /**
     * Empty text is only logged, so clearing the box leaves the earlier results on screen.
     */
    private void submitSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchContent(query);
        } else {
            LogIt.w(SearchFeedFragment.class, "Ignoring search, terms are empty");
        }
    }

    /**
     * The total is formatted into the photo button's label string; setCountMember does the same
     * for the member button.
     */
    private void setCountPhotos(int totalPhotos) {
        photos.setText(String.format(getString(R.string.feeds_search_photos_btn), String.valueOf(totalPhotos)));
    }

    private void setCountMember(int totalMembers) {
        users.setText(String.format(getString(R.string.feeds_search_users_btn), String.valueOf(totalMembers)));
    }

    /**
     * Requests 20 photos starting at photoOffset. The running flag is set on subscribe and
     * cleared, along with the refresh spinner, after success or failure. A reply is used only when
     * checkCodeError returns false and the data is non-empty; otherwise the count and the empty
     * view stay as they were.
     */
    private void searchPhotos(String terms) {
        subscriptions.add(apiService.getSearchPhotos(20, photoOffset, terms)
                .doOnSubscribe( () -> isPhotoRunning = true)
                .doAfterTerminate(() -> {
                    isPhotoRunning = false;
                    swipeRefreshLayout.setRefreshing(false);
                })
                .subscribe(response -> {

                    if (!GMRResponseUtil.checkCodeError(response.getErrorCode(), getActivity())
                            && response.getData() != null
                            && !response.getData().isEmpty()) {

                        // With the member tab shown, the photo adapter waits for its tab.
                        if (photoAdapter == null && isUserPageActive)
                            photoAdapter = new ProfilePhotosAdapter(getActivity());
                        else if (photoAdapter == null)
                            toggleAdapters();

                        if (!response.getData().isEmpty()) {
                            // Each ImageData is wrapped as an IMAGE_DATA FeedModel so photos and
                            // ads can share the adapter.
                            List<FeedModel> temporaryList = new ArrayList<>();
                            for (ImageBean.ImageData imageData : response.getData()) {
                                temporaryList.add(new FeedModel(FeedModel.FeedType.IMAGE_DATA, imageData));
                            }

                            photoList = temporaryList;
                            photoAdapter.addAll(photoList);
                        }
                        // One ad is requested for each photo page received.
                        loadAd();

                        int totalPhotos = response.getTotalResultsCount();
                        // The label shows a negative total as 0, while the empty view is shown
                        // only when the total is exactly 0.
                        setCountPhotos(totalPhotos >= 0 ? totalPhotos : 0);
                        toggleVisibleEmptyView(totalPhotos);
                    }

                }, error -> {
                    // A failed request shows the empty view and a photo count of 0.
                    toggleVisibleEmptyView(0);
                    setCountPhotos(0);
                }));
    }

    /**
     * Only a total of exactly 0 shows the empty view; any other value, negative ones included,
     * hides it.
     */
    private void toggleVisibleEmptyView(int total) {
        if (total == 0) {
            emptyRequestView.setVisibility(View.VISIBLE);
        }else {
            emptyRequestView.setVisibility(View.GONE);
        }
    }

    /**
     * Same paging and flag handling as searchPhotos, for 20 members starting at memberOffset.
     */
    private void searchMembers(String terms) {
        subscriptions.add(apiService.getSearchUsers(20, memberOffset, terms)
                .doOnSubscribe( () -> isUserRunning = true)
                .doAfterTerminate(() -> {
                    isUserRunning = false;
                    swipeRefreshLayout.setRefreshing(false);
                })
                .subscribe(response -> {

                    if (!GMRResponseUtil.checkCodeError(response.getErrorCode(), getActivity())
                            && response.getData() != null
                            && !response.getData().isEmpty()) {

                        // userList is replaced by this page alone.
                        userList = response.getData();

                        // With no adapter yet, toggleAdapters builds the view for the shown tab:
                        // on the member tab it creates the adapter and copies userList in, and on
                        // the photo tab the member adapter stays null and userList waits. Once the
                        // adapter exists, each page is appended even while the photo tab is shown.
                        if (memberAdapter == null)
                            toggleAdapters();
                        else if (!userList.isEmpty())
                            memberAdapter.addAll(userList);

                        int totalMembers = response.getTotalResultsCount();
                        if (totalMembers < 0)
                            totalMembers = 0;
                        setCountMember(totalMembers);
                    }
                }, error -> {
                    // A failure resets only the member count; the list and the empty view keep
                    // their state.
                    setCountMember(0);
                }));
    }

    private void loadAd() {
        // getString needs the fragment to be attached, so nothing is loaded for a detached
        // fragment.
        if (getActivity() == null || !isAdded())
            return;

        // Maps the ad layout's views to the parts of a native ad.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_feed_layout)
                .mainImageId(R.id.ad_cover_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.call_to_action_button)
                .privacyInformationIconImageId(R.id.ad_choices_view)
                .build();

        advertiseManager.loadAd(getString(R.string.ad_feed), viewBinder)
                .subscribe(nativeAd -> {
                    LogIt.d(this, "Ad Loaded");
                    // The ad goes just after the last visible grid item; with item 7 last visible,
                    // it lands at 8, and addItemAtPosition ignores it if that slot is at or past
                    // the end.
                    int position = photosGridViewLayout.findLastVisibleItemPosition();
                    photoAdapter.addItemAtPosition(position + 1, new FeedModel(FeedModel.FeedType.NATIVE_AD, nativeAd));
                }, error -> {
                    LogIt.d(this, "Ad errorCode: " + error.getMessage());

                });
    }

    /**
     * errorCode is 0 on success, -1 when no reply came, and otherwise the code the server
     * returned; memberSearchData is the row with its follow flag already flipped.
     */
    private interface FollowListener {
        void onFollowComplete(int errorCode, MemberSearch.MemberSearchData memberSearchData);
    }

}
