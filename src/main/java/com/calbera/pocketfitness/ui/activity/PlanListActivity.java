/*
 * Fetches the list of plans and shows each as a card with title, description and a rounded-corner
 * cover; tapping a card logs the plan id and routes to the single-plan screen with that id. The
 * two image transformations are built once in onCreate and shared by every card bind. Each
 * successful fetch stores the list and installs a fresh adapter over it, and tapping the error
 * view retries the same request.
 */
package com.calbera.pocketfitness.ui.activity;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.PlanModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/plan")
public class PlanListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_layout);
        setTitleColor(getResources().getColor(R.color.black));
        showTitle("计划列表");
        View progressBar = findViewById(R.id.progress_bar);
        View errorView = findViewById(R.id.load_failed);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        errorView.setOnClickListener(v -> {
            loadPlans();
        });
        pageStateHelper = new LoadStateSwitcher(recyclerView, progressBar, errorView);
        pageStateHelper.showLoading();
        // Rounds cover corners with a 6 dp radius, converted to pixels, and a margin of 0.
        roundedCorners = new RoundedCornersTransformation(PlanListActivity.this, DisplayUtils.dpToPx(PlanListActivity.this, 6), 0);
        centerCrop = new CenterCrop(PlanListActivity.this);
        loadPlans();
    }

    private void loadPlans() {
        ApiClient.getInstance().fetchPlanList(this, new ResultCallback<List<PlanModel>>() {
            @Override
            public void onSuccess(List<PlanModel> data) {
                pageStateHelper.showContent();
                // The fetched list replaces plans and showPlans builds a new adapter over it, so
                // the list has no adapter before the first success.
                plans = data;
                showPlans();
            }

            @Override
            public void onError(Throwable t) {
                // The failure state is shown before the base callback handles the error.
                pageStateHelper.showFailed();
                super.onError(t);
            }
        });
    }

    private void showPlans() {
        SimpleAdapter<PlanModel> adapter = new SimpleAdapter<PlanModel>(this, R.layout.plan_list_item_layout, plans) {
            @Override
            protected void convert(ViewHolder holder, PlanModel item, int position) {
                holder.setText(R.id.tvTitle, item.getTitle());
                holder.setText(R.id.tvDesc, item.getDesc());
                AppCompatImageView imageView = holder.getView(R.id.imgCover);
                // Covers are center-cropped first and then rounded, so corners are cut from the
                // already cropped bitmap.
                Glide.with(PlanListActivity.this)
                        .load(item.getImg())
                        .bitmapTransform(centerCrop, roundedCorners)
                        .fallback(R.drawable.ic_calbera_place_holder)
                        .placeholder(R.drawable.ic_calbera_place_holder)
                        .into(imageView);
                holder.getView(R.id.root).setOnClickListener(v -> {
                    // The numeric plan id is turned into a string for both the analytics label and
                    // the route argument.
                    String id = String.valueOf(item.getPlan_id());
                    UmengStatistics.getInstance().logEventWithLabel("PLAN_LIST_CLICK_WITH_PARAM", id);
                    AppRouter.navigateToPlanItem(PlanListActivity.this, id);
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private LoadStateSwitcher pageStateHelper;
    private RecyclerView recyclerView;
    private RoundedCornersTransformation roundedCorners;
    private CenterCrop centerCrop;
    /**
     * Starts empty so the field is never null before the first fetch succeeds.
     */
    private List<PlanModel> plans = new ArrayList<>();
}
