/*
 * Copies the lesson_more_id string extra from the target LessonMoreActivity's launch intent into
 * its lessonId field. The field's current value is kept when the intent has no extras or lacks
 * that key.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class LessonMoreActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LessonMoreActivity substitute = (LessonMoreActivity)target;
    substitute.lessonId = substitute.getIntent().getExtras() == null ? substitute.lessonId : substitute.getIntent().getExtras().getString("lesson_more_id", substitute.lessonId);
  }
}
