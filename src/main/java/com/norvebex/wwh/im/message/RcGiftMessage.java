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
 * Gift message. content holds the gift animation URL.
 */
@MessageTag(value = "RcGiftMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcGiftMessage extends MessageContent {

    public static final Creator<RcGiftMessage> CREATOR = new Creator<RcGiftMessage>() {
        @Override
        public RcGiftMessage createFromParcel(Parcel parcel) {
            return new RcGiftMessage(parcel);
        }

        @Override
        public RcGiftMessage[] newArray(int size) {
            return new RcGiftMessage[size];
        }
    };

    private String content = "";

    protected RcGiftMessage() {

    }

    /**
     * The read order must match writeToParcel: content, then user.
     */
    public RcGiftMessage(Parcel parcel) {
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults.
     */
    public RcGiftMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcGiftMessage", "UnsupportedEncodingException ", e);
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
            RLog.e("RcGiftMessage", "JSONException " + e.getMessage());
        }
    }

    public static RcGiftMessage obtain(String content) {
        RcGiftMessage message = new RcGiftMessage();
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
            RLog.e("RcGiftMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcGiftMessage", "UnsupportedEncodingException ", e);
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
