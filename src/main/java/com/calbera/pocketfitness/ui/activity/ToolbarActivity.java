/*
 * Supplies a shared screen frame: a white immersive status bar, a toolbar whose navigation button
 * closes the page, a title view and an optional right-hand icon, plus page start and end
 * statistics tied to resume and pause. Subclasses call super.onCreate first, which installs the
 * base layout. They then call setContentView, which inflates their own layout into the content
 * area under the toolbar instead of replacing the whole window. The resumed flag mirrors whether
 * the page sits between onResume and onPause.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.utils.AppRouter;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base activity with a toolbar that shows a title and an optional right icon.
 */
public class ToolbarActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView rightIconView;

    protected boolean resumed;
    protected boolean started;


    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarAlpha(0f)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .init();
        // Calls the super version on purpose, because this class's own setContentView override
        // would try to inflate into a content container that does not exist yet.
        super.setContentView(R.layout.act_toolbar_base);
        // Router injection runs here, before control returns to a subclass's onCreate, so routed
        // fields can be read right after super.onCreate.
        AppRouter.injectRouter(this);
        toolbar = findViewById(R.id.base_toolbar_layout);
        titleView = findViewById(R.id.base_toolbar_title);
        rightIconView = findViewById(R.id.base_toolbar_right_icon);

        // The navigation button simply finishes the activity.
        toolbar.setNavigationOnClickListener(finishListener);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", getClass().getSimpleName());
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END", getClass().getSimpleName());
        resumed = false;
    }

    public boolean isPageResumed() {
        return resumed;
    }


    protected void showTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    protected void showTitle(@StringRes int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides the framework's window-title colour so that it colours the toolbar's title view
     * instead.
     */
    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setRightIconResource(int iconResId) {
        rightIconView.setImageResource(iconResId);
        setRightIconVisibility(View.VISIBLE);
    }

    public void setRightIconDrawable(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
        setRightIconVisibility(View.VISIBLE);
    }

    public void setRightIconVisibility(int visibility) {
        rightIconView.setVisibility(visibility);
    }

    /**
     * A null listener clears the click handler but leaves the icon's visibility unchanged, while a
     * non-null one also makes the icon visible.
     */
    public void setRightIconClickListener(View.OnClickListener listener) {
        rightIconView.setOnClickListener(listener);
        if (listener != null) {
            this.setRightIconVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentView(@LayoutRes int id) {
        ViewGroup parentView = findViewById(R.id.base_toolbar_content_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(id, parentView);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Routes to the URI in the next_page_uri extra when it is present, then always finishes, so
     * the page closes whether or not a next page exists.
     */
    public void openNextPageAndFinish() {
        Intent intent = getIntent();
        if (intent.hasExtra("next_page_uri")) {
            String uri = intent.getStringExtra("next_page_uri");
            AppRouter.navigateToUrl(this, uri);
        }
        this.finish();
    }

}
