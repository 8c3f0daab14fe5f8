/*
 * Intro screen shown before sign-in. A logged-in user is sent straight to the main screen and this
 * activity finishes. Otherwise it wires the skip and sign-in buttons, plays a looping bundled
 * video and builds a pager from the online-config introductions. A weakly referencing handler
 * advances the pager every 3000 ms. Each page selection reschedules the next advance until the
 * last page is reached; after that reachedLastPage stops any further auto-scroll. Page views are
 * inflated once up front and reused by the adapter, not inflated per position.
 */
package com.calbera.pocketfitness.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.model.OnlineConfigModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.utils.WeakHandler;
import com.calbera.pocketfitness.widget.InkPageIndicator;
import com.calbera.pocketfitness.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/presignin")
public class PreSignInActivity extends FitBaseActivity implements View.OnClickListener {

    /**
     * One pre-inflated view per introduction, indexed by pager position; filled by
     * inflatePageViews before the adapter is set.
     */
    private List<View> pageViews;
    private ViewPager viewPager;
    /**
     * Set by the handler when it scrolls to the final page; once true, onPageSelected no longer
     * reschedules, so swiping back does not restart auto-scroll.
     */
    private boolean reachedLastPage;

    private Handler handler;

    /**
     * The message code for auto-scroll; removeMessages uses it to drop any pending scroll before a
     * new one is queued, so at most one is pending.
     */
    private static final int MSG_AUTO_SCROLL = 0x1EE;
    private static final int AUTO_SCROLL_DELAY_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_signin);

        // Created before the login check; only the pager setup and its page listener post messages
        // to it.
        handler = new PreSignInHandler(this);

        if (UserPrefs.isLoggedIn(this)) {
            AppRouter.navigateToMain(this);
            // Finishing after navigating means back from the main screen does not return to the
            // intro.
            finish();
        } else {
            findViewById(R.id.tv_skip).setOnClickListener(this);
            findViewById(R.id.tv_sign_in).setOnClickListener(this);
            initVideo();
            initViewPager();
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        final InkPageIndicator indicator = findViewById(R.id.page_indicator);
        final List<OnlineConfigModel.Introduction> introductions = OnlineConfigManager.getConfig().introductions;
        // With null or empty introductions, the pager and indicator are hidden and no auto-scroll
        // message is queued, so the handler never runs against a pager without an adapter.
        if (introductions == null || introductions.size() == 0) {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        }
        // Must run before setAdapter, because instantiateItem reads views from pageViews.
        inflatePageViews(introductions.size());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return introductions.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Reuses the cached view for this position and rebinds title and content each time
                // the page is instantiated.
                final View pageView = getPageView(position);
                final OnlineConfigModel.Introduction intro = introductions.get(position);
                ((TextView) pageView.findViewById(R.id.title)).setText(intro.title);
                ((TextView) pageView.findViewById(R.id.content)).setText(intro.content);
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the same cached view from the container but keeps it in pageViews, so it
                // can be added again if the page returns.
                container.removeView(getPageView(position));
            }
        });
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Any selection, manual or automatic, restarts the 3000 ms countdown; removing
                // first keeps quick swipes from stacking several scrolls.
                if (!reachedLastPage) {
                    handler.removeMessages(MSG_AUTO_SCROLL);
                    handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Starts the first countdown; removing first avoids a duplicate if a message is already
        // pending.
        handler.removeMessages(MSG_AUTO_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
    }

    private void inflatePageViews(int size) {
        pageViews = new ArrayList<>();
        final LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < size; i++) {
            pageViews.add(inflater.inflate(R.layout.pre_sign_viewpager_item_view, viewPager, false));
        }
    }

    /**
     * Returns null past the end of the cache; pageViews has one entry per introduction, the same
     * as the adapter count, so normal paging stays in range.
     */
    private View getPageView(int position) {
        if (pageViews.size() > position) {
            return pageViews.get(position);
        }
        return null;
    }

    private void initVideo() {
        final TextureVideoView videoView = findViewById(R.id.video_view);
        // An android.resource URI that points at the raw video bundled in this app's own package.
        final String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.pre_sign_in_video;
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true reports the error as handled; no other action is taken.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END", this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Stores the skip flag, then opens the main fragment screen with argument 0 before
                // finishing.
                PreferenceUtils.put(this, "KEY_PRE_SIGN_IN_SKIP", true);
                AppRouter.navigateToMainFragment(this, 0);
                //统计
                UmengStatistics.getInstance().logEvent("USER_GUIDSNCE_SKIP_BUTTON_CLICK");
                finish();
                break;
            case R.id.tv_sign_in:
                AppRouter.navigateToQa(this, this.getClass().getSimpleName());
                //统计
                UmengStatistics.getInstance().logEvent("USER_GUIDSNCE_CUSTOMIZED_BUTTON_CLICK");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through a weak reference so a queued message does not keep a finished
     * activity alive; handleMessage returns early once the activity has been collected.
     */
    private static class PreSignInHandler extends WeakHandler<PreSignInActivity> {

        public PreSignInHandler(PreSignInActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() == null) {
                return;
            }
            PreSignInActivity host = reference.get();
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    // With 3 pages at item 0, nextItem is 1, which is below 3 and not 2, so
                    // another message is queued and the pager moves to 1. At item 1, nextItem 2
                    // equals count - 1, so only the flag is set. At the last page nextItem equals
                    // count, and nothing happens.
                    int nextItem = host.viewPager.getCurrentItem() + 1;
                    int count = host.viewPager.getAdapter().getCount();
                    if (nextItem < count) {
                        // The flag is set before setCurrentItem because setCurrentItem fires
                        // onPageSelected, which would otherwise queue another scroll.
                        if (nextItem == count - 1) {
                            //滑到最后一页后，不再接受auto scroll事件
                            host.reachedLastPage = true;
                        } else {
                            sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY_MS);
                        }
                        host.viewPager.setCurrentItem(nextItem);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
