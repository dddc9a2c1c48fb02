// Stand-in for the app's own HTTP server (not served here): wallet, transactions, payout, gold and VIP
// packages, red packets. Outside payments (Alipay/WeChat) stay unpaid orders; only a test's own call
// (BackendServer.payOrder) marks one paid. Wallet payments succeed only when the stored balance covers them.
package backend;

import backend.Http.Router;
import backend.Store.Coupon;
import backend.Store.Order;
import backend.Store.Trans;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.m;

final class WalletApi {
    private WalletApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("GET", "/v1/wallet", q -> wallet(q.user));
        r.user("GET", "/v1/wallet/trans", q -> {
            int option = q.i("option", 0);
            List<Trans> list = new ArrayList<>();
            for (Trans t : q.user.trans) if (option == 1 ? t.gold != 0 : t.money != 0) list.add(t);
            List<Object> out = new ArrayList<>();
            for (Trans t : Store.page(list, q.i("page", 1), q.i("limit", 20))) {
                User o = s.users.get(t.targetUserId);
                out.add(m("transType", t.transType, "gold", t.gold, "money", t.money, "remark", t.remark,
                        "createAt", Store.time(t.at), "targetUserId", t.targetUserId,
                        "targetAvatar", o == null ? "" : Store.url(o.avatar)));
            }
            return m("list", out);
        });
        r.user("PUT", "/v1/wallet/payAccount", q -> {
            q.user.payAccount = q.need("pay_account");
            q.user.realname = q.need("realname");
            return new Http.Ok(wallet(q.user), "提现账号已保存");
        });
        r.user("POST", "/v1/withdraw", q -> {
            User u = q.user;
            int type = q.needInt("withdraw_type");
            if (u.payAccount.isEmpty()) throw fail("请先设置提现账号");
            if (type == 0) {
                if (u.money <= 0) throw fail("没有可提现的现金");
                s.addTrans(u, 0, 0, u.money, "提现", 0);
                u.money = 0;
            } else if (type == 1) {
                if (u.gold <= 0) throw fail("没有可提现的金币");
                s.addTrans(u, 0, u.gold, 0, "金币提现", 0);
                u.gold = 0;
            } else {
                throw Http.bad("参数错误 withdraw_type");
            }
            return new Http.Ok(wallet(u), "提现申请已提交");
        });

        r.user("GET", "/v1/goldPackage", q -> s.seedList("goldPackages"));
        r.user("POST", "/v1/goldPackage", q -> {
            JsonObject pkg = s.seedItem("goldPackages", "goldPackageId", String.valueOf(q.needInt("gold_package_id")));
            if (pkg == null) throw fail("套餐不存在");
            int method = q.needInt("pay_method");
            double price = pkg.get("price").getAsDouble();
            if (method == 3) {
                // 用钱包现金购买金币
                if (q.user.money + 1e-9 < price) throw fail(100032, "钱包余额不足");
                q.user.money -= price;
                q.user.gold += pkg.get("goldNum").getAsInt();
                s.addTrans(q.user, 0, 0, price, "购买金币", 0);
                s.addTrans(q.user, 1, pkg.get("goldNum").getAsInt(), 0, "购买金币", 0);
                return new Http.Ok(wallet(q.user), "购买成功");
            }
            if (method != 1 && method != 2) throw Http.bad("参数错误 pay_method");
            return s.newOrder(q.user, "gold", pkg.get("goldPackageId").getAsInt(), price, method, null);
        });

        r.user("GET", "/v1/vipPackage", q -> s.seedList("vipPackages"));
        r.user("GET", "/v2/member", q -> m("avatar", Store.url(q.user.avatar), "nickname", q.user.nickname,
                "vip", Store.vip(q.user), "vipExpireTime", q.user.vipExpire > 0 ? Store.time(q.user.vipExpire) : "",
                "vipPackage", s.seedList("vipPackages")));
        r.user("POST", "/v1/vipPackage", q -> {
            JsonObject pkg = s.seedItem("vipPackages", "vipPackageId", String.valueOf(q.needInt("vip_package_id")));
            if (pkg == null) throw fail("套餐不存在");
            int method = q.needInt("pay_method");
            double price = pkg.get("price").getAsDouble();
            if (method == 3) {
                s.spendGold(q.user, (int) Math.round(price * s.cfgInt("goldPerYuan")), "开通会员", 0);
                extendVip(q.user, pkg.get("days").getAsInt());
                return new Http.Ok(m("vip", 1, "vipExpireTime", Store.time(q.user.vipExpire)), "开通成功");
            }
            if (method != 1 && method != 2) throw Http.bad("参数错误 pay_method");
            return s.newOrder(q.user, "vip", pkg.get("vipPackageId").getAsInt(), price, method, null);
        });
        r.user("GET", "/v2/admissionVipFee", q -> {
            JsonObject pkg = s.seedList("vipPackages").get(0).getAsJsonObject();
            return m("fee", pkg.get("price").getAsDouble(), "vipPackageId", pkg.get("vipPackageId").getAsInt(),
                    "vip", Store.vip(q.user));
        });

