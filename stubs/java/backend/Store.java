// Stand-in for the app's own HTTP server (not served here): the in-memory store behind it — users,
// tokens, SMS codes, posts, albums, messages, orders — seeded from backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Http.m;

final class Store {
    static final String IMAGE_DOMAIN = "https://app-bucket.oss.example";
    static final long DAY = 24L * 3600 * 1000;

    private static Store instance;

    static synchronized Store get() {
        if (instance == null) instance = new Store();
        return instance;
    }

    // ---- model -------------------------------------------------------------------------------

    static final class Pic {
        int pictureId;
        String image;
        int mediaType;
        int label;
        int burn;
        int fee;
        int matchScore;
        long at;
    }

    static final class Trans {
        int transType; // 0 支出 1 充值 3 收入（金额不带符号）
        int gold;
        double money;
        String remark;
        long at;
        int targetUserId;
    }

    static final class User {
        int id;
        String mobile;
        String password;
        String nickname = "";
        String avatar = "";
        int sex;
        int status = -1; // -1 注册中 0 正常 1 冻结（登录后弹窗） 2 封禁（登录答 100462）
        String regProgress = "unknown";
        String birthday = "";
        String wechat = "";
        String qq = "";
        String height = "";
        String weight = "";
        String describe = "";
        int professionId;
        List<String> cityIds = new ArrayList<>();
        int hideContact;
        long vipExpire;
        int real;
        int goddess;
        int realStatus = -1; // 与 app 读取的一致：-1 未申请 0 审核中 1 通过 2 未通过
        int goddessStatus = -1;
        String realImg;
        String faceImg;
        String goddessImg;
        int gold;
        double money;
        String payAccount = "";
        String realname = "";
        String socialAccount = "";
        List<Pic> album = new ArrayList<>();
        Set<Integer> likes = new LinkedHashSet<>();
        Set<Integer> blacks = new LinkedHashSet<>();
        Map<String, Integer> notify = new LinkedHashMap<>();
        Map<String, Integer> privacy = new LinkedHashMap<>();
        String inviteCode;        // 本人可分享的邀请码
        String grantedInviteCode; // 申请后发给本人的邀请码
        boolean inviteApplied;
        boolean gatePassed;
        double lng;
        double lat;
        String city = "";
        long lastActive;
        long createdAt;
        String deviceId = "";
        String ryToken;
        String salesmanCode;
        int isChatter;
        int chatterGold = 10;
        int greetState;
        boolean greetPower;
        int isOperator;
        Set<Integer> albumUnlocked = new HashSet<>();
        Set<Integer> albumApproved = new HashSet<>();
        Set<Integer> contactUnlocked = new HashSet<>();
        Set<Integer> chatUnlocked = new HashSet<>();
        Set<Integer> burned = new HashSet<>();
        Set<Integer> feePaid = new HashSet<>();
        Set<Integer> evaluated = new HashSet<>();
        Map<Integer, Integer> evalCounts = new HashMap<>();
        Map<String, Set<Integer>> views = new HashMap<>();
        Map<String, Integer> keysUsed = new HashMap<>();
        Map<Integer, Integer> publishCredits = new HashMap<>();
        List<Trans> trans = new ArrayList<>();
        String wxUnionId;
        String qqUnionId;
        boolean removed;
    }

    static final class Comment {
        int userId;
        int toUserId;
        int commentType;
        String comment;
        long at;
    }

    static final class Sign {
        int userId;
        String image;
        long at;
    }

    static final class Post {
        int activityId;
        int userId;
        int activityType; // 0 节目 1 动态
        String content = "";
        List<String> images = new ArrayList<>();
        String labelCode = "";
        String positionCity = "";
        String cityId = "";
        String activityTime = "";
        String activityPeriod = "";
        List<String> hopeBeaus = new ArrayList<>();
        int enableComment = 0; // 与 app 读取的一致：1 = 评论已关闭
        int enableHide;
        int finish;
        long at;
        List<Integer> likes = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Sign> signs = new ArrayList<>();
        List<Map<String, Object>> reports = new ArrayList<>();
        boolean deleted;
    }

