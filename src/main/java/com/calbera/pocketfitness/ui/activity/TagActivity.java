/*
 * Shows the lessons under one tag, titled with the tag name. tagId and tagName arrive by ARouter
 * injection. Each onResume fetches the tag by id, stores it in tag and builds a new adapter over
 * tag.getList(). Rows use the same lock and preview-mark rules as the subject lesson list. Two
 * click handlers are attached: the row root's listener logs and routes to lesson details, and the
 * adapter's item listener follows the entry's router URL when one is set.
 */
package com.calbera.pocketfitness.ui.activity;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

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
import com.calbera.pocketfitness.model.TagModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.utils.PreviewPermission;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

@Route(path = "/app/tag")
public class TagActivity extends ToolbarActivity implements View.OnClickListener {

    // 标签列表
    private TagModel tag = new TagModel();
    /**
     * Replaced by each successful fetch; the item click listener reads rows from it by adapter
     * position.
     */
    private RecyclerView recyclerView;
    private LoadStateSwitcher loadingHelper;
    private RoundedCornersTransformation roundedCorners;
    private CenterCrop centerCrop;

    /**
     * Sent to fetchTagById as is on every resume, even when null or empty.
     */
    @Autowired(name = "tid")
    public String tagId;
    @Autowired(name = "name")
    public String tagName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_layout);
        setTitleColor(getResources().getColor(R.color.black));
        // The title comes from the "name" extra; the fetched tag never changes it.
        showTitle(tagName);

        View progressBar = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTag();
            }
        });
        // Starts in the loading state; the first fetch comes from onResume.
        loadingHelper = new LoadStateSwitcher(recyclerView, progressBar, loadFailedView);
        loadingHelper.showLoading();
        // A 6 dp radius in pixels with no margin, applied after centerCrop to every cover.
        int cornerRadius = DisplayUtils.dpToPx(this, 6.0F);
        roundedCorners = new RoundedCornersTransformation(this, cornerRadius, 0);
        centerCrop = new CenterCrop(this);
    }

    /**
     * Fetches again on every resume, so each return to this screen rebinds the rows against fresh
     * data and the current user state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTag();
    }

    private void loadTag() {
        ApiClient.getInstance().fetchTagById(this, tagId, new ResultCallback<TagModel>() {
            @Override
            public void onSuccess(TagModel data) {
                loadingHelper.showContent();
                tag = data;
                setupAdapter();
            }

            @Override
            public void onError(Throwable t) {
                loadingHelper.showFailed();
                super.onError(t);
            }
        });
    }

    private void setupAdapter() {
        // A new adapter is built on each successful load, over the list of the tag just stored.
        SimpleAdapter<TagModel.ListModel> adapter = new SimpleAdapter<TagModel.ListModel>(this, R.layout.tag_list_item_layout, tag.getList()) {
            @Override
            protected void convert(ViewHolder holder, TagModel.ListModel item, int position) {
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                Glide.with(TagActivity.this)
                        .load(item.getImage())
                        .bitmapTransform(centerCrop, roundedCorners)
                        .fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                // Lock and mark are mutually exclusive. A locked lesson for a non-formal user
                // shows the mark when preview is allowed and the lock otherwise.
                holder.setVisible(R.id.lock, !UserPrefs.isFormalUser(TagActivity.this) && item.isLocked()
                        && !PreviewPermission.canPreviewWorkout(item.isTrysee()));
                boolean showMark = PreviewPermission.canPreviewWorkout(item.isTrysee())
                        && item.isLocked()
                        && !UserPrefs.isFormalUser(TagActivity.this);
                ImageView imgMark = holder.getView(R.id.mark);
                if (showMark) {
                    imgMark.setVisibility(View.VISIBLE);
                } else {
                    imgMark.setVisibility(View.GONE);
                }
                holder.setText(R.id.tvTitle, item.getTitle());
                // The duration divided by 60 and rounded: 150 gives 2.5, which rounds to 3.
                String duration = String.valueOf(Math.round(item.getDuration() / 60f));
                holder.setText(R.id.tvTime, getString(R.string.lesson_duration_calorie_dur, duration));
                holder.setText(R.id.tvCalorie, getString(R.string.lesson_duration_calorie_cal, String.valueOf(item.getCalorie())));
                holder.setText(R.id.tvDesc, item.getDesc());
                // Set again on each bind, so a recycled row logs and opens the lesson it now
                // shows.
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lessonId = String.valueOf(item.getLesson_id());
                        UmengStatistics.getInstance().logEventWithLabel("CATEGORY_LESSON_CLICK_WITH_PARAM", lessonId);
                        AppRouter.navigateToDetails(TagActivity.this, lessonId, item.isLocked(), item.isTrysee(), "TagActivity");
                    }
                });
            }
        };
        // Item clicks go to itemClickListener, which finds the entry by position in the current
        // tag.
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Follows the entry's router URL only when it is non-empty; entries without one do nothing
     * here.
     */
    private MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
            if (tag == null) {
                return;
            }
            // The position indexes straight into tag.getList(), the list the adapter was built
            // over. The two stay aligned because tag is replaced only just before a new adapter is
            // built.
            TagModel.ListModel model = tag.getList().get(position);
            if (!TextUtils.isEmpty(model.getRouter())) {
                AppRouter.navigateToUrl(TagActivity.this, model.getRouter());
            }
        }

        @Override
        public boolean onItemLongClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

    @Override
    public void onClick(View v) {
    }

}
