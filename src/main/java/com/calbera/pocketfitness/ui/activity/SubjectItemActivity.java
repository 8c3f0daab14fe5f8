/*
 * Shows one subject as a vertical list: an optional banner image, then its lessons, each with
 * cover, lock or preview mark, title, duration, calories and description. The subject id arrives
 * by ARouter injection into subjectId. Each onResume fetches the subject and stores it in
 * subjectItem. refreshItems then flattens it into ItemEntry rows, which SubjectItemAdapter hands
 * to BannerDelegate or LessonDelegate by view type. LoadStateSwitcher switches between the
 * progress bar, the list and the failure view, and tapping the failure view fetches again.
 */
package com.calbera.pocketfitness.ui.activity;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.SubjectItemModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.ItemViewDelegate;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/subjectitem")
public class SubjectItemActivity extends FitBaseActivity {

    private RecyclerView recyclerView;
    private LoadStateSwitcher loadingHelper;
    private SubjectItemAdapter adapter;
    private RoundedCornersTransformation roundedCorners;
    /**
     * Latest subject from the server. It is null until the first successful fetch, and while null,
     * refreshItems builds an empty row list.
     */
    private SubjectItemModel subjectItem;
    private CenterCrop centerCrop;

    /**
     * Filled from the "sid" extra. If it is null or empty, loadSubject returns at once, so the
     * screen stays in the loading state set in onCreate.
     */
    @Autowired(name = "sid")
    public String subjectId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_item_layout);
        immersiveEnabled = false;
        // Transparent status bar with dark icons, and content not fitted to the system windows, so
        // the layout extends under the status bar.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true, 0.2f)
                .init();

        setTitleColor(getResources().getColor(R.color.black));

        View progressBar = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.imgBack).setOnClickListener(v->onBackClicked(v));

        // The adapter starts with no rows; refreshItems gives it data after each successful fetch.
        adapter = new SubjectItemAdapter(this);
        recyclerView.setAdapter(adapter);

        loadFailedView.setOnClickListener(v->onRetryClicked(v));
        // Starts in the loading state. The first fetch comes from onResume, not from onCreate.
        loadingHelper = new LoadStateSwitcher(recyclerView, progressBar, loadFailedView);
        loadingHelper.showLoading();
        // A 6 dp radius is converted to pixels with no margin. Every lesson cover applies it after
        // centerCrop.
        int cornerRadius = DisplayUtils.dpToPx(this, 6.0F);
        roundedCorners = new RoundedCornersTransformation(this, cornerRadius, 0);
        centerCrop = new CenterCrop(this);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onRetryClicked(View v) {
        loadSubject();
    }

    /**
     * Fetches on every resume, including the first one after onCreate, so the rows are rebuilt
     * from fresh server data each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSubject();
    }

    private void loadSubject() {
        if (TextUtils.isEmpty(subjectId)) {
            return;
        }
        // On success the content view is shown before the data is stored and the rows are rebuilt.
        // On error the failure view is shown first, then the base callback's own handling runs.
        ApiClient.getInstance().fetchSubjectItem(this, subjectId, new ResultCallback<SubjectItemModel>() {
            @Override
            public void onSuccess(SubjectItemModel data) {
                loadingHelper.showContent();
                subjectItem = data;
                refreshItems();
            }

            @Override
            public void onError(Throwable t) {
                loadingHelper.showFailed();
                super.onError(t);
            }
        });
    }

    /**
     * Rebuilds all rows. A banner row is added only when the image URL is non-empty, then one
     * lesson row per list entry in server order. Example: a subject with a banner and three
     * lessons gives four rows, with the banner at position 0.
     */
    private void refreshItems() {
        List<ItemEntry> items = new ArrayList<>();
        if (subjectItem != null) {
            String banner = subjectItem.getImg();
            if (!TextUtils.isEmpty(banner)) {
                items.add(new ItemEntry(ItemEntry.TYPE_BANNER, banner));
            }
            List<SubjectItemModel.ListModel> lessons = subjectItem.getList();
            if (lessons.size() > 0) {
                for (SubjectItemModel.ListModel lesson : lessons) {
                    items.add(new ItemEntry(ItemEntry.TYPE_LESSON, lesson));
                }
            }
        }

        // Guards against a call made before onCreate has created the adapter and list.
        if (adapter != null && recyclerView != null) {
            adapter.setData(items);
        }
    }

    /**
     * One list row. viewType selects the delegate, and data holds a String URL for TYPE_BANNER or
     * a SubjectItemModel.ListModel for TYPE_LESSON; each delegate casts on that basis.
     */
    private class ItemEntry {
        static final int TYPE_BANNER = 0;
        static final int TYPE_LESSON = 1;
        int viewType;
        Object data;

        ItemEntry(int type, Object data) {
            this.viewType = type;
            this.data = data;
        }
    }

    /**
     * Registers both delegates. Each row goes to whichever delegate's isForViewType accepts its
     * viewType.
     */
    private class SubjectItemAdapter extends MultiItemTypeAdapter<ItemEntry> {

        SubjectItemAdapter(Context context) {
            super(context);
            addItemViewDelegate(new BannerDelegate());

            addItemViewDelegate(new LessonDelegate());
        }
    }

    private class BannerDelegate implements ItemViewDelegate<ItemEntry> {

        @Override
        public int getLayoutId() {
            return R.layout.subject_item_banner_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public boolean isForViewType(ItemEntry item, int position) {
            return item.viewType == ItemEntry.TYPE_BANNER;
        }

        /**
         * Loads the banner URL into imgBanner through the holder; a row with null data is left
         * unbound.
         */
        @Override
        public void convert(ViewHolder holder, ItemEntry item, int position) {
            if (item.data != null) {
                String banner = (String) item.data;
                holder.loadImage(R.id.imgBanner, banner);
            }
        }
    }

    private class LessonDelegate implements ItemViewDelegate<ItemEntry> {

        @Override
        public int getLayoutId() {
            return R.layout.single_subject_layout;
        }

        @Override
        public void onViewHolderCreated(ViewHolder holder) {

        }

        @Override
        public boolean isForViewType(ItemEntry item, int position) {
            return ItemEntry.TYPE_LESSON == item.viewType;
        }

        @Override
        public void convert(ViewHolder holder, ItemEntry item, int position) {
            if (item.data != null) {
                SubjectItemModel.ListModel lesson = (SubjectItemModel.ListModel) item.data;
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Glide.with(SubjectItemActivity.this)
                        .load(lesson.getImage())
                        .bitmapTransform(centerCrop, roundedCorners)
                        .fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                // The lock shows only for a locked lesson, a non-formal user and no preview
                // allowed. The mark shows for the same locked lesson and non-formal user when
                // preview is allowed. So at most one of the two is visible, and both are hidden
                // for formal users or unlocked lessons.
                holder.setVisible(R.id.lock, !UserPrefs.isFormalUser(SubjectItemActivity.this) && lesson.isLocked()
                        && !PreviewPermission.canPreviewWorkout(lesson.isTrysee()));
                boolean showMark = PreviewPermission.canPreviewWorkout(lesson.isTrysee())
                        && lesson.isLocked()
                        && !UserPrefs.isFormalUser(SubjectItemActivity.this);
                ImageView imgMark = holder.getView(R.id.mark);
                if (showMark) {
                    imgMark.setVisibility(View.VISIBLE);
                } else {
                    imgMark.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvTitle, lesson.getLesson_title());
                // getDuration is divided by 60 and rounded to the nearest whole number: 90 gives
                // 1.5, which rounds to 2, and 29 gives 0.
                String duration = String.valueOf(Math.round(lesson.getDuration() / 60f));
                holder.setText(R.id.tvTime, getString(R.string.lesson_duration_calorie_dur, duration));
                holder.setText(R.id.tvCalorie, getString(R.string.lesson_duration_calorie_cal, String.valueOf(lesson.getCalorie())));
                holder.setText(R.id.tvDesc, lesson.getDesc());
                // The listener is set again on each bind, so a recycled row opens the lesson it
                // now shows.
                holder.getView(R.id.root).setOnClickListener(v -> openLesson(lesson, v));
            }
        }

        /**
         * Logs the click with the lesson id as its label, then routes to details with the lock and
         * preview flags and the "TagActivity" source string.
         */
        private void openLesson(SubjectItemModel.ListModel lesson, View v) {
            String lessonId = String.valueOf(lesson.getLesson_id());
            UmengStatistics.getInstance().logEventWithLabel("SUBJECT_LESSON_CLICK_WITH_PARAM", lessonId);
            AppRouter.navigateToDetails(SubjectItemActivity.this, lessonId, lesson.isLocked(), lesson.isTrysee(), "TagActivity");
        }

    }
}