    static final class Msg {
        String id;
        int typeId;
        String msgType;
        String title;
        long at;
        int fromUserId;
        int toUserId;
        Map<String, Object> body = new LinkedHashMap<>();
        boolean read;
    }

    /** A purchase waiting for an outside payment (Alipay/WeChat); only a test's own call marks it paid. */
    static final class Order {
        String tradeNo;
        int userId;
        String kind; // gold / vip / albumFee / activityFee / couponCash
        int refId;
        double amount;
        int payMethod;
        boolean paid;
        Map<String, Object> extra = new LinkedHashMap<>();
    }

    static final class Coupon {
        long tradeNo;
        int fromUserId;
        int toUserId;
        int type; // 1 现金 2 金币
        double money;
        int gold;
        String remark;
        int status; // 0 待领取 1 已领取 2 已过期
        boolean paid;
        long at;
    }

    static final class Room {
        String roomId;
        int ownerId;
        boolean open = true;
        Set<Integer> members = new LinkedHashSet<>();
        Set<Integer> paid = new HashSet<>();
    }

    // ---- state -------------------------------------------------------------------------------

    final JsonObject seed;
    final JsonObject config;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Long, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> logs = new ArrayList<>();
    final List<Map<String, Object>> inviteApplications = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();   // purpose|mobile → code
    final Map<String, Long> smsSentAt = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();    // mobile → last code
    final Map<String, int[]> accessTokens = new HashMap<>(); // token → [userId]
    final Map<String, Long> accessExpiry = new HashMap<>();
    final Map<String, Integer> refreshTokens = new HashMap<>();
    final Map<String, String[]> stsCredentials = new HashMap<>(); // akId → [secret, token, expiryMillis]
    final Map<String, String> carrierLogins = new HashMap<>();    // token → mobile (set by tests)
    final Map<String, String> oauthIdentities = new HashMap<>();  // wx:code / qq:uniqueId → unionId (set by tests)
    final Map<String, byte[]> ossObjects = new HashMap<>();
    final Map<String, String> ossTypes = new HashMap<>();
    long accessTtl = Long.getLong("backend.accessTokenTtlMillis", 2 * 3600 * 1000L);
    long refreshTtl = 30 * DAY;
    int nextUserId = 1001;
    int nextPostId = 1;
    int nextPicId = 1;
    long nextTradeNo = 202400000001L;
    int nextRoom = 100001;
    long nextMsg = 1;
    private final SecureRandom random = new SecureRandom();

