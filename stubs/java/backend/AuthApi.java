// Stand-in for the app's own HTTP server (not served here): sign-up, SMS codes, login, token refresh,
// password, the registration steps (gender, avatar, profile) and the invite-code gate.
package backend;

import backend.Http.Req;
import backend.Http.Router;
import backend.Store.User;

import java.util.Map;

import static backend.Http.fail;
import static backend.Http.m;

final class AuthApi {
    private AuthApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.open("POST", "/v2/register/sms", q -> {
            String mobile = q.need("mobile");
            if (!Store.validMobile(mobile)) throw fail("手机号格式不正确");
            // 已注册的号码也可收码：第三方登录绑定已有账号时用（/v2/register 仍拒绝重复注册）
            s.sendSms("register", mobile);
            return new Http.Ok(null, "验证码已发送");
        });
        r.open("POST", "/v1/forget/sms", q -> {
            String mobile = q.need("mobile");
            if (!Store.validMobile(mobile)) throw fail("手机号格式不正确");
            if (s.userByMobile(mobile) == null) throw fail("该手机号未注册");
            s.sendSms("forget", mobile);
            return new Http.Ok(null, "验证码已发送");
        });
        r.open("POST", "/v1/forget", q -> {
            String mobile = q.need("mobile");
            User u = s.userByMobile(mobile);
            if (u == null) throw fail("该手机号未注册");
            String pw = q.need("password");
            checkPassword(pw);
            s.checkSms("forget", mobile, q.need("valid_code"));
            u.password = Store.hash(pw);
            s.revokeAll(u);
            return new Http.Ok(null, "密码已重置");
        });
        r.open("POST", "/v2/register", q -> {
            String mobile = q.need("mobile");
            if (!Store.validMobile(mobile)) throw fail("手机号格式不正确");
            if (s.userByMobile(mobile) != null) throw fail("该手机号已注册");
            String pw = q.need("password");
            checkPassword(pw);
            s.checkSms("register", mobile, q.need("smsCode"));
            User u = newUser(s, mobile, pw, q);
            return login(s, u, q);
        });
        r.open("POST", "/v2/login", q -> passwordLogin(s, q));
        r.open("POST", "/v1/login", q -> passwordLogin(s, q));
        r.open("POST", "/v2/localMobileLogin", q -> {
            // 运营商一键登录：号码只能由测试预先登记的令牌换出
            String mobile = s.carrierLogins.get(q.need("token") + "|" + q.need("accessToken"));
            if (mobile == null) throw fail("一键登录校验失败，请使用手机号登录");
            User u = s.userByMobile(mobile);
            if (u == null) u = newUser(s, mobile, null, q);
            Map<String, Object> out = login(s, u, q);
            out.put("mobile", mobile);
            return out;
        });
        r.open("POST", "/v2/OAuth/wx", q -> oauth(s, "wx", s.oauthIdentities.get("wx:" + q.need("code")), q));
        r.open("POST", "/v2/OAuth/qq", q -> oauth(s, "qq", s.oauthIdentities.get("qq:" + q.need("uniqueId")), q));
        r.open("POST", "/v2/register/OAuth", q -> {
            String mobile = q.need("mobile");
            String unionId = q.need("uniqueId");
            String type = q.need("oauthType");
            if (!s.oauthIdentities.containsValue(unionId)) throw fail("授权已失效，请重新授权");
            s.checkSms("register", mobile, q.need("smsCode"));
            User u = s.userByMobile(mobile);
            if (u == null) {
                String pw = q.need("password");
                checkPassword(pw);
                u = newUser(s, mobile, pw, q);
            }
            if ("1".equals(type)) u.qqUnionId = unionId; // oauthType: 1 QQ, 0 WeChat
            else u.wxUnionId = unionId;
            return login(s, u, q);
        });
        r.open("POST", "/v2/token/refresh", q -> s.refresh(q.p("refreshToken")));

