// Stand-in for the vivo push notification message (not served; push service).
package com.vivo.push.model;

public class UPSNotificationMessage {

    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
