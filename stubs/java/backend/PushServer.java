// Stand-in for the app's own long-connection (websocket) server (not served here), on the served
// Java-WebSocket server class: JWebSocketClientService connects with ?token=…&userId=…; each open
// connection is kept under the user its access token names, and the backend stand-in pushes
// {"cmd": …, "data": "<json>"} messages through it (gift banners, one-to-one call invitations).
// Listens on the stand-in's loopback address, port backend.ws.port (9502).
package backend;

import backend.Store.Room;
import backend.Store.User;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class PushServer extends WebSocketServer {
    private static final Logger LOG = Logger.getLogger("backend");
    private static PushServer server;
    /** Open connections per user id, the user who connected last at the end (guarded by the store). */
    private final Map<Integer, Set<WebSocket>> open = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private PushServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    /** Starts listening and returns the address the app's service is to connect to. */
    static String start(InetAddress address) throws InterruptedException {
        server = new PushServer(new InetSocketAddress(address, Integer.getInteger("backend.ws.port", 9502)));
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        return "ws://" + address.getHostAddress() + ":" + server.getPort();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Store s = Store.get();
        synchronized (s) {
            try {
                User u = s.authenticate(query.get("token"));
                if (!String.valueOf(u.id).equals(query.get("userId"))) throw Http.fail("userId 与 token 不符");
                conn.setAttachment(u.id);
                Set<WebSocket> mine = open.remove(u.id);
                if (mine == null) mine = new LinkedHashSet<>();
                mine.add(conn);
                open.put(u.id, mine);
            } catch (Http.ApiError e) {
                conn.close(1008, e.getMessage());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (Store.get()) {
            Set<WebSocket> mine = conn.getAttachment() == null ? null : open.get((Integer) conn.getAttachment());
            if (mine != null && mine.remove(conn) && mine.isEmpty()) open.remove((Integer) conn.getAttachment());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        LOG.log(Level.WARNING, "backend stand-in: long connection", ex);
        if (conn == null) started.countDown();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Sends {"cmd", "data": data as JSON text} on every open connection of the user (called under the store's lock). */
    static void send(int userId, String cmd, Object data) {
        Set<WebSocket> mine = server == null ? null : server.open.get(userId);
        if (mine == null) return;
        String text = Http.GSON.toJson(Http.m("cmd", cmd, "data", Http.GSON.toJson(data)));
        for (WebSocket conn : mine) if (conn.isOpen()) conn.send(text);
    }

    /** Whether the user has an open connection. */
    static boolean connected(int userId) {
        return server != null && server.open.containsKey(userId);
    }

    /** Whether the user is in an open video-chat room: pairing passes him by. */
    static boolean busy(Store s, int id) {
        for (Room r : s.rooms.values()) if (r.open && r.members.contains(id)) return true;
        return false;
    }

    /**
     * A chatter's call from the room: invites the free user of the other sex who connected last (connected, in no
     * open room, no block either way) with the chatter's card, room and price per minute.
     */
    static void invite(Store s, User chatter, Room room) {
        if (server == null) return;
        User to = null;
        for (int id : server.open.keySet()) {
            User u = s.user(id);
            if (u != null && u.sex != 0 && u.sex != chatter.sex && !busy(s, id) && !u.blacks.contains(chatter.id)
                    && !chatter.blacks.contains(id)) to = u;
        }
        if (to == null) return;
        send(to.id, "oneToOne", Http.m("userId", chatter.id, "roomId", room.roomId, "userAvatar", Store.url(chatter.avatar),
                "userNickname", chatter.nickname, "userProfession", s.professionName(chatter.professionId),
                "userCity", s.cityName(chatter), "userDistance", Store.distance(to, chatter),
                "roomGold", chatter.chatterGold, "toUserId", to.id));
    }
}
