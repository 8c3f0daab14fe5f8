/*
 * Wraps ARouter so screens open by path constants instead of class names. Each navigate or open
 * method builds a route, usually a Uri from one PATH_ constant plus query parameters and sometimes
 * extras under the PARAM_ keys, then calls navigation inside a try so exceptions from building or
 * routing stay inside the method. initRouter must run before any of them, and target screens read
 * their arguments back through injectRouter. Only navigateToUrl goes through a shared 500 ms lock,
 * kept in the navigating flag, the handler and the reset task, so it drops a repeat request made
 * before the lock clears.
 */
package com.calbera.pocketfitness.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.PrivateTutorial;
import com.calbera.pocketfitness.analytics.AbstractStatistics;
import com.calbera.pocketfitness.analytics.UmengStatistics;

/**
 * Router Tool
 */
public class AppRouter {

    public static final String TAG = "RouterHelper";

    /**
     * Each path must match, character for character, the path its target screen registers with
     * ARouter, so none can be changed on one side only.
     */
    public static final String PATH_SPLASH = "/app/splash";
    public static final String PATH_MAIN = "/app/main";
    public static final String PATH_DETAILS = "/app/details";
    public static final String PATH_PLAY = "/app/play";
    public static final String PATH_PAY = "/app/pay";
    public static final String PATH_DEBUG = "/app/debug";
    public static final String PATH_WEBVIEW = "/app/webview";
    public static final String PATH_LESSON_MORE = "/app/lessonmore";
    public static final String PATH_TIPS = "/app/tips";
    public static final String PATH_ALL_LESSON = "/app/alllesson";
    public static final String PATH_LIBRARY = "/app/library";
    public static final String PATH_LOGIN = "/app/login";
    public static final String PATH_SIGNUP = "/app/signup";
    public static final String PATH_PRE_SIGNIN = "/app/presignin";
    public static final String PATH_RESET_PWD = "/app/resetpwd";
    public static final String PATH_TAG = "/app/tag";
    public static final String PATH_MONTH_SCHEDULE = "/app/monthschedule";
    public static final String PATH_MY_INFO = "/app/my_info";
    public static final String PATH_QA = "/app/qa";
    public static final String PATH_ABOUT = "/app/about";
    public static final String PATH_TERMS = "/app/terms";
    public static final String PATH_INVITATION = "/app/invition";
    public static final String PATH_SCHEDULE = "/app/schedule";
    public static final String PATH_SUBJECT_ITEM = "/app/subjectitem";
    public static final String PATH_SUBJECT = "/app/subject";
    public static final String PATH_PLAN_ITEM = "/app/planitem";
    public static final String PATH_PLAN = "/app/plan";
    public static final String PATH_ACTIVATION = "/app/activition";

    /**
     * Keys for route arguments, used either as URI query parameter names or as extra keys on the
     * Postcard; the receiving screen must read the same key.
     */
    public static final String PARAM_PID = "pid";
    public static final String PARAM_SID = "sid";
    public static final String PARAM_ROUTER = "router";
    public static final String PARAM_LOCKED = "locked";

    public static final String PARAM_TRYSEE = "trysee";
    public static final String PARAM_H5_URI = "h5_uri";
    public static final String PARAM_H5_TITLE = "h5_title";
    public static final String PARAM_LESSON_ID = "lesson_id";
    public static final String PARAM_LESSON_MORE_ID = "lesson_more_id";
    public static final String PARAM_LESSON_CAN_DO_IT = "lesson_can_do_it";
    public static final String PARAM_SCHEDULE_OBJ = "PARAMS_SCHEDULE_OBJ";
    public static final String PARAM_NEXT_PAGE_URI = "next_page_uri";
    public static final String PARAM_FRAGMENT_INDEX = "fragment_index";
    public static final String PARAM_LESSON_FROM = "lesson_from";
    public static final String PARAM_FROM_PAGE = "params_from_page";

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;


    /**
     * True while the navigateToUrl lock is held; set by tryAcquireNavigation and cleared 500 ms
     * later by resetNavigatingTask.
     */
    private static boolean navigating;

