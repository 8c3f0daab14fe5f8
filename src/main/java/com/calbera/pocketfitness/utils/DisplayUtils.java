/*
 * Screen metrics and sizing helpers. init copies the display metrics and the system status and
 * navigation bar heights into static fields once. Every getter and unit conversion calls init
 * first, so callers never see unset values. The layout helpers derive view sizes from the cached
 * screen width and write them into each view's existing LayoutParams, so each view must already
 * have params attached. Card and banner sizes are computed once and reused for the life of the
 * process, while the Compat getters query the window manager's display on every call.
 */
package com.calbera.pocketfitness.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {

  /**
   * Static snapshot of DisplayMetrics taken by the first init call; code that reads these fields
   * directly instead of through the getters may see zeros if init has not run yet.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static int densityDpi;
  public static float density, scaledDensity, xdpi, ydpi;
  /**
   * These stay 0 when the platform has no matching dimen resource.
   */
  public static int statusBarHeight, navigationBarHeight;
  private final static String STATUS_BAR_HEIGHT_RES = "status_bar_height";
  /**
   * Set only after all fields are filled. Once it is true, init never reads the metrics again, so
   * later rotation or configuration changes do not reach these fields.
   */
  private static boolean initialized;

  // 计算卡片宽高
  private static int lastCardWidth = -1;
  /**
   * -1 means not computed yet; setCardPairSize fills both values on its first call and reuses them
   * afterwards.
   */
  private static int lastCardHeight = -1;

  // 卡片高宽比
  private final static float CARD_HEIGHT_RATIO = 0.66f;

  // 计算Banner高宽
  private static int lastBannerHeight = -1;

  // Banner高宽比
  private final static float BANNER_RATIO = 0.36f;

  // 初始化屏幕的长与宽
  public static void init(Context context) {
    // The first Context passed decides every cached value; later calls return here at once.
    if (initialized) {
      return;
    }

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();

    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    density = metrics.density;
    scaledDensity = metrics.scaledDensity;
    densityDpi = metrics.densityDpi;
    xdpi = metrics.xdpi;
    ydpi = metrics.ydpi;
    // getIdentifier returns 0 when the system has no such dimen, and the > 0 test then leaves the
    // height at 0.
    int resourceId = context.getResources()
        .getIdentifier(STATUS_BAR_HEIGHT_RES, "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }

    resourceId = context.getResources()
        .getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }

    initialized = true;
  }

  public static int getScreenWidth(Context context) {
    init(context);

    return screenWidth;
  }

  public static float getWidthRatio(Context context) {
    // Uses the live display width, not the cached one; e.g. a display 1080 px wide gives 1080 /
    // 720 = 1.5.
    return getScreenWidthCompat(context) / 720.0f;
  }

  public static int getScreenHeight(Context context) {
    init(context);

    return screenHeight;
  }

  public static float getDensity(Context context) {
    init(context);

    return density;
  }

  // 转换px为dp
  public static int pxToDp(Context context, float pxValue) {
    init(context);

    // Adding 0.5 before the int cast rounds to the nearest integer for non-negative input; e.g. 25
    // px at density 2.0 gives 12.5 + 0.5 = 13 dp.
    return (int) (pxValue / density + 0.5f);
  }

  // 转换dp为px
  public static int dpToPx(Context context, float dpValue) {
    init(context);

    return (int) (dpValue * density + 0.5f);
  }

  // 转换px为sp
  public static int pxToSp(Context context, float pxValue) {
    init(context);

    return (int) (pxValue / scaledDensity + 0.5f);
  }

  // 转换sp为px
  public static int spToPx(Context context, float spValue) {
    init(context);

    return (int) (spValue * scaledDensity + 0.5f);
  }

  // 转换dp为sp
  public static int dpToSp(Context context, float dpValue) {
    // The value passes through whole pixels, so it is rounded twice; e.g. 10 dp with density 2 and
    // scaledDensity 2.4 becomes 20 px, then 20 / 2.4 + 0.5 = 8.83, which is cast to 8 sp.
    return pxToSp(context, dpToPx(context, dpValue));
  }

  // 转换sp为dp
  public static int spToDp(Context context, float spValue) {
    return pxToDp(context, spToPx(context, spValue));
  }

  public static int getContentTop(Activity activity) {
    // Top of the content frame within its parent, which is 0 before layout has run;
    // getStatusBarHeight treats 0 as unknown.
    return activity.getWindow().findViewById(android.R.id.content).getTop();
  }

  @SuppressLint("NewApi") public static int getScreenHeightCompat(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Display.getSize needs API 13; older releases fall back to the deprecated getHeight, and
    // getScreenWidthCompat makes the same split.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point point = new Point();
      wm.getDefaultDisplay().getSize(point);
      return point.y;
    } else {
      return wm.getDefaultDisplay().getHeight();
    }
  }

  @SuppressLint("NewApi") public static int getScreenWidthCompat(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point point = new Point();
      wm.getDefaultDisplay().getSize(point);
      return point.x;
    } else {
      return wm.getDefaultDisplay().getWidth();
    }
  }

  /**
   * 宽度铺满屏幕，高度按 1280:720 的比例设置
   *
   * @param context The Context the view is running in.
   */
  public static void setFullWidthAspect(Context context, final View view) {
    ViewGroup.LayoutParams p = view.getLayoutParams();
    p.width = getScreenWidth(context);
    // Keeps a 1280:720 shape across the full cached width; e.g. 1080 px wide gives 1080 / 1280 *
    // 720 = 607.5, cast to 607.
    p.height = (int) ((float) p.width / 1280f * 720f);
    view.setLayoutParams(p);
  }

  /**
   * 通过缩放使 View 的宽高比与给定比例一致
   *
   * @param view 范围View
   * @param width 比例的宽
   * @param height 比例的高
   */
  public static void applyScaleToAspect(final View view, final int width, final int height) {
    // Needs a laid-out view with non-zero size. The value is the target ratio divided by the
    // current ratio; e.g. 16:9 on a 400x300 view gives 1.778 / 1.333 = 1.333, a horizontal
    // stretch. A result below 1 instead stretches vertically by its inverse. Only one axis is set,
    // so any scale left on the other axis by an earlier call stays.
    float scaleX = (float) width / height / ((float) view.getWidth() / view.getHeight());
    if (scaleX >= 1) {
      view.setScaleX(scaleX);
    } else {
      view.setScaleY(1f / scaleX);
    }
  }

  /**
   * 设置Height的长度 与屏幕 的比例
   */
  public static void setHeightByScreenRatio(Context context, View view, float ratio) {
    ViewGroup.LayoutParams p = view.getLayoutParams();
    // Removes 40 dp of margin before applying the ratio; e.g. 1080 px at density 3 gives 1080 -
    // 120 = 960, and ratio 0.5 gives 480 px. The width itself is left to MATCH_PARENT.
    int width = getScreenWidth(context) - dpToPx(context, 40.0f);
    int height = (int) (width * ratio);
    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
    p.height = height;
    view.setLayoutParams(p);
  }

  /**
   * 设置Height的长度 与屏幕的长度比例
   */
  public static void setHeightByWidthRatio(Context context, View view, float ratio) {
    ViewGroup.LayoutParams p = view.getLayoutParams();
    int width = getScreenWidth(context);
    int height = (int) (width * ratio);
    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
    p.height = height;
    view.setLayoutParams(p);
  }

  /**
   * 设置卡片的宽高
   */
  public static void setCardPairSize(Context context, View imageCard, View textCard) {
    // Computed from the first context and then cached; e.g. 1080 px at density 2 gives (1080 - 10
    // + 1) / 2 = 535 px wide and 535 * 0.66 = 353 px high.
    if (lastCardWidth < 0 || lastCardHeight < 0) {
      lastCardWidth = (getScreenWidth(context) - dpToPx(context, 1.5f * 2 + 2.0f) + dpToPx(context,
          0.5f)) / 2;
      lastCardHeight = (int) (lastCardWidth * CARD_HEIGHT_RATIO);
    }

    ViewGroup.LayoutParams p = imageCard.getLayoutParams();
    p.height = lastCardHeight;
    p.width = lastCardWidth;
    imageCard.setLayoutParams(p);

    p = textCard.getLayoutParams();
    p.width = lastCardWidth;
    // Only the width is shared; the text card sizes its height to its content.
    p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    textCard.setLayoutParams(p);
  }

  /**
   * 设置Banner的宽高
   */
  public static void setBannerHeight(Context context, View imageView) {
    if (lastBannerHeight < 0) {
      // Cached like the card size; e.g. 1080 px wide gives 1080 * 0.36 = 388.8, cast to 388 px.
      lastBannerHeight = (int) (getScreenWidth(context) * BANNER_RATIO);
    }

    ViewGroup.LayoutParams p = imageView.getLayoutParams();
    p.height = lastBannerHeight;
    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
    imageView.setLayoutParams(p);
  }

  public static void setTranslucentStatusBar(Context context, boolean translucent) {
    // Only an Activity owns a window, so any other context is ignored.
    if (context == null || !(context instanceof Activity)) {
      return;
    }

    // FLAG_TRANSLUCENT_STATUS exists from API 19; on older releases the call does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = ((Activity) context).getWindow();
      if (window != null) {
        WindowManager.LayoutParams attr = window.getAttributes();
        if (translucent) {
          attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
          attr.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Changing the attribute object has no effect until it is set back on the window.
        window.setAttributes(attr);
      }
    }
  }

  /**
   * 获取状态栏高度
   *
   * @param activity Activity
   * @return 状态栏高度
   */
  public static int getStatusBarHeight(Activity activity) {
    if (activity == null) {
      return 0;
    }

    // The measured content top is used first; the system dimen is read only when that top is 0,
    // e.g. before layout.
    int statusHeight = DisplayUtils.getContentTop(activity);
    if (statusHeight == 0) {
      statusHeight = getDimenPixelSize(activity.getResources(), STATUS_BAR_HEIGHT_RES);
    }
    return statusHeight;
  }

  /**
   * 获取系统 dimen 资源的像素大小
   *
   * @param resources 资源
   * @param dimenStr 系统 dimen 资源名
   * @return 像素大小，资源不存在时为 0
   */
  private static int getDimenPixelSize(Resources resources, String dimenStr) {
    // The same lookup as init, but it reads resources on every call instead of using the cached
    // field.
    int resourceId = resources.getIdentifier(dimenStr, "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }

    return 0;
  }
}
