/*
 * Registers the mobile-service routes into BackendStub's route map. Each handler runs under the
 * state lock, reads request values from Req, and reads or edits the shared arrays through
 * BackendStub's lookups, which hand back the stored objects. What a user may see and do follows
 * from the residents rows matched by the user's phone. Each row names a house, whose community and
 * strictId decide door access, family lists, door passwords and the communities returned at login.
 * Rows flagged pending stay out of those lookups until an SMS code confirms them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.BackendStub.empty;
import static stubserver.BackendStub.err;
import static stubserver.BackendStub.list;
import static stubserver.BackendStub.now;
import static stubserver.BackendStub.o;
import static stubserver.BackendStub.ok;
import static stubserver.BackendStub.str;
import static stubserver.BackendStub.v1;

/** Stands in for the app's mobile-service backend (HTTP): login, houses, doors, messages, feedback, face. */
final class MobileService {
    private static final String M = "/mobile-service/";
    /**
     * Fields copied from a door row for mobile_apps/doors; any other fields, such as cmutyId, are
     * left out.
     */
    private static final String[] DOOR = {"deviceId", "dtype", "device", "name", "state", "bigType", "dev_mac", "dev_key", "wx_ekey", "dev_type"};
    private final BackendStub b;

    MobileService(BackendStub b) {
        this.b = b;
    }

