package com.seldezo.client.core;

import com.seldezo.platform.PowerManagerImpl;

class ResetCommand extends RunnableQueue {
    ResetCommand(ClientSession owner) {
    }

    @Override
    public void process() {
        // Acquires under the "command" tag. Nothing in this class releases it.
        PowerManagerImpl.getInstance().acquire("command");
    }
}
