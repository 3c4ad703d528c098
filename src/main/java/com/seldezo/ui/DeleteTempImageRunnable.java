/*
 * Runnable that deletes one file by its path through FileUtils and logs the path with the boolean
 * result; a failed delete is only logged.
 */
package com.seldezo.ui;

import com.seldezo.platform.AppServices;
import com.seldezo.platform.FileUtils;

import java.io.File;

public final class DeleteTempImageRunnable implements Runnable {
	public final File imageFile;
	@Override
	public final void run() {
		File file = this.imageFile;
		boolean result = FileUtils.delete(file.getPath());
		AppServices.getLogger().info("(IMAGE) Deleted temp image at " + file + ", result: " + result);
	}
	public DeleteTempImageRunnable(File imageFile) {
		this.imageFile = imageFile;
	}
}
