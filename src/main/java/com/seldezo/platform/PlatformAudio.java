package com.seldezo.platform;

import app.audio.jitter.AudioListener;
import app.collections.ItemList;
import app.collections.Session;
import app.sortkeys.SortableItem;

/**
 * The app's audio router (AudioRouter): the audio devices to route to (speaker, wired and
 * Bluetooth headsets, SPP accessories), the playback queues, the routing mode and its state, and
 * the Bluetooth headset events it reacts to (ConnectionListener).
 */
public interface PlatformAudio extends ConnectionListener {
	// ---- devices

	/** The devices audio can be routed to; all of them, or only the usable ones. */
	AudioDeviceDescriptor[] getItems(boolean all);

	/** The selected device (a SortableItem of the device list), or null. */
	SortableItem getListener();

	void setListener(SortableItem item);

	void addListener(SortableItem item);

	void removeListener(SortableItem item);

	/** Selects the device at itemIndex of the device list. */
	void setIndex(int itemIndex);

	String getLabel(int index);

	/** The name of the audio platform service (Bluetooth headset profile), or null. */
	String getTitle();

	/** True while the accessory with this id (an SPP button's address) is connected. */
	boolean containsTag(String id);

	/** Disconnects the accessory with this id. */
	void setTitle(String id);

	void startDeviceScan();

	// ---- queues and listeners

	void setQueue(ItemList queue);

	void attachQueue(ItemList queue);

	void removeQueue(ItemList queue);

	void setFilter(AudioListener listener);

	void removeFilter(AudioListener listener);

	// ---- state

	Session getSession();

	boolean isActive();

	boolean isBusy();

	boolean isOpen();

	boolean isReady();

	int getPriority();

	int getRetries();

	int getState();

	int getTimeout();

	void setEnabled(boolean enabled);

	void setMuted(boolean muted);

	void setPaused(boolean paused);

	// ---- life cycle

	void start();

	void stop();

	void suspend();

	void connect();

	void disconnect();

	void close();

	void clearAll();

	void rebuild();

	void finishRebuild();

	void refresh();

	void release();

	/** Runs the task once audio is routed. */
	void post(Runnable task);

	/** Runs the task once the routing is released. */
	void postRelease(Runnable task);
}
