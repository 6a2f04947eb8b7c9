package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a message of Xiaomi's push service (a push service this program can't have, see MiPushClient): the
 * message's content, as a notification's intent hands it on; the service that is not there delivers none.
 */
public class MiPushMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
