/*
 * Common activity setup: router injection, an optional white immersive status bar, tracking of the
 * resumed state, and a finish that can go up to a declared parent. Subclasses must set
 * immersiveEnabled before this onCreate runs, because it is read only there.
 */
package com.calbera.pocketfitness.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.AppRouter;
import com.gyf.immersionbar.ImmersionBar;

public class FitBaseActivity extends AppCompatActivity {
    protected boolean immersiveEnabled = true;
    /**
     * True between onResume and onPause.
     */
    protected boolean isResumed;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRouter.injectRouter(this);
        if (immersiveEnabled) {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.white)
                    .statusBarAlpha(0.0f)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .init();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void finish() {
        finishOrNavigateUp();
    }

    /**
     * If a parent intent exists and the parent needs a new task or this is the task root, the
     * parent is started in a rebuilt task stack instead of the plain finish. Otherwise the
     * activity finishes normally.
     */
    public void finishOrNavigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        if (upIntent != null && (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot())) {
            TaskStackBuilder.create(this)
                    .addNextIntent(upIntent)
                    .startActivities();
        } else {
            super.finish();
        }
    }
}
