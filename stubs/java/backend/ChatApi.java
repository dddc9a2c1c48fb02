// Stand-in for the app's own HTTP server (not served here): chat-side endpoints — chat info by IM id,
// contact / private-chat unlocks, greetings, video-chat rooms, gifts and their gold payments.
package backend;

import backend.Http.Req;
import backend.Http.Router;
import backend.Store.Room;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.m;

final class ChatApi {
    private ChatApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("GET", "/v1/chat/label/{ry}", q -> {
            User t = byRy(s, q);
            return m("userId", t.id, "real", t.real, "goddess", t.goddess, "vip", Store.vip(t), "sex", t.sex);
        });
        r.user("GET", "/v1/chat/userId/{ry}", q -> m("userId", byRy(s, q).id));
        r.user("GET", "/v1/chat/hasPrivateChat/{ry}", q -> {
            User t = byRy(s, q);
            boolean allowed = t.privacy.getOrDefault("allowLianmai", 1) == 1 && t.status == 0
                    && !t.blacks.contains(q.user.id)
                    && (Store.vip(q.user) == 1 || q.user.chatUnlocked.contains(t.id) || q.user.real == 1 || q.user.goddess == 1);
            return m("status", allowed ? 1 : 0);
        });
        r.user("GET", "/v2/chatInfo/{ry}", q -> {
            User me = q.user;
            User t = byRy(s, q);
            boolean contact = me.contactUnlocked.contains(t.id);
            boolean hide = t.privacy.getOrDefault("accountHide", 0) == 1;
            boolean evaluated = t.evaluated.contains(me.id);
            boolean canEvaluate = !evaluated && me.chatUnlocked.contains(t.id);
            return m("targetUserId", t.id, "status", t.status, "isAccountHide", hide, "accountHide", hide,
                    "isSocialAccount", !t.socialAccount.isEmpty(), "socialAccount", !t.socialAccount.isEmpty(),
                    "isUnLockChatByMoney", me.chatUnlocked.contains(t.id), "unLockChatByMoney", me.chatUnlocked.contains(t.id),
                    "isEvaluate", evaluated, "evaluate", evaluated, "isEnableEvaluate", canEvaluate, "enableEvaluate", canEvaluate,
                    "wechat", contact && !hide ? t.wechat : "", "qq", contact && !hide ? t.qq : "",
                    "remainKey", s.remainKeys(me, "chat"));
        });

        r.user("POST", "/v1/openContact/privilege", q -> unlockByKey(s, q, "key", q.user.contactUnlocked));
        r.user("POST", "/v1/openPrivateChat/privilege", q -> unlockByKey(s, q, "chat", q.user.chatUnlocked));
        r.user("POST", "/v1/openContact", q -> {
            User t = AlbumApi.target(s, q);
            if (q.user.contactUnlocked.contains(t.id)) throw fail("已解锁");
            gold(q);
            s.spendGold(q.user, s.cfgInt("contactUnlockGold"), "解锁联系方式", t.id);
            q.user.contactUnlocked.add(t.id);
            return new Http.Ok(null, "支付成功");
        });
        r.user("POST", "/v1/openPrivateChat", q -> {
            User t = AlbumApi.target(s, q);
            if (q.user.chatUnlocked.contains(t.id)) throw fail("已解锁");
            gold(q);
            // 金币不足答 code 1：私聊解锁页据此弹出充值（相册解锁读的是 100032）
            if (q.user.gold < s.cfgInt("chatUnlockGold")) throw fail("金币余额不足，请充值");
            s.spendGold(q.user, s.cfgInt("chatUnlockGold"), "解锁私聊", t.id);
            q.user.chatUnlocked.add(t.id);
            s.message(8, "sys:unlock_private_chat", q.user.nickname + " 解锁了与你的私聊", q.user.id, t.id, null);
            return new Http.Ok(null, "支付成功");
        });
        r.user("POST", "/v1/socialAccount", q -> {
            String account = q.need("social_account");
            q.user.socialAccount = account;
            User t = s.user(q.i("user_id", q.user.id));
            if (t != null && t != q.user) {
                s.message(9, "sys:social_account", q.user.nickname + " 发来了TA的社交账号", q.user.id, t.id,
                        m("social_account", account));
            }
            return new Http.Ok(null, "已发送");
        });

