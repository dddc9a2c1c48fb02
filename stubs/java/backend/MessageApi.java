// Stand-in for the app's own HTTP server (not served here): system messages (likes, comments, sign-ups,
// album requests, income, accounts) that the other endpoints record for their receivers.
package backend;

import backend.Http.Router;
import backend.Store.Msg;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Http.m;

final class MessageApi {
    private MessageApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("GET", "/v1/sysMessage", q -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : s.seedList("messageTypes")) {
                JsonObject t = e.getAsJsonObject();
                int type = t.get("msgTypeId").getAsInt();
                Msg last = null;
                boolean unread = false;
                for (Msg msg : s.messages) {
                    if (msg.toUserId != q.user.id || msg.typeId != type) continue;
                    if (last == null) last = msg;
                    unread |= !msg.read;
                }
                out.add(m("msgTypeId", type, "name", t.get("name").getAsString(),
                        "lastMsg", last == null ? "" : last.title, "lastTime", last == null ? "" : Store.time(last.at),
                        "hasUnread", unread ? 1 : 0));
            }
            return out;
        });
        r.user("GET", "/v1/sysMessage/{type}", q -> {
            int type = q.pathInt(0);
            List<Msg> mine = new ArrayList<>();
            for (Msg msg : s.messages) if (msg.toUserId == q.user.id && msg.typeId == type) mine.add(msg);
            List<Object> out = new ArrayList<>();
            for (Msg msg : Store.page(mine, q.i("page", 1), q.i("limit", 20))) {
                msg.read = true;
                User from = s.users.get(msg.fromUserId);
                out.add(m("_id", m("$oid", msg.id), "msg_type", msg.msgType, "msg_title", msg.title,
                        "msg_time", Store.time(msg.at), "avatar", from == null ? "" : Store.url(from.avatar),
                        "sex", from == null ? 0 : from.sex, "user_id", msg.fromUserId, "to_user_id", msg.toUserId,
                        "body", msg.body));
            }
            return out;
        });
    }
}
