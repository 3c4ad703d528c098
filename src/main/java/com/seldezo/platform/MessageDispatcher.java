package com.seldezo.platform;

import android.os.Message;

/** The owner of a WeakMessageHandler: it receives the handler's messages. */
public interface MessageDispatcher {
    void handleMessage2(Message msg);
}
