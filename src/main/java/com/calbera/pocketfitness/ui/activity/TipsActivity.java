/*
 * Lists tips as image cards with a title and content, and a tap follows the tip's router URL when
 * it has one. onCreate clears Glide's caches, shows the loading state and fetches the tips once. A
 * successful fetch stores the model and builds a new adapter; a failure shows a view that fetches
 * again when tapped. GradeDialogManager.canShowGrade is called with 5 when the screen opens and
 * again on each tip tap, and each tap is logged to analytics.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.TipsListModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.widget.recycler.MultiItemTypeAdapter;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

@Route(path = "/app/tips")
public class TipsActivity extends ToolbarActivity {

    private TipsListModel tipsList = new TipsListModel();
    //创建recyclerview对象
    private RecyclerView recyclerView;
    private SimpleAdapter<TipsListModel.TipsModel> adapter;
    private LoadStateSwitcher loadingHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tips_layout);
        showTitle(R.string.tips_page_title);
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
        // clear runs on its own thread.
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(TipsActivity.this).clearDiskCache();
            }
        }).start();

        View progressBar = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        //获取对象
        recyclerView = findViewById(R.id.tips_recycler_view);
        //创建布局管理
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTips();
            }
        });
        // Starts in the loading state; loadTips then moves it to content or failed.
        loadingHelper = new LoadStateSwitcher(recyclerView, progressBar, loadFailedView);
        loadingHelper.showLoading();
        // Fetched only in onCreate, so returning to this screen does not refresh the tips.
        loadTips();

        GradeDialogManager.getInstance().canShowGrade(this, 5);
    }

    private void loadTips() {
        ApiClient.getInstance().fetchTipsList(new ResultCallback<TipsListModel>() {
            @Override
            public void onSuccess(TipsListModel data) {
                loadingHelper.showContent();
                tipsList = data;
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
        // The adapter reads tipsList.list directly, so item click positions index the same list.
        adapter = new SimpleAdapter<TipsListModel.TipsModel>(this, R.layout.list_item_tips_layout, tipsList.list) {
            @Override
            protected void convert(ViewHolder holder, TipsListModel.TipsModel tip, int position) {
                // The title starts blank and is filled only when the image is ready, so it stays
                // blank if the image fails. The background view's height is set to 420 through the
                // holder.
                holder.setText(R.id.tips_item_title, "")
                        .setText(R.id.tips_item_content, tip.tipsContent)
                        .setViewHeight(R.id.tips_item_bg_layout, 420);
                ImageView bgImageView = holder.getView(R.id.tips_item_bg_layout);
                bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Placeholder, error and fallback all use the default lesson image, and
                // dontAnimate shows the result without a transition.
                Glide.with(context).load(tip.tipsImage)
                        .placeholder(R.drawable.ic_default_lesson_image)
                        .error(R.drawable.ic_default_lesson_image)
                        .fallback(R.drawable.ic_default_lesson_image)
                        .dontAnimate().centerCrop().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.setText(R.id.tips_item_title, tip.title);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error image; the title stays blank.
                        return false;
                    }
                }).into(bgImageView);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
            if (tipsList == null) {
                return;
            }
            // The grade prompt check runs on every tap, before any navigation.
            GradeDialogManager.getInstance().canShowGrade(TipsActivity.this, 5);
            // The position indexes the same list the current adapter was built over.
            TipsListModel.TipsModel tips = tipsList.list.get(position);
            if(!TextUtils.isEmpty(tips.router)){
                AppRouter.navigateToUrl(TipsActivity.this, tips.router);
            }

            // Logged on every tap, whether or not the tip had a router URL.
            UmengStatistics.getInstance().logEvent("STAT_TIPS_TIP_CLICK");
        }

        @Override
        public boolean onItemLongClick(android.view.View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

}
