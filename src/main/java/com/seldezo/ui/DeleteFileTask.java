package com.seldezo.ui;

import com.seldezo.platform.AppServices;

import java.io.File;

/**
 * Deletes ImagePickActivity's temporary camera file off the calling thread.
 */
class DeleteFileTask implements Runnable {
    private final File file;

    DeleteFileTask(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        if (file.exists() && !file.delete()) {
            AppServices.getLogger().warn("(IMAGES) Failed to delete " + file);
        }
    }
}
