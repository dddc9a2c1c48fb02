/*
 * Gift message whose whole payload is the content string. It inherits JSON and Parcel handling
 * from RcContentMessage, and its tag flags mark it as both stored and counted as unread.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Gift message. content holds the gift animation URL.
 */
@MessageTag(value = "RcGiftMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcGiftMessage extends RcContentMessage {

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

    protected RcGiftMessage() {

    }

    public RcGiftMessage(Parcel parcel) {
        super(parcel);
    }

    public RcGiftMessage(byte[] data) {
        super(data);
    }

    /**
     * Sets content only; user info stays at the MessageContent default until a caller sets it.
     */
    public static RcGiftMessage obtain(String content) {
        RcGiftMessage message = new RcGiftMessage();
        message.setContent(content);
        return message;
    }
}
