package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.BackendStub.empty;
import static stubserver.BackendStub.ld;
import static stubserver.BackendStub.ldErr;
import static stubserver.BackendStub.list;
import static stubserver.BackendStub.now;
import static stubserver.BackendStub.o;
import static stubserver.BackendStub.str;

/**
 * Stands in for the app's other backend services (HTTP): luckyDraw (sign-in, points, draws, coupons, ads), devlogs,
 * mlog-service, door-service, notification-service, the app update and game json, and the files they link to.
 */
final class OtherServices {
    private static final String L = "/luckyDraw/";
    private final BackendStub b;

    OtherServices(BackendStub b) {
        this.b = b;
    }

    void routes(Map<String, BackendStub.Handler> m) {
        // ---- points and sign-in ----
        m.put(L + "smartnews/phone/user/registGiveIntegral", r -> {
            JsonObject u = b.userBy("phone", r.phone());
            if (u == null) return ldErr("用户不存在");
            if (u.has("registGiven")) return ldErr("已领取过注册积分");
            u.addProperty("registGiven", true);
            return ld(o("integral", addPoints(u, b.st.get("registerIntegral").getAsInt())), "注册赠送积分成功");
        });
        m.put(L + "user/integral/getUserIntegral", r -> {
            JsonObject u = b.userBy("phone", r.phone());
            return u == null ? ldErr("用户不存在") : ld(o("integral", u.get("integral").getAsInt()), "成功");
        });
        m.put(L + "user/integral/completeTask", r -> {
            JsonObject u = b.userBy("phone", r.phone());
            String task = r.s("taskid"), today = day(new Date());
            JsonElement pts = b.st.getAsJsonObject("integralTasks").get(String.valueOf(task));
            if (u == null || pts == null) return ldErr("任务不存在");
            if (!b.all("taskDone", x -> r.phone().equals(str(x, "phone")) && task.equals(str(x, "taskid")) && today.equals(str(x, "date"))).isEmpty()) {
                return ldErr("今日任务已完成");
            }
            b.arr("taskDone").add(o("phone", r.phone(), "taskid", task, "date", today));
            return ld(o("integral", addPoints(u, pts.getAsInt())), "任务完成");
        });
        m.put(L + "signRule/findSignActivity", r -> ld(b.arr("signActivities"), "成功"));
        m.put(L + "signRecord/getDaysAndNextDay", r -> {
            int days = streak(r.phone());
            String t = now();
            boolean in = !b.all("signActivities", x -> t.compareTo(str(x, "startTime")) >= 0 && t.compareTo(str(x, "endTime")) <= 0).isEmpty();
            return ld(o("days", days, "next", 7 - days % 7, "inActivityTime", in), "成功");
        });
        m.put(L + "signRecord/getSignRecordPageByCond", r -> {
            String month = String.valueOf(r.s("monthDate"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : b.all("signs", x -> r.phone().equals(str(x, "phone")) && str(x, "createTime").startsWith(month))) {
                out.add(MobileService.copy(s, "createTime"));
            }
            return ld(o("records", list(out), "total", out.size()), "成功");
        });
        m.put(L + "signRecord/saveSignRecord", r -> {
            String phone = r.phone(), today = day(new Date());
            if (phone == null) return ldErr("用户不存在");
            if (!b.all("signs", x -> phone.equals(str(x, "phone")) && str(x, "createTime").startsWith(today)).isEmpty()) return ldErr("今天已经签到过了");
            b.arr("signs").add(o("phone", phone, "uid", r.s("uid"), "createTime", now()));
            int days = streak(phone);
            boolean isCom = days % 7 != 0;
            if (!isCom) b.arr("joinDraws").add(o("luckyId", "L" + b.nextId(), "phone", phone, "createTime", now(), "ruleDays", "7", "status", "0"));
            return ld(o("days", days, "isCom", isCom), "签到成功");
        });

        // ---- draws, prizes, coupons ----
        m.put(L + "activity/msg/page", r -> pageOf("drawMsgs", r.phone(), null, r.i("pageIndex", 0), r.i("pageSize", 10)));
        m.put(L + "activity/msg/setMsgRead", r -> {
            JsonObject x = b.find("drawMsgs", "id", r.s("msgId"));
            if (x == null) return ldErr("消息不存在");
            x.addProperty("status", 1);
            return ld(null, "成功");
        });
        m.put(L + "signWinprizePeople/getWinprizePageByCond", r -> pageOf("winPrizes", r.phone(), r.s("status"), r.i("pageNo", 0), r.i("pageSize", 15)));
        m.put(L + "signJoinLuckdraw/getsignJoinLuckdrawPageByCond", r -> pageOf("joinDraws", r.phone(), null, r.i("pageNo", 0), r.i("pageSize", 15)));
        m.put(L + "signWinprizePeopleInfo/getWinPeopleInfoPageByCond", r -> pageOf("addresses", r.phone(), null, r.i("pageNo", 0), r.i("pageSize", 10)));
        m.put(L + "signWinprizePeopleInfo/saveSignWinprizePeopleInfo", r -> {
            if (empty(r.s("recAddress")) || empty(r.s("recUserName")) || empty(r.s("recPhone"))) return ldErr("请填写完整的收货信息");
            JsonObject a = r.s("id") == null ? null : b.find("addresses", "id", r.s("id"));
            if (a == null) {
                a = o("id", String.valueOf(b.nextId()), "phone", r.phone(), "uid", r.s("uid"));
                b.arr("addresses").add(a);
            }
            for (String k : new String[]{"recAddress", "recUserName", "recPhone"}) a.addProperty(k, r.s(k));
            return ld(o("id", str(a, "id")), "保存成功");
        });
        m.put(L + "drawPeople/queryDrawPeople", r -> {
            expireCoupons();
            return pageOf("coupons", r.phone(), r.s("status"), r.i("pageNo", 0), r.i("pageSize", 10));
        });
        m.put(L + "drawPeople/getPeopleDetail", r -> {
            expireCoupons();
            JsonObject c = b.find("coupons", "id", r.s("id"));
            return c == null ? ldErr("优惠券不存在") : ld(c, "成功");
        });
        m.put(L + "mer/createQr", r -> {
            JsonObject c = b.find("coupons", "pcode", r.s("dpId"));
            return c == null ? ldErr("优惠券不存在") : ld(o("qr", "COUPON:" + str(c, "pcode")), "成功");
        });

        // ---- ads ----
        m.put(L + "adv/switch/getAdvertSwitchStatus", r -> ld(b.st.get("adConfig"), "成功"));
        m.put(L + "banner/getBannerNoExpire", r -> {
            String t = now();
            return ld(list(b.all("banners", x -> "1".equals(str(x, "bannerStatus")) && !x.get("delFlag").getAsBoolean()
                    && t.compareTo(str(x, "expireTime")) < 0 && matches(str(x, "cityId"), r.s("cityId")) && matches(str(x, "cmutyId"), r.s("cmutyId")))), "成功");
        });
        m.put("/devlogs-service/ad/addAdCensus", r -> {
            b.arr("adCensus").add(r.json);
            return ld(null, "成功");
        });
        m.put("/devlogs-service/day/life/upReport", r -> {
            b.arr("activeReports").add(o("phone", r.s("phone"), "platform", r.s("platform"), "time", now()));
            return ld(null, "成功");
        });

        // ---- logs, push token, small door devices ----
        m.put("/mlog-service/applog/login", r -> log("loginLogs", r));
        m.put("/mlog-service/applog/active", r -> log("behaviorLogs", r));
        m.put("/notification-service/api/addUserPushToken", r -> {
            b.arr("pushTokens").remove(b.find("pushTokens", "deviceId", r.s("deviceId")));
            b.arr("pushTokens").add(r.json);
            return o("code", 200, "msg", "成功");
        });
        m.put("/door-service/door_batch/synch", r -> {
            JsonObject d = b.find("doors", "device", r.s("dcode"));
            if (d == null) return o("code", 2, "msg", "设备不存在");
            Set<String> houses = new HashSet<>();
            for (JsonObject h : b.all("houses", "cmutyId", str(d, "cmutyId"))) {
                if (empty(str(d, "strictId")) || "0".equals(str(d, "strictId")) || str(d, "strictId").equals(str(h, "strictId"))) houses.add(str(h, "houseId"));
            }
            JsonArray codes = new JsonArray();
            for (JsonElement c : b.arr("cards")) {
                for (JsonElement h : c.getAsJsonObject().getAsJsonArray("houseIds")) if (houses.contains(h.getAsString())) codes.add(c.getAsJsonObject().get("code"));
            }
            return o("code", 1, "msg", "成功", "data", o("codes", codes));
        });

        // ---- app update, game switch and files ----
        m.put("/app.json", r -> b.st.get("appUpdate"));
        m.put("/appGame/appGameStatusJson.json", r -> b.st.get("game"));
        m.put("/files/{name}", r -> {
            String n = r.s("name");
            return b.files.getOrDefault(n, n.endsWith(".apk") ? "stand-in apk".getBytes(StandardCharsets.UTF_8) : BackendStub.PNG);
        });
    }

    private JsonObject pageOf(String name, String phone, String status, int page, int size) {
        List<JsonObject> l = BackendStub.newestFirst(b.all(name, x -> phone != null && phone.equals(str(x, "phone"))
                && (empty(status) || status.equals(str(x, "status")))), "createTime");
        return ld(o("records", list(BackendStub.page(l, page, size)), "total", l.size()), "成功");
    }

    /** A usable coupon (status 0) whose validEndTime has passed is expired (status 1). */
    private void expireCoupons() {
        String t = now();
        for (JsonObject c : b.all("coupons", x -> "0".equals(str(x, "status")) && !empty(str(x, "validEndTime")) && t.compareTo(str(x, "validEndTime")) > 0)) {
            c.addProperty("status", "1");
        }
    }

    private JsonObject log(String name, Req r) {
        b.arr(name).add(r.json != null ? r.json : o("raw", r.body));
        return o("code", 1, "msg", "成功");
    }

    private int addPoints(JsonObject u, int n) {
        int total = u.get("integral").getAsInt() + n;
        u.addProperty("integral", total);
        return total;
    }

    private int streak(String phone) {
        Set<String> days = new HashSet<>();
        for (JsonObject s : b.all("signs", "phone", phone)) days.add(str(s, "createTime").substring(0, 10));
        long t = System.currentTimeMillis();
        if (!days.contains(day(new Date(t)))) t -= 86400000L;
        int n = 0;
        while (days.contains(day(new Date(t - n * 86400000L)))) n++;
        return n;
    }

    private static boolean matches(String want, String have) {
        return empty(want) || want.equals(have);
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
