/*
 * Save task that logs, reads the current config text from the app settings and stores it in the
 * config store singleton under the "config" key. The private constructor leaves the static
 * instance as the only object.
 */
package com.seldezo.ui;

import com.seldezo.core.KeyValueStore;
import com.seldezo.core.storage.SaveTask;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ConfigStore;

import com.seldezo.client.core.AppSettings;

/**
 * 配置保存器。
 *
 */
public final class ConfigSaver implements SaveTask {

	@Override
	public final void save() {
		AppServices.getLogger().info("Saving the config");
		KeyValueStore p = ConfigStore.getInstance();
		AppSettings settings = AppServices.getSettings();
		String config = settings.getConfigText();
		((ConfigStore)p).putString("config", config);
	}

	private ConfigSaver() {
	}

	public static final ConfigSaver instance = new ConfigSaver();
}
