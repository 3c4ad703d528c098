/*
 * Routes timer intents that arrive as Handler messages, and runs posted or delayed actions on the
 * same handler. Message code 1 schedules a timer through PowerManagerImpl. Code 2 performs one
 * tick for the session stored under the timer id taken from the intent's URI host, and re-queues
 * itself while the intent carries a positive "tick" delay.
 */
package com.seldezo.platform;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.collections.ProgressCallback;

import com.seldezo.client.core.Dispatcher;

import java.util.Map;

class IntentRouter implements Dispatcher, MessageDispatcher {
    private final Map sessions;
    private final Handler handler;

    public IntentRouter(Map sessions) {
        handler = new WeakMessageHandler(this);
        this.sessions = sessions;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void post(Runnable action) {
        if (action == null) {
            return;
        }
        handler.postDelayed(action, 0);
    }

    @Override
    public void receiveMessage(Message msg) {
        // Other message codes are ignored. For codes 1 and 2, msg.obj must be an Intent or the
        // cast throws.
        if ((msg.what != 1) && (msg.what != 2)) {
            return;
        }
        Intent intent = (Intent) msg.obj;
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String p = data.getScheme();
        String id = data.getHost();
        if (Strings.isEmpty(p) || Strings.isEmpty(id)) {
            return;
        }
        long timerId = 0;
        try {
            // The host must be a decimal number; for example, a URI with host 42 gives timer id
            // 42. A non-numeric host, or 0, drops the message.
            timerId = Long.parseLong(id);
        }
        catch (NumberFormatException ignore) {
        }
        if (timerId == 0) {
            return;
        }
        if (msg.what == 1) {
            PowerManagerImpl.scheduleTask(sessions, timerId, intent, PowerManagerImpl.nextToken(), handler);
        }
        else {
            CipherSession session;
            synchronized (sessions) {
                // The long is boxed to Long for the lookup, so the map must be keyed by Long.
                session = (CipherSession)sessions.get(timerId);
            }
            if (session != null) {
                ProgressCallback tc = session.getCipher();
                if (tc != null) {
                    long delay = intent.getLongExtra("tick", 0);
                    if (delay > 0) {
                        // The next tick is queued before this one starts. Ticks therefore repeat
                        // every delay milliseconds until the session is removed or reset clears
                        // its callback.
                        handler.sendMessageDelayed(handler.obtainMessage(2, intent), delay);
                    }
                    new CountedTimerTickTask(session.getToken(), session.getListener(), timerId, tc).start();
                }
            }
        }
    }

    @Override
    public void schedule(Runnable action, int delay) {
        if (action == null) {
            return;
        }
        handler.postDelayed(action, delay);
    }
}
