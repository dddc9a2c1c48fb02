// Stand-in for the app's own HTTP server (not served here): posts ("talk") and programmes
// ("activity") — feed, labels, publishing, likes, comments, sign-ups, reports and the publish fee.
package backend;

import backend.Http.Req;
import backend.Http.Router;
import backend.Store.Comment;
import backend.Store.Post;
import backend.Store.Sign;
import backend.Store.User;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Http.fail;
import static backend.Http.m;

final class FeedApi {
    private FeedApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("GET", "/v2/blog", q -> {
            User me = q.user;
            int sex = q.i("sex", 0);
            String city = q.p("city", "0");
            String label = q.p("label", "");
            boolean onlineOnly = q.i("online", 0) == 1;
            List<Post> list = visible(s, me, p -> {
                User a = s.users.get(p.userId);
                if (sex != 0 && a.sex != sex) return false;
                if (!city.isEmpty() && !"0".equals(city) && !"-1".equals(city) && !city.equals(p.cityId) && !a.cityIds.contains(city)) return false;
                if (!label.isEmpty() && !"0".equals(label) && !label.equals(p.labelCode)) return false;
                return !onlineOnly || Store.online(a);
            });
            if (q.i("sort", 0) == 1) list.sort(Comparator.comparing((Post p) -> p.activityTime).reversed());
            return m("list", views(s, me, Store.page(list, q.i("page", 1), q.i("limit", 15))));
        });
        r.user("GET", "/v2/userBlog/{id}", q -> {
            User t = s.need(q.pathInt(0));
            String type = q.p("type", "default");
            List<Post> list = visible(s, q.user, p -> p.userId == t.id
                    && ("talk".equals(type) ? p.activityType == 1 : !"activity".equals(type) || p.activityType == 0));
            return m("list", views(s, q.user, Store.page(list, q.i("page", 1), q.i("limit", 10))));
        });
        r.user("GET", "/v1/dynamic", q -> m("list", views(s, q.user,
                Store.page(visible(s, q.user, p -> p.activityType == 1), q.i("page", 1), q.i("limit", 10)))));
        r.user("GET", "/v1/dynamic/{id}", q -> m("list", views(s, q.user, Store.page(
                visible(s, q.user, p -> p.activityType == 1 && p.userId == q.pathInt(0)), q.i("page", 1), q.i("limit", 10)))));
        r.user("GET", "/v1/program", q -> m("list", views(s, q.user,
                Store.page(visible(s, q.user, p -> p.activityType == 0), q.i("page", 1), q.i("limit", 10)))));
        r.user("GET", "/v2/blogArticle/{id}", q -> {
            Post p = s.post(q.pathInt(0));
            if (!canSee(s, q.user, p)) throw fail("动态不存在");
            Map<String, Object> out = s.postView(q.user, p);
            List<Object> signs = new ArrayList<>();
            if (p.userId == q.user.id) {
                for (Sign g : p.signs) {
                    User u = s.users.get(g.userId);
                    signs.add(m("user_id", u.id, "ryUserId", "ry" + u.id, "avatar", Store.url(u.avatar),
                            "nickname", u.nickname, "image", Store.url(g.image), "createAt", Store.time(g.at)));
                }
            }
            out.put("signs", signs);
            return out;
        });

        r.user("GET", "/v2/blogLabel", q -> s.seedList("labels"));
        r.user("GET", "/v2/blogLabelAndSlide", q -> {
            JsonArray labels = s.seedList("feedTabs").deepCopy();
            labels.addAll(s.seedList("labels"));
            return m("slide", s.seedList("slides"), "label", labels);
        });

        r.user("POST", "/v2/pubBlog/talk", q -> publish(s, q, 1));
        r.user("POST", "/v2/pubBlog/activity", q -> publish(s, q, 0));
        r.user("POST", "/v1/activityFee", q -> {
            int type = q.needInt("activity_type");
            if (type != 0 && type != 1) throw Http.bad("参数错误 activity_type");
            int method = q.needInt("pay_method");
            double price = s.cfgDouble("activityFeeYuan");
            if (method == 3) {
                s.spendGold(q.user, (int) Math.round(price * s.cfgInt("goldPerYuan")), "发布动态", 0);
                credit(q.user, type);
                return new Http.Ok(null, "支付成功");
            }
            if (method != 1 && method != 2) throw Http.bad("参数错误 pay_method");
            return s.newOrder(q.user, "activityFee", type, price, method, null);
        });

