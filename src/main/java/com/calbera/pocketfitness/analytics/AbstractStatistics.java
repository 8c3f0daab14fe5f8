/*
 * Defines the analytics contract for the app: a large set of string event ids, plus abstract hooks
 * for setting up a back end and for logging an event alone, with a label, or with key/value
 * parameters. UmengStatistics in the same package extends it and forwards these calls to the Umeng
 * SDK, and StatQuitCallbacks reports STAT_LEAVE_APP through that subclass. The event ids are
 * public static constants, so any screen can pass one without holding an instance. Parameter
 * events are built by passing createEntry pairs to logEventWithParams.
 */
package com.calbera.pocketfitness.analytics;

import android.app.Application;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Abstract so that each analytics provider supplies init and the three log methods. The constants
 * and createEntry are static and can be used without a provider instance.
 */
public abstract class AbstractStatistics {

    /**
     * Each constant's string value is the id that reaches the back end, not the field name.
     * Because these are static final String literals, javac inlines the value into every class
     * that reads it, so changing a value needs those callers recompiled too.
     */
    public static final String STAT_INSTRUCTION_BANNER_CLICK = "STAT_INSTRUCTION_BANNER_CLICK";
    public static final String STAT_INSTRUCTION_LIBRARY_CLICK = "STAT_INSTRUCTION_LIBRARY_CLICK";
    public static final String STAT_INSTRUCTION_TIPS_CLICK = "STAT_INSTRUCTION_TIPS_CLICK";
    public static final String STAT_INSTRUCTION_COURSES_CLICK = "STAT_INSTRUCTION_COURSES_CLICK";
    public static final String STAT_INSTRUCTION_LESSON_CLICK = "STAT_INSTRUCTION_LESSON_CLICK";
    public static final String STAT_INSTRUCTION_MORE_LESSON_CLICK = "STAT_INSTRUCTION_MORE_LESSON_CLICK";
    /**
     * MY_ and STAT_PROFILE_ ids sit side by side here. The prefix is part of the reported string,
     * so similar clicks with different prefixes are counted as separate events.
     */
    public static final String MY_MEMBER_BUY_BUTTON_CLICK = "MY_MEMBER_BUY_BUTTON_CLICK";
    public static final String STAT_PROFILE_USE_FREE_CLICK = "STAT_PROFILE_USE_FREE_CLICK";
    /**
     * Reported exactly as spelled; a respelled value would be a different event id.
     */
    public static final String STAT_INVITION_COUNT = "STAT_INVITION_COUNT";
    public static final String STAT_PROFILE_LIKE_US_CLICK = "STAT_PROFILE_LIKE_US_CLICK";
    public static final String STAT_PROFILE_TERMS_CLICK = "STAT_PROFILE_TERMS_CLICK";
    public static final String MY_HISTORY_DELETE_BUTTON_CLICK = "MY_HISTORY_DELETE_BUTTON_CLICK";
    public static final String MY_HISTORY_CURRICULUM = "MY_HISTORY_CURRICULUM";


    /**
     * Ids for the account and setup screens follow; each one is passed as-is to one of the log
     * methods.
     */
    public static final String MY_LOGIN_BUTTON_CLICK = "MY_LOGIN_BUTTON_CLICK";
    public static final String MY_SIGNOUT_BUTTON_CLICK = "MY_SIGNOUT_BUTTON_CLICK";
    public static final String MY_ABOUT_BUTTON_CLICK = "MY_ABOUT_BUTTON_CLICK";
    public static final String MY_SETUP_BUTTON_CLICK = "MY_SETUP_BUTTON_CLICK";
    /**
     * The value differs from the field name (EQUIPMEN, without the final T), and only the value is
     * reported. Any lookup by event id must therefore use the value string.
     */
    public static final String MY_SETUP_EQUIPMENT_BUTTON_CLICK = "MY_SETUP_EQUIPMEN_BUTTON_CLICK";
    public static final String MY_SETUP_SWITCH_BUTTON_SWITCH = "MY_SETUP_SWITCH_BUTTON_SWITCH";
    public static final String MY_SETUP_CANCELLATION_BUTTON_CLICK = "MY_SETUP_CANCELLATION_BUTTON_CLICK";
    public static final String STAT_MY_SETUP_TV_CLIENT_SANNER_BUTTON_CLICK = "STAT_MY_SETUP_TV_CLIENT_SANNER_BUTTON_CLICK";
    public static final String STAT_MY_SETUP_ACCOUNT_SAFE_BUTTON_CLICK = "STAT_MY_SETUP_ACCOUNT_SAFE_BUTTON_CLICK";
    public static final String USER_SERVICE_PV = "USER_SERVICE_PV";
    public static final String USER_PRIVACY_PV = "USER_PRIVACY_PV";
    public static final String MEMBER_PRICE_BUTTON_CLICK = "MEMBER_PRICE_BUTTON_CLICK";
    public static final String MEMBER_USER_SERVICE = "MEMBER_USER_SERVICE";


