/*
 * Package-private callback that receives one Android Message to handle.
 */
package com.seldezo.sdk;

import android.os.Message;

interface MessageHandler {
    void handleMessage(Message message);
}
