/*
 * Supplies the router with three interceptor classes for the app module, each under its own
 * integer key from 1 to 3. loadInto only fills the caller's map and creates no interceptor
 * instances itself.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.calbera.pocketfitness.interceptor.LoginAndPayInterceptor;
import com.calbera.pocketfitness.interceptor.LoginInterceptor;
import com.calbera.pocketfitness.interceptor.QaInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(1, LoginInterceptor.class);
    interceptors.put(2, LoginAndPayInterceptor.class);
    interceptors.put(3, QaInterceptor.class);
  }
}
