/*
 * Drives an in-app rating prompt and a store-review unlock. A single instance shares a static
 * GradeState that loadGradeState reads from a JSON preference with Gson. Each mark or reset method
 * changes that state and writes the whole object back through the application context that
 * loadGradeState stored, so loadGradeState must run before any of them. The two-level dialog's
 * callbacks record the user's choices, and checkGradeTrigger first asks canShowGrade, which
 * returns false on every path. The static helpers open the store page, show a confirm dialog to
 * formal users and ask the server to set the formal flag after a review.
 */
package com.calbera.pocketfitness.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.playable.SimpleResultModel;
import com.calbera.pocketfitness.widget.MarketConfirmDialog;
import com.calbera.pocketfitness.widget.TwoLevelDialog;
import com.google.gson.Gson;

public class GradeDialogManager {

  public static GradeDialogManager instance;
  /**
   * Static, so it outlives any instance; it is null until loadGradeState runs, and the mark, reset
   * and choice-check methods dereference it without a null test.
   */
  private static GradeState gradeState;
  /**
   * Set by loadGradeState and used by saveGradeState for every write.
   */
  private Context appContext;

  public static final String UNKNOWN_VALUE = "unknown";
  public static final String GRADE_FIRST_GREAT = "first_great";
  public static final String GRADE_FIRST_NOT_BAD = "first_not_bad";
  public static final String GRADE_SECOND_RATE_US = "second_rate_us";
  public static final String GRADE_SECOND_NO_THINKS = "second_no_thinks";

  public static final int REQUEST_CODE_MARKET = 2904;

  /**
   * Serialized whole as JSON. Fields missing from the stored JSON keep these defaults, because
   * Gson builds the object with its no-argument constructor.
   */
  public static class GradeState {
    public String firstChoice = UNKNOWN_VALUE;
    public String secondChoice = UNKNOWN_VALUE;
    /**
     * A recorded choice counts only when its matching code is also 215; see isFirstNotBadClicked
     * and isSecondMarketClicked.
     */
    public int firstClickCode = 0;
    public int secondClickCode = 0;
    public int resetCode = 0;
    public int gradeWeight = 0;
    public String showDate = UNKNOWN_VALUE;
  }

  public static final int GRADE_WEIGHT_3 = 3;
  public static final int GRADE_WEIGHT_10 = 10;
  public static final int GRADE_WEIGHT_5 = 5;

  public static final int GRADE_WEIGHT_5B = 5;
  public static final int GRADE_WEIGHT_5C = 5;
  public static final int GRADE_WEIGHT_5D = 5;
  public static final int GRADE_WEIGHT_5E = 5;
  public static final int GRADE_WEIGHT_10B = 10;
  public static final int GRADE_WEIGHT_10C = 10;
  public static final int GRADE_WEIGHT_5F = 5;

  public static final int GRADE_WEIGHT_20 = 20;
  public static final int GRADE_WEIGHT_15 = 15;
  public static final int GRADE_WEIGHT_10D = 10;
  public static final int GRADE_WEIGHT_10E = 10;
  public static final int GRADE_WEIGHT_10F = 10;
  public static final int GRADE_WEIGHT_30 = 30;


  private static final int MAX_GRADE_WEIGHT = 100;

  /**
   * countAppRun acts only when the persisted run count reaches exactly this value.
   */
  private static final int MIN_SHOW_RUN_COUNT = 2;

  public static GradeDialogManager getInstance() {
    // Checking again inside the class lock keeps concurrent first callers from each creating an
    // instance.
    if (instance == null) {
      synchronized (GradeDialogManager.class) {
        if (instance == null) {
          instance = new GradeDialogManager();
        }
      }
    }
    return instance;
  }

  private GradeDialogManager() {

  }

