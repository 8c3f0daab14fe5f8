/*
 * Lists all subjects, each row with a rounded, center-cropped cover and a title, and opens the
 * chosen subject's lesson screen. onCreate sets up the views, shows the loading state and fetches
 * the list once. A successful fetch replaces subjects and builds a new adapter; a failure shows
 * the failure view, and tapping it fetches again. A row tap logs an analytics event labeled with
 * the subject id before routing.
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
import com.calbera.pocketfitness.model.SubjectModel;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.LoadStateSwitcher;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/subject")
public class SubjectListActivity extends ToolbarActivity {

    /**
     * Replaced in full by each successful fetch; setupAdapter binds whichever list is current at
     * that moment.
     */
    private List<SubjectModel> subjects = new ArrayList<>();
    private RecyclerView recyclerView;
    private LoadStateSwitcher loadingHelper;
    private RoundedCornersTransformation roundedCorners;
    private CenterCrop centerCrop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_layout);
        setTitleColor(getResources().getColor(R.color.black));
        showTitle(getString(R.string.txt_subject_list_titile));

        View progressBar = findViewById(R.id.progress_bar);
        View loadFailedView = findViewById(R.id.load_failed);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubjects();
            }
        });
        // Starts in the loading state; loadSubjects then moves it to content or failed.
        loadingHelper = new LoadStateSwitcher(recyclerView, progressBar, loadFailedView);
        loadingHelper.showLoading();
        // A 6 dp radius in pixels with no margin, applied after centerCrop to every cover.
        int cornerRadius = DisplayUtils.dpToPx(this, 6.0F);
        roundedCorners = new RoundedCornersTransformation(this, cornerRadius, 0);
        centerCrop = new CenterCrop(this);
        // Fetched only here, not on resume, so the list is not refreshed when the user comes back
        // from a subject.
        loadSubjects();
    }

    private void loadSubjects() {
        ApiClient.getInstance().fetchSubjectList(this, new ResultCallback<List<SubjectModel>>() {
            @Override
            public void onSuccess(List<SubjectModel> data) {
                loadingHelper.showContent();
                subjects = data;
                setupAdapter();
            }

            @Override
            public void onError(Throwable t) {
                loadingHelper.showFailed();
                super.onError(t);
            }
        });
    }

    /**
     * Builds a fresh adapter on every successful load instead of updating an existing one, so a
     * later successful retry replaces any earlier adapter.
     */
    private void setupAdapter() {
        SimpleAdapter<SubjectModel> adapter = new SimpleAdapter<SubjectModel>(this, R.layout.subject_list_item_layout, subjects) {
            @Override
            protected void convert(ViewHolder holder, SubjectModel subject, int position) {
                AppCompatImageView imgCover = holder.getView(R.id.imgCover);
                // The cover is center-cropped, then its corners are rounded. The placeholder shows
                // while loading, and the fallback shows when the URL is null.
                Glide.with(SubjectListActivity.this)
                        .load(subject.getImg())
                        .bitmapTransform(centerCrop, roundedCorners)
                        .fallback(R.drawable.ic_calbera_place_holder).placeholder(R.drawable.ic_calbera_place_holder).into(imgCover);
                holder.setText(R.id.tvTitle, subject.getTitle());
                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The numeric id becomes a string, used both as the analytics label and as
                        // the argument to the subject item route.
                        String subjectId = String.valueOf(subject.getSubject_id());
                        UmengStatistics.getInstance().logEventWithLabel("SUBJECT_LIST_CLICK_WITH_PARAM", subjectId);
                        AppRouter.navigateToSubjectItem(SubjectListActivity.this, subjectId);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

}
