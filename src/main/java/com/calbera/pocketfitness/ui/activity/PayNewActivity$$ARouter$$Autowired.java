/*
 * Copies two string extras from the launching intent, keyed "next_page_uri" and
 * "params_from_page", into the matching public fields of a PayNewActivity. When the intent has no
 * extras, or a key is missing, the field keeps the value it already had.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PayNewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a PayNewActivity, because any other object makes this cast throw a
    // ClassCastException.
    PayNewActivity substitute = (PayNewActivity)target;
    substitute.nextPageUri = substitute.getIntent().getExtras() == null ? substitute.nextPageUri : substitute.getIntent().getExtras().getString("next_page_uri", substitute.nextPageUri);
    substitute.paramsFromPage = substitute.getIntent().getExtras() == null ? substitute.paramsFromPage : substitute.getIntent().getExtras().getString("params_from_page", substitute.paramsFromPage);
  }
}