    /**
     * PLAY_ and STAT_PLAY_ prefixes both occur for the player screen, and they are distinct ids.
     */
    public static final String PLAY_TRY_BUY_BOTTOM_BUTTON_CLICK = "PLAY_TRY_BUY_BOTTOM_BUTTON_CLICK";
    public static final String PLAY_END_SHOW_DIALOG = "PLAY_END_SHOW_DIALOG";
    public static final String STAT_PLAY_BTN_PRE = "STAT_PLAY_BTN_PRE";
    public static final String STAT_PLAY_BTN_NEXT = "STAT_PLAY_BTN_NEXT";
    public static final String STAT_PLAY_CLOSE_DIALOG = "STAT_PLAY_CLOSE_DIALOG";
    public static final String STAT_PLAY_CLOSE_DIALOG_BTN_CLICK = "STAT_PLAY_CLOSE_DIALOG_BTN_CLICK";

    /**
     * STAT_SCHEDULE_ and STAT_MONTH_SCHEDULE_ variants of one action are separate ids, so counting
     * that action across both screens means adding both ids together.
     */
    public static final String CUSTOMIZED_DELETE_PLAN_BUTTON_CLICK = "CUSTOMIZED_DELETE_PLAN_BUTTON_CLICK";
    public static final String STAT_MONTH_SCHEDULE_DATE_CLICK = "STAT_MONTH_SCHEDULE_DATE_CLICK";
    public static final String STAT_MONTH_SCHEDULE_LESSON_CLICK = "STAT_MONTH_SCHEDULE_LESSON_CLICK";
    public static final String STAT_MONTH_SCHEDULE_BANNER_CLICK = "STAT_MONTH_SCHEDULE_BANNER_CLICK";
    public static final String STAT_MONTH_SCHEDULE_OPTIONS_DELETE_CLICK = "STAT_MONTH_SCHEDULE_OPTIONS_DELETE_CLICK";
    public static final String STAT_MONTH_SCHEDULE_OPTIONS_RESET_CLICK = "STAT_MONTH_SCHEDULE_OPTIONS_RESET_CLICK";
    public static final String STAT_MONTH_SCHEDULE_OPTIONS_CLICK = "STAT_MONTH_SCHEDULE_OPTIONS_CLICK";
    /**
     * Reported with this exact spelling, like every value here.
     */
    public static final String CUSTOMIZED_RESRT_PLAN_BUTTON_CLICK = "CUSTOMIZED_RESRT_PLAN_BUTTON_CLICK";
    public static final String STAT_SCHEDULE_OPTIONS_CLICK = "STAT_SCHEDULE_OPTIONS_CLICK";

    public static final String CUSTOMIZED_SEE_WHOLE_BUTTON_CLICK = "CUSTOMIZED_SEE_WHOLE_BUTTON_CLICK";

