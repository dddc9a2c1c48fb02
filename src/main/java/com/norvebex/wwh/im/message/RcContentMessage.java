/*
 * Holds the one text field shared by the content-only custom messages and converts it, with the
 * sender's user info, to and from JSON bytes (encode and the byte-array constructor) and a Parcel
 * (writeToParcel and the Parcel constructor). Subclasses add the message tag, the Parcelable
 * CREATOR and a factory that sets content. The JSON pair and the Parcel pair each have to change
 * together, or a message written by one side is read wrongly by the other.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只带一段 content 文本（和发送者信息）的自定义消息的共同部分：JSON 编解码与 Parcel 读写。
 */
public abstract class RcContentMessage extends MessageContent {

    /**
     * Starts empty, so a message built with the no-argument constructor, or decoded from JSON with
     * no content key, does not report null content.
     */
    private String content = "";

    protected RcContentMessage() {

    }

    /**
     * The read order must match writeToParcel: content, then user.
     */
    protected RcContentMessage(Parcel parcel) {
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults.
     */
    protected RcContentMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Logs under the runtime class name, so the tag names the concrete subclass and not
            // this base class.
            RLog.e(getClass().getSimpleName(), "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // org.json removes a key when the value put is null, so a null content is sent without
            // a content key and the receiver keeps its empty default.
            jsonObj.put("content", this.getContent());

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(getClass().getSimpleName(), "UnsupportedEncodingException ", e);
            return null;
        }
    }

    /**
     * The write order here must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
