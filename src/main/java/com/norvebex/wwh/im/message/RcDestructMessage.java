/*
 * Carries a burn-after-reading image as a media message. obtain builds an outgoing message from a
 * thumbnail and a local file. encode writes the thumbnail, the remote URL and the sender to JSON,
 * and the byte-array constructor rebuilds a received message from those keys. URIs are stored as
 * strings in both the JSON and the Parcel forms, and toUri turns them back into Uri objects, so an
 * empty or missing string becomes null.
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
 * Burn-after-reading image. thumUri and localUri are the picked image; once uploaded, remoteUri is
 * the image URL.
 */
@MessageTag(value = "RcDestructMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcDestructMessage extends MediaMessageContent {

    /**
     * Android's Parcelable contract needs this field. createFromParcel goes through the Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<RcDestructMessage> CREATOR = new Creator<RcDestructMessage>() {
        @Override
        public RcDestructMessage createFromParcel(Parcel parcel) {
            return new RcDestructMessage(parcel);
        }

        @Override
        public RcDestructMessage[] newArray(int size) {
            return new RcDestructMessage[size];
        }
    };

    /**
     * The only URI this class stores itself; localUri and remoteUri are kept by
     * MediaMessageContent.
     */
    private Uri thumUri;

    protected RcDestructMessage() {

    }

    /**
     * The read order must match writeToParcel: thumUri, localUri, remoteUri, then user.
     */
    public RcDestructMessage(Parcel parcel) {
        // Each string is read from the slot it was written to. A null written by writeToParcel
        // comes back as null, and toUri keeps it null.
        setThumUri(toUri(ParcelUtils.readFromParcel(parcel)));
        setLocalUri(toUri(ParcelUtils.readFromParcel(parcel)));
        setRemoteUri(toUri(ParcelUtils.readFromParcel(parcel)));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * Keys missing from the JSON leave their fields at defaults. The local image is not sent, so
     * a decoded message has no localUri.
     */
    public RcDestructMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcDestructMessage", "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("thumUri")) {
                // toUri turns an empty string into null, so {"thumUri":""} decodes the same as a
                // message without the key.
                setThumUri(toUri(jsonObj.optString("thumUri")));
            }

            if (jsonObj.has("remoteUri")) {
                setRemoteUri(toUri(jsonObj.optString("remoteUri")));
            }

            if (jsonObj.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e("RcDestructMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * Sets only the two local URIs. remoteUri stays null, so encode called right after this writes
     * the thumbnail and no remoteUri.
     */
    public static RcDestructMessage obtain(Uri thumUri, Uri localUri) {
        RcDestructMessage message = new RcDestructMessage();
        message.setThumUri(thumUri);
        message.setLocalUri(localUri);
        return message;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Each URI is written only when set, which matches the has checks in the byte-array
            // constructor. localUri is never written, so it does not leave this device in JSON
            // form.
            if (this.getThumUri() != null) {
                jsonObj.put("thumUri", this.getThumUri().toString());
            }

            if (this.getRemoteUri() != null) {
                jsonObj.put("remoteUri", this.getRemoteUri().toString());
            }

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e("RcDestructMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("RcDestructMessage", "UnsupportedEncodingException ", e);
            return null;
        }
    }

    /**
     * The write order here must stay in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Null URIs are written as null strings, so the Parcel always holds three strings followed
        // by the user info, whichever URIs are set.
        ParcelUtils.writeToParcel(dest, this.getThumUri() == null ? null : this.getThumUri().toString());
        ParcelUtils.writeToParcel(dest, this.getLocalUri() == null ? null : this.getLocalUri().toString());
        ParcelUtils.writeToParcel(dest, this.getRemoteUri() == null ? null : this.getRemoteUri().toString());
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
}