    public static final String STAT_CUSTOMSIZE_DIALOG_OK_BTN = "STAT_CUSTOMSIZE_DIALOG_OK_BTN";
    public static final String STAT_SCHEDULE_OPTIONS_DELETE_CLICK = "STAT_SCHEDULE_OPTIONS_DELETE_CLICK";
    public static final String STAT_SCHEDULE_BOTTOM_BTN_CLICK = "STAT_SCHEDULE_BOTTOM_BTN_CLICK";
    public static final String STAT_SCHEDULE_CALENDAR_ITEM_CLICK = "STAT_SCHEDULE_CALENDAR_ITEM_CLICK";
    public static final String CUSTOMIZED_COMPLETE_PLAN_BUTTON_CLICK = "CUSTOMIZED_COMPLETE_PLAN_BUTTON_CLICK";
    public static final String STAT_MONTH_SCHEDULE_REFRESH_CLICK="STAT_MONTH_SCHEDULE_REFRESH_CLICK";
    public static final String CUSTOMIZED_START_BUTTON_CLICK = "CUSTOMIZED_START_BUTTON_CLICK";
    public static final String CUSTOMIZED_GENDER_BUTTON_CLICK = "CUSTOMIZED_GENDER_BUTTON_CLICK";
    public static final String CUSTOMIZED_AGE = "CUSTOMIZED_AGE";
    public static final String CUSTOMIZED_BASICS_BUTTON_CLICK = "CUSTOMIZED_BASICS_BUTTON_CLICK";
    public static final String STAT_PROFILE_EXERCISE_TIME_CLICK = "STAT_PROFILE_EXERCISE_TIME_CLICK";

    public static final String STAT_LIBRARY_ACTION_CLICK = "STAT_LIBRARY_ACTION_CLICK";
    public static final String STAT_LIBRARY_TAB_TITLE_CLICK = "STAT_LIBRARY_TAB_TITLE_CLICK";
    public static final String STAT_TIPS_TIP_CLICK = "STAT_TIPS_TIP_CLICK";
    public static final String STAT_COURSES_LESSON_CLICK = "STAT_COURSES_LESSON_CLICK";
    public static final String STAT_LESSONMORE_LESSON_CLICK = "STAT_LESSONMORE_LESSON_CLICK";
    public static final String STAT_DIALOG_MARKET_SHOW = "STAT_DIALOG_MARKET_SHOW";
    public static final String STAT_DIALOG_MARKET_BTN_CLICK = "STAT_DIALOG_MARKET_BTN_CLICK";
    public static final String STAT_INVITION_CLICK = "STAT_INVITION_CLICK";
    public static final String STAT_DETAILS_CLICK = "STAT_DETAILS_CLICK";
    public static final String STAT_DETAILS_PAGE_OPEN = "STAT_DETAILS_PAGE_OPEN";
    /**
     * Download ids form a start, _DONE and _FAILED triple for each of the details and schedule
     * screens. For example, 10 starts, 7 done and 2 failed leave 1 download with no outcome event.
     */
    public static final String STAT_DETAILS_LESSON_DOWNLOAD = "STAT_DETAILS_LESSON_DOWNLOAD";
    public static final String STAT_DETAILS_BTN_PLAY = "STAT_DETAILS_BTN_PLAY";
    public static final String STAT_DETAILS_BTN_COLLECT = "STAT_DETAILS_BTN_COLLECT";
    public static final String STAT_DETAILS_COLLECT_DIALOG_CLICK = "STAT_DETAILS_COLLECT_DIALOG_CLICK";
    public static final String STAT_DETAILS_BTN_REMOTE_COLLECT = "STAT_DETAILS_BTN_REMOTE_COLLECT";
    public static final String STAT_SCHEDULE_LESSON_DOWNLOAD = "STAT_SCHEDULE_LESSON_DOWNLOAD";
    public static final String STAT_DETAILS_LESSON_DOWNLOAD_DONE = "STAT_DETAILS_LESSON_DOWNLOAD_DONE";
    public static final String STAT_SCHEDULE_LESSON_DOWNLOAD_DONE = "STAT_SCHEDULE_LESSON_DOWNLOAD_DONE";
    public static final String STAT_DETAILS_LESSON_DOWNLOAD_FAILED = "STAT_DETAILS_LESSON_DOWNLOAD_FAILED";
    public static final String STAT_SCHEDULE_LESSON_DOWNLOAD_FAILED = "STAT_SCHEDULE_LESSON_DOWNLOAD_FAILED";
    public static final String STAT_DETAILS_LESSON_ACTION_CLICK = "STAT_DETAILS_LESSON_ACTION_CLICK";
    public static final String STAT_PLAY_OPEN_PAGE = "STAT_PLAY_OPEN_PAGE";
    public static final String STAT_PLAY_PLAYING_DONE = "STAT_PLAY_PLAYING_DONE";
    public static final String STAT_PLAY_BTN_PAUSE = "STAT_PLAY_BTN_PAUSE";
    public static final String PLAY_TRY_BUY_END_BUTTON_CLICK = "PLAY_TRY_BUY_END_BUTTON_CLICK";
    /**
     * Paired with STAT_PAGE_END further down. UmengStatistics.onPageStart and onPageEnd take their
     * event id as an argument, so the caller chooses which id each one reports.
     */
    public static final String STAT_PAGE_START = "STAT_PAGE_START";
    public static final String PAGE_PAYED_USER_CANCELED = "PAGE_PAYED_USER_CANCELED";
    /**
     * Sent by StatQuitCallbacks when the app's UI is hidden. Its label is the foreground
     * activity's simple class name, with the current tab appended for MainActivity.
     */
    public static final String STAT_LEAVE_APP = "STAT_LEAVE_APP";

