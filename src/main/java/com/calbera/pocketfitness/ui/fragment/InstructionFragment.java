/*
 * Fetches an InstructionModel through ApiClient when the view is created and shows it in a
 * RecyclerView. Row 0 is a banner header, and each later row is a course group for one
 * classification. A progress view shows while loading. On failure a load-failed view replaces it,
 * and tapping that view retries the fetch. One shared click listener sends taps on the banner,
 * shortcuts, lessons and "more" links to AppRouter and logs an analytics event. onResume compares
 * the login and formal-user flags captured at view creation with the current prefs, and rebinds
 * every row when either changed, because lock and trailer icons depend on them.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.Banner;
import com.calbera.pocketfitness.model.Classification;
import com.calbera.pocketfitness.model.InstructionModel;
import com.calbera.pocketfitness.model.Lesson;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.DotIndicator;
import com.calbera.pocketfitness.widget.WkImageFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Instruction module
 * Shows a header and different category
 */
public class InstructionFragment extends FitBaseFragment {
    public static InstructionFragment newInstance() {
        return new InstructionFragment();
    }

    /**
     * Visible while a fetch is in flight; hidden on success and on failure, and shown again when a
     * retry starts.
     */
    private View progressBar;
    private View loadFailed;
    private RecyclerView recyclerView;
    /**
     * Kept from onCreateView so the adapter can inflate row layouts in onCreateViewHolder.
     */
    private LayoutInflater inflater;
    /**
     * Null until the first successful fetch. getItemCount returns 0 while it is null, so the
     * adapter's other methods, which read it directly, are not called before it is set.
     */
    private InstructionModel model;
    private InstructionAdapter adapter;

    /**
     * Dispatches on the tapped view's id. Lesson and "more" views carry their Lesson or
     * Classification in the view tag, which onBindViewHolder sets. The banner case instead reads
     * which slide the flipper is showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.course_first:
                case R.id.course_second:
                    UmengStatistics.getInstance().logEvent("STAT_INSTRUCTION_LESSON_CLICK");
                    Lesson lesson = (Lesson) v.getTag();
                    AppRouter.navigateToUrl(getContext(), lesson.router);
                    break;
                case R.id.layout_library:
                    AppRouter.navigateToLibrary(getActivity());
                    UmengStatistics.getInstance().logEvent("STAT_INSTRUCTION_LIBRARY_CLICK");
                    break;
                case R.id.layout_tips:
                    AppRouter.navigateToTips(getActivity());
                    UmengStatistics.getInstance().logEvent("STAT_INSTRUCTION_TIPS_CLICK");
                    break;
                case R.id.layout_courses:
                    AppRouter.navigateToAllLesson(getActivity());
                    UmengStatistics.getInstance().logEvent("STAT_INSTRUCTION_COURSES_CLICK");
                    break;
                case R.id.more:
                    UmengStatistics.getInstance().logEvent("STAT_INSTRUCTION_MORE_LESSON_CLICK");
                    Classification classification = (Classification) v.getTag();
                    AppRouter.navigateToUrl(getActivity(), classification.router);
                    break;
                case R.id.view_filpper:
                    WkImageFlipper flipper = (WkImageFlipper) v;
                    // The flipper's source list is built from model.banners in the same order, so
                    // its current index is also an index into model.banners.
                    Banner banner = model.banners.get(flipper.getCurrentSourceIndex());
                    UmengStatistics.getInstance().logEventWithLabel("STAT_INSTRUCTION_BANNER_CLICK", banner.title);
//                    handle banner click
                    AppRouter.navigateToUrl(getContext(), banner.router);
                    break;
            }
        }
    };
    /**
     * Login and formal-user state as of view creation; onResume compares these with the current
     * prefs to detect a change made elsewhere.
     */
    private boolean loggedIn;
    private boolean formal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_instruction, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        loadFailed = view.findViewById(R.id.load_failed);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.inflater = inflater;
        adapter = new InstructionAdapter();
        recyclerView.setAdapter(adapter);
        loadData();
        // Read after loadData is called, but the fetch result arrives later through the callback,
        // so both flags are set before any row is bound.
        loggedIn = UserPrefs.isLoggedIn(getContext());
        formal = UserPrefs.isFormalUser(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean shouldRefresh = false;
        if (loggedIn != UserPrefs.isLoggedIn(getContext())) {
//            user login state changed
            loggedIn = UserPrefs.isLoggedIn(getContext());
            shouldRefresh = true;
        }
        // A formal-user change alone also triggers a refresh, even when the login state stayed the
        // same.
        if (formal != UserPrefs.isFormalUser(getContext())) {
            formal = UserPrefs.isFormalUser(getContext());
            shouldRefresh = true;
        }
        if (shouldRefresh) {
            // Rebinding every row makes bindLesson recompute lock and trailer visibility for the
            // new user state. While model is still null the item count is 0, so nothing is
            // rebound.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadData() {
        // On success the progress view is hidden, the model is replaced, and all rows are rebound.
        // On error the failure view is shown instead.
        ApiClient.getInstance().fetchInstruction(new ResultCallback<InstructionModel>() {
            @Override
            public void onSuccess(InstructionModel result) {
                progressBar.setVisibility(View.GONE);
                model = result;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                showLoadFailed();
            }
        });
    }

    private void showLoadFailed() {
        progressBar.setVisibility(View.GONE);
        loadFailed.setVisibility(View.VISIBLE);
        // A new listener is installed on each failure. Tapping hides the failure view, shows the
        // progress view again and repeats the fetch, so retries can continue indefinitely.
        loadFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailed.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadData();
            }
        });
    }

    @Override
    public String getPageName() {
        return "InstructionFragment";
    }


    /**
     * Maps adapter positions onto the model: position 0 is the banner header, and position n (n ≥
     * 1) is classification n − 1. For example, 3 classifications give 4 items.
     */
    private class InstructionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final String SIZE_SMALL = "small";
        private static final String SIZE_LARGE = "large";
        private static final int TYPE_BANNER = 0;
        private static final int TYPE_SMALL = 1;
        private static final int TYPE_LARGE = 2;

        /**
         * Each slide image spans the screen width with a 1280:720 height ratio. For example, a
         * width of 1080 gives 1080 / 1280 × 720 = 607.5, which is truncated to 607.
         */
        private WkImageFlipper.ImageFactory imageFactory = new WkImageFlipper.ImageFactory() {

            @Override
            public ImageView makeView() {
                Context context = getContext();
                int width = DisplayUtils.getScreenWidth(context);
                ImageView v = new ImageView(context);
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width / 1280f * 720f), Gravity.TOP);
                v.setLayoutParams(params);
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return v;
            }
        };

        public InstructionAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns these three types, so the null fallback is not reached
            // for rows produced by this adapter.
            switch (viewType) {
                case TYPE_SMALL:
                    return new CourseHolder(inflater.inflate(R.layout.course_group_small, parent, false));
                case TYPE_LARGE:
                    return new CourseHolder(inflater.inflate(R.layout.course_group_large, parent, false));
                case TYPE_BANNER:
                    return new BannerHolder(inflater.inflate(R.layout.instruction_header_layout, parent, false));
            }
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_BANNER:
                    BannerHolder holder = (BannerHolder) vh;
