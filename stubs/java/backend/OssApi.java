// Stand-in for the Aliyun OSS bucket and the app server's STS credential endpoint (not served here):
// /v1/aliSts/signature hands out short-lived credentials in the JSON shape OSSAuthCredentialsProvider
// reads; PUT on <bucket>.oss-cn-shenzhen.aliyuncs.com/<key> stores the bytes when signed with issued
// credentials; GET on that host or on the bucket's public domain serves them back.
package backend;

import backend.Http.Raw;
import backend.Http.Req;
import backend.Http.Router;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static backend.Http.m;

final class OssApi {
    static final long STS_TTL = 3600 * 1000L;

    private OssApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();
        r.open("GET", "/v1/aliSts/signature", q -> {
            String ak = "STS." + s.digits(20);
            String secret = s.token("sk");
            String token = s.token("st");
            long exp = Store.now() + STS_TTL;
            s.stsCredentials.put(ak, new String[]{secret, token, String.valueOf(exp)});
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            String json = Http.GSON.toJson(m("StatusCode", 200, "AccessKeyId", ak, "AccessKeySecret", secret,
                    "SecurityToken", token, "Expiration", f.format(new Date(exp))));
            return new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
    }

    static boolean isOssHost(String host) {
        return host.endsWith(".oss-cn-shenzhen.aliyuncs.com") || host.equals("oss-cn-shenzhen.aliyuncs.com")
                || host.endsWith(".oss.example");
    }

    /** Virtual-host style (bucket.endpoint/key) or path style (endpoint/bucket/key). */
    static Object handle(Store s, Req q) throws Exception {
        String bucket;
        String key;
        if (q.host.equals("oss-cn-shenzhen.aliyuncs.com")) {
            String p = q.path.startsWith("/") ? q.path.substring(1) : q.path;
            int slash = p.indexOf('/');
            if (slash < 0) return error(400, "InvalidObjectName", "no object key");
            bucket = p.substring(0, slash);
            key = p.substring(slash + 1);
        } else {
            bucket = q.host.substring(0, q.host.indexOf('.'));
            key = q.path.startsWith("/") ? q.path.substring(1) : q.path;
        }
        key = java.net.URLDecoder.decode(key, StandardCharsets.UTF_8);
        // An empty object key gives 400 InvalidObjectName here, whereas OSS treats a request on
        // the bucket root as a bucket operation, such as listing the objects on GET.
        if (key.isEmpty()) return error(400, "InvalidObjectName", "no object key");
        String id = bucket + "/" + key;
        switch (q.method) {
            case "PUT": {
                String auth = q.header("Authorization");
                String token = q.header("x-oss-security-token");
                String ak = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4
                        ? auth.substring(4, auth.indexOf(':')) : null;
                String[] cred = ak == null ? null : s.stsCredentials.get(ak);
                // Only the access key id and the security token are matched against the issued
                // credentials; the signature after the colon is never checked, unlike OSS, which
                // recomputes the signature and answers SignatureDoesNotMatch when it differs.
                if (cred == null || !cred[1].equals(token)) return error(403, "InvalidAccessKeyId", "unknown credentials");
                if (Long.parseLong(cred[2]) < Store.now()) return error(403, "SecurityTokenExpired", "token expired");
                s.ossObjects.put(id, q.body);
                String ct = q.header("Content-Type");
                s.ossTypes.put(id, ct == null ? "application/octet-stream" : ct);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(q.body)) md5.append(String.format("%02X", b));
                return new Raw(200, null, new byte[0]).header("ETag", "\"" + md5 + "\"")
                        .header("x-oss-request-id", s.digits(24));
            }
            case "GET":
            case "HEAD": {
                byte[] body = s.ossObjects.get(id);
                if (body == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                return new Raw(200, s.ossTypes.get(id), body).header("x-oss-request-id", s.digits(24));
            }
            case "DELETE":
                s.ossObjects.remove(id);
                return new Raw(204, null, new byte[0]);
            default:
                return error(405, "MethodNotAllowed", q.method);
        }
    }

    static Raw error(int status, String code, String message) {
        // RequestId and HostId are fixed values in this stub, while OSS puts a distinct request id
        // and its own host id in each error.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>0</RequestId><HostId>oss</HostId></Error>";
        return new Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
