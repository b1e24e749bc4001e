/*
 * Shows a searchable list of the members the current user follows and returns the chosen one as an
 * "@name " mention. init wires up the toolbar, the clear button and the text watcher, then starts
 * AtShowingAsyncTask. That task fetches the list off the UI thread, keeps an untouched copy in
 * originalList and, on success, builds FollowingAdapter and applies the current search text. Each
 * text change refills the adapter from originalList by case-insensitive username prefix. Tapping a
 * row hides the keyboard, sets result code 3 with an "at_username" extra and finishes.
 */
package com.ixsarex.getmerated.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.AtShowingBean;
import com.ixsarex.getmerated.parses.AtShowingJsonParse;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AtFollowingActivity extends AppCompatActivity implements
        TextWatcher {

    /**
     * One loader shared by all rows fetches the profile photos asynchronously.
     */
    private ImageUtil util = new ImageUtil();

    private RecyclerView recyclerView;
    private ImageView clear;
    private EditText searchContent;
    private FollowingAdapter adapter;
    /**
     * searchedList becomes the adapter's backing list, so filtering clears and refills it in
     * place; originalList is a separate clone that always keeps every fetched entry.
     */
    private List<AtShowingBean> searchedList;
    private List<AtShowingBean> originalList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atshowing);
        init();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves exactly like the back key.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        recyclerView = (RecyclerView) findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        searchContent = (EditText) findViewById(R.id.search_content);
        clear = (ImageView) findViewById(R.id.clear);
        // Emptying the field fires onTextChanged with empty text, which restores the full list.
        clear.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(searchContent.getText())) {
                searchContent.setText("");
            }
        });

        searchContent.addTextChangedListener(this);

        // The load starts last, so the views and the watcher it relies on already exist when
        // onPostExecute runs.
        new AtShowingAsyncTask().execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Text typed before the list has loaded is applied once it loads; a failed load has
            // no list to filter.
            if (adapter == null) {
                return;
            }
            // With empty text every entry of originalList is copied back into the adapter.
            if (searchContent.getText().toString().equals("")) {

                // removeAll clears the adapter's list, which is searchedList itself, so refilling
                // works only because originalList is a distinct copy.
                adapter.removeAll();
                adapter.addList(originalList);
                adapter.notifyDataSetChanged();
            } else {
                // Both the query and each username are lower-cased, so the match is a
                // case-insensitive prefix test: "Jo" matches "john" and "JOANNE" but not "mayjo".
                final String query = s.toString().toLowerCase();

                List<AtShowingBean> searchList = new ArrayList<AtShowingBean>();

                AtShowingBean atShowingBean;
                for (int i = 0; i < originalList.size(); i++) {
                    atShowingBean = originalList.get(i);
                    String username = atShowingBean.getUserName()
                            .toLowerCase();
                    if (username.startsWith(query)) {

                        searchList.add(atShowingBean);

                    }
                }
                adapter.removeAll();
                adapter.addList(searchList);
                adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Loads the members the current user follows.
     */
    class AtShowingAsyncTask extends
            AsyncTask<Void, Void, List<AtShowingBean>> {

        @Override
        protected List<AtShowingBean> doInBackground(Void... params) {

            String url = GMRApiConfigUtil.GMRAPIURI();
            url += "Members/Following/GetBefore/" + GMRApplication.getCurrentUser().getData().getMemberID() + "?k=" + GMRApplication.getPreferences().getKey()
                    + "&sid=" + GMRApplication.getPreferences().getSessionId()
                    + "&count=1000&before=0";
            // This network fetch runs on the background thread.
            searchedList = ImageUtil.atShowing(url);
            // The clone requires atShowing to return a non-null ArrayList; the copy is what later
            // filters read from.
            originalList = (List<AtShowingBean>) ((ArrayList<AtShowingBean>) searchedList).clone();

            return searchedList;
        }

        @Override
        protected void onPreExecute() {

            // The dialog opens on the UI thread before the fetch and is closed in onPostExecute
            // whatever the outcome.
            Util.showProgressDialog(AtFollowingActivity.this);

        }

        @Override
        protected void onPostExecute(List<AtShowingBean> result) {

            Util.closeProgressDialog();

            // The list is shown only when the static ERRORCODE is 0; otherwise adapter stays null.
            if (AtShowingJsonParse.ERRORCODE == 0) {

                if (result != null) {
                    adapter = new FollowingAdapter(result);
                    recyclerView.setAdapter(adapter);
                    // Runs the filter once against the new adapter; onTextChanged ignores the
                    // three offset arguments.
                    onTextChanged(searchContent.getText(), 0, 0, 0);
                }
            }
        }
    }

    class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.UserItem> {

        /**
         * This holds the caller's list itself, not a copy, so removeAll and addList change it
         * directly.
         */
        private List<AtShowingBean> list;

        public FollowingAdapter(List<AtShowingBean> atShowingBeanList) {
            list = atShowingBeanList;
        }

        public void removeAll() {
            list.clear();
        }

        /**
         * Appends to the list; callers clear it with removeAll first and then call
         * notifyDataSetChanged.
         */
        public void addList(List<AtShowingBean> list) {
            this.list.addAll(list);
        }

        @Override
        public UserItem onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(AtFollowingActivity.this).inflate(R.layout.atshowing_item,
                    parent, false);

            return new UserItem(view);

        }

        @Override
        public void onBindViewHolder(UserItem holder, int position) {


            AtShowingBean bean = list.get(position);

            holder.bind(bean);
        }

        @Override
        public long getItemId(int position) {

            // The id is just the position, so the same member gets a different id after filtering.
            return position;
        }

        @Override
        public int getItemCount() {

            return list.size();
        }

        public class UserItem extends RecyclerView.ViewHolder {

            private ImageView mUserPic;
            private TextView mUserName;
            private RelativeLayout itemLayout;

            public UserItem(View itemView) {
                super(itemView);

                mUserPic = (ImageView) itemView.findViewById(R.id.user_pic);
                mUserName = (TextView) itemView.findViewById(R.id.user_name);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
            }

            public void bind(AtShowingBean bean) {

                // An empty photo URL hides the image with INVISIBLE rather than GONE, so the row
                // keeps the image's space.
                if (bean.getProfilePhotoURL().equals("")) {
                    mUserPic.setVisibility(View.INVISIBLE);
                } else {
                    mUserPic.setVisibility(View.VISIBLE);
                    util.loadHeadDrawableFromurl(Util.getScaleImgUrl(bean.getProfilePhotoURL(), "_mt"),
                            (imageDrawable, imageUrl) -> {
                                // The image arrives later, so it is applied only if the view is
                                // still on screen at that moment.
                                if (mUserPic.isShown()) {
                                    mUserPic.setImageDrawable(imageDrawable);
                                }
                            });
                }

                mUserName.setText("@" + bean.getUserName());

                itemLayout.setOnClickListener(view -> {
                    Util.closeSoftInput(searchContent, getBaseContext());

                    Intent intent = new Intent();
                    // The extra carries the name with an "@" prefix and a trailing space; for user
                    // "ann" it is "@ann ".
                    intent.putExtra("at_username", "@" + bean.getUserName()
                            + " ");
                    // The caller receives result code 3, not RESULT_OK.
                    setResult(3, intent);
                    finish();
                    Util.log("selected item: @" + bean.getUserName());
                });
            }
        }
    }
}
