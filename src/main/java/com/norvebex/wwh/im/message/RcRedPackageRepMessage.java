/*
 * Records that a red packet was claimed, carrying one id string and the sender's user info. It is
 * built with obtain, encoded to JSON with the yzblMsgUid and user keys, and rebuilt from bytes by
 * the byte-array constructor. Between components it travels through writeToParcel and the Parcel
 * constructor, whose field orders must agree. Its flag is ISPERSISTED alone, so the message is
 * stored but not counted as unread.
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
 * Red packet receipt. yzblMsgUid is the UId of the red packet message that was claimed.
 */
@MessageTag(value = "im:feeRecvDone", flag = MessageTag.ISPERSISTED)
public class RcRedPackageRepMessage extends MessageContent {

    /**
     * Android's Parcelable contract needs this field. createFromParcel goes through the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<RcRedPackageRepMessage> CREATOR = new Creator<RcRedPackageRepMessage>() {
        @Override
        public RcRedPackageRepMessage createFromParcel(Parcel parcel) {
            return new RcRedPackageRepMessage(parcel);
        }

        @Override
        public RcRedPackageRepMessage[] newArray(int size) {
            return new RcRedPackageRepMessage[size];
        }
    };

    /**
     * Starts empty, so a message decoded from JSON without the key returns an empty string and not
     * null.
     */
    private String yzblMsgUid = "";

    protected RcRedPackageRepMessage() {

    }

    /**
     * The read order must match writeToParcel: yzblMsgUid, then user.
     */
    public RcRedPackageRepMessage(Parcel parcel) {
        setYzblMsgUid(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults.
     */
    public RcRedPackageRepMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcRedPackageRepMessage", "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The has check guards the setter, so a missing key keeps the empty default.
            // getJSONObject throws if user is not an object, and the catch then leaves user info
            // unset while keeping an id that was already read.
            if (jsonObj.has("yzblMsgUid")) {
                setYzblMsgUid(jsonObj.optString("yzblMsgUid"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("RcRedPackageRepMessage", "JSONException " + e.getMessage());
        }
    }

    public static RcRedPackageRepMessage obtain(String yzblMsgUid) {
        RcRedPackageRepMessage message = new RcRedPackageRepMessage();
        message.setYzblMsgUid(yzblMsgUid);
        return message;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null id drops the key, because org.json removes keys put with null, and the
            // receiver then keeps its empty default.
            jsonObj.put("yzblMsgUid", this.getYzblMsgUid());

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RcRedPackageRepMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcRedPackageRepMessage", "UnsupportedEncodingException ", e);
            return null;
        }
    }

    /**
     * The write order here must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.yzblMsgUid);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public int describeContents() {
        return 0;
    }

    public String getYzblMsgUid() {
        return this.yzblMsgUid;
    }

    public void setYzblMsgUid(String yzblMsgUid) {
        this.yzblMsgUid = yzblMsgUid;
    }
}
