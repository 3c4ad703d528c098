package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;

/**
 * The app's client session, for screens that ask for it by this name; null until the client
 * exists.
 */
public final class SeldezoApp {
    private SeldezoApp() {
    }

    public static ClientSession getClient() {
        return SeldezoBase.getInstance().getClient();
    }
}
