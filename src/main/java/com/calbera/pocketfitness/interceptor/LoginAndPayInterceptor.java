/*
 * Sends a logged-in user without membership who opens a membership route to the pay screen, and
 * stops the original navigation in every non-member case. It reuses LoginInterceptor's three
 * helpers to pick the context, the route to reopen and the page the user came from, so the login
 * and pay screens receive the target in the same form.
 */
package com.calbera.pocketfitness.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.calbera.pocketfitness.utils.AppRouter;
import com.calbera.pocketfitness.utils.UserPrefs;

/**
 * Routes flagged 2 need membership: a logged-in user without it gets the pay screen instead, with
 * the route as its next page (LoginInterceptor runs first and handles the logged-out user).
 */
@Interceptor(priority = 2)
public class LoginAndPayInterceptor implements IInterceptor {

    private Context context;

    @Override
    public void init(Context context) {
        // The interceptor outlives any one screen, so it keeps the application context rather than
        // the one passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        if (postcard.getExtra() == AppRouter.VALUE_TWO && !UserPrefs.isMember(context)) {
            // Without a login no pay screen opens here; the route is only interrupted.
            if (UserPrefs.isLoggedIn(context)) {
                AppRouter.navigateToPayWithNext(LoginInterceptor.contextOf(postcard, context),
                        LoginInterceptor.routeUri(postcard), LoginInterceptor.fromPage(postcard));
            }
            // The interrupt runs after the pay screen is started, so the user lands on pay and the
            // protected page never opens.
            callback.onInterrupt(new IllegalStateException("membership required for " + postcard.getPath()));
            return;
        }
        callback.onContinue(postcard);
    }
}
