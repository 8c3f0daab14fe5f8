/*
 * Copies launch-intent extras into the route-injected fields of the LessonDetailsActivity passed
 * to inject. Each string field keeps its current value when the intent has no extras bundle or
 * lacks that key.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class LessonDetailsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LessonDetailsActivity substitute = (LessonDetailsActivity)target;
    substitute.lessonId = substitute.getIntent().getExtras() == null ? substitute.lessonId : substitute.getIntent().getExtras().getString("lesson_id", substitute.lessonId);
    substitute.locked = substitute.getIntent().getExtras() == null ? substitute.locked : substitute.getIntent().getExtras().getString("locked", substitute.locked);
    substitute.trySee = substitute.getIntent().getExtras() == null ? substitute.trySee : substitute.getIntent().getExtras().getString("trysee", substitute.trySee);
    // Intent.getBooleanExtra already returns the default when there are no extras, so no bundle
    // check is needed. canDoIt therefore stays at its initial true unless the extra says
    // otherwise.
    substitute.canDoIt = substitute.getIntent().getBooleanExtra("lesson_can_do_it", substitute.canDoIt);
    substitute.lessonFrom = substitute.getIntent().getExtras() == null ? substitute.lessonFrom : substitute.getIntent().getExtras().getString("lesson_from", substitute.lessonFrom);
  }
}
