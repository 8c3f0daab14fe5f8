/*
 * Stops navigation to routes that need a login while no user is logged in, and opens the login
 * screen with that route as the page to open next. Its three static helpers are package-visible
 * and shared with LoginAndPayInterceptor, so both build the follow-up navigation from a postcard
 * the same way. Each branch of process ends in exactly one callback call, and the route goes on
 * only through onContinue.
 */
package com.calbera.pocketfitness.interceptor;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.UserPrefs;

/**
 * Routes flagged 1 (login) or 2 (login and membership) need a logged-in user, except the
 * questionnaire: otherwise the login screen opens instead, with the route as its next page.
 */
@Interceptor(priority = 1)
public class LoginInterceptor implements IInterceptor {

    private Context context;

    @Override
    public void init(Context context) {
        // Kept as the application context because the interceptor lives longer than any single
        // screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Any flag other than 1 or 2 passes straight through without a login check.
        int flag = postcard.getExtra();
        // The questionnaire (flag 1 too) is how a logged-out user gets an account: the month plan's
        // "add" stores the uid and token the server returns (MonthScheduleFragment), so it stays open.
        if ((flag == AppRouter.VALUE_ONE || flag == AppRouter.VALUE_TWO) && !UserPrefs.isLoggedIn(context)
                && !AppRouter.PATH_QA.equals(postcard.getPath())) {
            // The login screen is started before the interrupt, so the user ends on login instead
            // of the requested route.
            AppRouter.navigateToLoginWithNext(contextOf(postcard, context), routeUri(postcard), fromPage(postcard));
            callback.onInterrupt(new IllegalStateException("login required for " + postcard.getPath()));
            return;
        }
        callback.onContinue(postcard);
    }

    static Context contextOf(Postcard postcard, Context fallback) {
        // Prefers the context the navigation was started with and falls back to the application
        // context when none was given.
        return postcard.getContext() != null ? postcard.getContext() : fallback;
    }

    /** The route as it was asked for, query included, to be opened again afterwards. */
    static Uri routeUri(Postcard postcard) {
        // Example: a route built from a Uri with ?id=5 keeps that query, while one built from a
        // path alone yields just the path, without any bundle extras.
        return postcard.getUri() != null ? postcard.getUri() : Uri.parse(postcard.getPath());
    }

    static String fromPage(Postcard postcard) {
        String from = postcard.getExtras() == null ? null
                : postcard.getExtras().getString(AppRouter.PARAM_FROM_PAGE);
        // Example: a postcard whose extras hold a from-page of home returns home; one without that
        // extra returns its own path.
        return from != null ? from : postcard.getPath();
    }
}
