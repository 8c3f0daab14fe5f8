/*
 * Shows one lesson list from the host activity as a two-column grid of cards and opens a lesson's
 * details when its card is tapped. Card sizes and the gutter between columns are worked out once
 * from the screen width in the adapter. Each card shows a lock or a preview mark, which depends on
 * the user's formal status and on the lesson's locked and preview flags. loadData saves the formal
 * status it used in vipStateOnLoad, and onResume reloads the list when that status has changed
 * since then.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.ui.activity.AllLessonActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.util.List;

public class AllLessonFragment extends FitBaseFragment {
    private static final String DATA_INDEX_KEY = "DATA_INDEX";

    private RecyclerView recyclerView;
    private View loadFailedView;
    private int dataIndex = -1;
    private List<AllLessonModel.LessonModel> lessonList;


    public static AllLessonFragment newInstance(int index) {
        AllLessonFragment fragment = new AllLessonFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(DATA_INDEX_KEY, index);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_all_lesson, container, false);

        loadFailedView = v.findViewById(R.id.load_failed);
        recyclerView = v.findViewById(R.id.all_lesson_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        loadData();

        return v;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the model set on the card in convert.
            final AllLessonModel.LessonModel lessonModel = (AllLessonModel.LessonModel) v.getTag();
            AppRouter.navigateToDetails(getActivity(),
                    String.valueOf(lessonModel.lessonId), lessonModel.locked, lessonModel.trysee, "AllLessons");
            UmengStatistics.getInstance().logEventWithLabel("STAT_COURSES_LESSON_CLICK", lessonModel.lessonTitle);
        }
    };

    /**
     * Grid adapter that sizes each card and sets its lock, mark, texts and column margins.
     */
    private class LessonAdapter extends SimpleAdapter<AllLessonModel.LessonModel> {

        private static final float ASPECT_RATIO = 0.6647F;

        private int itemWidth;
        private int itemHeight;
        private int itemPadding;

        /**
         * The 5 dp gutter is rounded up to an even pixel count so that it splits evenly between
         * two margins. For example, with a width of 1080 and a 15 px gutter, the gutter becomes
         * 16, itemWidth is 532, and itemHeight is (int)(532 × 0.6647) = 353.
         */
        public LessonAdapter(Context context, List<AllLessonModel.LessonModel> datas) {
            super(context, R.layout.all_lesson_library, datas);
            int displayWidth = DisplayUtils.getScreenWidth(AllLessonFragment.this.getContext());
            itemPadding = DisplayUtils.dpToPx(AllLessonFragment.this.getContext(), 5.0F);
            if (itemPadding % 2 != 0) {
                itemPadding++;
            }
            itemWidth = (displayWidth - itemPadding) / 2;
            itemHeight = (int) (itemWidth * ASPECT_RATIO);
        }

        @Override
        protected void convert(ViewHolder holder, AllLessonModel.LessonModel model, int position) {
            // The lock is hidden (displayLock is true) for formal users, for unlocked lessons and
            // for previewable lessons. The mark is shown only for locked, previewable lessons seen
            // by users who are not formal users.
            boolean displayLock = UserPrefs.isFormalUser(AllLessonFragment.this.getContext()) || !model.locked || PreviewPermission.canPreviewLessonModel(model);
            boolean displayMark = PreviewPermission.canPreviewLessonModel(model) && model.locked && !UserPrefs.isFormalUser(getActivity()) ;
            holder.setSize(R.id.all_lesson_image, itemWidth, itemHeight)
                    .setSize(R.id.all_lesson_finish, itemWidth, -1)
                    .setScaleType(R.id.all_lesson_image, ImageView.ScaleType.CENTER_CROP)
                    .loadImage(R.id.all_lesson_image, model.lessonImage, R.drawable.ic_calbera_place_holder)
                    .setVisible(R.id.lock, !displayLock)
                    .setVisible(R.id.mark, displayMark)
                    .setText(R.id.course_title, model.lessonTitle)
                    .setVisible(R.id.all_lesson_finish, !TextUtils.isEmpty(model.lessonFinishCount))
                    .setText(R.id.all_lesson_finish, model.lessonFinishCount)
                    .setText(R.id.course_time, getString(R.string.lesson_duration_calorie_dur, String.valueOf(Math.round(model.duration / 60f))))
                    .setVisible(R.id.course_sp, model.duration != 0 && model.calorie != 0)
                    .setText(R.id.course_cal, getString(R.string.lesson_duration_calorie_cal, String.valueOf(model.calorie)));

            if (displayMark) {
                holder.loadImage(R.id.mark, PreviewPermission.getPreviewIcon());
            }

            // Even positions are in the left column and get half the gutter on their right side;
            // odd positions get it on their left side, so the two halves together make a full
            // gutter between the columns.
            if (position % 2 == 0) {
                View view = holder.getView(R.id.all_lesson_image_layout);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(0, 0, itemPadding / 2, 0);
                view.setLayoutParams(layoutParams);
            } else {
                View view = holder.getView(R.id.all_lesson_image_layout);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.setMargins(itemPadding / 2, 0, 0, 0);
                view.setLayoutParams(layoutParams);
            }
            holder.getConvertView().setTag(model);
            holder.getConvertView().setOnClickListener(itemClickListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter only when the formal status differs from the one used at the last
        // load, so that locks and marks are redrawn.
        if (UserPrefs.isFormalUser(getActivity()) != vipStateOnLoad) {
            loadData();
        }
    }

    /**
     * Records the formal status even when the list is empty, so that onResume does not reload
     * again for the same status. The host must be an AllLessonActivity.
     */
    private void loadData() {
        Bundle arguments = getArguments();
        if (!arguments.containsKey(DATA_INDEX_KEY)) {
            return;
        }
        dataIndex = arguments.getInt(DATA_INDEX_KEY);

        lessonList = ((AllLessonActivity) getActivity()).getLessonList(dataIndex);

        if (lessonList == null || lessonList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            if (loadFailedView != null) {
                loadFailedView.setVisibility(View.VISIBLE);
            }
        } else {
            LessonAdapter adapter = new LessonAdapter(getActivity(), lessonList);
            recyclerView.setAdapter(adapter);
        }
        vipStateOnLoad = UserPrefs.isFormalUser(getActivity());
    }

    @Override
    public String getPageName() {
        return "AllLessonFragment";
    }
}
