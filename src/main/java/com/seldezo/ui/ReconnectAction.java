/*
 * A progress dialog controller whose cancel disconnects the network client, or does nothing when
 * there is no client.
 */
package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;

class ReconnectAction extends ProgressDialogController {
    ReconnectAction(App app) {}

    @Override
    public void onCancel() {
        ClientSession client = AppGlobals.getNetwork();
        if(null == client)
            return;
        client.disconnect();
    }

}
