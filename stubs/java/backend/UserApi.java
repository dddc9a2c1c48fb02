// Stand-in for the app's own HTTP server (not served here): own profile, people lists and details,
// likes, blacklist, settings, evaluations, reports, location and the option lists.
package backend;

import backend.Http.Req;
import backend.Http.Router;
import backend.Store.Pic;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.m;

final class UserApi {
    private UserApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("GET", "/v2/userInfo", q -> me(s, q.user));
        r.user("GET", "/v1/user/editUser", q -> editInfo(s, q.user));
        r.user("GET", "/v2/user/contact", q -> m("wechat", q.user.wechat, "qq", q.user.qq));

        r.user("GET", "/v2/userTribe", q -> {
            User me = q.user;
            int sex = q.i("sex", 0);
            String city = q.p("city", "-1");
            int option = q.i("option", -1);
            String keyword = q.p("keyword", "").trim();
            List<User> list = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u.removed || u == me || u.status != 0 || u.sex == 0) continue;
                if (sex != 0 && u.sex != sex) continue;
                if (u.blacks.contains(me.id) || me.blacks.contains(u.id)) continue;
                if (u.privacy.getOrDefault("listHide", 0) == 1 && keyword.isEmpty()) continue;
                if (!city.isEmpty() && !"-1".equals(city) && !"0".equals(city) && !u.cityIds.contains(city)) continue;
                if (option == 1 && Store.vip(u) != 1) continue;
                if (option == 3 && u.real != 1 && u.goddess != 1) continue;
                if (!keyword.isEmpty() && !u.nickname.contains(keyword) && !String.valueOf(u.id).equals(keyword)) continue;
                list.add(u);
            }
            Comparator<User> order = option == 4
                    ? Comparator.comparingLong((User u) -> -u.createdAt)
                    : Comparator.comparingDouble((User u) -> s.km(me, u));
            if (q.i("online", 0) == 1) order = Comparator.comparingInt((User u) -> Store.online(u) ? 0 : 1).thenComparing(order);
            list.sort(order);
            List<Object> out = new ArrayList<>();
            for (User u : Store.page(list, q.i("page", 1), q.i("limit", 20))) out.add(s.card(me, u));
            return m("list", out);
        });

        r.user("GET", "/v2/person/simple", q -> {
            User t = s.need(q.i("targetUserId", 0));
            return m("targetUser", m("user_id", t.id, "avatar", Store.url(t.avatar), "nickname", t.nickname,
                    "sex", t.sex, "location_city", s.cityName(t), "gold", t.gold));
        });
        r.user("GET", "/v2/person/{id}", q -> person(s, q.user, q.pathInt(0)));

        r.user("GET", "/v1/people/like", q -> {
            List<User> list = new ArrayList<>();
            for (int id : q.user.likes) if (s.user(id) != null) list.add(s.user(id));
            List<Object> out = new ArrayList<>();
            for (User u : Store.page(list, q.i("page", 1), q.i("limit", 10))) out.add(s.card(q.user, u));
            return m("list", out);
        });
        r.user("POST", "/v1/people/like", q -> {
            User t = s.need(q.needInt("user_id"));
            if (t == q.user) throw fail("不能喜欢自己");
            boolean liked = q.user.likes.remove(t.id);
            if (!liked) q.user.likes.add(t.id);
            return new Http.Ok(m("action", liked ? 0 : 1), liked ? "已取消喜欢" : "已喜欢");
        });

        r.user("GET", "/v1/blackUser", q -> {
            List<User> list = new ArrayList<>();
            for (int id : q.user.blacks) if (s.user(id) != null) list.add(s.user(id));
            List<Object> out = new ArrayList<>();
            for (User u : Store.page(list, q.i("page", 1), q.i("limit", 10))) {
                out.add(m("userId", u.id, "avatar", Store.url(u.avatar), "nickname", u.nickname,
                        "vip", Store.vip(u), "goddess", u.goddess, "real", u.real));
            }
            return m("list", out);
        });
        r.user("POST", "/v1/blackUser", q -> {
            User t = s.need(q.needInt("user_id"));
            if (t == q.user) throw fail("不能拉黑自己");
            q.user.blacks.add(t.id);
            q.user.likes.remove(t.id);
            return new Http.Ok(null, "已加入黑名单");
        });
        r.user("DELETE", "/v1/blackUser", q -> {
            if (!q.user.blacks.remove(q.needInt("user_id"))) throw fail("该用户不在黑名单中");
            return new Http.Ok(null, "已移除黑名单");
        });

        r.user("GET", "/v1/setup/notify", q -> q.user.notify);
        r.user("PUT", "/v1/setup/notify", q -> setFlags(q, q.user.notify));
        r.user("GET", "/v1/setup/privacy", q -> q.user.privacy);
        r.user("PUT", "/v1/setup/privacy", q -> setFlags(q, q.user.privacy));

        r.user("GET", "/v1/evaluate", q -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : s.seedList("evaluateOptions")) {
                JsonObject o = e.getAsJsonObject();
                int n = q.user.evalCounts.getOrDefault(o.get("id").getAsInt(), 0);
                if (n > 0) out.add(m("tag", o.get("tag").getAsString(), "num", n));
            }
            return out;
        });
        r.user("GET", "/v1/evaluate/{id}", q -> {
            User t = s.need(q.pathVars.get(0));
            List<Object> out = new ArrayList<>();
            for (JsonElement e : s.seedList("evaluateOptions")) {
                JsonObject o = e.getAsJsonObject();
                int id = o.get("id").getAsInt();
                out.add(m("id", id, "tag", o.get("tag").getAsString(), "num", t.evalCounts.getOrDefault(id, 0), "select", false));
            }
            return out;
        });
        r.user("POST", "/v1/peopleEvaluate", q -> {
            User t = s.need(q.need("user_id"));
            if (t == q.user) throw fail("不能评价自己");
            if (t.evaluated.contains(q.user.id)) throw fail("您已评价过TA");
            List<String> opts = q.all("evaluate_options[]");
            if (opts.isEmpty()) throw fail("请选择评价");
            for (String o : new HashSet<>(opts)) {
                int id = Integer.parseInt(o.trim());
                if (s.seedItem("evaluateOptions", "id", String.valueOf(id)) == null) throw fail("评价选项无效");
                t.evalCounts.merge(id, 1, Integer::sum);
            }
            t.evaluated.add(q.user.id);
            return new Http.Ok(null, "评价成功");
        });

        r.user("POST", "/v2/peopleReport", q -> {
            User t = s.need(q.needInt("user_id"));
            s.reports.add(m("kind", "user", "from", q.user.id, "target", t.id, "reason", q.need("reason"),
                    "remark", q.p("remark", ""), "images", nonEmpty(q.all("images[]"))));
            return new Http.Ok(null, "举报成功");
        });
        r.user("POST", "/v2/chatter/recommend", q -> {
            User t = s.need(q.needInt("targetUserId"));
            s.reports.add(m("kind", "recommend", "from", q.user.id, "target", t.id, "cause", q.p("cause", ""),
                    "reason", q.p("reason", ""), "photos", nonEmpty(q.all("photo[]"))));
            return new Http.Ok(null, "推荐成功");
        });

        r.user("GET", "/v2/report/userLocation", q -> location(s, q));
        r.user("POST", "/v2/report/location", q -> location(s, q));

        r.open("GET", "/v1/option/location", q -> {
            // filter=1 (filter screens): an "any place" entry with child id -1 comes first
            JsonArray out = new JsonArray();
            if ("1".equals(q.p("filter"))) out.add(s.seed.getAsJsonObject("anyLocation").deepCopy());
            out.addAll(s.seedList("locations").deepCopy());
            for (JsonElement e : out) {
                JsonObject p = e.getAsJsonObject();
                p.addProperty("isSelect", false);
                for (JsonElement c : p.getAsJsonArray("_child")) c.getAsJsonObject().addProperty("isSelect", false);
            }
            return out;
        });
        r.open("GET", "/v1/option/desiredObject", q -> s.seedList("desiredObjects"));
    }

    static List<String> nonEmpty(List<String> in) {
        List<String> out = new ArrayList<>();
        for (String v : in) if (!v.trim().isEmpty()) out.add(v);
        return out;
    }

    /** snake_case form fields → the camelCase flags the entities read; only known flags, 0/1 (myDetail 0–2, openMoney 0–100). */
    static Object setFlags(Req q, Map<String, Integer> flags) {
        for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
            StringBuilder camel = new StringBuilder();
            boolean up = false;
            for (char c : e.getKey().toCharArray()) {
                if (c == '_') up = true;
                else {
                    camel.append(up ? Character.toUpperCase(c) : c);
                    up = false;
                }
            }
            String k = camel.toString();
            if (!flags.containsKey(k)) continue;
            int v = q.i(e.getKey(), 0);
            int max = k.equals("openMoney") ? 100 : k.equals("myDetail") ? 2 : 1;
            if (v < 0 || v > max) throw Http.bad("参数错误 " + e.getKey());
            flags.put(k, v);
        }
        return new Http.Ok(flags, "设置成功");
    }

    static Object location(Store s, Req q) {
        q.user.lng = q.d("longitude", q.user.lng);
        q.user.lat = q.d("latitude", q.user.lat);
        if (q.p("city") != null) q.user.city = q.p("city");
        return new Http.Ok(null, "位置已更新");
    }

    /** GET /v2/userInfo: read as EUserInfo (vip, real, goddess, realStatus, avatar, nickname) and UserEntity. */
    static Map<String, Object> me(Store s, User u) {
        List<Object> albums = new ArrayList<>();
        for (Pic p : u.album) albums.add(s.picView(u, p));
        return m("userId", u.id, "uid", String.valueOf(u.id), "ryUserId", "ry" + u.id, "mobile", u.mobile,
                "nickname", u.nickname, "avatar", Store.url(u.avatar), "sex", u.sex, "age", Store.age(u),
                "vip", Store.vip(u), "vipExpireTime", u.vipExpire > 0 ? Store.time(u.vipExpire) : "",
                "real", u.real, "realStatus", u.realStatus, "goddess", u.goddess, "goddessStatus", u.goddessStatus,
                "status", u.status, "gold", u.gold, "money", u.money, "inviteCode", u.inviteCode,
                "hideContact", u.hideContact, "wechat", u.wechat, "qq", u.qq, "describe", u.describe,
                "profession", s.professionName(u.professionId), "city", s.cityName(u),
                "albumCount", u.album.size(), "albums", albums, "likeCount", u.likes.size());
    }

    /** GET /v1/user/editUser: UserInfo with the option lists the edit screen offers. */
    static Map<String, Object> editInfo(Store s, User u) {
        List<Object> names = new ArrayList<>();
        for (String id : u.cityIds) names.add(s.locationName(id));
        return m("nickname", u.nickname, "birthday", u.birthday, "wechat", u.wechat, "qq", u.qq,
                "height", u.height, "weight", u.weight, "describe", u.describe,
                "profession", s.professionName(u.professionId), "professionId", u.professionId,
                "liveCity", names, "liveCityId", u.cityIds, "actClasName", new ArrayList<>(),
                "actClasId", new ArrayList<>(), "objectName", new ArrayList<>(), "objectId", new ArrayList<>(),
                "hideContact", u.hideContact, "locationOption", s.seedList("locations"),
                "activityClassOption", new ArrayList<>(), "desiredObjectOption", s.seedList("desiredObjects"),
                "professionOption", s.seedList("professions"));
    }

    /**
     * GET /v2/person/{id}: UserDetailsEntity; a daily view limit for viewers without VIP or verification (10001).
     * remainKey: the VIP unlock keys left, or without VIP the profile views left today.
     */
    static Object person(Store s, User me, int id) {
        User t = s.users.get(id);
        if (t == null || t.removed) throw fail("用户不存在");
        java.util.Set<Integer> seen = me.views.computeIfAbsent(Store.today(), k -> new HashSet<>());
        if (t != me && Store.vip(me) != 1 && me.real != 1 && me.goddess != 1) {
            if (!seen.contains(t.id) && seen.size() >= s.cfgInt("profileViewsPerDay")) {
                throw fail(10001, "今日查看次数已达上限");
            }
            seen.add(t.id);
        }
        boolean self = t == me;
        boolean contact = self || me.contactUnlocked.contains(t.id);
        List<Object> album = new ArrayList<>();
        int video = 0;
        int fee = 0;
        for (Pic p : t.album) {
            album.add(s.picView(me, p));
            if (p.mediaType == 1) video++;
            if (p.fee == 1) fee++;
        }
        List<String> cityNames = new ArrayList<>();
        for (String c : t.cityIds) cityNames.add(s.locationName(c));
        boolean distHide = t.privacy.getOrDefault("distanceHide", 0) == 1;
        boolean timeHide = t.privacy.getOrDefault("onlineTimeHide", 0) == 1;
        boolean applied = false;
        for (Store.Msg msg : s.messages) {
            applied |= msg.typeId == 4 && msg.fromUserId == me.id && msg.toUserId == t.id && Integer.valueOf(0).equals(msg.body.get("status"));
        }
        Map<String, Object> target = m("userId", t.id, "ryUserId", "ry" + t.id, "nickname", t.nickname,
                "avatar", Store.url(t.avatar), "sex", t.sex, "age", Store.age(t), "birthday", t.birthday,
                "constellation", Store.constellation(t), "height", t.height, "weight", t.weight,
                "describe", t.describe, "profession", s.professionName(t.professionId),
                "liveCity", String.join(" ", cityNames),
                "city", s.cityName(t), "online", Store.online(t), "lastOnline", timeHide ? "" : Store.lastOnline(t),
                "distance", distHide ? "" : Store.distance(me, t), "distanceHide", distHide ? 1 : 0,
                "onlineTimeHide", timeHide ? 1 : 0, "accountHide", t.privacy.getOrDefault("accountHide", 0),
                "allowLianmai", t.privacy.getOrDefault("allowLianmai", 1), "myDetail", t.privacy.getOrDefault("myDetail", 0),
                "openMoney", t.privacy.getOrDefault("openMoney", 0), "openGold", s.openGold(t),
                "qqFilled", !t.qq.isEmpty(), "weChatFilled", !t.wechat.isEmpty(), "socialAccount", !t.socialAccount.isEmpty(),
                "wechat", contact ? t.wechat : "", "qq", contact ? t.qq : "",
                "activeContact", (t.wechat.isEmpty() && t.qq.isEmpty()) ? 0 : 1, "blackViewer", t.blacks.contains(me.id),
                "vip", Store.vip(t), "real", t.real, "goddess", t.goddess, "status", t.status,
                "albumPicNum", t.album.size() - video, "albumVideoNum", video, "albumRedPackPicNum", fee, "album", album);
        return m("target", target, "albumCount", me.album.size(),
                "unLockAlbumByFee", self || me.albumUnlocked.contains(t.id),
                "unLockAlbumByApply", self || me.albumApproved.contains(t.id),
                "enableEvaluate", !self && me.chatUnlocked.contains(t.id) && !t.evaluated.contains(me.id),
                "evaluate", t.evaluated.contains(me.id),
                "remainKey", Store.vip(me) == 1 ? s.remainKeys(me, "key") : Math.max(0, s.cfgInt("profileViewsPerDay") - seen.size()),
                "remainKeyChat", s.remainKeys(me, "chat"), "unLockChatByMoney", self || me.chatUnlocked.contains(t.id),
                "unLockContactByMoney", contact, "vip", Store.vip(me), "real", me.real, "goddess", me.goddess,
                "sex", me.sex, "likeTarget", me.likes.contains(t.id), "blackTarget", me.blacks.contains(t.id),
                "viewTargetProfile", applied);
    }
}
