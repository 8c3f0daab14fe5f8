/*
 * Shows all lessons as one ViewPager page per lesson tab fetched from the API, switching between
 * loading, failed and content states. onCreate calls loadLessonTabs, which the failed state's
 * retry calls again. A successful load stores lessonTabs, attaches VideoPageAdapter and links the
 * TabLayout to the pager. getLessonList serves a tab's lessons by index and returns null until
 * lessonTabs is loaded.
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
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.ui.fragment.AllLessonFragment;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

@Route(path = "/app/alllesson")
public class AllLessonActivity extends ToolbarActivity {

    private List<AllLessonModel.LessonTab> lessonTabs;
    private ViewPager viewPager;
    private VideoPageAdapter pageAdapter;
    private TabLayout tabLayout;
    private LoadStateSwitcher loadingHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_all_lesson);
        showTitle(R.string.all_lesson_page_title);
        View contentLayout = findViewById(R.id.layout_data);
        loadingHelper = new LoadStateSwitcher(this, contentLayout);
        loadingHelper.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLessonTabs();
            }
        });

        viewPager = findViewById(R.id.all_lesson_viewpager);
        tabLayout = findViewById(R.id.all_lesson_tablayout);
        loadLessonTabs();

        GradeDialogManager.getInstance().checkGradeTrigger(this, 5);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadLessonTabs() {
        loadingHelper.showLoading();
        ApiClient.getInstance().fetchAllLessons(new ResultCallback<AllLessonModel>() {
            @Override
            public void onSuccess(AllLessonModel model) {
                // A null model or tab list is handled like a network error, so the retry stays
                // available instead of an empty pager.
                if (model == null || model.lessonTabs == null) {
                    loadingHelper.showFailed();
                    return;
                }
                lessonTabs = model.lessonTabs;
                pageAdapter = new VideoPageAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pageAdapter);
                tabLayout.setupWithViewPager(viewPager);
                // Above five tabs the strip scrolls; up to five tabs fill the width in fixed mode.
                if (lessonTabs.size() > 5) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                loadingHelper.showContent();
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                loadingHelper.showFailed();
            }
        });
    }

    /**
     * Returns null before a successful load or when pos is not below the tab count, so with 3 tabs
     * pos 3 returns null.
     */
    public List<AllLessonModel.LessonModel> getLessonList(int pos) {
        if (null != lessonTabs && lessonTabs.size() > pos) {
            return lessonTabs.get(pos).list;
        }
        return null;
    }

    public class VideoPageAdapter extends FragmentPagerAdapter {

        public VideoPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page fragment is created from its index alone.
         */
        @Override
        public Fragment getItem(int postion) {
            return AllLessonFragment.newInstance(postion);
        }

        @Override
        public int getCount() {
            return lessonTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty title falls back to the text unknow.
            return TextUtils.isEmpty(lessonTabs.get(position).lessonTabTitle)
                    ? "unknow" : lessonTabs.get(position).lessonTabTitle;
        }
    }
}