        r.user("GET", "/v2/greet", q -> {
            List<Object> users = new ArrayList<>();
            for (User u : s.users.values()) {
                if (users.size() >= 9) break;
                if (u.removed || u.status != 0 || u.sex == 0 || u.sex == q.user.sex || u.blacks.contains(q.user.id)
                        || q.user.blacks.contains(u.id)) continue;
                users.add(m("userId", u.id, "avatar", Store.url(u.avatar), "ryUserId", "ry" + u.id,
                        "nickname", u.nickname, "select", true));
            }
            return m("greetUsers", users, "greetWords", s.seedList("greetWords"));
        });
        r.user("GET", "/v2/greet/power", q -> m("hasGreetPower", greetPower(q.user) ? 1 : 0));
        r.user("GET", "/v2/greet/query", q -> m("greetState", q.user.greetState));
        r.user("POST", "/v2/greet/open", q -> {
            int state = q.needInt("greetState");
            if (state != 0 && state != 1) throw Http.bad("参数错误 greetState");
            if (state == 1 && !greetPower(q.user)) throw fail("请先开通打招呼");
            q.user.greetState = state;
            return new Http.Ok(m("greetState", state), state == 1 ? "已开启打招呼" : "已关闭打招呼");
        });
        r.user("POST", "/v2/openGreet/currency", q -> {
            if (greetPower(q.user)) throw fail("您已开通打招呼");
            s.spendGold(q.user, s.cfgInt("greetGold"), "开通打招呼", 0);
            q.user.greetPower = true;
            return new Http.Ok(null, "开通成功");
        });
        r.user("GET", "/v2/operator/query", q -> m("isOperator", q.user.isOperator));