    void routes(Map<String, BackendStub.Handler> m) {
        // ---- account ----
        m.put(M + "app/code/{phone}", r -> {
            // Exempt from the session check. A code is sent only to a phone known as a user or a
            // resident; 13800001234 passes the format check of 1 followed by ten digits. The
            // recordId returned is a fresh id unrelated to the code.
            String phone = r.s("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return v1(false, null, "手机号格式不正确");
            if (b.userBy("phone", phone) == null && b.find("residents", "phone", phone) == null) return v1(false, null, "该手机号未注册");
            b.newSms(phone);
            return v1(true, String.valueOf(b.nextId()), "验证码已发送");
        });
        m.put(M + "app/loginSubmitv2", r -> {
            String phone = r.s("phone"), code = r.s("code");
            if (phone == null || !phone.matches("1\\d{10}")) return o("code", "05", "msg", "手机号格式不正确");
            JsonObject u = b.userBy("phone", phone);
            // Without a code this re-validates an existing session. The token comes from the
            // parameter, or else from the request's own token, and must map to this phone's uid;
            // the same token is then returned.
            if (code == null) {
                String token = r.s("token") != null ? r.s("token") : r.token;
                String uid = token == null ? null : str(b.st.getAsJsonObject("tokens"), token);
                return u != null && str(u, "uid").equals(uid) ? login(u, token) : o("code", "02", "msg", "登录已失效，请重新登录");
            }
            // "88889999" is accepted in place of an SMS code only for a phone that oneLoginCheck
            // has flagged. Nothing here clears the flag, so it lasts until reset.
            boolean oneClick = "88889999".equals(code) && b.st.getAsJsonObject("oneClick").has(phone);
            if (!oneClick && !b.useSms(phone, code)) return o("code", "05", "msg", "验证码错误");
            // An unknown phone becomes a new user at its first code login. The name comes from a
            // matching resident, or else is "用户" plus the last four digits, so 13800001234 gives
            // 用户1234. firstLogin makes login answer code 04.
            if (u == null) {
                JsonObject res = b.find("residents", "phone", phone);
                u = o("uid", String.valueOf(b.nextId()), "phone", phone, "uname", res != null ? str(res, "name") : "用户" + phone.substring(7), "pwd", "",
                        "firstLogin", true, "integral", 0);
                b.arr("users").add(u);
            }
            // A null token makes login issue a fresh one, which ends the user's other sessions.
            return login(u, null);
        });
        m.put(M + "app/pwdLoginSubmit", r -> {
            JsonObject u = b.userBy("phone", r.s("phone"));
            if (u == null) return o("code", "05", "msg", "该手机号未注册");
            // A user without a password can only log in by SMS code.
            if (empty(str(u, "pwd"))) return o("code", "05", "msg", "未设置密码，请使用验证码登录");
            return str(u, "pwd").equals(r.s("pwd")) ? login(u, null) : o("code", "05", "msg", "密码错误");
        });
        m.put(M + "app/oneLoginCheck", r -> {
            // String.valueOf turns a missing key into "null", which fails the pattern. The prefix
            // "onetoken:" is 9 characters, so "onetoken:13800001234" yields 13800001234, which is
            // then flagged in oneClick for loginSubmitv2.
            String key = String.valueOf(r.s("phoneKey"));
            if (!key.matches("onetoken:1\\d{10}")) return o("code", "0", "msg", "一键登录校验失败");
            String phone = key.substring(9);
            b.st.getAsJsonObject("oneClick").addProperty(phone, true);
            return o("code", "1", "msg", "成功", "data", phone);
        });
        m.put(M + "app/setPwd", r -> {
            String pwd = r.s("pwd");
            if (pwd == null || pwd.length() < 6) return err("密码不能少于6位");
            if (!pwd.equals(r.s("confirmPwd"))) return err("两次输入的密码不一致");
            // r.user is set because this route requires a session. Clearing firstLogin moves later
            // logins from code 04 to 01.
            r.user.addProperty("pwd", pwd);
            r.user.addProperty("firstLogin", false);
            return ok(null, "密码设置成功");
        });
        m.put(M + "app/sendVerify", r -> {
            String phone = r.s("phone");
            // Sends a code only to an unregistered phone, which is the new number that updatePhone
            // expects.
            if (phone == null || !phone.matches("1\\d{10}")) return err("手机号格式不正确");
            if (b.userBy("phone", phone) != null) return err("该手机号已注册");
            b.newSms(phone);
            return ok(null, "验证码已发送");
        });
        m.put(M + "app/updatePhone", r -> {
            String old = str(r.user, "phone"), neu = r.s("newPhone");
            if (neu == null || b.userBy("phone", neu) != null) return err("该手机号已注册");
            if (!b.useSms(neu, r.s("code"))) return err("验证码错误");
            // Rewrites phone on every object in every top-level array of state, so residents,
            // cards, calls and other rows follow the user. The token and SMS maps are objects, not
            // arrays, and are left unchanged.
            for (Map.Entry<String, JsonElement> e : b.st.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                for (JsonElement x : e.getValue().getAsJsonArray()) {
                    if (x.isJsonObject() && old.equals(str(x.getAsJsonObject(), "phone"))) x.getAsJsonObject().addProperty("phone", neu);
                }
            }
            return ok(null, "手机号修改成功");
        });
        m.put(M + "phoneSys/save", r -> {
            // Replaces the stored row for this phone with r.json. When there is no earlier row,
            // remove gets null and removes nothing.
            b.arr("phoneSys").remove(b.find("phoneSys", "phone", r.s("phone")));
            b.arr("phoneSys").add(r.json);
            return ok(null, "保存成功");
        });

        // ---- house authentication ----
        m.put(M + "card_auth/cmutylist", r -> {
            JsonObject card = b.find("cards", "code", r.s("code"));
            if (card == null) return err("未找到该卡号对应的社区");
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement id : card.getAsJsonArray("houseIds")) {
                // The bound phone is reported only when the card belongs to another phone; the
                // caller's own card shows an empty phone.
                String bound = str(card, "phone").equals(r.phone()) ? "" : str(card, "phone");
                l.add(authInfo(b.find("houses", "houseId", id.getAsString()), bound));
            }
            return ok(list(l));
        });
        m.put(M + "card_auth/devcmutys", r -> {
            JsonObject door = b.find("doors", "device", r.s("dcode"));
            if (door == null) return err("未找到该设备");
            JsonObject c = b.find("communities", "cmutyId", str(door, "cmutyId"));
            JsonObject h = b.find("houses", "strictId", str(door, "strictId"));
            // Answers for the door's community with houseId 0, taking the strict name from the
            // first house that shares the door's strictId.
            return ok(o("cityName", str(c, "cityName"), "name", str(c, "name"), "cmutyId", c.get("cmutyId"), "houseId", 0,
                    "strictId", door.get("strictId"), "strict", h == null ? "" : str(h, "strict"), "phone", ""));
        });
        m.put(M + "card_auth/devcmd", r -> {
            JsonObject door = b.find("doors", "device", r.s("dcode"));
            if (door == null) return err("未找到该设备");
            // check_card requires this record, for the same phone and community, when no card code
            // is given.
            b.arr("deviceAuths").add(o("phone", r.phone(), "dcode", r.s("dcode"), "cmutyId", door.get("cmutyId"), "time", now()));
            return ok(null, "设备已进入授权状态");
        });
        m.put(M + "card_auth/send_cmd", r -> {
            // Only logs the request; nothing here completes an authentication.
            b.arr("slotCardRequests").add(o("phone", r.phone(), "dcode", r.s("dcode"), "time", now()));
            return ok(null, "请在门禁设备上刷卡完成认证");
        });
        m.put(M + "card_auth/check_card", r -> {
            String phone = str(r.user, "phone"), code = r.s("code"), room = r.s("roomNum");
            JsonObject house = null, card = null;
            // With a card code, the house must be one the card lists and must match both houseId
            // and roomNum. Without a code, a prior devcmd for this community is needed. The room
            // is then matched within the community, where an empty, "null" or "0" strictId accepts
            // any strict. When several houses match, the last one wins.
            if (code != null) {
                card = b.find("cards", "code", code);
                if (card == null) return err("卡号不存在");
                for (JsonElement id : card.getAsJsonArray("houseIds")) {
                    JsonObject h = b.find("houses", "houseId", id.getAsString());
                    if (id.getAsString().equals(r.s("houseId")) && h.get("roomNum").getAsString().equals(room)) house = h;
                }
            } else if (!b.all("deviceAuths", x -> phone.equals(str(x, "phone")) && str(x, "cmutyId").equals(r.s("cmutyId"))).isEmpty()) {
                for (JsonObject h : b.all("houses", "cmutyId", r.s("cmutyId"))) {
                    boolean strictOk = empty(r.s("strictId")) || "0".equals(r.s("strictId")) || str(h, "strictId").equals(r.s("strictId"));
                    if (strictOk && str(h, "roomNum").equals(room)) house = h;
                }
            }
            // Every attempt is logged, failures included.
            b.arr("authAttempts").add(o("phone", phone, "cmutyId", r.s("cmutyId"), "roomNum", room, "code", code, "ok", house != null, "time", now()));
            // Both outcomes use the success envelope: data 1 means no match and 2 means
            // authenticated.
            if (house == null) return ok(1, "房屋信息不匹配");
            String houseId = str(house, "houseId");
            // An owner row (utype 1) is added only when the phone has no confirmed row for this
            // house, so repeating the authentication adds nothing.
            if (b.all("residents", x -> houseId.equals(str(x, "houseId")) && phone.equals(str(x, "phone")) && !x.has("pending")).isEmpty()) {
                // Validity comes from the card, or else one year ahead. 365L * 86400000 =
                // 31,536,000,000 ms, which exceeds the int range and needs the long literal.
                String until = card != null ? str(card, "usedTime") : BackendStub.fmt(new Date(System.currentTimeMillis() + 365L * 86400000));
                b.arr("residents").add(o("ownerId", b.nextId(), "houseId", house.get("houseId"), "phone", phone, "name", str(r.user, "uname"),
                        "utype", 1, "usedTime", until, "cardNo", code));
            }
            // Binding the card to this phone makes cmutylist report it as the caller's own
            // afterwards.
            if (card != null) card.addProperty("phone", phone);
            return ok(2, "认证成功");
        });
        m.put(M + "house_card/findHouseCard", r -> {
            List<JsonObject> l = new ArrayList<>();
            // One entry per confirmed residents row of the caller's phone.
            for (JsonObject res : residents(r.phone())) {
                JsonObject h = b.find("houses", "houseId", str(res, "houseId"));
                JsonObject c = b.find("communities", "cmutyId", str(h, "cmutyId"));
                l.add(o("cmutyId", c.get("cmutyId"), "cmutyName", str(c, "name"), "usedTime", str(res, "usedTime"), "phone", str(res, "phone"),
                        "strict", str(h, "strict"), "cardNo", str(res, "cardNo")));
            }
            return ok(list(l));
        });
        // When the user has a replaceId, the reply carries replaceText as data and the replaceId
        // as msg.
        m.put(M + "replaceCard/repalceRecord", r -> r.user.has("replaceId")
                ? ok(r.user.get("replaceText"), str(r.user, "replaceId")) : ok(null, "无换卡记录"));

        // ---- family members ----
        m.put(M + "mobile_apps/house", r -> {
            List<JsonObject> l = new ArrayList<>();
            // Lists only houses in the given community where the caller is owner (utype 1).
            // account counts the confirmed members minus one, so an owner plus two family members
            // gives 2.
            for (JsonObject res : residents(str(r.user, "phone"))) {
                JsonObject h = b.find("houses", "houseId", str(res, "houseId"));
                if (!str(h, "cmutyId").equals(r.s("cmutyId")) || res.get("utype").getAsInt() != 1) continue;
                int account = members(str(h, "houseId")).size() - 1;
                l.add(o("houseId", h.get("houseId"), "account", account, "houseName", str(h, "houseName"), "usedTime", str(res, "usedTime")));
            }
            return ok(list(l));
        });
        m.put(M + "mobile_apps/house_user_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : members(r.s("houseId"))) {
                // The caller is left out of the member list.
                if (!x.get("phone").getAsString().equals(str(r.user, "phone"))) l.add(copy(x, "phone", "name", "utype", "houseId", "ownerId"));
            }
            return ok(list(l));
        });
        m.put(M + "mobile_apps/house_user_add", r -> {
            // Only an owner of the house may add a member. The new row is pending and takes the
            // owner's usedTime, and the code goes to the new member's phone for authChangeStatus
            // to confirm.
            JsonObject owner = ownerOf(r.user, r.s("houseId"));
            String phone = r.s("phone");
            if (owner == null) return err("您不是该房屋的业主");
            if (phone == null || !phone.matches("1\\d{10}")) return err("手机号格式不正确");
            long id = b.nextId();
            b.arr("residents").add(o("ownerId", id, "houseId", owner.get("houseId"), "phone", phone, "name", r.s("name"),
                    "utype", r.i("utype", 1), "usedTime", str(owner, "usedTime"), "cardNo", null, "pending", true));
            b.newSms(phone);
            return ok(o("ownerId", id), "验证码已发送");
        });
        m.put(M + "mobile_apps/authChangeStatus", r -> {
            // Confirms a pending member with the code sent to that member's phone. utype is taken
            // again from the request, defaulting to 1.
            JsonObject x = b.find("residents", "ownerId", r.s("ownerId"));
            if (x == null || !x.has("pending")) return err("没有待确认的成员");
            if (!b.useSms(str(x, "phone"), r.s("code"))) return err("验证码错误");
            x.remove("pending");
            x.addProperty("utype", r.i("utype", 1));
            return ok("添加成功", "添加成功");
        });
        m.put(M + "mobile_apps/removeFamily/{hostId}/{ownerId}", r -> {
            // hostId is the houseId. The row must belong to that house, and the caller must own
            // it.
            JsonObject x = b.find("residents", "ownerId", r.s("ownerId"));
            if (x == null || !str(x, "houseId").equals(r.s("hostId")) || ownerOf(r.user, r.s("hostId")) == null) return err("删除失败");
            b.arr("residents").remove(x);
            return ok("删除成功", "删除成功");
        });

        // ---- doors ----
        m.put(M + "mobile_apps/doors", r -> {
            List<JsonObject> l = new ArrayList<>();
            // Lists only the doors of the given community that canUse allows.
            for (JsonObject d : b.all("doors", "cmutyId", r.s("cmutyId"))) if (canUse(r.user, d) != null) l.add(copy(d, DOOR));
            return ok(list(l));
        });
        m.put(M + "mobile_batch/user_doors", r -> {
            JsonArray a = new JsonArray();
            // Device codes of usable doors across all communities.
            for (JsonObject d : b.all("doors", x -> canUse(r.user, x) != null)) a.add(d.get("device"));
            return ok(a);
        });
        m.put(M + "mobile_apps/appOpendoor", r -> {
            JsonObject d = b.find("doors", "device", r.s("device"));
            // An unknown door or no right gives state 2, and a visitor row (utype 3) gives state
            // 3. Only state 1 records an open.
            JsonObject res = d == null ? null : canUse(r.user, d);
            if (res == null) return o("code", 2, "msg", "您没有该门禁的开门权限", "success", false, "state", 2);
            if (res.get("utype").getAsInt() == 3) return o("code", 2, "msg", "访客请联系业主开门", "success", false, "state", 3);
            b.arr("opens").add(o("uid", str(r.user, "uid"), "phone", str(r.user, "phone"), "device", str(d, "device"), "way", "app", "time", now()));
            JsonObject win = o("code", 0);
            JsonObject prize = b.st.getAsJsonObject("openDoorPrize");
            // The open-door prize, when present in state, is granted once per user. The first open
            // creates a coupon and a winResult with code 1; later opens get winResult code 0.
            if (prize != null && !r.user.has("doorPrizeGiven")) {
                r.user.addProperty("doorPrizeGiven", true);
                String pcode = "PC" + b.nextId();
                b.arr("coupons").add(o("id", pcode, "phone", str(r.user, "phone"), "aname", str(prize, "aname"), "validEndTime", str(prize, "validEndTime"),
                        "used", false, "status", "0", "type", "0", "pcode", pcode, "createTime", now(), "peopleProduct", prize.get("peopleProduct")));
                win = o("code", 1, "prizeId", prize.get("prizeId"), "appImg", str(prize, "appImg"), "appDetailImg", str(prize, "appDetailImg"), "pcode", pcode);
            }
            return o("code", 1, "msg", "开门成功", "success", true, "state", 1, "winResult", win);
        });
        m.put(M + "door/pwd/mobile/doorpwd", r -> {
            // Collects the distinct strictIds of the caller's houses in the community. Each gets
            // four fresh six-digit passwords, returned in attach and stored with uid and the
            // millisecond recordId.
            Set<String> stricts = new LinkedHashSet<>();
            for (JsonObject res : residents(str(r.user, "phone"))) {
                JsonObject h = b.find("houses", "houseId", str(res, "houseId"));
                if (str(h, "cmutyId").equals(r.s("cmutyId"))) stricts.add(str(h, "strictId"));
            }
            if (stricts.isEmpty()) return v1(false, null, "您在该社区没有房屋");
            String recordId = String.valueOf(System.currentTimeMillis());
            JsonArray attach = new JsonArray();
            for (String sid : stricts) {
                JsonObject p = o("strict", str(b.find("houses", "strictId", sid), "strict"), "strictId", sid, "pwd", digits(), "hpwd", digits(),
                        "dpwd", digits(), "pwd15Min", digits());
                attach.add(p);
                JsonObject saved = p.deepCopy();
                saved.addProperty("uid", str(r.user, "uid"));
                saved.addProperty("recordId", recordId);
                b.arr("doorPwds").add(saved);
            }
            JsonObject out = v1(true, recordId, "获取成功");
            out.add("attach", attach);
            return out;
        });

        // ---- door-station calls ----
        m.put(M + "umengMsg/queryByPage", r -> {
            // pageNow counts from 1 here, hence the minus one. pageNow 2 with size 10 gives the
            // 11th to 20th call, newest first.
            List<JsonObject> l = BackendStub.newestFirst(b.all("calls", "phone", r.phone()), "createTime");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : BackendStub.page(l, r.i("pageNow", 1) - 1, r.i("size", 10))) {
                out.add(copy(c, "id", "status", "createTime", "sendTime", "cmutyName", "strict", "dcode", "picUrl"));
            }
            return ok(list(out));
        });
        m.put(M + "umengMsg/send_cmd", r -> {
            JsonObject c = b.find("calls", "id", r.s("id"));
            int status = r.i("status", 3);
            // Only a call still at status 0 can be answered, so a second answer gets code 2.
            // status defaults to 3: 1 opens the door and records a call-way open, 2 refuses, and
            // any other value ignores the call.
            if (c == null || c.get("status").getAsInt() != 0) return o("code", 2, "msg", "该呼叫已处理", "msgType", 0);
            c.addProperty("status", status);
            c.addProperty("sendTime", now());
            if (status == 1) b.arr("opens").add(o("uid", str(r.user, "uid"), "phone", str(r.user, "phone"), "device", r.s("dcode"), "way", "call", "time", now()));
            return ok(null, status == 1 ? "开门成功" : status == 2 ? "已拒绝" : "已忽略");
        });

        // ---- notices and news ----
        m.put(M + "message/messageList", r -> {
            // Unlike queryByPage, pageNow is zero-based here. Rows must match both cmutyId and a
            // massageType equal to the type parameter.
            List<JsonObject> l = BackendStub.newestFirst(b.all("notices", x -> str(x, "cmutyId").equals(r.s("cmutyId"))
                    && str(x, "massageType").equals(r.s("type"))), "spendTime");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : BackendStub.page(l, r.i("pageNow", 0), r.i("size", 10))) {
                out.add(copy(n, "id", "title", "content", "spendTime", "read", "massageType"));
            }
            return ok(list(out));
        });
        m.put(M + "message/cmuty/{cmutyId}/{userHostId}/{pageIndex}", r -> {
            // Only massageType 1, ten per page, from a zero-based pageIndex.
            List<JsonObject> l = BackendStub.newestFirst(b.all("notices", x -> str(x, "cmutyId").equals(r.s("cmutyId"))
                    && "1".equals(str(x, "massageType"))), "spendTime");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : BackendStub.page(l, r.i("pageIndex", 0), 10)) {
                JsonObject x = copy(n, "title", "content", "read");
                // The space between date and time becomes T and a Z is appended, giving an
                // ISO-style stamp.
                x.addProperty("spendTime", str(n, "spendTime").replace(' ', 'T') + "Z");
                out.add(x);
            }
            // Rounds up, with at least one page: 0 rows give 1, 10 give 1 and 11 give 2.
            return o("content", list(out), "totalPages", Math.max(1, (l.size() + 9) / 10));
        });
        m.put(M + "drameliaInfo/pageInfo", r -> {
            // Rows with cmutyId "0" appear in every community. total counts all matches, not just
            // the page.
            List<JsonObject> l = b.all("infos", x -> "0".equals(str(x, "cmutyId")) || str(x, "cmutyId").equals(r.s("cmutyId")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : BackendStub.page(l, r.i("page", 0), r.i("size", 10))) out.add(copy(n, "id", "title", "date", "thumbnailList", "type"));
            return ok(o("total", l.size(), "data", list(out)));
        });

        // ---- feedback ----
        m.put(M + "feedback/manage/uppic", r -> {
            // Creates a draft feedback row whose fields are named after the uploaded parts and
            // hold their URLs. Drafts stay out of feedBackList until save, which takes the
            // returned id as feedId.
            if (r.files.isEmpty()) return v1(false, null, "请选择图片");
            long id = b.nextId();
            JsonObject f = o("feedId", id, "ownerId", str(r.user, "uid"), "draft", true);
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) f.addProperty(e.getKey(), b.saveFile("fb-" + id + "-" + e.getKey() + ".jpg", e.getValue()));
            b.arr("feedback").add(f);
            return v1(true, String.valueOf(id), "上传成功");
        });
        m.put(M + "feedback/manage/save", r -> {
            // An unknown or missing feedId starts a new row, and an ownerId parameter overrides
            // the caller's uid.
            JsonObject f = r.s("feedId") == null ? null : b.find("feedback", "feedId", r.s("feedId"));
            if (empty(r.s("content"))) return v1(false, null, "请输入反馈内容");
            if (f == null) {
                f = o("feedId", b.nextId());
                b.arr("feedback").add(f);
            }
            // Removing draft makes the row visible in feedBackList.
            f.remove("draft");
            f.addProperty("ownerId", r.s("ownerId") != null ? r.s("ownerId") : str(r.user, "uid"));
            f.addProperty("cmutyId", r.s("cmutyId"));
            f.addProperty("content", r.s("content"));
            f.addProperty("iphone", r.s("iphone"));
            f.addProperty("title", "");
            f.addProperty("spendTime", now());
            f.addProperty("feedBackFlag", 1);
            return v1(true, str(f, "feedId"), "提交成功");
        });
        m.put(M + "feedback/manage/delete/{feedid}", r -> {
            JsonObject f = b.find("feedback", "feedId", r.s("feedid"));
            // Only the owner, matched by uid, may delete.
            if (f == null || !str(f, "ownerId").equals(str(r.user, "uid"))) return v1(false, null, "反馈不存在");
            b.arr("feedback").remove(f);
            return v1(true, r.s("feedid"), "删除成功");
        });
        m.put(M + "feedback/feedBackList", r -> {
            // Drafts are excluded, and pageNow counts from 1.
            List<JsonObject> l = BackendStub.newestFirst(b.all("feedback", x -> !x.has("draft") && str(r.user, "uid").equals(str(x, "ownerId"))), "spendTime");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : BackendStub.page(l, r.i("pageNow", 1) - 1, r.i("size", 10))) {
                out.add(copy(f, "feedId", "cmutyId", "ownerId", "spendTime", "title", "content", "iphone", "feedBackFlag", "feedBackResult",
                        "pic1", "pic2", "pic3", "pic4"));
            }
            return ok(list(out));
        });

        // ---- face ----
        m.put(M + "face/get_faceImg", r -> {
            JsonObject f = b.find("faces", "uid", str(r.user, "uid"));
            // No face record answers success with null data; a rejected record gives code 2.
            if (f == null) return ok(null, "未上传人脸");
            if (f.has("rejected") && f.get("rejected").getAsBoolean()) return o("code", 2, "msg", "人脸认证未通过审核", "msgType", 0);
            // A record whose file is not in files, such as a seeded one or one whose upload reset
            // cleared, returns the built-in image.
            byte[] img = b.files.getOrDefault(str(f, "file"), BackendStub.PNG);
            return ok(Base64.getEncoder().encodeToString(img));
        });
        m.put(M + "face/update_img", r -> {
            byte[] img = r.files.get("file");
            if (img == null || img.length == 0) return err("请上传人脸照片");
            String uid = str(r.user, "uid");
            b.saveFile("face-" + uid + ".jpg", img);
            // Keeps at most one face record per uid: the old one is removed before the new one is
            // added.
            b.arr("faces").remove(b.find("faces", "uid", uid));
            b.arr("faces").add(o("uid", uid, "cmutyId", r.s("cmutyId"), "uname", r.s("uname"), "file", "face-" + uid + ".jpg", "time", now()));
            return ok(null, "上传成功");
        });
        m.put(M + "face/delete_img", r -> {
            b.arr("faces").remove(b.find("faces", "uid", str(r.user, "uid")));
            return ok("删除成功", "删除成功");
        });
        // Only checks that a file part is present; the reply data is an empty object.
        m.put(M + "face/detect_faceImg", r -> r.files.get("file") == null ? err("请上传图片") : ok(new JsonObject()));
    }

    private JsonObject login(JsonObject u, String token) {
        // The code is 04 while firstLogin is set, 03 when no password exists, and otherwise 01. A
        // given token is reused; otherwise a new one is issued.
        String code = u.get("firstLogin").getAsBoolean() ? "04" : empty(str(u, "pwd")) ? "03" : "01";
        return o("code", code, "msg", "登录成功", "uname", str(u, "uname"), "uid", str(u, "uid"),
                "token", token != null ? token : b.newToken(str(u, "uid")), "cmutys", cmutys(u));
    }

    private JsonArray cmutys(JsonObject u) {
        // One entry per confirmed residents row, so a community appears once for each of the
        // user's houses there. faced is 1 when the user has a face record.
        JsonArray a = new JsonArray();
        for (JsonObject res : residents(str(u, "phone"))) {
            JsonObject h = b.find("houses", "houseId", str(res, "houseId"));
            JsonObject c = b.find("communities", "cmutyId", str(h, "cmutyId"));
            JsonObject x = copy(c, "cmutyId", "name", "open", "pay", "cityId", "cityName", "unityId");
            x.add("ownerId", res.get("ownerId"));
            x.add("hostId", h.get("houseId"));
            x.addProperty("phone", str(c, "phone"));
            x.addProperty("utype", str(res, "utype"));
            x.add("build", h.get("build"));
            x.add("strictId", h.get("strictId"));
            x.addProperty("usedTime", str(res, "usedTime"));
            x.addProperty("faced", b.find("faces", "uid", str(u, "uid")) == null ? 0 : 1);
            a.add(x);
        }
        return a;
    }

    private List<JsonObject> residents(String phone) {
        // Confirmed rows for the phone; a null phone matches none.
        return b.all("residents", x -> !x.has("pending") && phone != null && phone.equals(str(x, "phone")));
    }

    private List<JsonObject> members(String houseId) {
        // All confirmed rows of the house, owner included.
        return b.all("residents", x -> !x.has("pending") && str(x, "houseId").equals(houseId));
    }

    private JsonObject ownerOf(JsonObject user, String houseId) {
        // The caller's confirmed owner row (utype 1) for the house, or null.
        for (JsonObject x : residents(str(user, "phone"))) if (str(x, "houseId").equals(houseId) && x.get("utype").getAsInt() == 1) return x;
        return null;
    }

    /** The user's resident record that lets them use this door, or null. */
    private JsonObject canUse(JsonObject user, JsonObject door) {
        for (JsonObject res : residents(str(user, "phone"))) {
            JsonObject h = b.find("houses", "houseId", str(res, "houseId"));
            String ds = str(door, "strictId");
            // A door with an empty, "null" or "0" strictId is open to the whole community;
            // otherwise its strictId must equal the house's. The first matching row is returned.
            if (str(h, "cmutyId").equals(str(door, "cmutyId")) && (empty(ds) || "0".equals(ds) || ds.equals(str(h, "strictId")))) return res;
        }
        return null;
    }

    private JsonObject authInfo(JsonObject h, String boundPhone) {
        JsonObject c = b.find("communities", "cmutyId", str(h, "cmutyId"));
        return o("cityName", str(c, "cityName"), "name", str(c, "name"), "cmutyId", c.get("cmutyId"), "houseId", h.get("houseId"),
                "strictId", h.get("strictId"), "strict", str(h, "strict"), "phone", boundPhone == null ? "" : boundPhone);
    }

    private String digits() {
        // Six digits, zero-padded, so 42 gives "000042".
        return String.format("%06d", (int) (Math.random() * 1000000));
    }

    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        // Missing keys are left out, and values are the source's element instances, not copies.
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }
}