        r.user("POST", "/v1/coupon/gold", q -> {
            User to = couponTarget(s, q.user, q.need("to_user_id"));
            int gold = q.i("gold", 0);
            if (gold <= 0) throw fail("请输入金币数量");
            s.spendGold(q.user, gold, "金币红包", 0);
            Coupon c = coupon(s, q.user, to, 2, 0, gold, q.p("remark", ""));
            c.paid = true;
            return m("tradeNo", c.tradeNo);
        });
        r.user("POST", "/v1/coupon/cash", q -> {
            User to = couponTarget(s, q.user, q.need("to_user_id"));
            double money = q.d("money", 0);
            if (money <= 0) throw fail("请输入金额");
            int method = q.needInt("pay_method");
            Coupon c;
            if (method == 3) {
                if (q.user.money + 1e-9 < money) throw fail(100032, "钱包余额不足");
                q.user.money -= money;
                s.addTrans(q.user, 0, 0, money, "现金红包", to.id);
                c = coupon(s, q.user, to, 1, money, 0, q.p("remark", ""));
                c.paid = true;
                return m("tradeNo", c.tradeNo);
            }
            if (method != 1 && method != 2) throw Http.bad("参数错误 pay_method");
            c = coupon(s, q.user, to, 1, money, 0, q.p("remark", ""));
            Map<String, Object> out = s.newOrder(q.user, "couponCash", 0, money, method, m("coupon", c.tradeNo));
            out.put("tradeNo", c.tradeNo);
            return out;
        });
        r.user("PUT", "/v1/coupon/recv", q -> {
            Coupon c = findCoupon(s, q.need("trade_no"));
            if (c.toUserId != q.user.id) throw fail("这不是发给你的红包");
            if (!c.paid) throw fail("红包未支付");
            if (c.status == 1) throw fail("红包已领取");
            if (c.status == 2) throw fail("红包已过期");
            c.status = 1;
            if (c.type == 2) {
                q.user.gold += c.gold;
                s.addTrans(q.user, 3, c.gold, 0, "领取金币红包", c.fromUserId);
            } else {
                q.user.money += c.money;
                s.addTrans(q.user, 3, 0, c.money, "领取现金红包", c.fromUserId);
            }
            return new Http.Ok(m("couponStatus", c.status), "领取成功");
        });
        r.user("GET", "/v1/coupon/query", q -> {
            Coupon c = findCoupon(s, q.need("trade_no"));
            if (c.toUserId != q.user.id && c.fromUserId != q.user.id) throw fail("红包不存在");
            User from = s.users.get(c.fromUserId);
            return m("couponStatus", c.status, "tradeNo", c.tradeNo, "body", m("sendUserAvatar", Store.url(from.avatar),
                    "sendUserNickname", from.nickname, "remark", c.remark, "type", c.type, "money", c.money, "gold", c.gold));
        });
    }

    static Map<String, Object> wallet(User u) {
        return m("gold", u.gold, "money", Math.round(u.money * 100) / 100.0, "payAccount", u.payAccount, "realname", u.realname);
    }

    static void extendVip(User u, int days) {
        long base = Math.max(Store.now(), u.vipExpire);
        u.vipExpire = base + days * Store.DAY;
    }

    static User couponTarget(Store s, User me, String id) {
        User to = s.need(id);
        if (to == me) throw fail("不能给自己发红包");
        return to;
    }

    static Coupon coupon(Store s, User from, User to, int type, double money, int gold, String remark) {
        Coupon c = new Coupon();
        c.tradeNo = s.nextTradeNo++;
        c.fromUserId = from.id;
        c.toUserId = to.id;
        c.type = type;
        c.money = money;
        c.gold = gold;
        c.remark = remark;
        c.at = Store.now();
        s.coupons.put(c.tradeNo, c);
        return c;
    }

    /** Unclaimed red packets expire after a day; the sender gets the amount back. */
    static Coupon findCoupon(Store s, String tradeNo) {
        Coupon c;
        try {
            c = s.coupons.get(Long.parseLong(tradeNo.trim()));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) throw fail("红包不存在");
        if (c.status == 0 && c.paid && Store.now() - c.at > Store.DAY) {
            c.status = 2;
            User from = s.users.get(c.fromUserId);
            if (c.type == 2) {
                from.gold += c.gold;
                s.addTrans(from, 3, c.gold, 0, "红包退回", c.toUserId);
            } else {
                from.money += c.money;
                s.addTrans(from, 3, 0, c.money, "红包退回", c.toUserId);
            }
        }
        return c;
    }

    /** A test's own call: an outside payment went through; apply what the order bought. */
    static void applyPaid(Store s, Order o) {
        if (o.paid) throw new IllegalStateException("order already paid: " + o.tradeNo);
        o.paid = true;
        User u = s.users.get(o.userId);
        switch (o.kind) {
            case "gold": {
                JsonObject pkg = s.seedItem("goldPackages", "goldPackageId", String.valueOf(o.refId));
                u.gold += pkg.get("goldNum").getAsInt();
                s.addTrans(u, 1, pkg.get("goldNum").getAsInt(), 0, "充值金币", 0);
                break;
            }
            case "vip": {
                JsonObject pkg = s.seedItem("vipPackages", "vipPackageId", String.valueOf(o.refId));
                extendVip(u, pkg.get("days").getAsInt());
                break;
            }
            case "albumFee":
                u.feePaid.add(o.refId);
                break;
            case "activityFee":
                FeedApi.credit(u, o.refId);
                break;
            case "couponCash":
                s.coupons.get(((Number) o.extra.get("coupon")).longValue()).paid = true;
                break;
            default:
                break;
        }
    }
}