    public static final String SHOW_COMMENT_BACK_DIALOG = "SHOW_COMMENT_BACK_DIALOG";
    public static final String COMMENT_BACK_DIALOG_CLICK = "COMMENT_BACK_DIALOG_CLICK";

    public static final String MAIN_RATE_DIALOG_SHOW = "MAIN_RATE_DIALOG_SHOW";

    /**
     * Two OK/CANCEL pairs that differ only by the numeric suffix, which is part of the reported
     * id.
     */
    public static final String MAIN_RATE_DIALOG_OK_CLICK_1 = "MAIN_RATE_DIALOG_OK_CLICK_1";
    public static final String MAIN_RATE_DIALOG_CANCEL_CLICK_1 = "MAIN_RATE_DIALOG_CANCEL_CLICK_1";

    public static final String MAIN_RATE_DIALOG_OK_CLICK_2 = "MAIN_RATE_DIALOG_OK_CLICK_2";
    public static final String MAIN_RATE_DIALOG_CANCEL_CLICK_2 = "MAIN_RATE_DIALOG_CANCEL_CLICK_2";


    /**
     * These values are lower case, unlike most ids here, and are reported exactly as written.
     */
    public static final String market_comment_vip = "market_comment_vip";
    public static final String market_comment_vip_failed = "market_comment_vip_failed";


    public static final String ACT_PAY_COMMENT_UNLOCK  = "ACT_PAY_COMMENT_UNLOCK";

    /**
     * The _WITH_PARAM suffix belongs to the id string itself. logEventWithParams is the method
     * that attaches key/value pairs to an event.
     */
    public static final String FIND_BANNER_CLICK = "FIND_BANNER_CLICK";
    public static final String FIND_ICON_CLICK_WITH_PARAM = "FIND_ICON_CLICK_WITH_PARAM";
    public static final String FIND_CARD_CLICK_WITH_PARAM = "FIND_CARD_CLICK_WITH_PARAM";
    public static final String FIND_PLAN_CLICK_WITH_PARAM = "FIND_PLAN_CLICK_WITH_PARAM";
    public static final String FIND_SUBJECT_CLICK_WITH_PARAM = "FIND_SUBJECT_CLICK_WITH_PARAM";
    public static final String FIND_HOT_LESSON_CLICK_WITH_PARAM = "FIND_HOT_LESSON_CLICK_WITH_PARAM";
    public static final String FIND_GOOD_LESSON_CLICK_WITH_PARAM = "FIND_GOOD_LESSON_CLICK_WITH_PARAM";
    public static final String FIND_BIG_IMG_LESSON_CLICK_WITH_PARAM = "FIND_BIG_IMG_LESSON_CLICK_WITH_PARAM";
    public static final String CATEGORY_LESSON_CLICK_WITH_PARAM = "CATEGORY_LESSON_CLICK_WITH_PARAM";
    public static final String SUBJECT_LIST_CLICK_WITH_PARAM = "SUBJECT_LIST_CLICK_WITH_PARAM";
    public static final String SUBJECT_LESSON_CLICK_WITH_PARAM = "SUBJECT_LESSON_CLICK_WITH_PARAM";
    public static final String PLAN_LIST_CLICK_WITH_PARAM = "PLAN_LIST_CLICK_WITH_PARAM";
    public static final String PLAN_LESSON_CLICK_WITH_PARAM = "PLAN_LESSON_CLICK_WITH_PARAM";
    public static final String ADD_PLAN_CLICK_WITH_PARAM = "ADD_PLAN_CLICK_WITH_PARAM";