        r.user("GET", "/v2/chatter/list", q -> {
            List<User> list = new ArrayList<>();
            for (User u : s.users.values()) {
                if (!u.removed && u.isChatter == 1 && u != q.user && u.status == 0 && !u.blacks.contains(q.user.id)) list.add(u);
            }
            List<Object> out = new ArrayList<>();
            // 第一页首行 user_id 0：速配入口
            if (q.i("page", 1) == 1) out.add(m("user_id", 0, "nickname", "", "avatar", "", "chatter_gold", 0, "status_text", "", "sex", 0));
            for (User u : Store.page(list, q.i("page", 1), q.i("limit", 10))) {
                Room room = roomOf(s, u);
                String status = !Store.online(u) ? "离线" : room != null && room.members.size() > 1 ? "忙碌" : "空闲";
                out.add(m("user_id", u.id, "nickname", u.nickname, "avatar", Store.url(u.avatar),
                        "chatter_gold", u.chatterGold, "status_text", status, "sex", u.sex));
            }
            return m("chatterList", out);
        });
        r.user("GET", "/v2/chatter/query", q -> m("isChatter", q.user.isChatter, "chatterGold", q.user.chatterGold));
        r.user("POST", "/v2/chatter/open", q -> {
            Room room = roomOf(s, q.user);
            if (room == null) {
                room = new Room();
                room.roomId = String.valueOf(s.nextRoom++);
                room.ownerId = q.user.id;
                room.members.add(q.user.id);
                s.rooms.put(room.roomId, room);
            }
            q.user.isChatter = 1;
            return m("roomId", room.roomId);
        });
        r.user("POST", "/v2/chatter/close", q -> {
            Room room = room(s, q);
            if (room.ownerId != q.user.id) throw fail("只有房主可以关闭房间");
            room.open = false;
            q.user.isChatter = 0;
            return new Http.Ok(null, "房间已关闭");
        });
        r.user("GET", "/v2/chatter/userSig", q -> m("userId", String.valueOf(q.user.id), "sdkAppId", s.cfgInt("trtcAppId"),
                "userSig", Store.hash("sig|" + q.user.id + "|" + q.user.ryToken)));
        r.user("POST", "/v2/chatter/push", q -> {
            Room room = room(s, q);
            PushServer.invite(s, s.need(room.ownerId), room);
            return new Http.Ok(null, "已呼叫");
        });
        r.user("POST", "/v2/chatter/connect", q -> {
            Room room = room(s, q);
            User owner = s.need(room.ownerId);
            if (owner != q.user && q.user.gold < owner.chatterGold) throw fail(100032, "金币余额不足，请充值");
            room.members.add(q.user.id);
            return new Http.Ok(m("roomId", room.roomId, "chatterGold", owner.chatterGold), "已连接");
        });
        r.user("POST", "/v2/chatter/exit", q -> {
            Room room = room(s, q);
            // 房主挂断即结束她房间里的通话：来电者离开，她仍是房主与成员
            if (room.ownerId == q.user.id) room.members.removeIf(id -> id != room.ownerId);
            else room.members.remove(q.user.id);
            return new Http.Ok(null, "已退出");
        });
        r.user("POST", "/v2/chatter/payment", q -> {
            Room room = room(s, q);
            User to = s.need(q.i("toUserId", room.ownerId));
            gold4(q);
            s.spendGold(q.user, to.chatterGold, "社聊付费", to.id);
            room.paid.add(q.user.id);
            return m("gold", q.user.gold);
        });
        r.user("POST", "/v2/audio/payment", q -> callPayment(s, q, "语音聊天", "audioCallGold"));
        r.user("POST", "/v2/video/payment", q -> callPayment(s, q, "视频聊天", "videoCallGold"));
        r.user("GET", "/v2/chatter/gift", q -> m("gifts", s.seedList("gifts"), "wallet", m("gold", q.user.gold)));
        r.user("POST", "/v2/gift/payment", q -> {
            JsonObject gift = s.seedItem("gifts", "gift_id", String.valueOf(q.needInt("giftId")));
            if (gift == null) throw fail("礼物不存在");
            User to = s.need(q.needInt("toUserId"));
            if (to == q.user) throw fail("不能给自己送礼物");
            gold4(q);
            s.spendGold(q.user, gift.get("gift_price").getAsInt(), "礼物 " + gift.get("gift_name").getAsString(), to.id);
            String content = q.user.nickname + " 送给 " + to.nickname + " " + gift.get("gift_name").getAsString();
            Map<String, Object> inner = m("content", content, "cartoonUrl", gift.get("cartoonUrl").getAsString(),
                    "giftId", gift.get("gift_id").getAsInt(), "roomId", q.p("roomId", ""));
            PushServer.send(to.id, "gift", inner);
            return m("data", inner, "gold", q.user.gold);
        });
    }

    static User byRy(Store s, Req q) {
        User t = s.userByRy(q.pathVars.get(0));
        if (t == null) throw fail("用户不存在");
        return t;
    }

    static boolean greetPower(User u) {
        return Store.vip(u) == 1 || u.greetPower;
    }

    static void gold(Req q) {
        if (q.i("pay_method", 4) != 4) throw Http.bad("参数错误 pay_method");
    }

    static void gold4(Req q) {
        if (q.i("payMethod", 4) != 4) throw Http.bad("参数错误 payMethod");
    }

    static Object unlockByKey(Store s, Req q, String kind, java.util.Set<Integer> unlocked) {
        User t = AlbumApi.target(s, q);
        if (unlocked.contains(t.id)) throw fail("已解锁");
        if (s.remainKeys(q.user, kind) <= 0) throw fail("今日解锁次数已用完");
        s.useKey(q.user, kind);
        unlocked.add(t.id);
        return new Http.Ok(m("remainKey", s.remainKeys(q.user, kind)), "解锁成功");
    }

    static Object callPayment(Store s, Req q, String what, String priceKey) {
        User to = s.need(q.needInt("toUserId"));
        if (to == q.user) throw fail("不能呼叫自己");
        gold4(q);
        s.spendGold(q.user, s.cfgInt(priceKey), what, to.id);
        return m("gold", q.user.gold);
    }

    static Room roomOf(Store s, User u) {
        for (Room room : s.rooms.values()) if (room.open && room.ownerId == u.id) return room;
        return null;
    }

    static Room room(Store s, Req q) {
        Room room = s.rooms.get(q.need("roomId"));
        if (room == null || !room.open) throw fail("房间不存在或已关闭");
        return room;
    }
}
