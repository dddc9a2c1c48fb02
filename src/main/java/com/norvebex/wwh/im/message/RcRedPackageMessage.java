/*
 * The red packet details travel inside the content string, so this class never parses them. JSON
 * and Parcel handling come from RcContentMessage, and the flags make the message stored and
 * counted as unread.
 */
package com.norvebex.wwh.im.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * Red packet message. content holds the ESendRedPg JSON (trandId, status, remark, type).
 */
@MessageTag(value = "RcRedPackageMessage", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RcRedPackageMessage extends RcContentMessage {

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

    protected RcRedPackageMessage() {

    }

    public RcRedPackageMessage(Parcel parcel) {
        super(parcel);
    }

    public RcRedPackageMessage(byte[] data) {
        super(data);
    }

    /**
     * Takes text that has already been serialized and stores it as given; nothing here checks that
     * it is valid JSON.
     */
    public static RcRedPackageMessage obtain(String content) {
        RcRedPackageMessage message = new RcRedPackageMessage();
        message.setContent(content);
        return message;
    }
}
