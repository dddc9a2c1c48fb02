// Stand-in for the app's own HTTP server (not served here): albums — upload, order, burn-after-reading,
// paid photos, album access requests and their review, album unlocks by VIP key or gold.
package backend;

import backend.Http.Req;
import backend.Http.Router;
import backend.Store.Msg;
import backend.Store.Pic;
import backend.Store.User;

import java.util.List;

import static backend.Http.fail;
import static backend.Http.m;

final class AlbumApi {
    private AlbumApi() {
    }

    static void routes(Router r) {
        Store s = Store.get();

        r.user("POST", "/v2/albumAdd", q -> add(s, q));
        r.user("POST", "/v2/album", q -> add(s, q));
        r.user("POST", "/v2/album/video", q -> add(s, q));
        r.user("DELETE", "/v1/album", q -> {
            Pic p = own(q);
            q.user.album.remove(p);
            return new Http.Ok(null, "删除成功");
        });
        r.user("PUT", "/v1/album/sort", q -> {
            Pic p = own(q);
            int pos = Math.max(0, Math.min(q.needInt("position"), q.user.album.size() - 1));
            q.user.album.remove(p);
            q.user.album.add(pos, p);
            return new Http.Ok(null, "排序成功");
        });

        r.user("PUT", "/v1/albumBurn", q -> {
            Pic p = own(q);
            int burn = q.needInt("burn");
            if (burn != 0 && burn != 1) throw Http.bad("参数错误 burn");
            p.burn = burn;
            return new Http.Ok(m("burn", burn), "设置成功");
        });
        r.user("POST", "/v1/albumBurn", q -> {
            Pic p = find(s, q.needInt("picture_id"));
            if (p.burn != 1) throw fail("该照片不是阅后即焚");
            if (q.user.burned.contains(p.pictureId)) throw fail("照片已焚毁");
            q.user.burned.add(p.pictureId);
            return new Http.Ok(null, "已焚毁");
        });
        r.user("DELETE", "/v1/albumBurn", q -> {
            // 恢复本人阅后即焚照片：所有人的焚毁记录清掉
            for (Pic p : q.user.album) for (User u : s.users.values()) u.burned.remove(p.pictureId);
            return new Http.Ok(null, "已恢复");
        });

        r.user("PUT", "/v1/albumFee", q -> {
            // 单选：选中的照片设为红包照片，其余的取消
            Pic p = own(q);
            for (Pic o : q.user.album) o.fee = o == p ? 1 : 0;
            return new Http.Ok(m("fee", 1, "isFee", 1), "已设为红包照片");
        });
        r.user("POST", "/v1/albumFee", q -> {
            Pic p = find(s, q.needInt("picture_id"));
            User owner = ownerOf(s, p);
            if (owner == q.user) throw fail("不能购买自己的照片");
            if (p.fee != 1) throw fail("该照片无需付费");
            if (q.user.feePaid.contains(p.pictureId)) throw fail("您已付费");
            int method = q.needInt("pay_method");
            if (method == 3) {
                s.spendGold(q.user, s.cfgInt("albumFeeGold"), "红包照片", owner.id);
                q.user.feePaid.add(p.pictureId);
                return new Http.Ok(null, "支付成功");
            }
            if (method != 1 && method != 2) throw Http.bad("参数错误 pay_method");
            return s.newOrder(q.user, "albumFee", p.pictureId, s.cfgDouble("albumFeeYuan"), method, null);
        });

        r.user("POST", "/v2/openAlbum/picture", q -> {
            User t = s.need(q.needInt("user_id"));
            if (t == q.user) throw fail("不能申请查看自己的相册");
            if (q.user.albumApproved.contains(t.id)) throw fail("对方已同意您查看相册");
            String image = q.need("image");
            s.message(4, "sys:album_apply", q.user.nickname + " 申请查看你的相册", q.user.id, t.id,
                    m("image", Store.url(image), "status", 0, "is_burn", 0));
            return new Http.Ok(null, "申请已发送");
        });
        r.user("POST", "/v1/review/albumApply", q -> {
            Msg msg = application(s, q);
            int confirm = q.needInt("confirm");
            if (confirm != 1 && confirm != 2) throw Http.bad("参数错误 confirm");
            if (((Number) msg.body.get("status")).intValue() != 0) throw fail("该申请已处理");
            msg.body.put("status", confirm);
            User applicant = s.user(msg.fromUserId);
            if (confirm == 1 && applicant != null) applicant.albumApproved.add(q.user.id);
            return new Http.Ok(null, confirm == 1 ? "已同意" : "已拒绝");
        });
        r.user("POST", "/v1/review/burnAlbumApply", q -> {
            Msg msg = application(s, q);
            msg.body.put("is_burn", 1);
            return new Http.Ok(null, "已焚毁");
        });

        r.user("POST", "/v1/openAlbum/privilege", q -> {
            User t = target(s, q);
            if (q.user.albumUnlocked.contains(t.id)) throw fail("已解锁");
            if (s.remainKeys(q.user, "key") <= 0) throw fail("今日解锁次数已用完");
            s.useKey(q.user, "key");
            q.user.albumUnlocked.add(t.id);
            return new Http.Ok(null, "解锁成功");
        });
        r.user("POST", "/v1/openAlbum/currency", q -> {
            User t = target(s, q);
            if (q.user.albumUnlocked.contains(t.id)) throw fail("已解锁");
            if (q.needInt("pay_method") != 4) throw Http.bad("参数错误 pay_method");
            s.spendGold(q.user, s.openGold(t), "解锁相册", t.id);
            q.user.albumUnlocked.add(t.id);
            return new Http.Ok(null, "解锁成功");
        });
    }

    static User target(Store s, Req q) {
        User t = s.need(q.needInt("user_id"));
        if (t == q.user) throw fail("不能解锁自己");
        return t;
    }

    static Object add(Store s, Req q) {
        List<String> files = UserApi.nonEmpty(q.all("attachment[]"));
        if (files.isEmpty()) throw fail("请选择照片或视频");
        List<String> burns = q.all("burn[]");
        List<String> scores = q.all("match_score[]");
        if (q.user.album.size() + files.size() > s.cfgInt("albumMax")) throw fail("相册已满");
        for (int i = 0; i < files.size(); i++) {
            Pic p = new Pic();
            p.pictureId = s.nextPicId++;
            p.image = files.get(i);
            String lower = p.image.toLowerCase();
            p.mediaType = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp") ? 1 : 0;
            p.burn = i < burns.size() && "1".equals(burns.get(i).trim()) ? 1 : 0;
            p.matchScore = i < scores.size() ? (int) Double.parseDouble(scores.get(i).trim()) : 0;
            p.at = Store.now();
            q.user.album.add(p);
        }
        return new Http.Ok(m("albumCount", q.user.album.size()), "上传成功");
    }

    static Pic own(Req q) {
        int id = q.needInt("picture_id");
        for (Pic p : q.user.album) if (p.pictureId == id) return p;
        throw fail("照片不存在");
    }

    static Pic find(Store s, int id) {
        for (User u : s.users.values()) {
            if (u.removed) continue;
            for (Pic p : u.album) if (p.pictureId == id) return p;
        }
        throw fail("照片不存在");
    }

    static User ownerOf(Store s, Pic pic) {
        for (User u : s.users.values()) if (u.album.contains(pic)) return u;
        throw fail("照片不存在");
    }

    static Msg application(Store s, Req q) {
        String id = q.need("id");
        for (Msg msg : s.messages) {
            if (msg.id.equals(id) && msg.typeId == 4 && msg.toUserId == q.user.id) return msg;
        }
        throw fail("申请不存在");
    }
}