        r.user("POST", "/v1/activityLike", q -> {
            Post p = s.post(q.needInt("activity_id"));
            if (!canSee(s, q.user, p)) throw fail("动态不存在");
            if (p.likes.contains(q.user.id)) throw fail("您已点过赞");
            p.likes.add(q.user.id);
            if (p.userId != q.user.id) {
                s.message(5, "sys:like", q.user.nickname + " 赞了你的" + (p.activityType == 0 ? "节目" : "动态"),
                        q.user.id, p.userId, m("activity_id", p.activityId, "activity_type", p.activityType));
            }
            return new Http.Ok(m("likeCount", p.likes.size()), "点赞成功");
        });
        r.user("POST", "/v1/activityComment", q -> {
            Post p = s.post(q.needInt("activity_id"));
            int type = q.i("commentType", q.i("comment_type", 0));
            return comment(s, q, p, p.userId, type);
        });
        r.user("POST", "/v1/activityComment/reply", q -> {
            Post p = s.post(q.needInt("activity_id"));
            User to = s.need(q.needInt("comment_user_id"));
            return comment(s, q, p, to.id, 1);
        });
        r.user("DELETE", "/v1/activity", q -> {
            Post p = own(s, q);
            p.deleted = true;
            return new Http.Ok(null, "删除成功");
        });
        r.user("PUT", "/v1/activity/cmntSwitch", q -> {
            Post p = own(s, q);
            p.enableComment = p.enableComment == 1 ? 0 : 1;
            return new Http.Ok(m("act", p.enableComment), p.enableComment == 1 ? "已关闭评论" : "已开启评论");
        });
        r.user("PUT", "/v1/program/end", q -> {
            Post p = own(s, q);
            if (p.activityType != 0) throw fail("只有节目可以结束报名");
            p.finish = 1;
            return new Http.Ok(null, "已结束报名");
        });
        r.user("POST", "/v1/programSign", q -> sign(s, q));
        r.user("POST", "/v2/programSign", q -> sign(s, q));
        r.user("POST", "/v1/activityReport", q -> {
            Post p = s.post(q.needInt("activity_id"));
            p.reports.add(m("from", q.user.id, "reason", q.need("reason"), "remark", q.p("remark", "")));
            return new Http.Ok(null, "举报成功");
        });
    }

    static boolean canSee(Store s, User me, Post p) {
        User a = s.users.get(p.userId);
        if (a == null || a.removed || p.deleted) return false;
        if (a.id == me.id) return true;
        if (a.blacks.contains(me.id) || me.blacks.contains(a.id)) return false;
        return !(p.enableHide == 1 && a.sex == me.sex);
    }

    static List<Post> visible(Store s, User me, Predicate<Post> filter) {
        List<Post> out = new ArrayList<>();
        for (Post p : s.posts.values()) if (canSee(s, me, p) && filter.test(p)) out.add(p);
        out.sort(Comparator.comparingLong((Post p) -> -p.at));
        return out;
    }

    static List<Object> views(Store s, User me, List<Post> list) {
        List<Object> out = new ArrayList<>();
        for (Post p : list) out.add(s.postView(me, p));
        return out;
    }

    static Post own(Store s, Req q) {
        Post p = s.post(q.needInt("activity_id"));
        if (p.userId != q.user.id) throw fail("只能操作自己的动态");
        return p;
    }

    static void credit(User u, int type) {
        u.publishCredits.merge(type, 1, Integer::sum);
    }

    /** Men without an active VIP pay per post (activityFee); everyone else publishes free. */
    static Object publish(Store s, Req q, int type) {
        User u = q.user;
        if (u.status != 0) throw fail("请先完善资料");
        if (u.sex == 1 && Store.vip(u) != 1) {
            int credits = u.publishCredits.getOrDefault(type, 0);
            if (credits <= 0) throw fail("开通会员或支付后才能发布");
            u.publishCredits.put(type, credits - 1);
        }
        Post p = new Post();
        p.activityId = s.nextPostId++;
        p.userId = u.id;
        p.activityType = type;
        p.content = q.p("content", "");
        p.images = UserApi.nonEmpty(q.all("images[]"));
        p.enableComment = q.i("disableComment", 0) == 1 ? 1 : 0;
        p.enableHide = q.i("enableHide", 0);
        p.positionCity = q.p("positionCity", "");
        if (type == 0) {
            p.labelCode = q.need("labelCode");
            if (s.seedItem("labels", "labelCode", p.labelCode) == null) throw fail("节目类型无效");
            p.cityId = q.need("cityId");
            p.activityTime = q.need("activityTime");
            p.activityPeriod = q.p("activityPeriod", "");
            p.hopeBeaus = UserApi.nonEmpty(q.all("hopeBeaus[]"));
        } else if (p.content.trim().isEmpty() && p.images.isEmpty()) {
            throw fail("请输入内容或选择图片");
        }
        p.at = Store.now();
        s.posts.put(p.activityId, p);
        return new Http.Ok(m("activityId", p.activityId), "发布成功");
    }

    static Object comment(Store s, Req q, Post p, int toUserId, int type) {
        if (!canSee(s, q.user, p)) throw fail("动态不存在");
        if (p.enableComment == 1 && p.userId != q.user.id) throw fail("评论已关闭");
        String text = q.need("comment");
        Comment c = new Comment();
        c.userId = q.user.id;
        c.toUserId = toUserId;
        c.commentType = type;
        c.comment = text;
        c.at = Store.now();
        p.comments.add(c);
        if (toUserId != q.user.id) {
            s.message(7, "sys:comment", q.user.nickname + "：" + text, q.user.id, toUserId,
                    m("activity_id", p.activityId, "activity_type", p.activityType));
        }
        User to = s.users.get(toUserId);
        return new Http.Ok(m("document", m("activity_id", p.activityId, "activity_type", p.activityType,
                "to_user_id", toUserId, "comment_type", type, "comment_user_id", q.user.id, "comment", text,
                "create_at", Store.time(c.at), "username", q.user.nickname,
                "toUsername", to == null ? "" : to.nickname, "user_id", q.user.id)), "评论成功");
    }

    static Object sign(Store s, Req q) {
        Post p = s.post(q.needInt("activity_id"));
        User a = s.users.get(p.userId);
        if (p.activityType != 0) throw fail("只有节目可以报名");
        if (p.userId == q.user.id) throw fail("不能报名自己的节目");
        if (a.sex == q.user.sex) throw fail("不能报名同性的节目");
        if (p.finish == 1) throw fail("报名已结束");
        for (Sign g : p.signs) if (g.userId == q.user.id) throw fail("您已报名");
        Sign g = new Sign();
        g.userId = q.user.id;
        g.image = q.need("image");
        g.at = Store.now();
        p.signs.add(g);
        s.message(6, "sys:program_sign", q.user.nickname + " 报名了你的节目", q.user.id, p.userId,
                m("activity_id", p.activityId, "activity_type", p.activityType, "image", Store.url(g.image)));
        return new Http.Ok(m("applyCount", p.signs.size()), "报名成功");
    }
}
