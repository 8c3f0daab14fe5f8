/*
 * Sends analytics events to the Umeng MobclickAgent SDK through a lazily created singleton. The
 * public log and page methods all funnel into private report methods, and each of these drops the
 * call if init has not run or the event id is empty. init also reports an active-user event at
 * most once per calendar day, using a send time stored through PreferenceUtils. It reports a
 * new-user event once, while the stored new-user flag is unset or true.
 */
package com.calbera.pocketfitness.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UmengStatistics extends AbstractStatistics {

    private static UmengStatistics instance;

    /**
     * The method is synchronized on the class, so concurrent first calls still create a single
     * instance.
     */
    public static synchronized UmengStatistics getInstance() {
        if (instance == null) {
            synchronized (UmengStatistics.class) {
                if (instance == null) {
                    instance = new UmengStatistics();
                }
            }
        }
        return instance;
    }

    private boolean initialized = false;
    private Application application;

    @Override
    public void init(Application application, String channel, String appKey) {
        if (initialized) {
            return;
        }

        this.application = application;
        initialized = true;

        sendUserStats(this.application.getApplicationContext());

    }

    private boolean isInitialized() {
        return initialized;
    }

    /**
     * pageName is the event id and page is its label. If page is empty, reportEventWithLabel drops
     * the event, but MobclickAgent.onPageStart still runs with that page.
     */
    public void onPageStart(String pageName, String page) {
        if (!isInitialized() || TextUtils.isEmpty(pageName)) {
            return;
        }

        reportEventWithLabel(pageName, page);

        MobclickAgent.onPageStart(page);
    }

    /**
     * Applies the same checks as onPageStart, then closes the page with MobclickAgent.onPageEnd.
     */
    public void onPageEnd(String pageName, String page) {
        if (!isInitialized() || TextUtils.isEmpty(pageName)) {
            return;
        }

        reportEventWithLabel(pageName, page);

        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void logEvent(String eventName) {
        reportEvent(eventName);
    }

    @Override
    public void logEventWithLabel(String eventName, String label) {
        reportEventWithLabel(eventName, label);
    }

    @SafeVarargs
    @Override
    public final void logEventWithParams(String eventName, Map.Entry<String, String>... entries) {
        reportEventWithParams(eventName, entries);
    }

    private void sendUserStats(Context context) {
        // A stored time of 0 is the start of 1970, which never falls on today, so the first run
        // reports active_user.
        Long sendTime = (Long) PreferenceUtils.get(context, PreferenceUtils.userActiveSendStat, 0L);
        if (sendTime == null) {
            sendTime = 0L;
        }

        long currentTime = System.currentTimeMillis();
        // Example: last sent at 23:50 yesterday and now 00:10 gives a different DAY_OF_YEAR, so
        // the event is sent and the new time is saved.
        if (!isSameDay(sendTime, currentTime)) {
            UmengStatistics.getInstance().logEvent(StatEventTypes.EventNames.ACTIVE_USER);
            PreferenceUtils.put(context, PreferenceUtils.userActiveSendStat, currentTime);
        }

        // Defaults to true when nothing is stored, so the first init reports new_user with the
        // label "ymm" and then stores false.
        Boolean newUser = (Boolean) PreferenceUtils.get(context, PreferenceUtils.statNewUser, true);
        if (newUser != null && newUser) {
            UmengStatistics.getInstance().logEventWithLabel(StatEventTypes.EventNames.NEW_USER,
                    "ymm");
            PreferenceUtils.put(context, PreferenceUtils.statNewUser, false);
        }
    }

    /**
     * Returns true if the two times fall on the same day.
     */
    private static boolean isSameDay(long timeA, long timeB) {
        // Both calendars use the device's default time zone. The YEAR check is needed because the
        // same DAY_OF_YEAR repeats every year.
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTimeInMillis(timeA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTimeInMillis(timeB);

        return calDateA.get(Calendar.DAY_OF_YEAR) == calDateB.get(Calendar.DAY_OF_YEAR) &&
                calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR);
    }


    @SuppressWarnings("unchecked")
    private void reportEventWithParams(String eventName, Map.Entry<String, String>... entries) {
        // A null array is dropped, and the same checks run again in reportEventWithMap.
        if (!isInitialized() || TextUtils.isEmpty(eventName) || entries == null) {
            return;
        }

        reportEventWithMap(eventName, entries);
    }

    private void reportEventWithLabel(String eventName, String label) {
        // An empty label drops the whole event rather than sending it without a label.
        if (!isInitialized() || TextUtils.isEmpty(eventName) || TextUtils.isEmpty(label)) {
            return;
        }

        MobclickAgent.onEvent(application, eventName, label);
    }

    private void reportEvent(String eventName) {
        if (!isInitialized() || TextUtils.isEmpty(eventName)) {
            return;
        }

        MobclickAgent.onEvent(application, eventName);
    }

    @SuppressWarnings("unchecked")
    private void reportEventWithMap(String eventName, Map.Entry<String, String>... entries) {
        if (!isInitialized() || TextUtils.isEmpty(eventName) || entries == null) {
            return;
        }

        // A later entry with a repeated key overwrites the earlier one, e.g. (k,a),(k,b) sends
        // {k=b}. An empty array sends the event with an empty map.
        Map<String,String> value = new HashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            value.put(entry.getKey(), entry.getValue());
        }

        MobclickAgent.onEvent(application, eventName, value);
    }
}
