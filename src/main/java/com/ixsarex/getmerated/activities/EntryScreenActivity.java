/*
 * Shows the pre-login landing screen: a swipeable pager with live and popular feed tabs, plus
 * login and sign-up buttons. onCreate wires the adapter and tabs, then adds the pages at once if a
 * session is already stored; otherwise it requests a member session and lets the response
 * callbacks add them. addFragments adds both pages and marks them as before-login. It then selects
 * the popular page and swaps each tab's label for a custom TextView. Tab selection and taps on a
 * tab label both forward to the current page when it implements
 * FeedsFragment.TabItemClickListener, and the buttons replace this activity with the login or
 * sign-up screen.
 */
package com.ixsarex.getmerated.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.FragmentViewPager;
import com.ixsarex.getmerated.bo.SessionBean;
import com.ixsarex.getmerated.fragments.LiveFeedFragment;
import com.ixsarex.getmerated.fragments.PopularFeedFragment;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.utils.AppUtil;
import com.ixsarex.getmerated.utils.StringUtil;

public class EntryScreenActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private FragmentViewPager pagerAdapter;
    private TabLayout tabs;
    private Button mLoginBtn, mSignUpBtn;

    /**
     * Page indexes follow the order addFragments adds pages: live first, popular second.
     */
    private static final int LIVE_FRAGMENT_POSITION = 0;
    private static final int POPULAR_FRAGMENT_POSITION = 1;
    /**
     * Holds only the most recently built tab label, since each initTabView call overwrites it.
     */
    private TextView headTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entryscreen);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new FragmentViewPager(getSupportFragmentManager());
        tabs = (TabLayout) findViewById(R.id.view_pager_tabs);

        //Connect adapter to view pager
        viewPager.setAdapter(pagerAdapter);

        //Connect tabs to view pager
        tabs.setupWithViewPager(viewPager);

        //Define tab layout mode
        tabs.setTabMode(TabLayout.MODE_FIXED);

        mLoginBtn = (Button) findViewById(R.id.login_btn);

        mSignUpBtn = (Button) findViewById(R.id.signup_btn);

        mLoginBtn.setOnClickListener(new LoginBtnClickListener());

        mSignUpBtn.setOnClickListener(new SignUpBtnClickListener());

        // Without a stored session, the pages are added from listener or errorListener once the
        // session request finishes, so the pager starts empty until then.
        if (!AppUtil.sessionExist()) {
            GMRApi.getInstance().getMemberSession(listener, errorListener, getApplicationContext());
        } else {
            addFragments();
        }

        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected labels go fully opaque and unselected ones drop to 0.7, which is the
                // same dimmed level initTabView starts them at.
                if (tab != null && tab.getCustomView() != null) {
                    if (tab.getCustomView() instanceof TextView) {
                        tab.getCustomView().setAlpha(1.0f);
                    }
                }

                // Lets the page react to its tab being selected; pages that do not implement the
                // listener interface are ignored.
                Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                if (fragment instanceof FeedsFragment.TabItemClickListener) {
                    ((FeedsFragment.TabItemClickListener) fragment).tabItemClicked();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    if (tab.getCustomView() != null) {
                        if (tab.getCustomView() instanceof TextView) {
                            tab.getCustomView().setAlpha(0.7f);
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a white, centred tab label at 70% opacity. Tapping it forwards to whichever page is
     * selected at that moment, so it acts like re-tapping the tab.
     */
    private TextView initTabView(String text) {
        headTextView = new TextView(this);
        headTextView.setText(text);
        headTextView.setTextSize(14f);
        headTextView.setAlpha(0.7f);
        headTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        headTextView.setTextColor(Color.WHITE);
        headTextView.setOnClickListener(v -> {
            Fragment fragment = pagerAdapter.getItem(tabs.getSelectedTabPosition());
            if (fragment instanceof FeedsFragment.TabItemClickListener) {
                ((FeedsFragment.TabItemClickListener) fragment).tabItemClicked();
            }
        });

        // Matches on the displayed title: popular starts fully opaque because addFragments selects
        // that page, and the live title is given green spannable text instead.
        if (text.equals(getString(R.string.feeds_tabtitle_popular)))
            headTextView.setAlpha(1.0f);
        else if (text.equals(getString(R.string.feeds_tabtitle_live)))
            headTextView.setText(StringUtil.getGreenSpannable(text));

        return headTextView;
    }

    /**
     * Saves the session and adds pages only when the response is non-null and checkCodeError
     * returns false; otherwise no pages are added here.
     */
    private Response.Listener<SessionBean> listener = response -> {
        if (response != null && !GMRResponseUtil.checkCodeError(response.getErrorCode(), this)) {
            AppUtil.saveSession(response);
            addFragments();
        }
    };

    /**
     * Logs the failure but still adds the pages, so the feeds are shown without a session.
     */
    private Response.ErrorListener errorListener = error -> {
        LogIt.e(SplashActivity.class, error.getCause(), error.getMessage());
        addFragments();
    };

    private void addFragments() {
        pagerAdapter.addFragment(Fragment.instantiate(this, LiveFeedFragment.class.getName()),
                getString(R.string.feeds_tabtitle_live));
        pagerAdapter.addFragment(Fragment.instantiate(this, PopularFeedFragment.class.getName()),
                getString(R.string.feeds_tabtitle_popular));

        ((LiveFeedFragment) pagerAdapter.getItem(LIVE_FRAGMENT_POSITION)).setIsBeforeLogin(true);
        ((PopularFeedFragment) pagerAdapter.getItem(POPULAR_FRAGMENT_POSITION)).setIsBeforeLogin(true);

        // The pager and tabs must see the new pages before setCurrentItem and getTabCount run, or
        // the tab loop below would find no tabs.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(POPULAR_FRAGMENT_POSITION);

        // The tabs exist only once the pages are added, so their labels are set here. Titles are
        // indexed by tab position, so index 0 is live and 1 is popular; more than two tabs would
        // overrun this array.
        String[] tabTitles = new String[]{getString(R.string.feeds_tabtitle_live), getString(R.string.feeds_tabtitle_popular)};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setCustomView(initTabView(tabTitles[i]));
        }
    }

    /**
     * Finishing after starting the login screen keeps this screen out of the back stack.
     */
    private void showLogin() {
        Intent intent = new Intent(this, LoginScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
        finish();
    }

    private void showSignUp() {
        Intent intent = new Intent(this, SignUpScreenActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
        finish();
    }

    private class LoginBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showLogin();
        }
    }

    private class SignUpBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showSignUp();
        }
    }
}
