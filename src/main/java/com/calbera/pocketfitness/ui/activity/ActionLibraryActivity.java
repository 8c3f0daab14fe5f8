/*
 * Shows the action library as one ViewPager page per category tab fetched from the API, switching
 * between loading, failed and content states. onCreate finds the views and calls loadActionTabs,
 * which the failed state's retry also calls. A successful load stores actionTabs, attaches
 * VideoPageAdapter and links the TabLayout to the pager. The adapter and getActionList both read
 * actionTabs, so they must only be used after a successful load.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.AllActionModel;
import com.calbera.pocketfitness.ui.fragment.AllActionLibraryFragment;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

@Route(path = "/app/library", extras = 2)
public class ActionLibraryActivity extends ToolbarActivity {

    private List<AllActionModel.ActionTab> actionTabs;
    private ViewPager viewPager;
    private VideoPageAdapter pageAdapter;
    private TabLayout tabLayout;
    private LoadStateSwitcher loadingHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_library_layout);
        showTitle(R.string.action_library_page_title);
        View contentLayout = findViewById(R.id.layout_data);
        loadingHelper = new LoadStateSwitcher(this, contentLayout);
        loadingHelper.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadActionTabs();
            }
        });

        viewPager = findViewById(R.id.all_action_viewpager);
        tabLayout = findViewById(R.id.all_action_tablayout);
        loadActionTabs();

        GradeDialogManager.getInstance().checkGradeTrigger(this, 5);
    }

    private void loadActionTabs() {
        loadingHelper.showLoading();
        ApiClient.getInstance().fetchAllActions(new ResultCallback<AllActionModel>() {
            @Override
            public void onSuccess(AllActionModel model) {
                actionTabs = model.actionTabs;
                pageAdapter = new VideoPageAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pageAdapter);
                tabLayout.setupWithViewPager(viewPager);
                // Each tab selection logs an analytics event labelled with the tab's text.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab != null && tab.getText() != null) {
                            UmengStatistics.getInstance().logEventWithLabel("STAT_LIBRARY_TAB_TITLE_CLICK", tab.getText().toString());
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });

                // More than five tabs scroll sideways and five or fewer share the width in fixed
                // mode, so 6 tabs scroll and 5 are fixed.
                if (actionTabs.size() > 5) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                loadingHelper.showContent();
            }

            @Override
            public void onError(Throwable error) {
                // The parent callback runs first, then the failed state offers a retry.
                super.onError(error);
                loadingHelper.showFailed();
            }
        });
    }

    /**
     * Returns the action list of tab pos, or null when pos is past the last tab; actionTabs must
     * already be loaded.
     */
    public List<AllActionModel.ActionModel> getActionList(int pos) {
        if (actionTabs.size() > pos) {
            return actionTabs.get(pos).list;
        }
        return null;
    }

    public class VideoPageAdapter extends FragmentPagerAdapter {

        public VideoPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page fragment is created from its position alone.
         */
        @Override
        public Fragment getItem(int postion) {
            return AllActionLibraryFragment.newInstance(postion);
        }

        @Override
        public int getCount() {
            return actionTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null or empty tab title is shown as the fixed text unknow.
            return TextUtils.isEmpty(actionTabs.get(position).actionTabTitle)
                    ? "unknow" : actionTabs.get(position).actionTabTitle;
        }
    }

}
