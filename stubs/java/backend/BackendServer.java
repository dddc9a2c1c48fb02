// Stand-in for the app's own HTTP server (not served here). HTTPS on :443 and HTTP on :80 of the loopback
// address the app's hosts resolve to (127.0.0.1 unless the hosts file says otherwise) serve every host the app names (app-api.example, app-api.demoapp.example, partner.example,
// the OSS endpoint and bucket hosts, the bucket's public domain) from one dispatcher; a hosts file and a
// truststore made by tools/stub-certs.sh point the app's JVM here. Runs inside the test JVM (start()) or
// on its own (main).
//
// System properties: backend.keystore (PKCS12 key pair; default server.p12 beside javax.net.ssl.trustStore),
// backend.keystore.password (default: javax.net.ssl.trustStorePassword, else "changeit"),
// backend.https.port (443), backend.http.port (80), backend.seed (seed.json path when not on the classpath),
// backend.accessTokenTtlMillis (initial access-token lifetime, default two hours). SMS codes are logged
// (logger "backend", INFO) and returned by lastSmsCode.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final Logger LOG = Logger.getLogger("backend");
    private static HttpsServer https;
    private static HttpServer http;
    private static Http.Router api;
    private static Http.Router partner;

    private BackendServer() {
    }

    /** Starts both listeners once per JVM (also across class loaders); later calls do nothing. */
    public static synchronized void start() {
        if (https != null || runningElsewhere()) return;
        try {
            api = new Http.Router();
            AuthApi.routes(api);
            UserApi.routes(api);
            FeedApi.routes(api);
            AlbumApi.routes(api);
            ChatApi.routes(api);
            WalletApi.routes(api);
            MessageApi.routes(api);
            OssApi.routes(api);
            AppApi.routes(api);
            partner = new Http.Router();
            AppApi.partnerRoutes(partner);
            Store.get();

            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            HttpsServer s = HttpsServer.create(new InetSocketAddress(address(), Integer.getInteger("backend.https.port", 443)), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", BackendServer::serve);
            s.setExecutor(pool);
            HttpServer p = HttpServer.create(new InetSocketAddress(address(), Integer.getInteger("backend.http.port", 80)), 64);
            p.createContext("/", BackendServer::serve);
            p.setExecutor(pool);
            s.start();
            p.start();
            System.setProperty("wwh.ws.url", PushServer.start(address()));
            https = s;
            http = p;
            registerBridge();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        String path = System.getProperty("backend.keystore",
                trust == null ? "server.p12" : new File(new File(trust).getParentFile(), "server.p12").getPath());
        char[] pass = System.getProperty("backend.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        Object result;
        try {
            Http.Req req = new Http.Req(ex);
            Store store = Store.get();
            synchronized (store) {
                if (OssApi.isOssHost(req.host)) result = OssApi.handle(store, req);
                else if (req.host.equals("partner.example")) result = partner.dispatch(req);
                else result = api.dispatch(req);
            }
        } catch (Http.ApiError e) {
            result = e;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "backend stand-in: " + ex.getRequestMethod() + " " + ex.getRequestURI(), e);
            result = new Http.ApiError(500, 10000, "服务器错误");
        }
        try {
            Http.send(ex, result);
        } catch (Exception e) {
            LOG.log(Level.FINE, "backend stand-in: reply not sent", e);
            ex.close();
        }
    }

    // ---- entries for tests and runs ------------------------------------------------------------
    // Each entry reaches the one running server, also from another class loader (Robolectric makes one
    // per sandbox): the server registers a JMX bean and the entries call it with JDK types only.

    /** The last SMS code "sent" to this phone (register, reset password), or null. */
    public static String lastSmsCode(String mobile) {
        return (String) call("lastSmsCode", mobile);
    }

    /** Lifetime of access tokens issued from now on (default two hours). */
    public static void setAccessTokenTtlMillis(long millis) {
        call("setAccessTokenTtlMillis", millis);
    }

    /** Sets a user's wallet: gold coins and cash (yuan). */
    public static void setWallet(String mobile, int gold, double money) {
        call("setWallet", mobile, gold, money);
    }

    /** Trade numbers of the user's outside-payment orders (Alipay/WeChat) not yet paid, oldest first. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> unpaidOrders(String mobile) {
        return (java.util.List<String>) call("unpaidOrders", mobile);
    }

    /** Marks an outside payment as paid and applies what it bought (gold, VIP, photo, post fee, red packet). */
    public static void payOrder(String tradeNo) {
        call("payOrder", tradeNo);
    }

    /** Gives a user who applied for an invite code the code (an admin's approval); returns it. */
    public static String grantInviteCode(String mobile) {
        return (String) call("grantInviteCode", mobile);
    }

    /** Approves a pending verification: kind "real" or "goddess". */
    public static void approveVerification(String mobile, String kind) {
        call("approveVerification", mobile, kind);
    }

    /** Registers what the carrier's one-tap login would resolve (token + accessToken → phone). */
    public static void setCarrierLogin(String token, String accessToken, String mobile) {
        call("setCarrierLogin", token, accessToken, mobile);
    }

    /** Registers what WeChat ("wx", code) or QQ ("qq", uniqueId) authorisation resolves to: a union id. */
    public static void setOAuthIdentity(String type, String codeOrUniqueId, String unionId) {
        call("setOAuthIdentity", type, codeOrUniqueId, unionId);
    }

    /** Account status: 0 normal, 1 frozen (login answers status 1 with freeze details), 2 banned (login answers 100462). */
    public static void setUserStatus(String mobile, int status) {
        call("setUserStatus", mobile, status);
    }

    /** Bytes stored in the OSS stand-in under bucket/key, or null. */
    public static byte[] ossObject(String bucket, String key) {
        return (byte[]) call("ossObject", bucket, key);
    }

    /** Whether the user holds an open long connection (the app's websocket service). */
    public static boolean connected(String mobile) {
        return (Boolean) call("connected", mobile);
    }

    /** Whether the user is in an open video-chat room (busy: no pairing invitation reaches him). */
    public static boolean inCall(String mobile) {
        return (Boolean) call("inCall", mobile);
    }

    public interface BridgeMBean {
        Object call(String op, Object[] args);
    }

    private static final String BRIDGE = "backend.standin:type=Bridge";

    private static Object call(String op, Object... args) {
        start();
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            return mbs.invoke(new ObjectName(BRIDGE), "call", new Object[]{op, args},
                    new String[]{String.class.getName(), Object[].class.getName()});
        } catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        } catch (MBeanException e) {
            throw new IllegalStateException(e.getTargetException());
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: " + op, e);
        }
    }

    private static boolean runningElsewhere() {
        try {
            return ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(BRIDGE));
        } catch (Exception e) {
            return false;
        }
    }

    private static void registerBridge() throws Exception {
        BridgeMBean bridge = BackendServer::local;
        ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(bridge, BridgeMBean.class),
                new ObjectName(BRIDGE));
    }

    private static Object local(String op, Object[] a) {
        Store s = Store.get();
        synchronized (s) {
            switch (op) {
                case "lastSmsCode":
                    return s.lastSms.get((String) a[0]);
                case "setAccessTokenTtlMillis":
                    s.accessTtl = ((Number) a[0]).longValue();
                    return null;
                case "setWallet": {
                    Store.User u = userByMobile(s, (String) a[0]);
                    u.gold = ((Number) a[1]).intValue();
                    u.money = ((Number) a[2]).doubleValue();
                    return null;
                }
                case "unpaidOrders": {
                    Store.User u = userByMobile(s, (String) a[0]);
                    java.util.List<String> out = new java.util.ArrayList<>();
                    for (Store.Order o : s.orders.values()) if (o.userId == u.id && !o.paid) out.add(o.tradeNo);
                    return out;
                }
                case "payOrder": {
                    Store.Order o = s.orders.get((String) a[0]);
                    if (o == null) throw new IllegalArgumentException("no order " + a[0]);
                    WalletApi.applyPaid(s, o);
                    return null;
                }
                case "grantInviteCode": {
                    Store.User u = userByMobile(s, (String) a[0]);
                    if (u.grantedInviteCode == null) u.grantedInviteCode = s.newInviteCode();
                    return u.grantedInviteCode;
                }
                case "approveVerification": {
                    Store.User u = userByMobile(s, (String) a[0]);
                    if ("goddess".equals(a[1])) {
                        u.goddess = 1;
                        u.goddessStatus = 1;
                    } else {
                        u.real = 1;
                        u.realStatus = 1;
                    }
                    return null;
                }
                case "setCarrierLogin":
                    s.carrierLogins.put(a[0] + "|" + a[1], (String) a[2]);
                    return null;
                case "setOAuthIdentity":
                    s.oauthIdentities.put(a[0] + ":" + a[1], (String) a[2]);
                    return null;
                case "setUserStatus":
                    userByMobile(s, (String) a[0]).status = ((Number) a[1]).intValue();
                    return null;
                case "ossObject":
                    return s.ossObjects.get(a[0] + "/" + a[1]);
                case "connected":
                    return PushServer.connected(userByMobile(s, (String) a[0]).id);
                case "inCall":
                    return PushServer.busy(s, userByMobile(s, (String) a[0]).id);
                default:
                    throw new IllegalArgumentException("unknown operation " + op);
            }
        }
    }

    private static Store.User userByMobile(Store s, String mobile) {
        Store.User u = s.userByMobile(mobile);
        if (u == null) throw new IllegalArgumentException("no user with mobile " + mobile);
        return u;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in: https " + https.getAddress() + ", http " + http.getAddress());
        Thread.currentThread().join();
    }

    /** Where the app's hosts resolve (the hosts file the JVM is given), else 127.0.0.1. */
    static java.net.InetAddress address() throws java.io.IOException {
        try {
            return java.net.InetAddress.getByName("app-api.example");
        } catch (java.net.UnknownHostException e) {
            return java.net.InetAddress.getByName("127.0.0.1");
        }
    }
}
