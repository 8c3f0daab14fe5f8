/*
 * Builds the profile tab: avatar, name, gender and birth line, VIP expiry and premium prompts, a
 * grid of up to six recent lessons, and menu rows that open other screens. refreshProfileViews
 * reads all state from UserPrefs and SyncManager and redraws. It runs on each resume, on a history
 * sync event, after WeChat binding and after logout. The fragment registers on the event bus in
 * onResume and unregisters in onPause, so sync events reach it only while it is resumed.
 * pendingAuthRefresh is set when the user opens their info page, and it makes the next resume
 * re-check auth before redrawing.
 */
package com.calbera.pocketfitness.ui.fragment;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.cache.SyncManager;
import com.calbera.pocketfitness.db.model.LessonHistoryModel;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.SwitchResultModel;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.ui.activity.LoginActivity;
import com.calbera.pocketfitness.ui.activity.MainActivity;
import com.calbera.pocketfitness.ui.activity.SettingActivity;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.DateTimeUtils;
import com.calbera.pocketfitness.utils.DisplayUtils;
import com.calbera.pocketfitness.utils.EventBusHolder;
import com.calbera.pocketfitness.utils.GradeDialogManager;
import com.calbera.pocketfitness.utils.LogUtils;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.ChooseDialog;
import com.calbera.pocketfitness.widget.TimeSelectBottomDialog;
import com.calbera.pocketfitness.widget.dialog.DialogAbstract;
import com.calbera.pocketfitness.widget.dialog.LogoutConfirmDialog;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velletia.wxapi.WxApiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ProfileFragment extends FitBaseFragment implements View.OnClickListener {

    /**
     * Lesson image height is item width times this ratio. For example, a 532 px wide item gets
     * (int)(532 × 0.6647) = 353 px.
     */
    private static final float aspectRatio = 0.6647f;

    private ImageView userIcon;
    private TextView userName;
    private TextView genderYear;
    private View getPremiumLayout;
    private View vipBorder;
    private TextView getPremiumText;
    private View freeLayout;
    private View exerciseTimeLayout;
    private TextView loginOrLogoutText;
    private TextView exerciseTimeText;
    private TextView freeText;
    private ImageView freeIcon;
    private TextView vipTimeText;
    private View loginProgress;
    private View userMcLayout;
    private View scanView;
    private View bindWxLayout;

    /**
     * Two holders per group, in group order, so holder i lives in row i / 2. With three groups
     * that gives six holders.
     */
    private List<ViewHolder> historyHolders;
    /**
     * One row view per history group. A row is shown only when at least one of its two items has
     * data.
     */
    private List<View> historyItemViews;
    private View historyLayout;
    private View historyCleanView;

    /**
     * Computed once in initViews from the screen width, and applied to every history cell on each
     * refresh.
     */
    private int itemWidth, itemImageHeight;

    /**
     * Set when the user opens their own info page. It is cleared on the next checkAuthAndRefresh
     * that has an activity, so the auth check runs only once per visit.
     */
    private boolean pendingAuthRefresh = false;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        vipBorder = view.findViewById(R.id.flVipBorder);
        userIcon = (ImageView) view.findViewById(R.id.profile_user_icon);
        userName = (TextView) view.findViewById(R.id.profile_user_name);
        genderYear = (TextView) view.findViewById(R.id.profile_gender_year);
        getPremiumText = (TextView) view.findViewById(R.id.profile_get_premium);
        getPremiumLayout = view.findViewById(R.id.profile_get_premium_layout);
        freeLayout = view.findViewById(R.id.profile_free_layout);
        exerciseTimeLayout = view.findViewById(R.id.profile_exercise_time);
        exerciseTimeLayout.setOnClickListener(this);
        loginOrLogoutText = (TextView) view.findViewById(R.id.profile_login_or_logout);
        exerciseTimeText = (TextView) view.findViewById(R.id.profile_exercise_time_txt);
        freeText = (TextView) view.findViewById(R.id.profile_free_text);
        freeIcon = (ImageView) view.findViewById(R.id.profile_free_icon);
        loginProgress = view.findViewById(R.id.login_progress);
        vipTimeText = (TextView) view.findViewById(R.id.profile_vip_time);
        userMcLayout = view.findViewById(R.id.user_mc_layout);
        scanView = view.findViewById(R.id.scan);
        bindScanClick(scanView);
        bindWxLayout = view.findViewById(R.id.bind_wx);

        bindWxLayout.setOnClickListener(this);

        userIcon.setOnClickListener(this);

        historyLayout = view.findViewById(R.id.profile_history_layout);
        historyCleanView = view.findViewById(R.id.profile_history_clean);
        View activationLayout = view.findViewById(R.id.profile_activation_layout);
        activationLayout.setOnClickListener(this);

        setupBottomItem(view, R.id.profile_item_about, R.drawable.ic_about, R.string.profile_bottom_item_about);
        setupBottomItem(view, R.id.profile_item_liksus, R.drawable.ic_like, R.string.profile_bottom_item_likeus);
        setupBottomItem(view, R.id.profile_item_service_protocol, R.drawable.ic_terms, R.string.service_protocol);
        setupBottomItem(view, R.id.profile_item_private_protocol, R.drawable.ic_private, R.string.private_protocol);
        setupBottomItem(view, R.id.profile_item_setting, R.drawable.ic_setting, R.string.setting);

        View historyGroup0 = view.findViewById(R.id.profile_history_layout0);
        View historyGroup1 = view.findViewById(R.id.profile_history_layout1);
        View historyGroup2 = view.findViewById(R.id.profile_history_layout2);

        // Reset so that addHistoryGroup creates fresh lists, which keeps the holders bound only to
        // the views just inflated.
        historyHolders = null;
        addHistoryGroup(historyGroup0);
        addHistoryGroup(historyGroup1);
        addHistoryGroup(historyGroup2);

        // two history items per row, the spacing rounded up to an even number
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int spacing = DisplayUtils.dpToPx(getContext(), 5.0F);
        if (spacing % 2 != 0) {
            spacing++;
        }
        // Example: if dpToPx returns 15, spacing becomes 16, and on a 1080 px screen itemWidth is
        // (1080 − 16) / 2 = 532.
        itemWidth = (screenWidth - spacing) / 2;
        itemImageHeight = (int) (itemWidth * aspectRatio);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with unregister in onPause, so the two calls stay balanced
        // across resume and pause cycles.
        EventBusHolder.getEventBus().register(this);
        // Hides any progress spinner still visible from a WeChat bind that was left before its
        // callback fired.
        setLoginProgressVisible(false);

        checkAuthAndRefresh();
    }

    /**
     * If the flag is set and the fragment is attached, the flag is cleared before the async check
     * starts. The redraw then happens in the callback whether or not the check succeeded.
     * Otherwise the views are redrawn at once.
     */
    private void checkAuthAndRefresh() {
        FragmentActivity activity = getActivity();
        if (pendingAuthRefresh && null != activity) {
            pendingAuthRefresh = false;

            UserPrefs.checkAuth(activity, new UserPrefs.AuthCallback() {
                @Override
                public void authDone(boolean success) {
                    refreshProfileViews();
                }
            });
        } else {
            refreshProfileViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBusHolder.getEventBus().unregister(this);
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread, so this view update needs
     * the sync event to be posted from the main thread.
     */
    @Subscribe
    public void onLessonHistoryChange(SyncManager.SyncEvent event) {
        // Only history sync events redraw the profile; any other type is ignored.
        if (event.type == SyncManager.TYPE_HISTORY) {
            refreshProfileViews();
        }
    }

    /**
     * Each time this tab becomes visible inside MainActivity, the host is asked to call
     * showMarketing(false).
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() instanceof MainActivity) {
                Log.d("rroe", "profile fragment refreshMarketingData.");
                ((MainActivity) getActivity()).showMarketing(false);
            }
        }
    }

    /**
     * Creates both lists on the first call. Each call then adds the row view and two holders, for
     * lesson_item_00 and lesson_item_01, so call order sets the holder indexes.
     */
    private void addHistoryGroup(View v) {
        if (null == historyHolders) {
            historyHolders = new ArrayList<>();
            historyItemViews = new ArrayList<>();
        }

        historyItemViews.add(v);
        historyHolders.add(new ViewHolder(getActivity(), v.findViewById(R.id.lesson_item_00)));
        historyHolders.add(new ViewHolder(getActivity(), v.findViewById(R.id.lesson_item_01)));
    }

    /**
     * Hides the whole section when logged out or when the history is null or empty. Otherwise
     * every row is hidden first, and then each of the six holders is shown or hidden by its index.
     * Example: with 3 entries, rows 0 and 1 are shown, holders 0–2 are filled, holder 3 is hidden
     * inside row 1, and row 2 stays gone. Entries beyond the sixth are not shown.
     */
    private void refreshLessonHistory() {
        if (UserPrefs.isLoggedIn(getActivity())) {

            List<LessonHistoryModel> list = SyncManager.getInstance().getHistory(getActivity());
            if (null != list && !list.isEmpty()) {
                historyLayout.setVisibility(View.VISIBLE);
                // The clear action is only wired up once there is history to clear.
                historyCleanView.setOnClickListener(this);
                for (View v : historyItemViews) {
                    v.setVisibility(View.GONE);
                }
                for (int i = 0; i < historyHolders.size(); ++i) {
                    ViewHolder holder = historyHolders.get(i);

                    if (list.size() > i) {
                        // each group row holds two items
                        if (i / 2 < historyItemViews.size()) {
                            historyItemViews.get(i / 2).setVisibility(View.VISIBLE);
                        }

                        LessonHistoryModel model = list.get(i);
                        holder.getConvertView().setVisibility(View.VISIBLE);
                        holder.getConvertView().setOnClickListener(this);
                        // The tag carries the model to onClick, which reads its router to open the
                        // lesson.
                        holder.getConvertView().setTag(model);

                        TextView name = holder.getView(R.id.course_title);
                        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
                        // The title is pinned to the same item width as the image, so the text
                        // lines up with the cell.
                        nameParams.width = itemWidth;
                        name.setLayoutParams(nameParams);

                        // The lock badge shows only for a locked lesson when the user is not a
                        // formal (VIP) user.
                        boolean isLocked = model.locked && !UserPrefs.isFormalUser(getActivity());
                        // Duration is in seconds, shown as rounded minutes: 150 s gives 2.5, which
                        // rounds to 3. The separator is hidden only when the duration is 0 and the
                        // calories are not 0.
                        holder.setSize(R.id.all_lesson_image, itemWidth, itemImageHeight)
                                .setSize(R.id.all_lesson_finish, itemWidth, -1)
                                .setScaleType(R.id.all_lesson_image, ImageView.ScaleType.FIT_XY)
                                .loadImage(R.id.all_lesson_image, model.lessonImage, R.drawable.ic_calbera_place_holder)
                                .setVisible(R.id.lock, isLocked)
                                .setText(R.id.course_title, model.lessonTitle)
                                .setVisible(R.id.all_lesson_finish, false)
                                .setText(R.id.course_time, getString(R.string.lesson_duration_calorie_dur, String.valueOf(Math.round(model.duration / 60F))))
                                .setVisible(R.id.course_sp, ((model.duration == 0) && (model.calorie != 0)) ? false : true)
                                .setText(R.id.course_cal, getString(R.string.lesson_duration_calorie_cal, String.valueOf(model.calorie)));
                    } else {
                        holder.getConvertView().setVisibility(View.GONE);
                    }
                }
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshProfileViews() {
        vipStateOnLoad = UserPrefs.isFormalUser(getActivity());
        // Login and VIP state are read once here, and every branch below uses these snapshots.
        boolean isLoggedIn = UserPrefs.isLoggedIn(getActivity());
        boolean isVipUser = vipStateOnLoad;

        refreshLessonHistory();

        updateViewVisibility(scanView);

        loginOrLogoutText.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        if (isLoggedIn) {
            String face = UserPrefs.getFace(getActivity());
            if (TextUtils.isEmpty(face)) {
                Glide.with(getActivity())
                        .load(R.drawable.ic_avatar)
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .into(userIcon);
            } else {
                Glide.with(getActivity())
                        .load(face)
                        .bitmapTransform(new CropCircleTransformation(getActivity()))
                        .into(userIcon);
            }
            userName.setText(UserPrefs.getName(getActivity()));
            loginOrLogoutText.setText(R.string.profile_list_logout);

            StringBuilder ageBuilder = new StringBuilder();
            int gender = UserPrefs.getGender(getActivity());
            // Only gender codes 1 and 2 are turned into text. Any other value leaves the line
            // without a gender part.
            if (gender == 1 || gender == 2) {
                ageBuilder.append(UserInfoModel.genderTrans(gender));
            }

            long birthday = UserPrefs.getBirthDate(getActivity());
            // A birth value of 0 counts as unset. The " ∙ " separator is added only when gender
            // text is already there, and the stored value is appended as it is.
            if (0 != birthday) {
                if (!TextUtils.isEmpty(ageBuilder)) {
                    ageBuilder.append(" ∙ ");
                }

                ageBuilder.append(birthday);
            }

            String ages = ageBuilder.toString();
            // When neither part is present, setText is skipped and the view keeps whatever text it
            // had.
            if (!TextUtils.isEmpty(ages)) {

                genderYear.setText(ages);
            }
        } else {
            loginOrLogoutText.setText(R.string.txt_login);
            userName.setText(R.string.not_login);
            genderYear.setText("");
            Glide.with(getActivity())
                    .load(R.drawable.ic_avatar)
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(userIcon);
        }

        if (isVipUser) {
            long overTime = UserPrefs.getVipOverTime(getActivity());
            // The stored expiry is in seconds and is scaled to milliseconds for Date. For example,
            // 1700000000 becomes 1700000000000.
            String dateString = DateTimeUtils.formatDate("yyyy-MM-dd", new Date(overTime * 1000L));
            vipTimeText.setText(getActivity().getString(R.string.vip_overtime, dateString));
        }
        // The border needs both login and VIP, while the expiry text needs only VIP.
        vipBorder.setVisibility((isLoggedIn && isVipUser) ? View.VISIBLE : View.GONE);
        vipTimeText.setVisibility(isVipUser ? View.VISIBLE : View.GONE);
        getPremiumText.setText(isLoggedIn && isVipUser ? R.string.profile_list_get_vip_btn : R.string.profile_list_get_vip_btn2);

        // A VIP user sees the invite entry in the free slot; other users see the free-trial entry.
        if (isVipUser) {
            freeIcon.setImageResource(R.drawable.ic_profile_invite);
            freeText.setText(R.string.profile_is_vip_share);
        } else {
            freeIcon.setImageResource(R.drawable.ic_free);
            freeText.setText(R.string.profile_list_calbera_free);
        }

        refreshBindWxVisibility();

        userMcLayout.setVisibility(UserPrefs.isLoggedIn(getActivity()) ? View.VISIBLE : View.GONE);
        // Listeners are reattached on every refresh. Setting the same listener again has no side
        // effect.
        freeLayout.setOnClickListener(this);
        getPremiumText.setOnClickListener(this);
        loginOrLogoutText.setOnClickListener(this);
    }

    /**
     * Fills one menu row from its icon and text resources and routes its click to onClick, where
     * the row's id picks the action.
     */
    private void setupBottomItem(View parent, @IdRes final int res, @DrawableRes final int drawableRes, @StringRes final int stringRes) {
        View view = parent.findViewById(res);

        ImageView icon = (ImageView) view.findViewById(R.id.profile_bottom_layout_icon);
        TextView text = (TextView) view.findViewById(R.id.profile_bottom_layout_text);

        icon.setBackgroundResource(drawableRes);
        text.setText(stringRes);

        view.setOnClickListener(this);
    }

    private void refreshBindWxVisibility() {
        final String openid = UserPrefs.getOpenid(getActivity());

        // The bind row shows only for a logged-in user whose stored openid is empty.
        bindWxLayout.setVisibility(UserPrefs.isLoggedIn(getActivity()) && TextUtils.isEmpty(openid) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every branch below needs the activity, so taps after detach are ignored.
        if (null == getActivity()) {
            return;
        }

        switch (v.getId()) {
            case R.id.bind_wx: {
                if (!WxApiHelper.isWxInstalled(getActivity())) {
                    Toast.makeText(getActivity(), R.string.txt_install_wechat_on_bind, Toast.LENGTH_SHORT).show();
                }

                // WeChat auth runs through the Umeng listener. onStart shows the progress, and
                // onComplete sends the returned map as JSON with the user id to wxBind. The error
                // and cancel callbacks hide the progress.
                WxApiHelper.getWeixinUserInfo(getActivity(), new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        setLoginProgressVisible(true);
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        String uid = UserPrefs.getUid(getActivity());
                        ApiClient.getInstance().wxBind(uid, new JSONObject(map).toString(), new ResultCallback<UserInfoModel>() {
                            @Override
                            public void onSuccess(UserInfoModel userInfoModel) {
                                // On success the new user info is saved first, so the sync and the
                                // redraw after it read the bound account.
                                UserPrefs.saveUserInfo(getActivity(), userInfoModel);
                                Toast.makeText(getActivity(), getString(R.string.bind_success), Toast.LENGTH_SHORT).show();

                                SyncManager.getInstance().sync(getActivity());

                                checkAuthAndRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                // Error code 902 gets the already-bound message. Any other
                                // failure, including non-API errors, gets the retry message.
                                if (e instanceof ApiClient.ApiException
                                        && ((ApiClient.ApiException) e).getCode() == 902) {
                                    Toast.makeText(getActivity(), R.string.wx_has_bind, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.bind_fail_pls_repeat, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        setLoginProgressVisible(false);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        setLoginProgressVisible(false);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        setLoginProgressVisible(false);
                    }
                });
                break;
            }
            case R.id.lesson_item_00:
            case R.id.lesson_item_01: {
                // The model was attached by refreshLessonHistory. The event is logged even when
                // the tag is null.
                LessonHistoryModel model = (LessonHistoryModel) v.getTag();
                if (null != model) {
                    AppRouter.navigateToUrl(getActivity(), model.router);
                }

                UmengStatistics.getInstance().logEvent("MY_HISTORY_CURRICULUM");
                break;
            }
            case R.id.profile_activation_layout: {
                AppRouter.navigateToActivation(getActivity());
                break;
            }
            case R.id.profile_user_icon: {
                // A logged-out user is sent to login for a result. A logged-in user opens their
                // info page, and the flag makes the next onResume re-check auth.
                if (!UserPrefs.isLoggedIn(getActivity())) {
                    UmengStatistics.getInstance().logEvent("MY_LOGIN_BUTTON_CLICK");
                    AppRouter.navigateToLoginForResult(getActivity(), "act_profile", LoginActivity.REQUEST_CODE_LOGIN);
                } else {
                    AppRouter.navigateToMyInfo(getActivity(), "act_profile");
                    pendingAuthRefresh = true;
                }
                break;
            }
            case R.id.profile_get_premium: {
                UmengStatistics.getInstance().logEvent("MY_MEMBER_BUY_BUTTON_CLICK");
                AppRouter.navigateToPay(getActivity(), "ProfileFragment");
                break;
            }
            case R.id.profile_free_layout: {
                UmengStatistics.getInstance().logEvent("STAT_PROFILE_USE_FREE_CLICK");
                AppRouter.navigateToInvitation(getActivity());
                break;
            }
            case R.id.profile_history_clean: {
                UmengStatistics.getInstance().logEvent("MY_HISTORY_DELETE_BUTTON_CLICK");
                ChooseDialog dialog = ChooseDialog.newInstance(getString(R.string.delete_history_title), getString(R.string.delete_history_content));
                // The history is cleared only on the OK button. Cancel just closes the dialog.
                dialog.setIconQuestionMark().setTwoButtons(getString(R.string.delete_history_ok), getString(R.string.delete_history_cancel)).setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyncManager.getInstance().clearHistory(getActivity());
                    }
                }).show(getFragmentManager(), "clear_history");
                break;
            }
            case R.id.profile_exercise_time: {
                String uid = UserPrefs.getUid(getActivity());
                // A user id is needed to save the reminder on the server, so a user without one is
                // sent to login instead.
                if (TextUtils.isEmpty(uid)) {
                    // go to login
                    AppRouter.navigateToLoginForResult(getActivity(),
                            "act_profile", LoginActivity.REQUEST_CODE_LOGIN);
                    return;
                }
                String onlinePushDate = UserPrefs.getPushDate(getActivity());
                boolean onlinePushSwitch = UserPrefs.getPushSwitch(getActivity());

                // An empty or "0" stored time falls back to 19:00. The value must have the form
                // hour:minute, so "07:30" parses to 7 and 30. Anything without a colon-separated
                // number pair makes the split or parse throw.
                if (TextUtils.isEmpty(onlinePushDate) || onlinePushDate.equals("0")) {
                    onlinePushDate = "19:00";
                }
                String[] pushDates = onlinePushDate.split(":");
                int hour = Integer.parseInt(pushDates[0]);
                int minute = Integer.parseInt(pushDates[1]);
                UmengStatistics.getInstance().logEvent("STAT_PROFILE_EXERCISE_TIME_CLICK");
                TimeSelectBottomDialog.newInstance(hour, minute, onlinePushSwitch).setOnTimeSelectedListener(new TimeSelectBottomDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(boolean isChange, final int hour, final int minute, final boolean pushSwitch) {
                        Log.i("jdoe", "isChange : " + isChange);
                        Log.i("jdoe", "hour : " + hour);
                        Log.i("jdoe", "minute : " + minute);
                        Log.i("jdoe", "switchOn : " + pushSwitch);
                        Log.i("jdoe", "=============");

                        // Nothing is sent unless the dialog reports a change. Prefs and the label
                        // are updated only when the server returns success.
                        if (isChange) {
                            final String uid = UserPrefs.getUid(getActivity());
                            if (TextUtils.isEmpty(uid)) {
                                return;
                            }
                            StringBuilder time = new StringBuilder();
                            // A zero hour or minute is written as "00". For example, 0 and 30 give
                            // "00:30".
                            time.append(hour == 0 ? "00" : hour);
                            time.append(":");
                            time.append(minute == 0 ? "00" : minute);

                            final String timeStr = time.toString();
                            ApiClient.getInstance().postPushDate(uid, pushSwitch, timeStr, new ResultCallback<SwitchResultModel>() {
                                @Override
                                public void onSuccess(SwitchResultModel baseModel) {
                                    // The reply can arrive after the fragment has detached, so it
                                    // is dropped when there is no activity.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    LogUtils.logUser("changg switch :" + baseModel.success);
                                    if (baseModel.success) {
                                        UserPrefs.setPushSwitch(getActivity(), pushSwitch);
                                        UserPrefs.setPushDate(getActivity(), timeStr);
                                        if (pushSwitch) {
                                            exerciseTimeText.setText(timeStr);
                                        } else {
                                            exerciseTimeText.setText(R.string.profile_push_time_off);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Toast.makeText(getActivity(), R.string.profile_change_push_data, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                }).show(getFragmentManager(), "TimeSelectBottomDialog");
                break;
            }
            case R.id.profile_item_about: {
                UmengStatistics.getInstance().logEvent("MY_ABOUT_BUTTON_CLICK");
                AppRouter.navigateToAbout(getActivity());
                break;
            }
            case R.id.profile_item_liksus: {
                UmengStatistics.getInstance().logEvent("STAT_PROFILE_LIKE_US_CLICK");
                GradeDialogManager.openMarketPage(getActivity());
                break;
            }
            case R.id.profile_item_setting: {
                UmengStatistics.getInstance().logEvent("MY_SETUP_BUTTON_CLICK");
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.profile_item_service_protocol: {
                AppRouter.openServiceAgreement(getActivity());
                UmengStatistics.getInstance().logEvent("USER_SERVICE_PV");
                break;
            }
            case R.id.profile_item_private_protocol: {
                AppRouter.openPrivacyPolicy(getActivity());
                UmengStatistics.getInstance().logEvent("USER_PRIVACY_PV");
                break;
            }
            case R.id.profile_login_or_logout: {
                boolean isLoggedIn = UserPrefs.isLoggedIn(getActivity());
                if (!isLoggedIn) {
                    UmengStatistics.getInstance().logEvent("MY_LOGIN_BUTTON_CLICK");
                    AppRouter.navigateToLoginForResult(getActivity(),
                            "act_profile", LoginActivity.REQUEST_CODE_LOGIN);
                } else {
                    UmengStatistics.getInstance().logEvent("MY_SIGNOUT_BUTTON_CLICK");
                    // Confirming logout clears the stored user, logs out of WeChat, then redraws.
                    // The second listener is null, so cancelling only closes the dialog.
                    LogoutConfirmDialog logoutConfirmDialog = LogoutConfirmDialog.newInstance();
                    logoutConfirmDialog.setListeners(new DialogAbstract.ActionListener() {
                        @Override
                        public void action() {
                            // do logout
                            UserPrefs.clearUserInfo(getActivity());
                            WxApiHelper.logout(getActivity());

                            checkAuthAndRefresh();
                        }
                    }, null);
                    logoutConfirmDialog.show(getFragmentManager(), "logout_dialog");
                }
                break;
            }
            default:
                break;
        }
    }

    private void setGetPremiumLayoutVisible(boolean visible) {
        if (null != getPremiumLayout) {
            int fvisible = visible ? View.GONE : View.VISIBLE;
            getPremiumLayout.setVisibility(fvisible);
        }
    }

    private void setLoginProgressVisible(boolean visible) {
        loginProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        return "ProfileFragment";
    }
}
