/*
 * Carries a video as a media message. obtain builds an outgoing message from a first-frame image
 * and a local file. encode writes the thumbnail, remote URL, duration, cover URL and sender to
 * JSON, and the byte-array constructor rebuilds a received message from those keys. The Parcel
 * form holds three URI strings, then the duration, the cover URL and the user info, in an order
 * shared by writeToParcel and the Parcel constructor. toUri turns the stored strings back into Uri
 * objects, so empty or missing ones become null.
 */
package com.norvebex.wwh.im.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video message. thumUri is the local first-frame image, localUri the local video; once uploaded,
 * remoteUri is the video URL and coverUrl the uploaded first frame. duration is in seconds.
 */
@MessageTag(value = "RcVideoMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcVideoMessage extends MediaMessageContent {

    /**
     * Android's Parcelable contract needs this field. createFromParcel goes through the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<RcVideoMessage> CREATOR = new Creator<RcVideoMessage>() {
        @Override
        public RcVideoMessage createFromParcel(Parcel parcel) {
            return new RcVideoMessage(parcel);
        }

        @Override
        public RcVideoMessage[] newArray(int size) {
            return new RcVideoMessage[size];
        }
    };

    private Uri thumUri;
    /**
     * Stays 0 until set, and obtain does not set it, so encode called right after obtain sends a
     * duration of 0.
     */
    private int duration;
    /**
     * Null until it is set or decoded. encode leaves it out while it is null or empty.
     */
    private String coverUrl;

    protected RcVideoMessage() {

    }

    /**
     * The read order must match writeToParcel: thumUri, localUri, remoteUri, duration, coverUrl,
     * then user.
     */
    public RcVideoMessage(Parcel parcel) {
        setThumUri(toUri(ParcelUtils.readFromParcel(parcel)));
        setLocalUri(toUri(ParcelUtils.readFromParcel(parcel)));
        setRemoteUri(toUri(ParcelUtils.readFromParcel(parcel)));
        // Read as an int between the URI strings and the cover URL, so it must stay in the same
        // slot as the getDuration write in writeToParcel.
        setDuration(ParcelUtils.readIntFromParcel(parcel));
        setCoverUrl(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults. The local video is not sent, so
     * a decoded message has no localUri.
     */
    public RcVideoMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcVideoMessage", "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("thumUri")) {
                setThumUri(toUri(jsonObj.optString("thumUri")));
            }

            if (jsonObj.has("remoteUri")) {
                setRemoteUri(toUri(jsonObj.optString("remoteUri")));
            }

            if (jsonObj.has("duration")) {
                // optInt converts numeric strings and truncates decimals, so "15" and 15.7 both
                // decode to 15. A value that is not a number gives 0.
                setDuration(jsonObj.optInt("duration"));
            }

            // A missing key leaves coverUrl null. Because encode skips empty values, an empty
            // cover on the sending side arrives as null.
            if (jsonObj.has("coverUrl")) {
                setCoverUrl(jsonObj.optString("coverUrl"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("RcVideoMessage", "JSONException " + e.getMessage());
        }
    }

    public static RcVideoMessage obtain(Uri thumUri, Uri localUri) {
        RcVideoMessage message = new RcVideoMessage();
        message.setThumUri(thumUri);
        message.setLocalUri(localUri);
        return message;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            if (this.getThumUri() != null) {
                jsonObj.put("thumUri", this.getThumUri().toString());
            }

            if (this.getRemoteUri() != null) {
                jsonObj.put("remoteUri", this.getRemoteUri().toString());
            }

            // Written even when zero, unlike the optional keys, so a decoded message always finds
            // a duration key.
            jsonObj.put("duration", this.getDuration());

            // isEmpty is true for both null and empty text, so neither one produces a coverUrl
            // key.
            if (!TextUtils.isEmpty(this.getCoverUrl())) {
                jsonObj.put("coverUrl", this.getCoverUrl());
            }

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RcVideoMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcVideoMessage", "UnsupportedEncodingException ", e);
            return null;
        }
    }

    /**
     * The write order here must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getThumUri() == null ? null : this.getThumUri().toString());
        ParcelUtils.writeToParcel(dest, this.getLocalUri() == null ? null : this.getLocalUri().toString());
        ParcelUtils.writeToParcel(dest, this.getRemoteUri() == null ? null : this.getRemoteUri().toString());
        ParcelUtils.writeToParcel(dest, this.getDuration());
        ParcelUtils.writeToParcel(dest, this.getCoverUrl());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Both null and empty strings map to null. Any other text goes to Uri.parse unchecked.
     */
    private static Uri toUri(String uri) {
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public Uri getThumUri() {
        return this.thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
