// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the message a finished call leaves in the conversation.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "CallSTerminateMessage", flag = MessageTag.ISPERSISTED)
public class CallSTerminateMessage extends MessageContent {
    @Override
    public byte[] encode() {
        return "{}".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
