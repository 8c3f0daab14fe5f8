/*
 * Shows one lesson group as a two-column grid. The group is fetched by lessonId when the screen is
 * created; on success the title is set and the adapter is installed. Each card's lock or preview
 * mark depends on whether the user is a formal user, so onResume redraws the grid when that state
 * has changed. Tapping a card opens the lesson's jumpRouter. A full-width custom card at the fifth
 * position, controlled by hasCustomCard, would open the help page and shift the later lessons by
 * one.
 */
package com.calbera.pocketfitness.ui.activity;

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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.AllLessonModel;
import com.calbera.pocketfitness.model.LessonMoreModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

@Route(path = "/app/lessonmore")
public class LessonMoreActivity extends ToolbarActivity {

  /**
   * Not private, because the generated injector assigns it directly from the lesson_more_id extra.
   */
  @Autowired(name = "lesson_more_id") public String lessonId;
  private RecyclerView recyclerView;
  private LayoutInflater inflater;
  /**
   * Null until the fetch succeeds, and getItemCount reports zero until then.
   */
  private LessonMoreModel lessonMoreModel;
  private LessonAdapter adapter;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_lessonmore_layout);

    inflater = LayoutInflater.from(this);

    recyclerView = findViewById(R.id.more_recycler_view);

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        //只有加了自定义后才有特殊的位置
        if (position == LessonAdapter.CUSTOM_POSITION && hasCustomCard()) {
          // Spanning 2 makes the custom card fill a whole row of the two-column grid.
          return 2;
        }
        return 1;
      }
    });
    recyclerView.setLayoutManager(gridLayoutManager);

    // The request is keyed by lessonId, the field the lesson_more_id injector writes to.
    ApiClient.getInstance()
        .fetchLessonGroup(lessonId, new ResultCallback<LessonMoreModel>() {
          @Override public void onSuccess(LessonMoreModel result) {
            lessonMoreModel = result;
            showTitle(lessonMoreModel.classTitle);
            adapter = new LessonAdapter(LessonMoreActivity.this);
            recyclerView.setAdapter(adapter);
            // started records the formal-user state the list was last drawn with. onResume compares
            // it with the current state.
            started = UserPrefs.isFormalUser(LessonMoreActivity.this);
          }
        });
  }

  @Override protected void onResume() {
    super.onResume();
    boolean vip = UserPrefs.isFormalUser(this);
    if (started != vip) {
      started = vip;
      // The adapter is null until the group has loaded, so before that only the flag is updated.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Returns false, so there is no custom card. getItemCount, getItemViewType and getSpanSize all
   * take their plain paths.
   */
  private boolean hasCustomCard() {
    return false;
  }

  private View.OnClickListener lessonClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      UmengStatistics.getInstance().logEvent("STAT_LESSONMORE_LESSON_CLICK");
      // The tag is the LessonModel that bindItem stored on the card's root view.
      AllLessonModel.LessonModel lessonModel = (AllLessonModel.LessonModel) v.getTag();
      // A lesson with an empty jumpRouter only logs the tap.
      if (!TextUtils.isEmpty(lessonModel.jumpRouter)) {
        AppRouter.navigateToUrl(LessonMoreActivity.this, lessonModel.jumpRouter);
      }
    }
  };

  private View.OnClickListener helpClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      AppRouter.navigateToQa(LessonMoreActivity.this, "LessonMoreActivity");
    }
  };

  private class LessonAdapter extends RecyclerView.Adapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_CUSTOM = 1;
    private static final int CUSTOM_POSITION = 4;
    private static final float ASPECT_RATIO = 0.6647F;
    private int itemWidth;
    private int itemHeight;
    private int spacing;

    public LessonAdapter(Context context) {
      int screenWidth = DisplayUtils.getScreenWidth(context);
      spacing = DisplayUtils.dpToPx(context, 5.0F);
      // force it to be even number
      if (spacing % 2 != 0) {
        // An even value splits exactly into the two half-margins set in bindItem, so the gap
        // between columns is the full spacing.
        spacing += 1;
      }
      // The two columns share the width left after one gap. If the screen is 1080 wide and dpToPx
      // gives 15, spacing becomes 16 and the width is (1080 - 16) / 2 = 532. The height is then
      // (int) (532 * 0.6647) = 353.
      itemWidth = (screenWidth - spacing) / 2;
      itemHeight = (int) (itemWidth * ASPECT_RATIO);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return createItem(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
        int position) {
      bindItem((ViewHolder) viewHolder, position);
    }

    public ViewHolder createItem(ViewGroup group, int viewType) {
      ViewHolder holder;
      if (viewType == TYPE_CUSTOM) {
        View view =
            inflater.inflate(R.layout.list_item_lessonmore_custom, group, false);

        holder = new ViewHolder(LessonMoreActivity.this, view);
      } else {
        View view = inflater.inflate(R.layout.all_lesson_library, group, false);
        holder = new ViewHolder(LessonMoreActivity.this, view);
      }

      return holder;
    }

    public void bindItem(ViewHolder vh, int position) {
      // The view type decides whether this holder shows the custom card or a lesson.
      int type = getItemViewType(position);
      if (type == TYPE_CUSTOM) {
        LessonMoreModel.LessonMoreCustom customModel = lessonMoreModel.lessonMoreCustom;
        vh.setViewHeight(R.id.lesson_more_custom_layout, 336)
            .setOnClickListener(helpClickListener)
            .setBackgroundUrl(R.id.lesson_more_custom_layout, customModel.bgImage)
            .setText(R.id.lesson_more_custom_title, customModel.title)
            .setText(R.id.lesson_more_custom_content, customModel.content)
            .setText(R.id.lesson_more_custom_week, customModel.weekTxt);
      } else {
        //如果有自定义计划，position减1作为position去取数据
        if (position > CUSTOM_POSITION && hasCustomCard()) {
          position = position - 1;
        }
        // Without a custom card, the adapter position is the list index.
        AllLessonModel.LessonModel lessonModel = lessonMoreModel.lessonList.get(position);

        String time = getString(R.string.lesson_duration_calorie_dur,
            String.valueOf(lessonModel.duration / 60));
        String calorie =
            getString(R.string.lesson_duration_calorie_cal, String.valueOf(lessonModel.calorie));
        boolean canView = true;
        // Formal users can view every lesson. Other users see a locked lesson only if
        // PreviewPermission allows it.
        if (!UserPrefs.isFormalUser(LessonMoreActivity.this)) {
          if (lessonModel.locked && !PreviewPermission.canPreviewLessonModel(lessonModel)) {
            canView = false;
          } else {
            canView = true;
          }
        }
        boolean showMarkLayout;
        // The mark appears only for a locked lesson that a non-formal user may preview. It
        // therefore never shows together with the lock icon.
        showMarkLayout = PreviewPermission.canPreviewLessonModel(lessonModel)
            && !UserPrefs.isFormalUser(LessonMoreActivity.this)
            && lessonModel.locked;
        vh.setSize(R.id.all_lesson_image, itemWidth, itemHeight)
            .setSize(R.id.all_lesson_finish, itemWidth, -1)
            .setScaleType(R.id.all_lesson_image, ImageView.ScaleType.CENTER_CROP)
            .loadImage(R.id.all_lesson_image, lessonModel.lessonImage, R.drawable.ic_calbera_place_holder)
            .setVisible(R.id.lock, !canView)
            .setVisible(R.id.mark, showMarkLayout)
            .setText(R.id.course_title, lessonModel.lessonTitle)
            .setVisible(R.id.all_lesson_finish, !TextUtils.isEmpty(lessonModel.lessonFinishCount))
            .setText(R.id.all_lesson_finish, lessonModel.lessonFinishCount)
            .setText(R.id.course_time, time)
            .setVisible(R.id.course_sp, lessonModel.duration == 0 && lessonModel.calorie == 0 ? false : true)
            .setText(R.id.course_cal, calorie);
        if (showMarkLayout) {
          vh.loadImage(R.id.mark, PreviewPermission.getPreviewIcon());
        }

        // Even indexes sit in the left column and get their half-gap on the right; odd indexes get
        // it on the left. Parity is taken after the custom-card shift, so adapter positions 5 and
        // 6 (lesson indexes 4 and 5) still land left and right.
        if (position % 2 == 0) {
          View imageView = vh.getView(R.id.all_lesson_image_layout);
          ViewGroup.MarginLayoutParams layoutParams =
              (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
          layoutParams.setMargins(0, 0, spacing / 2, 0);
          imageView.setLayoutParams(layoutParams);
        } else {
          View imageView = vh.getView(R.id.all_lesson_image_layout);
          ViewGroup.MarginLayoutParams layoutParams =
              (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
          layoutParams.setMargins(spacing / 2, 0, 0, 0);
          imageView.setLayoutParams(layoutParams);
        }

        // The click listener reads this tag to find the lesson that was tapped.
        vh.getConvertView().setTag(lessonModel);
        vh.getConvertView().setOnClickListener(lessonClickListener);
      }
    }

    @Override
    public int getItemCount() {
      if (lessonMoreModel == null || lessonMoreModel.lessonList == null) {
        return 0;
      }
      // One item per lesson, plus one when the custom card is shown.
      int count = lessonMoreModel.lessonList.size();
      if (hasCustomCard()) {
        return count + 1;
      }
      return count;
    }

    @Override public int getItemViewType(int position) {
      super.getItemViewType(position);
      //第五个是定制的item
      if (position == CUSTOM_POSITION && hasCustomCard()) {
        return TYPE_CUSTOM;
      }
      return TYPE_NORMAL;
    }
  }
}