        r.user("PUT", "/v1/user/updPassowrd", q -> {
            if (!Store.hash(q.need("password")).equals(q.user.password)) throw fail("原密码不正确");
            String pw = q.need("newPassword");
            checkPassword(pw);
            q.user.password = Store.hash(pw);
            return new Http.Ok(null, "密码修改成功");
        });
        r.user("POST", "/v2/cancelAccount", q -> {
            q.user.removed = true;
            s.revokeAll(q.user);
            return new Http.Ok(null, "账号已注销");
        });
        r.user("PUT", "/v2/gender", q -> {
            int sex = q.needInt("sex");
            if (sex != 1 && sex != 2) throw fail("性别错误");
            if (q.user.status == 0 && q.user.sex != 0) throw fail("性别不可修改");
            q.user.sex = sex;
            if ("unknown".equals(q.user.regProgress)) q.user.regProgress = "genderSelected";
            return m("isFront", isFront(q.user), "sex", sex);
        });
        r.user("PUT", "/v2/avatar", q -> {
            q.user.avatar = q.need("avatar");
            int sex = q.i("sex", q.user.sex);
            if (q.user.sex == 0 && (sex == 1 || sex == 2)) q.user.sex = sex;
            if (q.user.status == -1) q.user.regProgress = "uploadedAvatar";
            return new Http.Ok(m("avatar", Store.url(q.user.avatar)), "头像上传成功");
        });
        r.user("PUT", "/v2/user/avatar", q -> {
            q.user.avatar = q.need("avatar");
            return new Http.Ok(m("avatar", Store.url(q.user.avatar)), "头像修改成功");
        });
        r.user("PUT", "/v2/profile", q -> {
            User u = q.user;
            String nickname = q.need("nickname");
            for (User o : s.users.values()) {
                if (o != u && !o.removed && nickname.equals(o.nickname)) throw fail("昵称已被使用");
            }
            u.nickname = nickname;
            if (!q.all("city[]").isEmpty()) u.cityIds = q.all("city[]");
            u.birthday = q.p("birthday", u.birthday);
            u.wechat = q.p("wechat", u.wechat);
            u.qq = q.p("qq", u.qq);
            u.height = q.p("height", u.height);
            u.weight = q.p("weight", u.weight);
            u.describe = q.p("describe", u.describe);
            u.professionId = q.i("profession", u.professionId);
            u.hideContact = q.i("hideContact", u.hideContact);
            if (u.status == -1) {
                u.status = 0;
                u.regProgress = "completed";
            }
            return new Http.Ok(null, "资料已保存");
        });

        r.user("GET", "/v2/inviteCode", q -> m("hasInviteCode", q.user.grantedInviteCode == null ? 0 : 1,
                "inviteCode", q.user.grantedInviteCode == null ? "" : q.user.grantedInviteCode,
                "myInviteCode", q.user.inviteCode));
        r.user("POST", "/v2/inviteCode", q -> applyInvite(s, q, q.p("city_name", ""), q.p("origin_channel", ""),
                q.p("wechat", ""), q.p("reco_person", "")));
        r.user("POST", "/v2/applyInviteCode", q -> applyInvite(s, q, q.p("cityName", ""), q.p("originChannel", ""),
                q.p("weChat", ""), q.p("recommendBy", "")));
        r.user("POST", "/v2/helpApplyInviteCode", q -> {
            // 请已注册的朋友帮忙：记一条申请
            return applyInvite(s, q, "", "help", q.user.wechat, "");
        });
        r.user("PUT", "/v2/perfect/inviteCode", q -> {
            String code = q.need("inviteCode");
            User owner = s.userByInviteCode(code);
            boolean granted = code.equalsIgnoreCase(q.user.grantedInviteCode);
            if (!granted && (owner == null || owner == q.user)) throw fail("邀请码无效");
            q.user.gatePassed = true;
            return new Http.Ok(null, "验证成功");
        });
        r.user("PUT", "/v2/perfect/jumpOut", q -> {
            q.user.gatePassed = true;
            return new Http.Ok(null, "已跳过");
        });

