/*
 * Shows the month schedule screen and carries a user-customized flag back to the caller. The
 * toolbar arrow and the system back key both leave through finishWithResult, which reads the flag
 * recorded by setUserCustomized. pid and the selected tutorial arrive by route injection and are
 * read back through getters. attachFragment keeps a schedule fragment and routes right-icon clicks
 * to it.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.ui.fragment.MonthScheduleFragment;

/**
 * Leaving always sets result RESULT_CODE_MONTH_SCHEDULE (5890) with USER_CUSTOMIZED_KEY.
 */
@Route(path = "/app/monthschedule")
public class MonthScheduleActivity extends ToolbarActivity {

    @Autowired(name = "SELECTED_CUSTOMIZE_PARAMS")
    public PrivateTutorial selectedTutorial;




    /**
     * Stays "" when no value is injected.
     */
    @Autowired(name = "pid")
    public String pid = "";
    /**
     * Read only at leave time.
     */
    public boolean userCustomized;
    private MonthScheduleFragment fragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_schedule);
        showTitle(R.string.schedule);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // finishWithResult returns false only when customized; finish() below then closes
                // the screen with the result already set.
                if (finishWithResult(userCustomized)) {
                    return;
                }

                finish();
            }
        });

        Log.e("FitDebug", "activity pid: " + pid);
    }

    public String getPid() {
        return pid;
    }

    @Override
    public void onBackPressed() {
        // Example: with userCustomized true, the result is set, false is returned and
        // super.onBackPressed closes the screen. With false, finishWithResult finishes on its own
        // and returns true.
        if (finishWithResult(userCustomized)) {
            return;
        }


        super.onBackPressed();
    }


    public void setUserCustomized(boolean userCustomized) {
        this.userCustomized = userCustomized;
    }

    /**
     * Returning true means this method already called finish; false means the caller must close
     * the screen itself.
     */
    public boolean finishWithResult(boolean userCustomized) {
        Intent intent = new Intent();
        intent.putExtra(MonthScheduleFragment.EXTRA_USER_CUSTOMIZED, userCustomized);
        if (!userCustomized) {
            setResult(MonthScheduleFragment.RESULT_CODE_MONTH_SCHEDULE, intent);
            finish();
            return true;
        } else {
            setResult(MonthScheduleFragment.RESULT_CODE_MONTH_SCHEDULE, intent);
            return false;
        }
    }

    public PrivateTutorial getSelectedTutorial() {
        return selectedTutorial;
    }

    /**
     * Keeps the fragment and routes the toolbar right-icon clicks to it.
     */
    public void attachFragment(MonthScheduleFragment fragment) {
        this.fragment = fragment;
        setRightIconClickListener(fragment);
    }
}
