/*
 * Hosts the app's three main pages in a ViewPager driven by a bottom TabGroup. On top of the pages
 * it handles push routing, a notification-permission prompt, channel activation reporting, and
 * server-driven marketing banners and dialogs. onCreate builds the pager and tabs, then passes the
 * launch intent through onNewIntent exactly as it does later intents. Every onResume applies a
 * pending tab index from the intent, shows a queued rating dialog and refetches marketing data;
 * both the fetch callback and each tab change call showMarketing, which reads the current pager
 * page. onPause dismisses and drops both marketing dialogs so the next resume can build them
 * again.
 */
package com.calbera.pocketfitness.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.MarketingModel;
import com.calbera.pocketfitness.ui.fragment.FindFragment;
import com.calbera.pocketfitness.ui.fragment.ProfileFragment;
import com.calbera.pocketfitness.ui.fragment.WorkoutFragment;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.AppUtils;
import com.calbera.pocketfitness.utils.ChannelUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.OnlineConfigManager;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.PushHelper;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.bottomtab.TabAdapter;
import com.calbera.pocketfitness.widget.bottomtab.TabGroup;
import com.calbera.pocketfitness.widget.bottomtab.TabItem;
import com.calbera.pocketfitness.widget.dialog.MarketingDialog;
import com.calbera.pocketfitness.widget.dialog.RenewDialog;
import com.calbera.pocketfitness.widget.dialog.SimpleDialog;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/main")
public class MainActivity extends FitBaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Autowired(name = "push_router")
    public String pushRouter;
    /**
     * onResume reloads this from the intent's "fragment_index" extra and sets it to null once a
     * value has been applied.
     */
    @Autowired(name = "fragment_index")
    public String fragmentIndex = "1";

    /**
     * Shared with TabsAdapter, whose constructor replaces it with the TabAdapter's item list;
     * getItem looks up fragment ids in it by position.
     */
    private List<TabItem> tabItems = new ArrayList<>();
    private TabGroup tabGroup;

    private ViewPager viewPager;
    private ImmersionBar immersionBar;

    /**
     * Set when the app-market request returns and consumed by the next onResume, which the
     * framework runs after onActivityResult, so the rating follow-up dialog shows once the
     * activity is back in front.
     */
    private boolean popupPending = false;

    /**
     * Last marketing payload received while resumed; until the first successful fetch it is null,
     * and showMarketing then does nothing.
     */
    private MarketingModel marketingModel;


    private LinearLayout marketingLayout;
    /**
     * A non-null value means a dialog was already built during this visit; onPause clears both
     * fields, so each visit shows at most one of each.
     */
    private MarketingDialog marketingDialog;
    private RenewDialog renewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs; this activity styles the status bar itself through
        // updateStatusBar.
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        immersionBar = ImmersionBar.with(this);

        updateStatusBar(true);

        // Sends the launch intent down the same path as later intents, so on a cold start a push
        // "router" extra and the permission prompt are handled too.
        onNewIntent(getIntent());

        viewPager = findViewById(R.id.container);
        marketingLayout = this.findViewById(R.id.marketingRoot);
        TabAdapter tabAdapter = new TabAdapter(this);
        TabsAdapter fragmentPagerAdapter = new TabsAdapter(getSupportFragmentManager(), tabAdapter);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps one page on each side of the current one alive; with three tabs, sitting on the
        // middle page holds all three.
        viewPager.setOffscreenPageLimit(1);


        tabGroup = findViewById(R.id.tabs);
        tabGroup.setOnCheckedChangeListener(this);
        // One TabAdapter feeds both the pager adapter and the tab group, so tab order and page
        // order come from the same items.
        tabGroup.setTabFactory(tabAdapter)
                .setTabs(tabAdapter.getItems());


        // Starts on the first tab; a "fragment_index" extra can move it in onResume.
        tabGroup.selectTab(0);

        PreferenceUtils.put(this, "FIRST_LOGIN", false);


        // Cold-start activation is reported only when an OAID exists, and it skips the phone-state
        // dialog (guide false).
        if (!TextUtils.isEmpty(PushHelper.getOaid(this))) {
            reportChannelActivation(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only raises a flag here; the dialog waits for onResume.
        if (requestCode == GradeDialogManager.REQUEST_CODE_MARKET) {
            Log.d("FitDebug", "need popup dialog here.");
            popupPending = true;
        } else if (requestCode == LoginActivity.REQUEST_CODE_LOGIN) {
            // Returning from login runs activation again, this time with the phone-state dialog
            // (guide true).
            reportChannelActivation(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: extra "2" passes both checks, selects tab 2 (Profile) and is removed, so a
        // later resume keeps the user's own choice. "5" selects nothing but is still removed and
        // still triggers the refresh event. "-1" fails isDigitsOnly and is left untouched.
        fragmentIndex = getIntent().getStringExtra("fragment_index");
        if (!TextUtils.isEmpty(fragmentIndex) && TextUtils.isDigitsOnly(fragmentIndex)) {
            int index = Integer.valueOf(fragmentIndex);
            if (index >= 0 && index < 3) {
                tabGroup.selectTab(index);
                viewPager.setCurrentItem(index);
            }
            getIntent().removeExtra("fragment_index");
            // The RefreshEvent is posted on the event bus 300 ms after the page switch.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("FitTrace", "postDelayed");
                    EventBusHolder.getEventBus().post(new RefreshEvent());
                }
            }, 300);

            fragmentIndex = null;
        }
        // Reset right after showing, so the rating dialog appears once per market return.
        if (popupPending) {
            GradeDialogManager.showCommentBackDialog(this, false, "MAIN_PAGE");
            popupPending = false;
        }

        // Refetched on every resume; the result is applied only if the activity is still resumed
        // when it arrives.
        fetchMarketing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handlePushIntent and onResume read getIntent().
        setIntent(intent);
        handlePushIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the dialogs here lets showMarketing build fresh ones on the next resume;
        // otherwise a stale reference would make it skip them.
        dismissDialogs();
    }

    private void dismissDialogs() {
        if (this.marketingDialog != null) {
            this.marketingDialog.closeDialog();
            this.marketingDialog = null;
        }

        if (this.renewDialog != null) {
            this.renewDialog.dismissSafely();
            this.renewDialog = null;
        }
    }

    /**
     * Keeps the permission dialog from stacking over a marketing dialog that is already showing.
     */
    private boolean isMarketingDialogVisible() {
        if (marketingDialog == null)
            return false;
        return marketingDialog.isVisible();
    }

    public void handlePushIntent() {
        // Both buttons store the current time under "REQUEST_PUSH_PERMISSION", whichever one the
        // user picks; the right button also opens the notification settings.
        if (!isMarketingDialogVisible() && PushHelper.shouldRequestPushPermission(this)) {
            String positiveAction = getString(R.string.txt_open_notification_permission);
            String negativeAction = getString(R.string.txt_i_konw);
            SimpleDialog.newInstance(getString(R.string.txt_request_permission_title),
                    getString(R.string.txt_request_permission_desc),
                    negativeAction, positiveAction, R.drawable.simple_notification_header).setListener(new SimpleDialog.DialogActionListener() {
                @Override
                public void onLeftClick() {
                    // reset the time.
                    PreferenceUtils.put(MainActivity.this, "REQUEST_PUSH_PERMISSION", System.currentTimeMillis());
                }

                @Override
                public void onRightClick() {
                    // reset the time.
                    PreferenceUtils.put(MainActivity.this, "REQUEST_PUSH_PERMISSION", System.currentTimeMillis());
                    PushHelper.openNotificationSettings(MainActivity.this);
                }
            }).show(getSupportFragmentManager(), "AddPlanFailureDialog");
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // This local reads the "router" extra; when it is empty the method returns and
                // nothing navigates.
                String pushRouter = bundle.getString("router");
                if (TextUtils.isEmpty(pushRouter)) {
                    return;
                }

                AppRouter.navigateToUrl(this, pushRouter);
                Log.d("FitDebug", "handlePushMessage in main act " + pushRouter);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // checkedId is treated as the tab position. The page changes first, so showMarketing reads
        // the new one.
        viewPager.setCurrentItem(checkedId, false);
        // Case 0 (Workout) and the default (tab 2 and above) pass hide true. Only case 1 keeps the
        // banner, which matches showMarketing's own page-1 check. Tab 2 and above switch to a
        // white status bar with dark icons.
        switch (checkedId) {
            case 0:
                updateStatusBar(true);
                showMarketing(true);
                break;
            case 1:
                updateStatusBar(true);
                showMarketing(false);
                break;
            default:
                updateStatusBar(false);
                showMarketing(true);
                break;
        }
    }

    /**
     * Differs from setStatusBarStyle only in the white branch, which passes true to
     * fitsSystemWindows here and false there.
     */
    private void updateStatusBar(boolean transparent) {
        if (transparent) {
            immersionBar.statusBarColor(android.R.color.transparent)
                    .statusBarAlpha(0f)
                    .statusBarDarkFont(false, 0.2f)
                    .fitsSystemWindows(false)
                    .init();
        } else {
            immersionBar.statusBarColor(R.color.white)
                    .statusBarAlpha(0f)
                    .statusBarDarkFont(true, 0.2f)
                    .fitsSystemWindows(true)
                    .init();
        }
    }

    public void setStatusBarStyle(boolean transparent) {
        if (transparent) {
            immersionBar.statusBarColor(android.R.color.transparent)
                    .statusBarAlpha(0.f)
                    .statusBarDarkFont(false, 0.2f)
                    .fitsSystemWindows(false)
                    .init();
        } else {
            immersionBar.statusBarColor(R.color.white)
                    .statusBarAlpha(0.f)
                    .statusBarDarkFont(true, 0.2f)
                    .fitsSystemWindows(false)
                    .init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the pages and
            // their state survive; returning true consumes the key.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty marker posted on the event bus 300 ms after a tab is chosen through the
     * "fragment_index" extra.
     */
    public static class RefreshEvent {

    }

    /**
     * Declared as an inner class so its constructor can write the activity's tabItems.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        private TabAdapter tabAdapter;

        TabsAdapter(FragmentManager fm, TabAdapter adapter) {
            super(fm);
            this.tabAdapter = adapter;
            tabItems = this.tabAdapter.getItems();
        }

        @Override
        public Fragment getItem(int position) {
            // Chooses the fragment by the tab item's id rather than its position, so a reordered
            // item list still maps each item to its own page; an unknown id falls back to
            // ProfileFragment.
            switch (tabItems.get(position).id) {
                case 0:
                    return WorkoutFragment.newInstance();
                case 1:
                    return FindFragment.newInstance();
                case 2:
                    return ProfileFragment.newInstance();
            }
            return ProfileFragment.newInstance();
        }

        @Override
        public int getCount() {
            // getItem indexes tabItems with positions below this count, so the count must not
            // exceed that list's size.
            return tabAdapter.getCount();
        }
    }

    public String getCurrentTabName() {
        // Index 0, and any index other than 1 or 2, reports "Workout".
        int index = viewPager.getCurrentItem();
        String tabName = "Workout";
        switch (index) {
            case 1:
                tabName = "Instruction";
                break;
            case 2:
                tabName = "Profile";
                break;
        }

        return tabName;
    }

    @SuppressLint("CheckResult")
    private void reportChannelActivation(boolean guide) {
        String channel = ChannelUtils.getChannel(this);
        String statChannel = OnlineConfigManager.getConfig().statChannel;
        Log.d("FitDebug", "stat channel list: " + statChannel);

        // not user login.
        if (!UserPrefs.isLoggedIn(this) && !TextUtils.isEmpty(channel) && statChannel.contains(channel)) {
            Log.d("FitDebug", "prepare to send active : " + channel);
            // With guide true, nothing is sent until the user presses the dialog's right button;
            // the left button sends nothing.
            if (guide) {
                String positiveAction = getString(R.string.txt_open_notification_permission);
                String negativeAction = getString(R.string.txt_i_konw);
                SimpleDialog.newInstance(getString(R.string.txt_request_phone_state_title),
                        getString(R.string.txt_request_phone_state_desc),
                        negativeAction, positiveAction, R.drawable.simple_dialog_phone_state).setListener(new SimpleDialog.DialogActionListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(MainActivity.this);
                        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // The record is sent whether or not READ_PHONE_STATE was granted.
                                onResult(granted);
                            }

                            public void onResult(Boolean granted) {
                                sendActivationRecord();
                            }
                        });
                    }
                }).show(getSupportFragmentManager(), "PhoneStatePermissionDialog");
            } else {
                sendActivationRecord();
            }
        }
    }

    private void sendActivationRecord() {
        // The result is ignored; the request is fire-and-forget.
        ApiClient.getInstance().activateUser(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }
        });
    }


    private void fetchMarketing() {
        ApiClient.getInstance().fetchMarketing(this, new ResultCallback<MarketingModel>() {

            @Override
            public void onSuccess(MarketingModel result) {
                // A callback that arrives after onPause is dropped, and the previous model stays
                // in place.
                if (MainActivity.this.isResumed) {
                    MainActivity.this.marketingModel = result;
                    // With hide false, the banner's visibility depends only on the float data and
                    // the current page.
                    MainActivity.this.showMarketing(false);
                }
                Log.e("FitDebug", "getMarketing success ");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e("FitDebug", "getMarketing error " + e.getMessage());
            }
        });

    }

    public void showMarketing(boolean hide) {

        // Nothing changes while paused; the next onResume refetches and calls back here.
        if (!isResumed) {
            return;
        }

        if (marketingLayout == null || marketingModel == null) {
            return;
        }

        // Every path below sets the visibility again, so the layout ends VISIBLE only when float
        // data exists and page 1 is current.
        if (hide) {
            marketingLayout.setVisibility(View.GONE);
        }


        // Float banner: shown only on page 1; clicking it follows its router, and the close icon
        // hides it and stores its did.
        MarketingModel.DialogModel.ListModel floatType = marketingModel.getFloatTypeModel(this);
        if (floatType != null) {
            int index = viewPager.getCurrentItem();
            if (index == 1) {
                ImageView imgClose = marketingLayout.findViewById(R.id.imgClose);
                marketingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String jumpRouter = floatType.getRouter();
                        if (!TextUtils.isEmpty(jumpRouter)) {
                            AppRouter.navigateToUrl(MainActivity.this, jumpRouter);
                        }
                    }
                });
                imgClose.setOnClickListener(view -> onMarketingBannerClose(floatType, view));


                ImageView imgBanner = marketingLayout.findViewById(R.id.imgMarketing);
                String imgUrl = floatType.getImg();
                DrawableTypeRequest<String> builder = Glide.with(this).load(imgUrl);
                // Any URL containing ".gif", even in its query, takes the asGif() branch.
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains(".gif")) {
                    builder.asGif();
                }
                builder.dontAnimate().into(imgBanner);

                marketingLayout.setVisibility(View.VISIBLE);

            } else {
                marketingLayout.setVisibility(View.GONE);

            }
        } else {
            marketingLayout.setVisibility(View.GONE);
        }

        // Marketing-type dialogs, decided separately from the banner. Type 2 opens a
        // MarketingDialog on page 1 for logged-in users when an image URL is present. Type 3 opens
        // a RenewDialog on page 0 for formal users, or on page 1 for logged-in users. Other types
        // and pages show nothing.
        MarketingModel.DialogModel.ListModel marketingType = marketingModel.getMarketingType(this);
        if (marketingType != null) {
            switch (marketingType.getType()) {
                case 2:
                    if (viewPager.getCurrentItem() == 1) {
                        if (UserPrefs.isLoggedIn(this) && !AppUtils.isNullOrEmptyString(marketingType.getImg())) {
                            if (marketingDialog != null) {
                                break;   // already made for this visit
                            }
                            marketingDialog = MarketingDialog.newInstance(marketingType.getImg(), marketingType.getDid())
                                    .setListener(new MarketingDialog.MarketingListener() {
                                @Override
                                public void onImageClick() {
                                    String jumpRouter = marketingType.getRouter();
                                    if (!TextUtils.isEmpty(jumpRouter)) {
                                        AppRouter.navigateToUrl(MainActivity.this, jumpRouter);
                                    }
                                }

                                @Override
                                public void onCloseClick() {
                                }
                            });
                            marketingDialog.show(getSupportFragmentManager(), "MarketingDialog");
                        }
                    }
                    break;
                case 3:
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            if (UserPrefs.isFormalUser(this)) {
                                if (renewDialog == null) {   // one copy until onPause drops it
                                    renewDialog = RenewDialog.newInstance(marketingType);
                                    renewDialog.show(getSupportFragmentManager(), "RenewDialog");
                                }
                            }
                            break;
                        case 1:
                            if (UserPrefs.isLoggedIn(this)) {
                                if (renewDialog == null) {   // one copy until onPause drops it
                                    renewDialog = RenewDialog.newInstance(marketingType);
                                    renewDialog.show(getSupportFragmentManager(), "RenewDialog");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }


    }

    private void onMarketingBannerClose(MarketingModel.DialogModel.ListModel model, View view) {
        marketingLayout.setVisibility(View.GONE);

        // The key is "MARKETING_BANNER_PREFIX_" followed by the did, and the stored value is the
        // did itself, so each banner's closed state sits under its own key.
        PreferenceUtils.put(this, "MARKETING_BANNER_PREFIX_" + model.getDid(), model.getDid());
    }

}
