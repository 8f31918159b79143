/*
 * When ARouter injects GlobalDialogActivity, copies the "winningTip" and "winningImage" string
 * extras from its launch Intent into the matching public fields. If the extras bundle is missing,
 * or a key is missing from it, the field keeps its current value. The serialization service is
 * looked up on each call.
 */
package com.dramelia.android.smartcommunity.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class GlobalDialogActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    GlobalDialogActivity substitute = (GlobalDialogActivity)target;
    substitute.winningTip = substitute.getIntent().getExtras() == null ? substitute.winningTip : substitute.getIntent().getExtras().getString("winningTip", substitute.winningTip);
    substitute.winningImage = substitute.getIntent().getExtras() == null ? substitute.winningImage : substitute.getIntent().getExtras().getString("winningImage", substitute.winningImage);
  }
}
