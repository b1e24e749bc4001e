/*
 * Hosts two child fragments, chats and requests, in a ViewPager linked to a TabLayout whose tabs
 * show custom white TextView labels. onCreate fills the pager adapter once, so the same adapter is
 * reused if the view is recreated; onCreateView attaches it, links the tabs and then replaces each
 * tab's view with a label. The selection listener dims unselected labels to 0.7 alpha and restores
 * the selected one to full. Tapping a label forwards to the currently selected page when it
 * implements FeedsFragment.TabItemClickListener.
 */
package com.ixsarex.getmerated.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsFragment;
import com.ixsarex.getmerated.adapters.FragmentViewPager;
import com.ixsarex.getmerated.utils.StringUtil;

public class ChatsAndRequestsFragment  extends GetMeRatedFragment {

    /**
     * These positions must match the order in which addFragments adds the pages: chats first,
     * requests second.
     */
    public static final int CHATS_TAB_POSITION = 0;
    public static final int REQUEST_TAB_POSITION = 1;
    private FragmentViewPager pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView headTextView;
    public ChatsAndRequestsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new FragmentViewPager(getChildFragmentManager());
        addFragments();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chats_and_requests_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(CHATS_TAB_POSITION);
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a TextView custom view are ignored, so tabs that are not yet
                // labelled are left alone.
                if(tab == null || tab.getCustomView() == null || !(tab.getCustomView() instanceof TextView)) {
                    return;
                }
                tab.getCustomView().setAlpha(1f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab == null || tab.getCustomView() == null || !(tab.getCustomView() instanceof TextView)) {
                    return;
                }
                tab.getCustomView().setAlpha(0.7f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Indexed by tab position, so there must be at least as many titles as tabs, or the loop
        // below throws ArrayIndexOutOfBoundsException.
        String[] tabTitles = {getString(R.string.chats_page_title),
                getString(R.string.requests_page_title)};
            // Runs after setupWithViewPager, because that call creates the tabs whose custom views
            // are set here.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(initTabView(tabTitles[i]));
            }
        return view;
        }

        private TextView initTabView(String text) {
            // The field is overwritten on each call, so it keeps only the last label built.
            headTextView = new TextView(getContext());
            headTextView.setText(text.toUpperCase());
            headTextView.setTextSize(14);
            headTextView.setAlpha(0.7f);
            headTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            headTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            headTextView.setTextColor(Color.WHITE);

            headTextView.setOnClickListener(view -> {
                // Looks up the page at the currently selected tab position, not at the position of
                // the tapped label.
                Fragment fragment = pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
                if (fragment instanceof FeedsFragment.TabItemClickListener) {
                    ((FeedsFragment.TabItemClickListener) fragment).tabItemClicked();
                }
            });

            // A label matching the live-feed title is shown at full opacity with green highlighted
            // text.
            if (text.equals(getString(R.string.feeds_tabtitle_live))) {
                headTextView.setAlpha(1f);
                headTextView.setText(StringUtil.getGreenSpannable(text));
            }
            // The chats label starts at full opacity to match CHATS_TAB_POSITION being selected
            // first; the selection listener handles later changes.
            if(text.equals(getString(R.string.chats_page_title))) {
                headTextView.setAlpha(1f);
            }
            return headTextView;
        }

        private void addFragments() {
            // Adding order fixes the page positions that CHATS_TAB_POSITION and
            // REQUEST_TAB_POSITION refer to.
            pagerAdapter.addFragment(new ChatFragment(), getString(R.string.chats_page_title));
            pagerAdapter.addFragment(new RequestsFragment(), getString(R.string.requests_page_title));
        }

    }
