package com.huawei.hms.support.api.game.a;

import com.huawei.hms.support.log.a_2;

class r implements com.huawei.hms.support.api.game.b.q.a {
    final k a;

    r(k owner) {
        a = owner;
    }

    @Override
    public void a(int result, String data) {
        if (data == null) {
            a_2.d("FloatWindowManager", "getBuoyRedInfo resp is null");
            return;
        }
        a_2.b("FloatWindowManager", "getBuoyRedInfo onResult result:" + result + ", data:" + data);
        a.a(data);
    }
}
