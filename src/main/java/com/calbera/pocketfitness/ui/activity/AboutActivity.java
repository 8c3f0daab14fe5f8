/*
 * Shows an about screen with the app version, a rounded launcher logo and a tappable registration
 * link, and logs a page start to analytics in onStart. onCreate sets the status bar and toolbar
 * colors after the parent's setup, so they replace it. The logo's click listener and the
 * resetClickCount runnable share clickCount, which turns a quick run of taps into a jump to
 * DebugActivity.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.gyf.immersionbar.ImmersionBar;

@Route(path = "/app/about")
public class AboutActivity extends ToolbarActivity {
    /**
     * Logo taps counted since the last reset; resetClickCount sets it back to zero.
     */
    private int clickCount = 0;
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarColor(R.color.color_333645)
                .statusBarAlpha(0.0f)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        setContentView(R.layout.about_layout);
        ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.current_version, "1.1.5"));

        showTitle(R.string.page_title_about);
        setTitleColor(getResources().getColor(R.color.white));
        getToolbar().setNavigationIcon(R.drawable.ic_back_return_white);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_333645));

        ImageView ivLogo = findViewById(R.id.app_logo);
        Glide.with(this)
                .load(R.mipmap.ic_launcher)
                .bitmapTransform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(this, 5, 0))
                .into(ivLogo);

        TextView tvLink = findViewById(R.id.icp_link);
        tvLink.setText(Html.fromHtml(getString(R.string.txt_icp_link)));
        tvLink.setOnClickListener(this::openIcpLink);

        // Tapping the logo more than five times before the counter resets opens the debug screen
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCount == 0) {
                    // The 3000 ms reset is posted only on the first tap of a run, so the window is
                    // measured from that tap. Traced: taps one to six raise the count to 6, and
                    // the seventh sees 6 > 5 and opens DebugActivity. Every further tap before the
                    // reset opens it again.
                    v.postDelayed(resetClickCount, 3000);
                }
                if (clickCount > 5) {
                    startActivity(new Intent(AboutActivity.this, DebugActivity.class));
                }
                clickCount += 1;
            }
        });
    }

    /**
     * Opens the link in an app that handles ACTION_VIEW; if none is installed, the exception is
     * swallowed and nothing happens.
     */
    private void openIcpLink(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // IGNORE
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", getClass().getSimpleName());
    }

}