  private void showFirstGradeDialog(final FragmentActivity activity, final boolean isMarketBtn) {


    TwoLevelDialog.newInstance()
        .setFirstBanner(R.drawable.feekback_first_banner)
        .setSecondBanner(R.drawable.feekback_second_banner)
        .setFirstContent(activity.getString(R.string.grade_dialog_first_content))
        .setSecondContent(activity.getString(R.string.grade_dialog_second_content))
        .setFirstButtons(activity.getString(R.string.grade_dialog_first_btn1),
            activity.getString(R.string.grade_dialog_first_btn2))
        .setSecondButtons(activity.getString(R.string.grade_dialog_second_btn1),
            activity.getString(R.string.grade_dialog_second_btn2))
        .setCancelListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // Only a cancel click whose label matches the second first-level button records a
            // not-bad choice; every cancel click shows the toast and logs the event.
            if (view instanceof TextView) {
              if (((TextView) view).getText()
                  .toString()
                  .equals(activity.getString(R.string.grade_dialog_first_btn2))) {
                markFirstNotBad();
                LogUtils.logOther(
                    "Grade . The first dialog , no-bad button is clicked");
              }
            }
            Toast.makeText(activity, R.string.feedback_keep_click_back, Toast.LENGTH_SHORT).show();
            UmengStatistics.getInstance()
                .logEventWithLabel(AbstractStatistics.STAT_DIALOG_MARKET_BTN_CLICK, "cancel_market");
          }
        })
        .setSecondOkListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            UmengStatistics.getInstance()
                .logEventWithLabel(AbstractStatistics.STAT_DIALOG_MARKET_BTN_CLICK, "go_market");
            // Recording happens after the open attempt, which does not report failure, so the
            // choice is saved even when no store app handles the link.
            openMarketPage(activity);
            markSecondMarket();
          }
        })
        .show(activity.getSupportFragmentManager(), "grade_dialog");

    LogUtils.logOther("Grade . Grade dialog showed");

    // 重置权重
    if (isMarketBtn) {
      // With isMarketBtn the weight is cleared and today becomes the show date, which isShownToday
      // later compares against.
      resetGradeState(activity);
    }

    UmengStatistics.getInstance()
        .logEvent(AbstractStatistics.STAT_DIALOG_MARKET_SHOW);

    // Today's date goes into a preference kept apart from GradeState.
    PreferenceUtils.put(activity, PreferenceUtils.lastActiveUserSentTime, getToday());
  }


  public void countAppRun(FragmentActivity activity) {
    // Counts launches in preferences; e.g. a stored 1 becomes 2, which equals MIN_SHOW_RUN_COUNT
    // and triggers the UserPrefs.isFormalUser call. The count only grows, so this happens once.
    int runCount = (int) PreferenceUtils.get(activity, PreferenceUtils.appRunCount, 0) + 1;
    if (runCount == MIN_SHOW_RUN_COUNT) {
      UserPrefs.isFormalUser(activity);
    }
    PreferenceUtils.put(activity, PreferenceUtils.appRunCount, runCount);
  }

  // 检查是否弹出反馈对话框
  public void checkGradeTrigger(FragmentActivity activity, int gradeWeight) {

    // canShowGrade returns false on every path, so this method always returns here.
    boolean isCanShow = canShowGrade(activity, gradeWeight);

    if (!isCanShow) {
      return;
    }

    int marketTrigger = OnlineConfigManager.getConfig().marketWeightTotal;

    int gradeWeightLocal = gradeState.gradeWeight;
  }

  public static void openMarketPage(FragmentActivity activity) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The store URI is built from this app's own package name.
    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

    try {
      // 避免 ActivityNotFoundException
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
        LogUtils.logOther("Grade . Open the market page.");
      }
    } catch (Exception e) {
    }
  }

  private String getToday() {
    // Both showDate and isShownToday use this string, so a match depends on DateTimeUtils
    // returning the same format each time.
    return DateTimeUtils.getTodayString();
  }


  private void resetGradeState(Context ctx) {
    if (ctx == null) {
      return;
    }

    // The choice fields are left alone; only weight, date and resetCode change before the whole
    // state is saved through appContext.
    gradeState.gradeWeight = 0;
    gradeState.showDate = getToday();
    gradeState.resetCode = 215;
    LogUtils.logOther("Grade . Grade weight to reset");
    saveGradeState();
  }


  public void loadGradeState(Context ctx) {
    if (ctx == null) {
      return;
    }
    // Holds the application context so later saves keep no reference to an Activity.
    appContext = ctx.getApplicationContext();
    // An empty stored string makes Gson return null, and malformed JSON throws into the catch and
    // leaves the previous value. A null result from either case is replaced by a fresh default
    // state below.
    String state = (String) PreferenceUtils.get(ctx, PreferenceUtils.gradeDialogNew, "");
    try {
      Gson parser = new Gson();
      gradeState = parser.fromJson(state, GradeDialogManager.GradeState.class);
      LogUtils.logOther("Grade . Grade Operation init done.");
    } catch (Exception e) {
      LogUtils.logOther("Grade . Grade Operation init error.");
    }

    if (gradeState == null) {
      gradeState = new GradeState();
    }
  }


  private void saveGradeState() {
    try {
      Gson parser = new Gson();
      // The full object is written each time; if serialization throws, put is skipped and the
      // stored JSON stays as it was.
      String stat = parser.toJson(gradeState);
      PreferenceUtils.put(appContext, PreferenceUtils.gradeDialogNew, stat);
    } catch (Exception e) {
    }
  }


  private void markFirstNotBad() {
    // Both the choice and its code are set, because the check method requires both.
    gradeState.firstChoice = GRADE_FIRST_NOT_BAD;
    gradeState.firstClickCode = 215;
    saveGradeState();
  }


  private void markSecondMarket() {
    gradeState.secondChoice = GRADE_SECOND_RATE_US;
    gradeState.secondClickCode = 215;
    saveGradeState();
  }


  private boolean isShownToday() {
    String date = getToday();
    if (gradeState == null) {
      LogUtils.logOther("Grade . Check Dislog today show. false");
      return false;
    } else {
      // True only when the stored date equals today's string exactly; the default unknown value
      // never matches.
      if (gradeState.showDate.equals(date)) {
        LogUtils.logOther("Grade . Check Dislog today show. true");
        return true;
      } else {
        LogUtils.logOther("Grade . Check Dislog today show. false");
        return false;
      }
    }
  }


  private boolean isFirstNotBadClicked() {
    boolean match = false;

    if (215 == gradeState.firstClickCode) {
      match = true;
    }

    if (gradeState.firstChoice.equals(GRADE_FIRST_NOT_BAD) && match) {
      LogUtils.logOther("Grade . Check first dialog ,no-bad button is click : true");
      return true;
    } else {
      LogUtils.logOther("Grade . Check first dialog ,no-bad button is click : false");
      return false;
    }
  }


  private boolean isSecondMarketClicked() {
    boolean match = false;

    if (215 == gradeState.secondClickCode) {
      match = true;
    }

    if (gradeState.secondChoice.equals(GRADE_SECOND_RATE_US) && match) {
      LogUtils.logOther("Grade . Check second dialog ,market button is click : true");
      return true;
    } else {
      LogUtils.logOther("Grade . Check second dialog ,market button is click : false");
      return false;
    }
  }

  /**
   * 显示五星返回详情
   *
   * @param host 根宿主
   * @param finishOnOk 是否退出
   */
  public static void showCommentBackDialog(final FragmentActivity host, final boolean finishOnOk,
      final String source) {
    // Nothing is shown without a host or a source label, because the event names are built from
    // source.
    if (host == null || TextUtils.isEmpty(source)) {
      return;
    }

    // Only formal users see the dialog; other users get no dialog and no event.
    if (UserPrefs.isFormalUser(host)) {
      MarketConfirmDialog.newInstance()
          .setBanner(R.drawable.market_banner)
          .setContent(host.getString(R.string.market_dialog_btn))
          .setOkText(host.getString(R.string.market_dialog_btn_text))
          .setConfirmListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              UmengStatistics.getInstance()
                  .logEvent(source + "_COMMENT_BACK_DIALOG_CLICK");
              // finishOnOk closes the host only after the confirm click, not on any other
              // dismissal.
              if (finishOnOk) {
                host.finish();
              }
            }
          })
          .show(host.getSupportFragmentManager(), "comment_callback_dialog");
      UmengStatistics.getInstance()
          .logEvent(source + "SHOW_COMMENT_BACK_DIALOG");
    }
  }

  /**
   * 启动评论区
   */
  public static void launchCommentMarket(FragmentActivity activity) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
    try {
      // Started for a result under REQUEST_CODE_MARKET so the host can react when the user
      // returns. If no app handles the URI, this throws and the catch skips the unlock.
      activity.startActivityForResult(intent, REQUEST_CODE_MARKET);

      // The unlock runs right after the launch, not on return, and only while
      // KEY_IS_COMMENT_BEFORE is still false.
      boolean comment =
          (boolean) PreferenceUtils.get(activity, "KEY_IS_COMMENT_BEFORE", false);

      if (!comment) {
        unlockAfterComment(activity);
      }
    } catch (Exception e) {
    }
  }

  /**
   * 来自五星返回解锁
   *
   * @param ctx 系统上下文
   */
  public static void unlockAfterComment(Context ctx) {
    // The flag is set to true before the server replies, then overwritten by the result:
    // model.success on a reply, false on an error. With an empty uid the method returns with the
    // flag left true and sends no request.
    UserPrefs.setFormalFlag(ctx, true);

    final String uid = UserPrefs.getUid(ctx);
    if (TextUtils.isEmpty(uid)) {
      return;
    }

    ApiClient.getInstance()
        .changeUserVip(uid, new ResultCallback<SimpleResultModel>() {
          @Override public void onSuccess(SimpleResultModel model) {
            UserPrefs.setFormalFlag(ctx, model.success);
            // This is marked on any reply, even when model.success is false, so later
            // launchCommentMarket calls skip the unlock.
            PreferenceUtils.put(ctx, "KEY_IS_COMMENT_BEFORE", true);
            UmengStatistics.getInstance()
                .logEvent("market_comment_vip");

            Log.d("CommentUnlock", "unlockWhenCommentBack successfully");
          }

          @Override public void onError(Throwable e) {
            super.onError(e);

            Log.d("CommentUnlock", "unlockWhenCommentBack failure");

            UserPrefs.setFormalFlag(ctx, false);

            Toast.makeText(ctx, R.string.unlock_failed, Toast.LENGTH_SHORT).show();

            String email = UserPrefs.getEmail(ctx);
            if (TextUtils.isEmpty(email)) {
              UmengStatistics.getInstance()
                  .logEventWithParams("market_comment_vip_failed",
                      AbstractStatistics.createEntry("email", email));
            }
          }
        });
  }

  /**
   * 是否能弹出反馈框
   *
   * @param activity 上下文
   * @param increment 当前权重
   * @return true or false
   */
  public boolean canShowGrade(Context activity, int increment) {
    // Every path returns false, so increment is never consulted.
    if (activity == null) {
      return false;
    }

    // 彻底关闭反馈对话框
    return false;
  }


}
