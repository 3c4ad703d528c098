package com.seldezo.client.core;

import com.seldezo.platform.PowerManagerImpl;

class ResetCommand extends RunnableQueue {
    ResetCommand(ClientSession owner) {
    }

    @Override
    public void process() {
        // Ends the wake lock add took under the "command" tag for the dropped item.
        PowerManagerImpl.getInstance().cancel("command");
    }
}