    public static final String CUSTOMIZED_TARGET_BUTTON_CLICK = "CUSTOMIZED_TARGET_BUTTON_CLICK";
    public static final String STAT_QA_CURR_TARG_WEIGHT_NEXT_CLICK = "STAT_QA_CURR_TARG_WEIGHT_NEXT_CLICK";
    public static final String CUSTOMIZED_FREQUENCY_BUTTON_CLICK = "CUSTOMIZED_FREQUENCY_BUTTON_CLICK";





    /**
     * The STAT_PAY_RETRY_DIALOG_ ids split one dialog into separate show, subscribe and quit
     * events.
     */
    public static final String STAT_PAY_BUY_CLICK = "STAT_PAY_BUY_CLICK";
    public static final String STAT_PAY_RETRY_DIALOG_SHOW = "STAT_PAY_RETRY_DIALOG_SHOW";
    public static final String STAT_PAY_RETRY_DIALOG_SUBSCRIBE = "STAT_PAY_RETRY_DIALOG_SUBSCRIBE";
    public static final String STAT_PAY_RETRY_DIALOG_QUIT = "STAT_PAY_RETRY_DIALOG_QUIT";

    public static final String STAT_PAY_BANNER_CLICK = "STAT_PAY_BANNER_CLICK";
    public static final String STAT_PAY_BOTTOM_CLICK = "STAT_PAY_BOTTOM_CLICK";

    public static final String STAT_PAY_BACK_PRESS = "STAT_PAY_BACK_PRESS";

    public static final String STAT_SCHEDULE_DETAIL_CLICK = "STAT_SCHEDULE_DETAIL_CLICK";

    public static final String STAT_SCHEDULE_MONTH_DETAIL_CLICK = "STAT_SCHEDULE_MONTH_DETAIL_CLICK";

    /**
     * PAGE_ ids are ordinary event ids in this class, and any of the log methods accepts them.
     */
    public static final String PAGE_LOGIN = "PAGE_LOGIN";
    public static final String PAGE_PAY = "PAGE_PAY";
    public static final String PAGE_INVITE = "PAGE_INVITE";
    public static final String PAGE_QA = "PAGE_QA";
    public static final String PAGE_SIGNUP_POP_DIALOG = "PAGE_SIGNUP_POP_DIALOG";
    public static final String PAGE_SIGNUP_ALL_SET = "PAGE_SIGNUP_ALL_SET";

    public static final String PAGE_SIGNUP_EDIT_PROFILE = "PAGE_SIGNUP_EDIT_PROFILE";

    public static final String PAGE_PAY_POP_DIALOG = "PAGE_PAY_POP_DIALOG";
    public static final String PAGE_PAY_GO_LOGIN = "PAGE_PAY_GO_LOGIN";
    public static final String PAGE_PAY_LOGIN_LATER= "PAGE_PAY_LOGIN_LATER";


    public static final String PAGE_PAYED_LOGIN_DIALOG = "PAGE_PAYED_LOGIN_DIALOG";
    public static final String PAGE_PAYED_LOGIN= "PAGE_PAYED_LOGIN";
    public static final String PAGE_PAYED_IGNORE= "PAGE_PAYED_IGNORE";

    public static final String in_app_purchase_new = "in_app_purchase_new";




    public static final String STAT_PAGE_END = "STAT_PAGE_END";



