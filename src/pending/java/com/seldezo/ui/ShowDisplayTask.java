package com.seldezo.ui;

import com.seldezo.client.core.Log2;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigSet;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ptt.PttButtonStore;

class ShowDisplayTask extends PttButtonStore {
    ShowDisplayTask(SeldezoBase base, ConfigSet settings) {
        super(settings);
    }

    /**
     * Change notices are dropped when there is no network session to post them to.
     */
    @Override
    public void onChanged() {
        ClientSession session = AppGlobals.getNetwork();
        if (session != null) {
            Log2.postEvent(118, session);
        }
    }
}
