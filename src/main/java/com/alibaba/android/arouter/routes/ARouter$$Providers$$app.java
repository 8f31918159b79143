/*
 * Indexes the same two provider classes as the "service" group, but keys each by the fully
 * qualified name of the library service interface it implements, so a lookup by interface type
 * finds it. Each RouteMeta repeats the path and group used in the group class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.dramelia.android.smartcommunity.server.ARouterSerialization;
import com.dramelia.android.smartcommunity.server.OverAllDegradeService;
import java.lang.Override;
import java.lang.String;
import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key must equal the interface's full name exactly, or lookups by that type find nothing.
    providers.put("com.alibaba.android.arouter.facade.service.DegradeService", RouteMeta.build(RouteType.PROVIDER, OverAllDegradeService.class, "/service/degrade", "service", null, -1, -2147483648));
    providers.put("com.alibaba.android.arouter.facade.service.SerializationService", RouteMeta.build(RouteType.PROVIDER, ARouterSerialization.class, "/service/json", "service", null, -1, -2147483648));
  }
}
