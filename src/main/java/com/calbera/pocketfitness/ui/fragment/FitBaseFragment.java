/*
 * Base for the app's fragments: it tracks whether the fragment is resumed and reports analytics
 * page start and end events under getPageName. pageVisible combines the lifecycle with the
 * user-visible hint, so onResume and setUserVisibleHint do not both report a start for the same
 * showing. It also provides helpers for the status bar, for showing a view only to logged-in
 * users, and for opening the scanner behind a camera permission check.
 */
package com.calbera.pocketfitness.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.ui.activity.ScanActivity;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.NormalDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

public abstract class FitBaseFragment extends Fragment {
    /**
     * True between onResume and onPause; subclasses check it before starting work that shows on
     * screen.
     */
    protected boolean resumed;
    boolean pageVisible = false;
    /**
     * Set by subclasses to the formal status used for their last data load.
     */
    protected boolean vipStateOnLoad;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        boolean visible = getUserVisibleHint();
        if (pageVisible != visible) {
            reportPageStart();
        }
        pageVisible = visible;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (pageVisible) {
            reportPageEnd();
        }
        pageVisible = false;
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    void setStatusBarColor(int color) {
        if (getActivity() == null) {
            return;
        }
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .statusBarColor(color)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !pageVisible) {
            reportPageStart();
            pageVisible = true;
        } else if (pageVisible && !isVisibleToUser) {
            reportPageEnd();
            pageVisible = false;
        }
    }

    protected void reportPageStart() {
        final String pageName = getPageName();
        UmengStatistics.getInstance().onPageStart("STAT_PAGE_START", pageName);
    }

    protected void reportPageEnd() {
        final String pageName = getPageName();
        UmengStatistics.getInstance().onPageEnd("STAT_PAGE_END", pageName);
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public abstract String getPageName();

    /**
     * INVISIBLE keeps the view's layout space when the user is logged out.
     */
    public void updateViewVisibility(View view) {
        boolean isLogined = UserPrefs.isLoggedIn(getActivity());
        if (view != null) {
            if (isLogined == true) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With the camera already allowed, the scanner opens at once. Otherwise a dialog explains the
     * permission first, and the permission is only requested after the user confirms. On that path
     * the scanner opens on grant, together with an analytics event, and a toast is shown on
     * denial.
     */
    public void bindScanClick(View scanButton) {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                final RxPermissions rxPermissions = new RxPermissions(activity);
                if (!rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                    NormalDialog dialog = new NormalDialog();
                    dialog.title = getString(R.string.txt_camera_permission_title);
                    dialog.content = getString(R.string.txt_camera_permission_desc);
                    dialog.cancelText = getString(R.string.cancel_txt);
                    dialog.okText = getString(R.string.sure);
                    dialog.setListeners(
                            () -> {
                        rxPermissions.request(Manifest.permission.CAMERA)
                                .subscribe(granted -> {
                                            if (granted) {
                                                Intent intent = new Intent(activity, ScanActivity.class);
                                                startActivity(intent);
                                                UmengStatistics.getInstance().logEvent("STAT_MY_SETUP_TV_CLIENT_SANNER_BUTTON_CLICK");
                                            } else {
                                                Toast.makeText(activity, R.string.camera_permission_faild, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                            }, null);
                    dialog.showInActivity(activity);

                } else {
                    Intent intent = new Intent(activity, ScanActivity.class);
                    startActivity(intent);
                }
            }
        });


    }
}