//                    is there have a better way to do this?
                    List<String> imageList = new ArrayList<>();
                    // Image URLs are copied in banner order, which keeps flipper indices aligned
                    // with model.banners for the click listener and the direction listener.
                    for (Banner banner : model.banners) {
                        imageList.add(banner.img);
                    }
                    holder.flipper.setFactory(imageFactory);
                    holder.flipper.setSources(imageList, false);
                    // The flipper's current index is read after setSources and applied again, and
                    // the dots and title below are set from that same index.
                    int currentPosition = holder.flipper.getCurrentSourceIndex();
                    holder.flipper.setImagePosition(currentPosition);
                    // A new indicator with one dot per banner image is created on each bind, using
                    // the header's point layout.
                    final DotIndicator dotIndicator = new DotIndicator(getContext(), holder.pointLayout, imageList.size());
                    BannerDirectionListener listener = new BannerDirectionListener(dotIndicator, holder.titleView);
                    holder.flipper.setOnDirectionChangeListener(listener);
                    // The title follows the banner shown, or the first one if the list has
                    // shrunk below it. Requires at least one banner; an empty list throws here.
                    holder.titleView.setText(model.banners.get(currentPosition < imageList.size() ? currentPosition : 0).title);
                    dotIndicator.selectDot(currentPosition);
                    holder.libraryLayout.setOnClickListener(clickListener);
                    holder.tipsLayout.setOnClickListener(clickListener);
                    holder.coursesLayout.setOnClickListener(clickListener);
                    holder.flipper.setOnClickListener(clickListener);
                    break;
                case TYPE_LARGE:
                case TYPE_SMALL:
                    CourseHolder courseHolder = (CourseHolder) vh;
                    // Subtracts 1 because position 0 is the banner. Each classification must hold
                    // at least two lessons; get(1) throws otherwise. bindLesson's null check only
                    // covers entries that are null.
                    Classification classification = model.classification.get(position - 1);
                    courseHolder.title.setText(classification.title);
                    courseHolder.more.setTag(classification);
                    courseHolder.more.setOnClickListener(clickListener);
                    bindLesson(classification.lessons.get(0), courseHolder.courseFirst, type);
                    bindLesson(classification.lessons.get(1), courseHolder.courseSecond, type);
                    // The click listener reads these tags to find which lesson to open.
                    courseHolder.courseFirst.setTag(classification.lessons.get(0));
                    courseHolder.courseFirst.setOnClickListener(clickListener);
                    courseHolder.courseSecond.setTag(classification.lessons.get(1));
                    courseHolder.courseSecond.setOnClickListener(clickListener);
                    break;
            }
        }

        /**
         * Sizes the cover for the row type, decides whether the lock or trailer mark shows, then
         * loads the cover image and fills in the title and the calorie/duration text.
         */
        private void bindLesson(Lesson lesson, View view, int type) {
            if (lesson == null || view == null) {
                return;
            }
            ImageView cover = (ImageView) view.findViewById(R.id.course_cover);
            // The params read here are assigned back after DisplayUtils sizes the cover;
            // setLayoutParams makes the view request a new layout.
            ViewGroup.LayoutParams params = cover.getLayoutParams();
            if (TYPE_SMALL == type) {
                DisplayUtils.setCardPairSize(getContext(), cover, view);
            } else {
                DisplayUtils.setBannerHeight(getContext(), cover);
            }
            cover.setLayoutParams(params);
            TextView courseTitle = (TextView) view.findViewById(R.id.course_title);
            TextView courseCalDuration = (TextView) view.findViewById(R.id.course_cal_durtion);
            View lock = view.findViewById(R.id.lock);
            ImageView trailer = (ImageView) view.findViewById(R.id.mark);
            // The lock is hidden when the user is formal, the lesson is not locked, or the lesson
            // can be previewed. For example, a non-formal user with a locked lesson and no preview
            // sees the lock.
            boolean isVip = UserPrefs.isFormalUser(getContext()) || !lesson.locked || PreviewPermission.canPreviewLesson(lesson);
            lock.setVisibility(isVip ? View.GONE : View.VISIBLE);
            // The trailer mark appears only for a locked, previewable lesson seen by a non-formal
            // user. In that case isVip is true, so the lock is hidden and the trailer icon shows
            // in its place.
            boolean showTrailerIcon = PreviewPermission.canPreviewLesson(lesson)
                    && lesson.locked && !UserPrefs.isFormalUser(getActivity());
            if (showTrailerIcon) {
                trailer.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(PreviewPermission.getPreviewIcon())
                        .centerCrop()
                        .error(R.drawable.trailer_icn)
                        .into(trailer);
            } else {
                trailer.setVisibility(View.GONE);
            }


            // The placeholder shows while the image loads and also replaces it if loading fails.
            Glide.with(getContext())
                    .load(lesson.image)
                    .placeholder(R.drawable.ic_calbera_place_holder)
                    .error(R.drawable.ic_calbera_place_holder)
                    .into(cover);
            courseTitle.setText(lesson.title);
            courseCalDuration.setText(lesson.getCalorieAndDuration(getActivity()));
        }

        @Override
        public int getItemCount() {
            // Adds one row for the banner header on top of the classification rows.
            return model == null ? 0 : model.classification.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_BANNER;
            }
            // Only a type equal to "large" selects the large layout; any other value, including
            // null, falls back to the small one.
            if (SIZE_LARGE.equals(model.classification.get(position - 1).type)) {
                return TYPE_LARGE;
            }
            return TYPE_SMALL;
        }
    }

    /**
     * Holds one course group row: a title, a "more" link, and two lesson cards bound by
     * bindLesson.
     */
    private class CourseHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View more;
        public View courseFirst;
        public View courseSecond;

        public CourseHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
            courseFirst = itemView.findViewById(R.id.course_first);
            courseSecond = itemView.findViewById(R.id.course_second);
        }
    }

    /**
     * Holds the header row: the banner flipper, its dot container and title, and the library, tips
     * and courses shortcuts.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {
        public WkImageFlipper flipper;
        public LinearLayout pointLayout;
        public View libraryLayout;
        public View tipsLayout;
        public View coursesLayout;
        public TextView titleView;

        public BannerHolder(View itemView) {
            super(itemView);
            flipper = (WkImageFlipper) itemView.findViewById(R.id.view_filpper);
            pointLayout = (LinearLayout) itemView.findViewById(R.id.banner_point);
            titleView = (TextView) itemView.findViewById(R.id.banner_title);
            libraryLayout = itemView.findViewById(R.id.layout_library);
            tipsLayout = itemView.findViewById(R.id.layout_tips);
            coursesLayout = itemView.findViewById(R.id.layout_courses);
        }
    }

    /**
     * Keeps the selected dot and the title text in step with the slide the flipper moves to. The
     * position it receives indexes model.banners, which is read at the moment of the callback.
     */
    public class BannerDirectionListener implements WkImageFlipper.OnDirectionChangeListener {
        private TextView titleView;
        private DotIndicator dotIndicator;

        public BannerDirectionListener(DotIndicator dotIndicator, TextView titleView) {
            this.dotIndicator = dotIndicator;
            this.titleView = titleView;
        }

        @Override
        public void onNext(int position) {
            if (dotIndicator != null) {
                dotIndicator.selectDot(position);
            }
            if (titleView != null) {
                titleView.setText(model.banners.get(position).title);
            }
        }

        @Override
        public void onPrevious(int position) {
            if (dotIndicator != null) {
                dotIndicator.selectDot(position);
            }
            if (titleView != null) {
                titleView.setText(model.banners.get(position).title);
            }
        }
    }
}