    /**
     * The TRSID_ and USER_GUIDSNCE_ prefixes are reported exactly as spelled.
     */
    public static final String TRSID_IAND_BUTTON_CLICK = "TRSID_IAND_BUTTON_CLICK";
    public static final String STAT_SPLASH_GET_STARTED_CLICK = "STAT_SPLASH_GET_STARTED_CLICK";
    public static final String STAT_SPLASH_FIRST_JUMP_PAGE = "STAT_SPLASH_FIRST_JUMP_PAGE";
    public static final String USER_GUIDSNCE_CUSTOMIZED_BUTTON_CLICK = "USER_GUIDSNCE_CUSTOMIZED_BUTTON_CLICK";
    public static final String USER_GUIDSNCE_SKIP_BUTTON_CLICK = "USER_GUIDSNCE_SKIP_BUTTON_CLICK";
    public static final String STAT_LOGIN_FACEBOOK_BTN_CLICK = "STAT_LOGIN_FACEBOOK_BTN_CLICK";
    public static final String STAT_LOGIN_FORGOT_PASSWORD_CLICK = "STAT_LOGIN_FORGOT_PASSWORD_CLICK";
    public static final String STAT_LOGIN_SIGNUP_BTN_CLICK = "STAT_LOGIN_SIGNUP_BTN_CLICK";
    public static final String STAT_LOGIN_LOGIN_BTN_CLICK = "STAT_LOGIN_LOGIN_BTN_CLICK";
    public static final String STAT_SIGNUP_SIGNUP_BTN_CLICK = "STAT_SIGNUP_SIGNUP_BTN_CLICK";
    public static final String STAT_SIGNUP_SUCCESSFULLY = "STAT_SIGNUP_SUCCESSFULLY";
    public static final String STAT_SIGNUP_FAILURE = "STAT_SIGNUP_FAILURE";
    public static final String STAT_FORGOT_RESET_CLICK = "STAT_FORGOT_RESET_CLICK";
    public static final String STAT_LOGIN_SUCCESSFULLY = "STAT_LOGIN_SUCCESSFULLY";
    public static final String STAT_LOGIN_FAILURE = "STAT_LOGIN_FAILURE";
    public static final String STAT_WORKOUT_TOP_LESSON_CLICK = "STAT_WORKOUT_TOP_LESSON_CLICK";
    public static final String TRSID_CUSTOMIZED_BUTTON_CLICK = "TRSID_CUSTOMIZED_BUTTON_CLICK";
    public static final String STAT_WORKOUT_FAVORITE_CLICK = "STAT_WORKOUT_FAVORITE_CLICK";
    public static final String STAT_WORKOUT_SCHEDULE_INFO_CLICK = "STAT_WORKOUT_SCHEDULE_INFO_CLICK";
    public static final String STAT_WORKOUT_BANNER_LESSON_CLICK = "STAT_WORKOUT_BANNER_LESSON_CLICK";
    public static final String TRSID_RECOMMEND = "TRSID_RECOMMEND";
    /**
     * The double underscore is part of the reported id.
     */
    public static final String STAT_WORKOUT__SINGLE_LESSON_CLICK = "STAT_WORKOUT__SINGLE_LESSON_CLICK";
    public static final String STAT_WORKOUT_COLLECTION_DELETE = "STAT_WORKOUT_COLLECTION_DELETE";


    /**
     * Builds one key/value pair for logEventWithParams, e.g. createEntry("k", "2").
     * UmengStatistics copies the pairs into a HashMap, so a repeated key keeps only its last
     * value. SimpleEntry accepts null keys and values.
     */
    public static Map.Entry<String, String> createEntry(String key, String value) {
        return new AbstractMap.SimpleEntry<>(key, value);
    }

    /**
     * Shared with subclasses; it starts as "unknown" until a subclass assigns it.
     */
    protected String pageName = "unknown";

    /**
     * Called at start-up with the Application. UmengStatistics ignores repeat calls and drops
     * every event logged before the first call.
     */
    protected abstract void init(Application application, String channel, String appKey);

    /**
     * UmengStatistics drops the event when eventId is null or empty.
     */
    protected abstract void logEvent(String eventId);

    /**
     * UmengStatistics drops the whole event, not just the label, when label is null or empty.
     */
    protected abstract void logEventWithLabel(String eventId, String label);

    @SuppressWarnings("unchecked")
    protected abstract void logEventWithParams(String eventId, Map.Entry<String, String>... entries);
}