    private Store() {
        seed = loadSeed();
        config = seed.getAsJsonObject("config");
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = Http.GSON.fromJson(o, User.class);
            u.id = nextUserId++;
            u.password = hash(o.get("password").getAsString());
            u.status = 0;
            u.regProgress = "completed";
            u.gatePassed = true;
            u.createdAt = now - (o.has("daysAgo") ? o.get("daysAgo").getAsLong() : 30) * DAY;
            u.lastActive = o.has("online") && o.get("online").getAsBoolean() ? now : now - 3 * 3600 * 1000L;
            if (o.has("vipDays")) u.vipExpire = now + o.get("vipDays").getAsLong() * DAY;
            if (u.inviteCode == null) u.inviteCode = newInviteCode();
            u.ryToken = "ry" + u.id + ":" + token("ry");
            for (Pic p : u.album) {
                p.pictureId = nextPicId++;
                p.at = now;
                placeholder(p.image, p.mediaType);
            }
            defaults(u);
            users.put(u.id, u);
            if (o.has("posts")) {
                for (JsonElement pe : o.getAsJsonArray("posts")) {
                    Post p = Http.GSON.fromJson(pe, Post.class);
                    p.activityId = nextPostId++;
                    p.userId = u.id;
                    p.at = now - (pe.getAsJsonObject().has("hoursAgo") ? pe.getAsJsonObject().get("hoursAgo").getAsLong() : 1) * 3600 * 1000L;
                    posts.put(p.activityId, p);
                }
            }
        }
    }

    private static JsonObject loadSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
            if (in == null) {
                Path p = Paths.get(System.getProperty("backend.seed", "stubs/resources/backend/seed.json"));
                in = Files.newInputStream(p);
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: cannot read seed.json", e);
        }
    }

    void defaults(User u) {
        for (String k : new String[]{"privateChatNotify", "radioEnrollNotify", "giveLikeNotify", "commentNotify",
                "newRedioNotify", "viewRequestNotify", "inviteCodeNotify", "soundNotify", "shockNotify"}) {
            u.notify.putIfAbsent(k, 1);
        }
        for (String k : new String[]{"myDetail", "listHide", "distanceHide", "onlineTimeHide", "accountHide", "openMoney"}) {
            u.privacy.putIfAbsent(k, 0);
        }
        u.privacy.putIfAbsent("allowLianmai", 1);
    }

    // ---- config & seed lists -----------------------------------------------------------------

    int cfgInt(String k) {
        return config.get(k).getAsInt();
    }

    double cfgDouble(String k) {
        return config.get(k).getAsDouble();
    }

    String cfgStr(String k) {
        return config.get(k).getAsString();
    }

    JsonArray seedList(String k) {
        return seed.getAsJsonArray(k);
    }

    JsonObject seedItem(String list, String idKey, String id) {
        for (JsonElement e : seedList(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(idKey).getAsString().equals(id)) return o;
        }
        return null;
    }

    String labelName(String code) {
        JsonObject o = code == null ? null : seedItem("labels", "labelCode", code);
        return o == null ? "" : o.get("labelName").getAsString();
    }

    String locationName(String id) {
        for (JsonElement e : seedList("locations")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("locationId").getAsString().equals(id)) return p.get("locationName").getAsString();
            for (JsonElement c : p.getAsJsonArray("_child")) {
                if (c.getAsJsonObject().get("locationId").getAsString().equals(id)) {
                    return c.getAsJsonObject().get("locationName").getAsString();
                }
            }
        }
        return "";
    }

    String professionName(int id) {
        for (JsonElement e : seedList("professions")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("_child")) {
                if (c.getAsJsonObject().get("professionId").getAsInt() == id) {
                    return c.getAsJsonObject().get("professionName").getAsString();
                }
            }
        }
        return "";
    }

    String desiredName(String id) {
        JsonObject o = seedItem("desiredObjects", "objectClassifyId", id);
        return o == null ? "" : o.get("objectClassifyName").getAsString();
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Wall-clock time; read through java.time so a test sandbox's clock rewriting does not reach the server. */
    static long now() {
        return Clock.systemUTC().millis();
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String token(String prefix) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix).append('_');
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String newInviteCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            String c = sb.toString();
            if (userByInviteCode(c) == null) return c;
        }
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now()));
    }

    static String url(String key) {
        if (key == null || key.isEmpty()) return "";
        if (key.startsWith("http://") || key.startsWith("https://")) return key;
        return IMAGE_DOMAIN + "/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    User user(int id) {
        User u = users.get(id);
        return u == null || u.removed ? null : u;
    }

    /** A user named by the app's user id or by its IM id ("ry" + id). */
    User need(String idOrRy) {
        if (idOrRy != null && idOrRy.startsWith("ry")) {
            User u = userByRy(idOrRy);
            if (u == null) throw Http.fail("用户不存在");
            return u;
        }
        try {
            return need(Integer.parseInt(idOrRy == null ? "" : idOrRy.trim()));
        } catch (NumberFormatException e) {
            throw Http.fail("用户不存在");
        }
    }

    User need(int id) {
        User u = user(id);
        if (u == null) throw Http.fail("用户不存在");
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) if (!u.removed && u.mobile != null && u.mobile.equals(mobile)) return u;
        return null;
    }

    User userByRy(String ry) {
        if (ry != null && ry.startsWith("ry")) {
            try {
                return user(Integer.parseInt(ry.substring(2)));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    User userByInviteCode(String code) {
        for (User u : users.values()) if (!u.removed && code.equalsIgnoreCase(u.inviteCode)) return u;
        return null;
    }

    Post post(int id) {
        Post p = posts.get(id);
        if (p == null || p.deleted) throw Http.fail("动态不存在");
        return p;
    }

    static int vip(User u) {
        if (u.vipExpire > now()) return 1;
        return u.vipExpire > 0 ? 2 : 0;
    }

    static boolean online(User u) {
        return now() - u.lastActive < 10 * 60 * 1000L;
    }

    static int age(User u) {
        if (u.birthday == null || u.birthday.length() < 4) return 0;
        try {
            int y = Integer.parseInt(u.birthday.substring(0, 4));
            return Calendar.getInstance().get(Calendar.YEAR) - y;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String constellation(User u) {
        if (u.birthday == null || !u.birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) return "";
        int mo = Integer.parseInt(u.birthday.substring(5, 7));
        int d = Integer.parseInt(u.birthday.substring(8, 10));
        int[] edge = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
        int idx = d < edge[mo - 1] ? mo - 1 : mo;
        return names[idx % 12];
    }

    static String lastOnline(User u) {
        long min = (now() - u.lastActive) / 60000;
        if (min < 1) return "刚刚";
        if (min < 60) return min + "分钟前";
        if (min < 24 * 60) return (min / 60) + "小时前";
        return (min / (24 * 60)) + "天前";
    }

    static String distance(User a, User b) {
        if ((a.lat == 0 && a.lng == 0) || (b.lat == 0 && b.lng == 0)) return "";
        double r = 6371.0;
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return String.format("%.1fkm", 2 * r * Math.asin(Math.sqrt(h)));
    }

    double km(User a, User b) {
        String d = distance(a, b);
        return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d.replace("km", ""));
    }

    String cityName(User u) {
        if (!u.cityIds.isEmpty()) return locationName(u.cityIds.get(0));
        return u.city == null ? "" : u.city;
    }

    /** The album price by fee: the owner's open_money as the app shows it (open_money × 20 coins). */
    int openGold(User u) {
        return u.privacy.getOrDefault("openMoney", 0) * cfgInt("goldPerOpenMoney");
    }

    /**
     * A seed photo or video (mediaType 1) in the OSS stand-in, under its key in the bucket: a small plain image, or an
     * MP4 that holds only its file-type box (no frames).
     */
    void placeholder(String key, int mediaType) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            if (mediaType == 1) {
                out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
            } else {
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
            ossObjects.put("app-bucket/" + key, out.toByteArray());
            ossTypes.put("app-bucket/" + key, mediaType == 1 ? "video/mp4" : "image/jpeg");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int remainKeys(User u, String kind) {
        if (vip(u) != 1) return 0;
        return Math.max(0, cfgInt("vipKeysPerDay") - u.keysUsed.getOrDefault(kind + "|" + today(), 0));
    }

    void useKey(User u, String kind) {
        u.keysUsed.merge(kind + "|" + today(), 1, Integer::sum);
    }

    // ---- tokens ------------------------------------------------------------------------------

    Map<String, Object> issueTokens(User u) {
        String at = token("at");
        String rt = token("rt");
        accessTokens.put(at, new int[]{u.id});
        accessExpiry.put(at, now() + accessTtl);
        refreshTokens.put(rt, u.id);
        accessExpiry.put(rt, now() + refreshTtl);
        return m("accessToken", at, "refreshToken", rt);
    }

    User authenticate(String header) {
        String t = header == null ? "" : header.trim();
        if (t.regionMatches(true, 0, "Bearer", 0, 6)) t = t.substring(6).trim();
        if (t.isEmpty() || t.equals("null")) throw new Http.ApiError(401, 40001, "缺少token");
        int[] id = accessTokens.get(t);
        if (id == null) throw new Http.ApiError(401, 40007, "token无效，请重新登录");
        if (accessExpiry.get(t) < now()) throw new Http.ApiError(401, 40004, "token已过期");
        User u = user(id[0]);
        if (u == null) throw new Http.ApiError(401, 40007, "账号不存在，请重新登录");
        u.lastActive = now();
        return u;
    }

    /** A refresh token stays valid until it expires (requests that meet an expired token refresh each on its own). */
    Map<String, Object> refresh(String rt) {
        Integer uid = rt == null ? null : refreshTokens.get(rt);
        if (uid == null || accessExpiry.get(rt) < now() || user(uid) == null) {
            throw new Http.ApiError(401, 40008, "refreshToken已失效，请重新登录");
        }
        return issueTokens(user(uid));
    }

    void revokeAll(User u) {
        accessTokens.entrySet().removeIf(e -> e.getValue()[0] == u.id);
        refreshTokens.entrySet().removeIf(e -> e.getValue() == u.id);
    }

    // ---- sms ---------------------------------------------------------------------------------

    void sendSms(String purpose, String mobile) {
        String key = purpose + "|" + mobile;
        Long sent = smsSentAt.get(key);
        if (sent != null && now() - sent < 60_000) throw Http.fail("短信发送太过频繁，请稍后再试");
        String code = digits(6);
        smsCodes.put(key, code);
        smsSentAt.put(key, now());
        lastSms.put(mobile, code);
        java.util.logging.Logger.getLogger("backend").info("backend stand-in: SMS code for " + mobile + ": " + code);
    }

    void checkSms(String purpose, String mobile, String code) {
        String key = purpose + "|" + mobile;
        String want = smsCodes.get(key);
        Long sent = smsSentAt.get(key);
        if (want == null || code == null || !want.equals(code.trim()) || now() - sent > 10 * 60_000) {
            throw Http.fail("验证码错误");
        }
        smsCodes.remove(key);
    }

    // ---- wallet ------------------------------------------------------------------------------

    void addTrans(User u, int type, int gold, double money, String remark, int target) {
        Trans t = new Trans();
        t.transType = type;
        t.gold = gold;
        t.money = money;
        t.remark = remark;
        t.at = now();
        t.targetUserId = target;
        u.trans.add(0, t);
    }

    /** Takes gold from the balance, or answers 100032 (the code the app checks for too little gold). */
    void spendGold(User u, int gold, String remark, int target) {
        if (u.gold < gold) throw Http.fail(100032, "金币余额不足，请充值");
        u.gold -= gold;
        addTrans(u, 0, gold, 0, remark, target);
        User t = user(target);
        if (t != null && t.id != u.id) {
            int share = gold * cfgInt("incomePercent") / 100;
            t.money += share / (double) cfgInt("goldPerYuan");
            addTrans(t, 3, 0, share / (double) cfgInt("goldPerYuan"), remark, u.id);
            message(8, "sys:income", u.nickname + " " + remark, u.id, t.id, m("gold", gold));
        }
    }

    /** Outside payment: an unpaid order and a payload in the shape the app hands to the pay SDK. */
    Map<String, Object> newOrder(User u, String kind, int refId, double amount, int payMethod, Map<String, Object> extra) {
        Order o = new Order();
        o.tradeNo = String.valueOf(nextTradeNo++);
        o.userId = u.id;
        o.kind = kind;
        o.refId = refId;
        o.amount = amount;
        o.payMethod = payMethod;
        if (extra != null) o.extra.putAll(extra);
        orders.put(o.tradeNo, o);
        Object payload;
        if (payMethod == 1) {
            payload = "app_id=" + cfgStr("alipayAppId") + "&method=alipay.trade.app.pay&out_trade_no=" + o.tradeNo
                    + "&total_amount=" + String.format("%.2f", amount) + "&subject=" + kind;
        } else {
            payload = m("appid", cfgStr("wechatAppId"), "partnerid", cfgStr("wechatPartnerId"),
                    "prepayid", "wx" + o.tradeNo, "noncestr", digits(16),
                    "timestamp", String.valueOf(now() / 1000),
                    "pay_package", "Sign=WXPay", "sign", hash(o.tradeNo).substring(0, 32).toUpperCase());
        }
        return m("tradeNo", o.tradeNo, "payload", payload);
    }

    // ---- messages ----------------------------------------------------------------------------

    Msg message(int typeId, String msgType, String title, int from, int to, Map<String, Object> body) {
        Msg msg = new Msg();
        msg.id = String.format("%012x%012x", now(), nextMsg++);
        msg.typeId = typeId;
        msg.msgType = msgType;
        msg.title = title;
        msg.at = now();
        msg.fromUserId = from;
        msg.toUserId = to;
        if (body != null) msg.body.putAll(body);
        messages.add(0, msg);
        return msg;
    }

    // ---- shared views ------------------------------------------------------------------------

    /** One user card as the home list, search and likes list read it. */
    Map<String, Object> card(User viewer, User u) {
        boolean distHide = u.privacy.getOrDefault("distanceHide", 0) == 1;
        boolean timeHide = u.privacy.getOrDefault("onlineTimeHide", 0) == 1;
        return m("userId", u.id, "sex", u.sex, "avatar", url(u.avatar), "albumCount", u.album.size(),
                "album_count", u.album.size(), "nickname", u.nickname, "locationCity", cityName(u),
                "likeTarget", viewer.likes.contains(u.id), "vip", vip(u), "goddess", u.goddess, "real", u.real,
                "activeContact", (u.wechat.isEmpty() && u.qq.isEmpty()) ? 0 : 1,
                "distanceHide", distHide ? 1 : 0, "distance", distHide ? "" : distance(viewer, u),
                "age", age(u), "profession", professionName(u.professionId),
                "onlineTimeHide", timeHide ? 1 : 0, "lastOnline", timeHide ? "" : lastOnline(u),
                "online", online(u) ? 1 : 0, "ryUserId", "ry" + u.id);
    }

    /** One post as the feed, a user's posts and the post page read it. */
    Map<String, Object> postView(User viewer, Post p) {
        User a = users.get(p.userId);
        List<Object> images = new ArrayList<>();
        for (String i : p.images) images.add(url(i));
        List<Object> hope = new ArrayList<>();
        for (String h : p.hopeBeaus) hope.add(desiredName(h));
        List<Object> comments = new ArrayList<>();
        for (Comment c : p.comments) comments.add(commentView(p, c));
        List<Object> likes = new ArrayList<>();
        for (int id : p.likes) {
            User l = users.get(id);
            if (l != null) likes.add(m("avatar", url(l.avatar), "userId", id, "user_id", id));
        }
        boolean signed = false;
        for (Sign s : p.signs) signed |= s.userId == viewer.id;
        String period = p.activityPeriod.isEmpty() ? "" : p.activityTime + " - " + p.activityPeriod;
        return m("activityId", p.activityId, "activityType", p.activityType, "userId", p.userId,
                "sex", a.sex, "vip", vip(a), "real", a.real, "goddess", a.goddess, "avatar", url(a.avatar),
                "nickname", a.nickname, "content", p.content, "createAt", time(p.at),
                "labelName", labelName(p.labelCode), "labelCode", p.labelCode,
                "locationName", p.cityId.isEmpty() ? p.positionCity : locationName(p.cityId),
                "positionCity", p.positionCity, "activityTime", p.activityTime, "dateRange", period,
                "images", images, "hopeBeauNames", hope, "applyCount", p.signs.size(), "likeCount", p.likes.size(),
                "commentCount", p.comments.size(), "enableComment", p.enableComment,
                "isFinish", p.finish, "finish", p.finish, "signed", signed, "isSigned", signed,
                "liked", p.likes.contains(viewer.id), "isLiked", p.likes.contains(viewer.id),
                "comments", comments, "likes", likes);
    }

    Map<String, Object> commentView(Post p, Comment c) {
        User from = users.get(c.userId);
        User to = users.get(c.toUserId);
        String toName = to == null ? "" : to.nickname;
        return m("activityId", p.activityId, "activityType", p.activityType, "userId", c.userId,
                "toUserId", c.toUserId, "commentType", c.commentType, "commentUserId", c.userId,
                "comment", c.comment, "createAt", time(c.at), "username", from == null ? "" : from.nickname,
                "tousername", toName, "toUsername", toName);
    }

    /** One album item; viewer decides isFeed/isBurned. Both the field and the bean names are sent. */
    Map<String, Object> picView(User viewer, Pic p) {
        int feed = viewer != null && viewer.feePaid.contains(p.pictureId) ? 1 : 0;
        int burned = viewer != null && viewer.burned.contains(p.pictureId) ? 1 : 0;
        return m("pictureId", p.pictureId, "mediaType", p.mediaType, "image", url(p.image), "label", p.label,
                "audit", 1, "isFee", p.fee, "fee", p.fee, "isBurn", p.burn, "burn", p.burn,
                "isFeed", feed, "feed", feed, "isBurned", burned, "burned", burned);
    }

    static <T> List<T> page(List<T> all, int page, int limit) {
        if (limit <= 0) limit = 10;
        limit = Math.min(limit, 100);
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }
}
