/*
 * Shows the scan-error tips page under a toolbar title and records a page-start statistic in
 * onStart; no matching page-end call is made here.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;

public class ScanErrorActivity extends ToolbarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan_error);
        showTitle(R.string.tips_page_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", this.getClass().getSimpleName());
    }
}
