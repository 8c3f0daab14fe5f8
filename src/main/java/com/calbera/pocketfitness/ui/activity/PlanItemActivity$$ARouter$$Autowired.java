/*
 * Copies the "pid" extra of the launching intent into PlanItemActivity.planId during ARouter
 * injection, keeping the field's current value when the intent has no extras or no such key.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlanItemActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PlanItemActivity substitute = (PlanItemActivity)target;
    substitute.planId = substitute.getIntent().getExtras() == null ? substitute.planId : substitute.getIntent().getExtras().getString("pid", substitute.planId);
  }
}
