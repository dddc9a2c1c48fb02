package com.norvebex.wwh.callbase;

import android.util.Base64;

import com.norvebex.wwh.im.utils.MyConstants;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 在客户端生成 UserSig（只适合调试：密钥在客户端）。
 * UserSig = Base64(JSON{identifier, sdkappid, time, expire, sig})，sig 为
 * HmacSHA256(SECRETKEY, "identifier\nsdkappid\ntime\nexpire\n") 的 Base64。
 */
public class GenerateTestUserSig {

    /**
     * 腾讯云应用的 SDKAppID
     */
    public static final int SDKAPPID = MyConstants.TIM_APP_ID;

    /**
     * 签名有效期（秒），7 天
     */
    private static final int EXPIRETIME = 604800;

    /**
     * 计算签名用的密钥
     */
    private static final String SECRETKEY = "YOUR_TRTC_SECRET_KEY";

    public static String genTestUserSig(String userId) {
        long time = System.currentTimeMillis() / 1000;
        String content = userId + "\n" + SDKAPPID + "\n" + time + "\n" + EXPIRETIME + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            JSONObject json = new JSONObject();
            json.put("identifier", userId);
            json.put("sdkappid", SDKAPPID);
            json.put("time", time);
            json.put("expire", EXPIRETIME);
            json.put("sig", sig);
            return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
