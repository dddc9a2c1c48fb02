// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// an image message: thumbnail uri, local image uri and, once sent, the remote uri.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a thumbnail uri, remote uri, sender and burn settings to JSON, but neither a (byte[])
 * constructor nor a CREATOR is declared, so this stub's image message cannot be decoded or
 * unparcelled, unlike the SDK's ImageMessage, which has both.
 */
@MessageTag(value = "ImageMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalUri(localUri);
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (thumUri != null) json.put("thumbUri", thumUri.toString());
            if (getRemoteUri() != null) json.put("imageUri", getRemoteUri().toString());
            if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
            json.put("isBurnAfterRead", isDestruct());
            json.put("burnDuration", getDestructTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, thumUri == null ? null : thumUri.toString());
        ParcelUtils.writeToParcel(dest, getLocalUri() == null ? null : getLocalUri().toString());
        ParcelUtils.writeToParcel(dest, getRemoteUri() == null ? null : getRemoteUri().toString());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }
}