        r.user("POST", "/v2/goddessApprove", q -> approve(q, "goddess"));
        r.user("POST", "/v2/recoverGoddess", q -> approve(q, "goddess"));
        r.user("POST", "/v2/realApprove", q -> approve(q, "real"));
        r.user("POST", "/v2/recoverReal", q -> approve(q, "real"));
    }

    static void checkPassword(String pw) {
        if (pw.length() < 6 || pw.length() > 20) throw fail("密码长度为6-20位");
    }

    static User newUser(Store s, String mobile, String pw, Req q) {
        User u = new User();
        u.id = s.nextUserId++;
        u.mobile = mobile;
        u.password = pw == null ? null : Store.hash(pw);
        u.lng = q.d("longitude", 0);
        u.lat = q.d("latitude", 0);
        u.deviceId = q.p("deviceId", "");
        u.createdAt = Store.now();
        u.lastActive = u.createdAt;
        u.inviteCode = s.newInviteCode();
        u.ryToken = "ry" + u.id + ":" + s.token("ry");
        s.defaults(u);
        s.users.put(u.id, u);
        return u;
    }

    static Object passwordLogin(Store s, Req q) {
        String mobile = q.need("mobile");
        User u = s.userByMobile(mobile);
        if (u == null || u.password == null || !u.password.equals(Store.hash(q.need("password")))) {
            throw fail("手机号或密码错误");
        }
        if (u.status == 2) throw fail(100462, "您已被冻结");
        Map<String, Object> out = login(s, u, q);
        out.put("mobile", mobile);
        return out;
    }

    static int isFront(User u) {
        return Store.vip(u) == 1 || u.gatePassed ? 0 : 1;
    }

    /** The reply every sign-in form reads (LoginEntity and the hand-read JSON of the OAuth screens). */
    static Map<String, Object> login(Store s, User u, Req q) {
        if (q.p("deviceId") != null) u.deviceId = q.p("deviceId");
        u.lastActive = Store.now();
        Map<String, Object> t = s.issueTokens(u);
        return m("token", t.get("accessToken"), "refreshToken", t.get("refreshToken"), "ryToken", u.ryToken,
                "ryUserId", "ry" + u.id, "avatar", Store.url(u.avatar), "nickname", u.nickname,
                "uid", String.valueOf(u.id), "mobile", u.mobile, "vip", Store.vip(u), "userId", u.id, "sex", u.sex,
                "status", u.status, "regProgress", u.regProgress, "isFront", isFront(u),
                "freezeLen", u.status == 1 ? "永久冻结" : "", "freezeUnit", "", "freezeExpired", "",
                "appealH5", u.status == 1 ? s.cfgStr("appealUrl") : "");
    }

    static Object oauth(Store s, String type, String unionId, Req q) {
        if (unionId == null) throw fail("授权失败，请重试");
        for (User u : s.users.values()) {
            if (!u.removed && unionId.equals("wx".equals(type) ? u.wxUnionId : u.qqUnionId)) {
                Map<String, Object> out = login(s, u, q);
                out.put(type + "Status", 1);
                out.put(type + "_status", 1);
                out.put("unionId", unionId);
                return out;
            }
        }
        return m(type + "Status", -1, type + "_status", -1, "unionId", unionId);
    }

    static Object applyInvite(Store s, Req q, String city, String channel, String wechat, String reco) {
        if (q.user.grantedInviteCode != null) throw fail("您已获得邀请码");
        q.user.inviteApplied = true;
        s.inviteApplications.add(m("userId", q.user.id, "cityName", city, "originChannel", channel,
                "wechat", wechat, "recommendBy", reco, "at", Store.time(Store.now())));
        return new Http.Ok(null, "申请已提交，请等待审核");
    }

    static Object approve(Req q, String kind) {
        User u = q.user;
        if ("goddess".equals(kind)) {
            u.goddessImg = q.need("goddess_img");
            u.goddessStatus = 0;
        } else {
            u.realImg = q.need("real_img");
            if (q.p("face_img") != null) u.faceImg = q.p("face_img");
            u.realStatus = 0;
        }
        return new Http.Ok(m("status", 1), "已提交审核");
    }
}
