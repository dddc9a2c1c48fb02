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
 * Red packet message. content holds the ESendRedPg JSON (trandId, status, remark, type).
 */
@MessageTag(value = "RcRedPackageMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcRedPackageMessage extends MessageContent {

    public static final Creator<RcRedPackageMessage> CREATOR = new Creator<RcRedPackageMessage>() {
        @Override
        public RcRedPackageMessage createFromParcel(Parcel parcel) {
            return new RcRedPackageMessage(parcel);
        }

        @Override
        public RcRedPackageMessage[] newArray(int size) {
            return new RcRedPackageMessage[size];
        }
    };

    private String content = "";

    protected RcRedPackageMessage() {

    }

    /**
     * The read order must match writeToParcel: content, then user.
     */
    public RcRedPackageMessage(Parcel parcel) {
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults.
     */
    public RcRedPackageMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcRedPackageMessage", "UnsupportedEncodingException ", e);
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
            RLog.e("RcRedPackageMessage", "JSONException " + e.getMessage());
        }
    }

    public static RcRedPackageMessage obtain(String content) {
        RcRedPackageMessage message = new RcRedPackageMessage();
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
            RLog.e("RcRedPackageMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcRedPackageMessage", "UnsupportedEncodingException ", e);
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
