/*
 * Image message that carries its data only as the content string. RcContentMessage does all of its
 * encoding and Parcel work, and it differs from RcGiftMessage only in its tag name.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Image message whose content is shown as text.
 */
@MessageTag(value = "RcImageMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcImageMessage extends RcContentMessage {

    public static final Creator<RcImageMessage> CREATOR = new Creator<RcImageMessage>() {
        @Override
        public RcImageMessage createFromParcel(Parcel parcel) {
            return new RcImageMessage(parcel);
        }

        @Override
        public RcImageMessage[] newArray(int size) {
            return new RcImageMessage[size];
        }
    };

    protected RcImageMessage() {

    }

    public RcImageMessage(Parcel parcel) {
        super(parcel);
    }

    public RcImageMessage(byte[] data) {
        super(data);
    }

    /**
     * Sets content only; user info stays unset until a caller adds it.
     */
    public static RcImageMessage obtain(String content) {
        RcImageMessage message = new RcImageMessage();
        message.setContent(content);
        return message;
    }
}
