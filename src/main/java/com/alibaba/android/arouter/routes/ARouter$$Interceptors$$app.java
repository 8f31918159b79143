/*
 * Registers a single interceptor class under key 1, which ARouter reads as that interceptor's
 * priority; the map holds classes, not instances.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.dramelia.android.smartcommunity.Interceptor.ArouterInterceptor;
import java.lang.Class;
import java.lang.Integer;
import java.lang.Override;
import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(1, ArouterInterceptor.class);
  }
}
