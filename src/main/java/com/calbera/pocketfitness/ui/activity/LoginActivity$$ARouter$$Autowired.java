/*
 * Copies the next_page_uri and params_from_page extras of the launching intent into
 * LoginActivity's public fields when ARouter injects it. When the intent carries no extras, or a
 * key is absent, getString's default returns the field's current value, so each field keeps what
 * it already held.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LoginActivity substitute = (LoginActivity)target;
    substitute.nextPageUri = substitute.getIntent().getExtras() == null ? substitute.nextPageUri : substitute.getIntent().getExtras().getString("next_page_uri", substitute.nextPageUri);
    substitute.paramsFromPage = substitute.getIntent().getExtras() == null ? substitute.paramsFromPage : substitute.getIntent().getExtras().getString("params_from_page", substitute.paramsFromPage);
  }
}
