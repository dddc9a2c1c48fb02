// Stand-in for the app's own HTTP server (not served here): app version check, crash-log upload,
// custom config, and the partner host's salesman-code record.
package backend;

import backend.Http.Router;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Http.fail;
import static backend.Http.m;

final class AppApi {
    private AppApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();
        r.open("GET", "/v2/checkAppVersion", q -> {
            String latest = s.cfgStr("latestVersion");
            if (compare(q.p("version", "0"), latest) >= 0) return null;
            return m("version", latest, "upgrade", s.cfgStr("upgradeText"), "url", s.cfgStr("apkUrl"),
                    "is_force", s.cfgInt("forceUpgrade"));
        });
        r.open("GET", "/api/version", q -> m("version", s.cfgStr("latestVersion"), "versionShort", s.cfgStr("latestVersion"),
                "install_url", s.cfgStr("apkUrl"), "changelog", s.cfgStr("upgradeText")));
        r.open("POST", "/v2/report/appLog", q -> {
            s.logs.add(m("osType", q.p("osType", ""), "phoneType", q.p("phoneType", ""), "version", q.p("version", ""),
                    "content", q.p("content", ""), "exceptionAt", q.p("exceptionAt", "")));
            return new Http.Ok(null, "已上报");
        });
        r.user("GET", "/v2/customConfig/auth", q -> {
            String key = q.need("key");
            JsonObject cfg = s.seed.getAsJsonObject("customConfig");
            if (!cfg.has(key)) throw fail("配置不存在");
            return m("key", key, "value", cfg.get(key));
        });
    }

    /** partner.example/api/remember: the salesman code a user registered with. */
    static void partnerRoutes(Router r) {
        Store s = Store.get();
        r.open("POST", "/api/remember", q -> {
            User u = s.user(q.needInt("d_user"));
            if (u == null) throw fail("用户不存在");
            u.salesmanCode = q.need("value");
            Map<String, Object> out = m("d_user", u.id, "value", u.salesmanCode);
            return new Http.Ok(out, "ok");
        });
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
