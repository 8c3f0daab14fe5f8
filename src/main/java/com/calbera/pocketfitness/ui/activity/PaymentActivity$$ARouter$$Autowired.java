/*
 * Copies the "params_from_page" intent extra into PaymentActivity.fromPage when inject is called
 * with that activity, keeping the field's current value when the intent has no extras bundle or no
 * such key.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PaymentActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PaymentActivity substitute = (PaymentActivity)target;
    // getString with a default returns substitute.fromPage when the key is absent, so a missing
    // extra never clears an existing value.
    substitute.fromPage = substitute.getIntent().getExtras() == null ? substitute.fromPage : substitute.getIntent().getExtras().getString("params_from_page", substitute.fromPage);
  }
}
