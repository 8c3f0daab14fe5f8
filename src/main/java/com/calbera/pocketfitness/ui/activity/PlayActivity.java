/*
 * Hosts the player screen. onCreate turns off immersive mode before the base setup, sets window
 * flags so the screen turns on and shows over the lock screen, and creates a full wake lock.
 * onResume acquires the lock and onPause releases it, so the lock is held only while the page is
 * in the foreground; the two methods also bracket the page-view statistics. Back presses go to a
 * PlayFragment when one occupies R.id.fragment.
 */
package com.calbera.pocketfitness.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.ui.fragment.PlayFragment;

/**
 * 播放器页面
 */
public class PlayActivity extends FitBaseActivity {

    private PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //设置播放页面不需要沉浸
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //保持屏幕常亮，防止进入息屏状态
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume and onPause acquire and release it in matching
        // pairs, so each release follows an acquire.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "playerlock");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", this.getClass().getSimpleName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END", this.getClass().getSimpleName());
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // When the fragment is a PlayFragment, it takes the back press and the activity's default
        // back handling is skipped; any other fragment, or none, gets normal back navigation.
        if (fragment instanceof PlayFragment) {
            ((PlayFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
