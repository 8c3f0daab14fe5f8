/*
 * Container for the QA flow. On first creation only, onCreate adds a QAStepOneFragment that
 * receives the intent's extras. The fragment reports itself through onAttached, which gives the
 * activity the reference it uses to offer back presses to the fragment first. A month-schedule
 * result carrying the user-customized flag finishes the activity. fromPage is filled by ARouter
 * injection and read through getFromPage.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.ui.fragment.MonthScheduleFragment;
import com.calbera.pocketfitness.ui.fragment.QAStepOneFragment;

/**
 * QA 界面容器
 */
@Route(path = "/app/qa", extras = 1)
public class QAActivity extends FitBaseActivity implements QAStepOneFragment.AttachListener {

    @Autowired(name = "params_from_page")
    public String fromPage;
    /**
     * Null until the fragment calls onAttached; while null, onBackPressed uses default back
     * handling.
     */
    private QAStepOneFragment stepOneFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        addStepOneFragment(savedInstanceState);
    }

    private void addStepOneFragment(Bundle savedInstanceState) {
        FrameLayout fragmentContainer = findViewById(R.id.fl_fragment_container);
        if (fragmentContainer != null) {
            // On recreation the fragment manager restores the existing fragment, so adding another
            // here would stack a second copy.
            if (savedInstanceState != null) {
                return;
            }
            final QAStepOneFragment stepOneFragment = new QAStepOneFragment();
            // Forwards all launch extras to the fragment, including params_from_page.
            stepOneFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container, stepOneFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // handleBack returning true means the fragment consumed the press, so the activity stays
        // open.
        if (stepOneFragment != null && stepOneFragment.handleBack()) {
            Log.v("xxnjdlys", "QAActivity fragment onBackPress ...");
        } else {
            Log.d("xxnjdlys", "QAActivity onBackPressed() ... ");
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result pair is handled; results with any other codes skip this
        // method's logic, including the call to super.
        if (requestCode == MonthScheduleFragment.REQUEST_CODE_MONTH_SCHEDULE &&
                resultCode == MonthScheduleFragment.RESULT_CODE_MONTH_SCHEDULE) {
            if (data != null && data.getBooleanExtra(MonthScheduleFragment.EXTRA_USER_CUSTOMIZED, false)) {
                Log.d("xxnjdlys", "定制完成");
                finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttached(QAStepOneFragment fragment) {
        this.stepOneFragment = fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        UmengStatistics.getInstance().logEvent("PAGE_QA");
    }

    public String getFromPage() {
        // A null or empty fromPage yields the literal "unknow".
        return TextUtils.isEmpty(fromPage) ? "unknow" : fromPage;
    }
}
