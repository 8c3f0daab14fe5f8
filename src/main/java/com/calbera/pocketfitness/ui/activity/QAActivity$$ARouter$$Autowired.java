/*
 * Fills QAActivity's fromPage from the launching intent's extras under "params_from_page". The
 * field keeps its current value when there are no extras or the key is absent.
 */
package com.calbera.pocketfitness.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class QAActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        QAActivity substitute = (QAActivity)target;
        substitute.fromPage = substitute.getIntent().getExtras() == null ? substitute.fromPage : substitute.getIntent().getExtras().getString("params_from_page", substitute.fromPage);
    }
}
