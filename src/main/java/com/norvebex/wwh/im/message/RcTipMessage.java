/*
 * Rong IM message type for a centred tip line; it adds no fields, so parcel, byte and content
 * handling all come from RcContentMessage.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Tip line shown in the middle of a conversation. Persisted but not counted as unread.
 */
@MessageTag(value = "RcTipMessage", flag = MessageTag.ISPERSISTED)
public class RcTipMessage extends RcContentMessage {

    /**
     * Android looks up this static field to rebuild the message from a Parcel, through the parcel
     * constructor.
     */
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

    protected RcTipMessage() {

    }

    public RcTipMessage(Parcel parcel) {
        super(parcel);
    }

    /**
     * The superclass decodes the content from these bytes.
     */
    public RcTipMessage(byte[] data) {
        super(data);
    }

    /**
     * Builds a tip with the given text.
     */
    public static RcTipMessage obtain(String content) {
        RcTipMessage message = new RcTipMessage();
        message.setContent(content);
        return message;
    }
}
