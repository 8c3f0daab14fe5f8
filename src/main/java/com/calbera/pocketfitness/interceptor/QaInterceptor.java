/*
 * Passes every route on unchanged. At priority 3 it runs after the login check at 1 and the
 * membership check at 2.
 */
package com.calbera.pocketfitness.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

/**
 * Third interceptor of the route table. The questionnaire route (/app/qa, flag 1) is open to
 * logged-out users (LoginInterceptor lets it through), and no caller implies a further rule, so every
 * route continues.
 */
@Interceptor(priority = 3)
public class QaInterceptor implements IInterceptor {

    @Override
    public void init(Context context) {
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // Even a pass-through must call onContinue, because the route goes on only once every
        // interceptor has called back.
        callback.onContinue(postcard);
    }
}
