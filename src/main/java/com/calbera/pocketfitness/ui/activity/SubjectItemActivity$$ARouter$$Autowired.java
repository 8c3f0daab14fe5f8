/*
 * Copies the "sid" string extra from the launching intent into SubjectItemActivity.subjectId when
 * ARouter injects the activity. If the intent has no extras bundle, or the bundle has no "sid"
 * key, the field keeps the value it already had.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SubjectItemActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SubjectItemActivity substitute = (SubjectItemActivity)target;
    substitute.subjectId = substitute.getIntent().getExtras() == null ? substitute.subjectId : substitute.getIntent().getExtras().getString("sid", substitute.subjectId);
  }
}
