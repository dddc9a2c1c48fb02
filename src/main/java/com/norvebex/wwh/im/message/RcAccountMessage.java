/*
 * Defines a persisted, counted message content tagged "RcAccountMessage" that carries a text
 * content, an extra and a status along with the inherited user info, mention info and
 * burn-after-read settings. It is moved across processes with writeToParcel and the Parcel
 * constructor, which share one field order, and sent as UTF-8 JSON through encode and the
 * byte-array constructor. Before encoding, tokens such as [/u41] in the content are replaced by
 * the characters they name.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RcAccountMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcAccountMessage extends MessageContent {

    /**
     * Rebuilds instances through the Parcel constructor, so it reads back exactly what
     * writeToParcel wrote.
     */
    public static final Creator<RcAccountMessage> CREATOR = new Creator<RcAccountMessage>() {
        @Override
        public RcAccountMessage createFromParcel(Parcel parcel) {
            return new RcAccountMessage(parcel);
        }

        @Override
        public RcAccountMessage[] newArray(int size) {
            LogUtils.d("newArray");
            return new RcAccountMessage[size];
        }
    };

    /**
     * Starts empty so an instance made by the no-arg constructor, or decoded from JSON without a
     * content key, still has non-null content for encode.
     */
    private String content = "";
    protected String extra;
    private String status;

    protected RcAccountMessage() {

    }

    /**
     * Reads extra, status, content, user info, mention info, the burn flag as 1 or 0, and the burn
     * time in the same order writeToParcel writes them; changing one order without the other
     * assigns values to the wrong fields.
     */
    public RcAccountMessage(Parcel parcel) {
        LogUtils.d("RcRedPackageMessage");
        setExtra(ParcelUtils.readFromParcel(parcel));
        setStatus(ParcelUtils.readFromParcel(parcel));
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(parcel, MentionedInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(parcel) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(parcel));
    }

    public RcAccountMessage(String content) {
        setContent(content);
    }

    public RcAccountMessage(byte[] data) {
        LogUtils.d("RcRedPackageMessage");
        String jsonStr = null;

        try {
            // Data of 40960 bytes or more is only logged; decoding still goes on.
            if (data != null && data.length >= 40960) {
                RLog.e("RcImageMessage", "RcImageMessage length is larger than 40KB, length :" + data.length);
            }

            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            RLog.e("RcImageMessage", "UnsupportedEncodingException ", e);
        }

        try {
            // Each key is applied only when present, so absent keys keep their defaults; a JSON
            // error is logged and leaves the fields set before the failing key in place.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }

            if (jsonObj.has("status")) {
                setStatus(jsonObj.optString("status"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(this.parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }

            if (jsonObj.has("isBurnAfterRead")) {
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }

            if (jsonObj.has("burnDuration")) {
                setDestructTime(jsonObj.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e("RcImageMessage", "JSONException " + e.getMessage());
        }

    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Content always goes through getEmotion; extra and status are written only when non-empty,
     * user and mention info only when non-null, and the burn flag and time always. After a JSON
     * error the partly filled object is still encoded, and null is returned only when UTF-8 is
     * unsupported.
     */
    public byte[] encode() {

        LogUtils.d("encode");
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", this.getEmotion(this.getContent()));
            if (!TextUtils.isEmpty(this.getExtra())) {
                jsonObj.put("extra", this.getExtra());
            }

            if (!TextUtils.isEmpty(this.getStatus())) {
                jsonObj.put("status", this.getStatus());
            }


            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            if (this.getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }

            jsonObj.put("isBurnAfterRead", this.isDestruct());
            jsonObj.put("burnDuration", this.getDestructTime());
        } catch (JSONException e) {
            RLog.e("RcImageMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcImageMessage", "UnsupportedEncodingException ", e);
            return null;
        }
    }

    /**
     * Replaces each [/uHEX] token with the character for that hex code point; for example
     * "a[/u41]b" gives group "41", parsed as 65, and yields "aAb", while text outside tokens is
     * copied unchanged by appendTail.
     */
    private String getEmotion(String content) {
        Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher matcher = pattern.matcher(content);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            matcher.appendReplacement(buffer,
                    String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16))));
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Gives the same result as the String constructor, built through the protected no-arg
     * constructor.
     */
    public static RcAccountMessage obtain(String content) {
        RcAccountMessage emotionMessage = new RcAccountMessage();
        emotionMessage.setContent(content);
        return emotionMessage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void writeToParcel(Parcel dest, int flags) {
        LogUtils.d("writeToParcel");
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getStatus());
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());
        ParcelUtils.writeToParcel(dest, this.isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, this.getDestructTime());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only content and extra appear here; status and the inherited fields are left out.
     */
    public String toString() {
        return "RcImageMessage{content='" + this.content + '\'' + ", extra='" + this.extra + '\'' + '}';
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Returns a one-item list holding the raw content, before any token replacement.
     */
    @Override
    public List<String> getSearchableWord() {
        List<String> wordList = new ArrayList();
        wordList.add(this.content);
        return wordList;
    }

    // 测试
    private static class Test implements Parcelable {

        /**
         * A Parcelable with no fields: its constructor reads nothing and writeToParcel writes
         * nothing.
         */
        public static final Creator<Test> CREATOR = new Creator<Test>() {
            @Override
            public Test createFromParcel(Parcel in) {
                return new Test(in);
            }

            @Override
            public Test[] newArray(int size) {
                return new Test[size];
            }
        };

        protected Test(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

}
