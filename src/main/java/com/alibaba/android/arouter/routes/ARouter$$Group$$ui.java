/*
 * Registers two activity routes of the "ui" group. The dialog route carries a parameter-type map,
 * so its two named extras are typed when injected, while the splash route passes null and has
 * none.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.dramelia.android.smartcommunity.ui.GlobalDialogActivity;
import com.dramelia.android.smartcommunity.ui.SplashActivity;
import java.lang.Override;
import java.lang.String;
import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$ui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    Map<String, Integer> params = new HashMap<>();
    // Values are TypeKind ordinals (8 = STRING).
    params.put("winningTip", 8);
    params.put("winningImage", 8);
    // Lookups match paths as exact strings, so callers must spell these paths exactly as written
    // here.
    atlas.put("/ui/globaldialogActivty", RouteMeta.build(RouteType.ACTIVITY, GlobalDialogActivity.class, "/ui/globaldialogActivty", "ui", params, -1, -2147483648));
    atlas.put("/ui/splashavtivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/ui/splashavtivity", "ui", null, -1, -2147483648));
  }
}
