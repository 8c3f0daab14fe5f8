/*
 * Copies the "pid" string extra from a ScheduleActivity's launch intent into its pid field when
 * inject is called, and keeps the field's current value when the intent has no extras or no such
 * key.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ScheduleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ScheduleActivity substitute = (ScheduleActivity)target;
    substitute.pid = substitute.getIntent().getExtras() == null ? substitute.pid : substitute.getIntent().getExtras().getString("pid", substitute.pid);
  }
}
