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
 * Tip line shown in the middle of a conversation. Persisted but not counted as unread.
 */
@MessageTag(value = "RcTipMessage", flag = MessageTag.ISPERSISTED)
public class RcTipMessage extends MessageContent {

    public static final Creator<RcTipMessage> CREATOR = new Creator<RcTipMessage>() {
        @Override
        public RcTipMessage createFromParcel(Parcel parcel) {
            return new RcTipMessage(parcel);
        }

        @Override
        public RcTipMessage[] newArray(int size) {
            return new RcTipMessage[size];
        }
    };

    private String content = "";

    protected RcTipMessage() {

    }

    /**
     * The read order must match writeToParcel: content, then user.
     */
    public RcTipMessage(Parcel parcel) {
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults.
     */
    public RcTipMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcTipMessage", "UnsupportedEncodingException ", e);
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
            RLog.e("RcTipMessage", "JSONException " + e.getMessage());
        }
    }

    public static RcTipMessage obtain(String content) {
        RcTipMessage message = new RcTipMessage();
        message.setContent(content);
        return message;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", this.getContent());

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RcTipMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcTipMessage", "UnsupportedEncodingException ", e);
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
