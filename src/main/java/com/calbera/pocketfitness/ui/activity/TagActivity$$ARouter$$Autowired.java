/*
 * Fills TagActivity.tagId from the "tid" extra and TagActivity.tagName from the "name" extra when
 * ARouter injects the activity. Each field keeps its current value when the intent has no extras
 * bundle or lacks that key, and the two reads do not depend on each other.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TagActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TagActivity substitute = (TagActivity)target;
    substitute.tagId = substitute.getIntent().getExtras() == null ? substitute.tagId : substitute.getIntent().getExtras().getString("tid", substitute.tagId);
    substitute.tagName = substitute.getIntent().getExtras() == null ? substitute.tagName : substitute.getIntent().getExtras().getString("name", substitute.tagName);
  }
}