    /**
     * Built during class initialization with the no-argument constructor, so it posts to the
     * looper of the thread that first loads AppRouter; that thread must have a looper or the
     * constructor throws.
     */
    private static Handler handler = new Handler();

    /**
     * Posted by tryAcquireNavigation to release the lock; it runs on the handler's thread.
     */
    private static Runnable resetNavigatingTask = new Runnable() {
        @Override
        public void run() {
            navigating = false;
        }
    };

    private static void logDebug(String message) {
    }

    private static void setupRouter() {
        ARouter.openLog();
        ARouter.openDebug();
    }

    /**
     * 初始化路由注册
     */
    public static void initRouter(@NonNull Application application) {
        // Must run before any method here calls ARouter.getInstance(), since routes are looked up
        // in the tables this call loads.
        ARouter.init(application);
    }

    public static void injectRouter(@NonNull Object thiz) {
        // Fills the target's fields marked for ARouter injection from the values a navigate method
        // put in the intent, so a screen opened by this class calls it with itself to read its
        // arguments.
        ARouter.getInstance().inject(thiz);
    }

    /**
     * Like most navigate methods here, the context may be null; ARouter then falls back to the
     * application context passed to initRouter.
     */
    public static void navigateToMain(@Nullable Context context) {
        try {
            Uri uri = Uri.parse(PATH_MAIN);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToMainFragment(@Nullable Context context, int fragmentIndex) {
        try {
            // Example: index 2 gives /app/main?fragment_index=2; the value travels as text, so the
            // main screen must parse it back to an int.
            Uri uri = Uri.parse(PATH_MAIN).buildUpon()
                    .appendQueryParameter(PARAM_FRAGMENT_INDEX, String.valueOf(fragmentIndex))
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToTips(@Nullable Context context) {
        try {
            Uri uri = Uri.parse(PATH_TIPS);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToLibrary(@Nullable Context context) {
        try {
            Uri uri = Uri.parse(PATH_LIBRARY);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToPreSignin(@Nullable Context context) {
        try {
            Uri uri = Uri.parse(PATH_PRE_SIGNIN).buildUpon().build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Three login entry points share PATH_LOGIN: this one, navigateToLoginWithNext and
     * navigateToLoginForResult; all carry pageName under PARAM_FROM_PAGE.
     */
    public static void navigateToLogin(@Nullable Context context, String pageName) {
        try {
            Uri uri = Uri.parse(PATH_LOGIN).buildUpon()
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToMyInfo(@Nullable Context context,String pageName) {
        try {
            Uri uri = Uri.parse(PATH_MY_INFO).buildUpon()
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToLoginWithNext(@Nullable Context context, Uri nextUri,String pageName) {
        try {
            // nextUri is encoded into a single query value, e.g. /app/play?pid=7 becomes
            // next_page_uri=%2Fapp%2Fplay%3Fpid%3D7, so its own query does not mix with this
            // route's; a null nextUri throws here and no navigation happens.
            Uri uri = Uri.parse(PATH_LOGIN).buildUpon()
                    .appendQueryParameter(PARAM_NEXT_PAGE_URI, nextUri.toString())
                    .appendQueryParameter(PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToQa(@Nullable Context context, String pageName) {
        try {
            Uri uri = Uri.parse(PATH_QA).buildUpon()
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToMonthSchedule(@Nullable Context context,String pid) {
        try {
            Uri uri = Uri.parse(PATH_MONTH_SCHEDULE);
            // Unlike the query-based methods, pid goes only into the extras, so the target sees it
            // in its intent but not in the route's URI.
            ARouter.getInstance().build(uri)
                    .withString(PARAM_PID, pid)
                    .navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Passing an Activity and a request code makes ARouter start the target for a result, which
     * comes back to that activity's onActivityResult with req.
     */
    public static void navigateToLoginForResult(@Nullable Activity activity,String pageName,int req) {
        try {
            Uri uri = Uri.parse(PATH_LOGIN).buildUpon()
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(activity,req);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToMonthScheduleForResult(@Nullable Activity activity,PrivateTutorial item,int req) {
        try {
            Uri uri = Uri.parse(PATH_MONTH_SCHEDULE);
            // The item travels as a Parcelable under a literal key that none of the PARAM_
            // constants holds, so the schedule screen must read that exact string.
            ARouter.getInstance().build(uri)
                    .withParcelable("SELECTED_CUSTOMIZE_PARAMS",item)
                    .navigation(activity,req);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToAllLesson(@Nullable Context context) {
        try {
            Uri uri = Uri.parse(PATH_ALL_LESSON);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
        }
    }

    /**
     * Flags become the text true or false, e.g. lesson 42 from home, locked and not trysee, gives
     * /app/details?lesson_id=42&locked=true&trysee=false&lesson_from=home; lessonFrom is sent both
     * in the query and as an extra.
     */
    public static void navigateToDetails(@Nullable Context context, String lessonId, boolean locked, boolean trysee ,String lessonFrom) {
        try {
            Uri uri = Uri.parse(PATH_DETAILS).buildUpon()
                    .appendQueryParameter(PARAM_LESSON_ID, lessonId)
                    .appendQueryParameter(PARAM_LOCKED, String.valueOf(locked))
                    .appendQueryParameter(PARAM_TRYSEE, String.valueOf(trysee))
                    .appendQueryParameter(PARAM_LESSON_FROM, lessonFrom)
                    .build();
            ARouter.getInstance().build(uri)
                    .withString(PARAM_LESSON_FROM, lessonFrom)
                    .navigation(context);

            // Counted only when build and navigation return without throwing; an exception skips
            // the event. All three details methods record this same event.
            UmengStatistics.getInstance().logEvent(AbstractStatistics.STAT_DETAILS_CLICK);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Omits the locked and trysee parameters, so the details screen receives no value for them.
     */
    public static void navigateToDetailsFrom(@Nullable Context context, String lessonId, String lessonFrom) {
        try {
            Uri uri = Uri.parse(PATH_DETAILS).buildUpon()
                    .appendQueryParameter(PARAM_LESSON_ID, lessonId)
                    .appendQueryParameter(PARAM_LESSON_FROM, lessonFrom)
                    .build();
            ARouter.getInstance().build(uri)
                    .withString(PARAM_LESSON_FROM, lessonFrom)
                    .navigation(context);
            UmengStatistics.getInstance().logEvent(AbstractStatistics.STAT_DETAILS_CLICK);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToDetailsWithCanDo(@Nullable Context context, String lessonId, boolean canDoIt, String lessonFrom) {
        try {
            Uri uri = Uri.parse(PATH_DETAILS).buildUpon()
                    .appendQueryParameter(PARAM_LESSON_ID, lessonId)
                    .appendQueryParameter(PARAM_LESSON_FROM, lessonFrom)
                    .build();
            // lessonId appears in both the query and the extras, while canDoIt is sent only as a
            // boolean extra and never in the URI.
            ARouter.getInstance().build(uri)
                    .withString(PARAM_LESSON_ID, lessonId)
                    .withBoolean(PARAM_LESSON_CAN_DO_IT, canDoIt)
                    .withString(PARAM_LESSON_FROM, lessonFrom)
                    .navigation(context);

            UmengStatistics.getInstance().logEvent(AbstractStatistics.STAT_DETAILS_CLICK);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToPay(@Nullable Context context, String pageName) {
        try {
            Uri uri = Uri.parse(PATH_PAY).buildUpon()
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Same encoding of nextUri as navigateToLoginWithNext; a null nextUri aborts the call before
     * navigation.
     */
    public static void navigateToPayWithNext(@Nullable Context context, Uri nextUri, String pageName) {
        try {
            Uri uri = Uri.parse(PATH_PAY).buildUpon()
                    .appendQueryParameter(PARAM_NEXT_PAGE_URI, nextUri.toString())
                    .appendQueryParameter( PARAM_FROM_PAGE,pageName)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * context is dereferenced by getString before openWebView's try, so a null context throws from
     * these agreement methods, unlike the navigate methods.
     */
    public static void openServiceAgreement(Context context){
        // Each agreement page passes its address on the base URL and a display title to openWebView.
        AppRouter.openWebView(context, context.getString(R.string.api_base_url) + "agreement/service.html", "本应用服务协议");
    }
    public static void openPrivacyPolicy(Context context){
        AppRouter.openWebView(context, context.getString(R.string.api_base_url) + "agreement/privacy.html", "本应用隐私政策");
    }

    public static void openMemberAgreement(Context context) {
        AppRouter.openWebView(context, context.getString(R.string.api_base_url) + "agreement/member.html", "会员服务协议");
    }

    public static void openCancellationAgreement(Context context) {
        AppRouter.openWebView(context, context.getString(R.string.api_base_url) + "agreement/cancellation.html", "账号注销协议");
    }

    public static void openWebView(@Nullable Context context, String h5Uri, String h5Title) {
        try {
            // Builds from the path string rather than a Uri and sends the page address and title
            // only as extras, so the address is never placed in a query and needs no encoding.
            ARouter.getInstance().build(PATH_WEBVIEW)
                    .withString(PARAM_H5_URI, h5Uri)
                    .withString(PARAM_H5_TITLE, h5Title)
                    .navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToAbout(Context context) {
        try {
            Uri uri = Uri.parse(PATH_ABOUT);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToInvitation(Context context) {
        try {
            Uri uri = Uri.parse(PATH_INVITATION);
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * pid is only in the query here, while navigateToMonthSchedule sends its pid as an extra.
     */
    public static void navigateToSchedule(Context context,String pid) {
        try {
            Uri uri = Uri.parse(PATH_SCHEDULE).buildUpon()
                    .appendQueryParameter(PARAM_PID,  pid)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToSubjectItem(@Nullable Context context, String sid) {
        try {
            Uri uri = Uri.parse(PATH_SUBJECT_ITEM).buildUpon()
                    .appendQueryParameter(PARAM_SID, sid)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToPlanItem(@Nullable Context context, String pid) {
        try {
            Uri uri = Uri.parse(PATH_PLAN_ITEM).buildUpon()
                    .appendQueryParameter(PARAM_PID, pid)
                    .build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    public static void navigateToActivation(Context context) {
        try {
            Uri uri = Uri.parse(PATH_ACTIVATION).buildUpon().build();
            ARouter.getInstance().build(uri).navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Opens any route given as text, e.g. /app/details?lesson_id=42&lesson_from=home: every query
     * parameter is copied into the Postcard as a string extra, so values arrive as strings even
     * when they look like numbers or booleans.
     */
    public static void navigateToUrl(Context context, String url) {
        try {
            // The lock is taken before parsing, so a call that then fails still blocks other calls
            // for the full 500 ms.
            if (!tryAcquireNavigation()) {
                return;
            }
            logDebug("navigation url:  " + url);
            Uri uri = parseUri(url);
            Postcard postcard = ARouter.getInstance().build(uri);
            // getQueryParameter returns the decoded first value, so a key repeated in the URL
            // contributes only its first value.
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                logDebug("navigation param: " + key + " = " + value);
                postcard.withString(key, value);
            }
            postcard.navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Package-private; opens the main screen with the router value in both the query and the
     * extras.
     */
    static void navigateToRouter(@Nullable Context context, String router) {
        try {
            Uri uri = Uri.parse(PATH_MAIN).buildUpon()
                    .appendQueryParameter(PARAM_ROUTER, router)
                    .build();
            ARouter.getInstance().build(uri)
                    .withString(PARAM_ROUTER, router)
                    .navigation(context);
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    private static Uri parseUri(String url) {
        if (url.startsWith(PATH_WEBVIEW)) {
            return Uri.parse("arouter://m.app.example" + url);
        } else {
            return Uri.parse(url);
        }
    }

    // Ignores repeated navigation requests within 500 ms
    private static boolean tryAcquireNavigation() {
        // Example: an accepted call at 0 ms sets the flag; a call at 200 ms returns false; the
        // reset runs at about 500 ms, so a call at 600 ms is accepted again.
        if (navigating) {
            return false;
        }
        navigating = true;
        // Each accepted call posts exactly one reset, and no second one can be posted while the
        // flag stays true.
        handler.postDelayed(resetNavigatingTask, 500);
        return true;
    }

}
