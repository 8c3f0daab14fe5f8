/*
 * Fills WebActivity's h5Uri and h5Title from the launching intent's h5_uri and h5_title extras.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity) target;
    // When there are no extras, or a key is missing, the field keeps its current value, because
    // that value is passed as the default.
    substitute.h5Uri = substitute.getIntent().getExtras() == null ? substitute.h5Uri : substitute.getIntent().getExtras().getString("h5_uri", substitute.h5Uri);
    substitute.h5Title = substitute.getIntent().getExtras() == null ? substitute.h5Title : substitute.getIntent().getExtras().getString("h5_title", substitute.h5Title);
  }
}
