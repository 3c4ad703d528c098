/*
 * Turns delays reported for received, sent and acknowledged traffic into a quality level from
 * QUALITY_ERROR to QUALITY_EXCELLENT. Each delay goes through pushSample, which averages the
 * recent delays held in a DelaySamples ring and maps the average to a level. pushSample calls the
 * subclass's notifyQualityChanged when the monitor first becomes active or when the level or
 * average changes. getQualityState reports the active and paused flags ahead of that level.
 */
package app.transport;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.DeviceInfo;

public abstract class ConnectionQualityMonitor {
	public static final int QUALITY_DISCONNECTED = -2;
	public static final int QUALITY_RECONNECTING = -1;
	public static final int QUALITY_ERROR = 0;
	public static final int QUALITY_BAD = 1;
	public static final int QUALITY_POOR = 2;
	public static final int QUALITY_MEDIUM = 3;
	public static final int QUALITY_GOOD = 4;
	public static final int QUALITY_EXCELLENT = 5;

	public static final int GOOD_DELAY = 250;
	public static final int MEDIUM_DELAY = 500;
	public static final int POOR_DELAY = 1000;
	public static final int BAD_DELAY = 2000;
	public static final int ERROR_DELAY = 4000;

	/**
	 * With five slots, the average covers at most the five most recent delays.
	 */
	public ConnectionQualityMonitor() {
		samples = new DelaySamples(5);
	}

	/**
	 * Keeps the current samples until the next one arrives, which then starts a fresh window.
	 */
	public void resetSamples() {
		samples.markFull();
	}

	public int getLastDelay() {
		return lastDelay;
	}

	public int getAverageDelay() {
		return averageDelay;
	}

	public int getQualityState() {
		// The inactive check comes first, so the result is QUALITY_DISCONNECTED until a sample
		// arrives while not paused, even if paused is set.
		if (!active) {
			return QUALITY_DISCONNECTED;
		}
		if (paused) {
			return QUALITY_RECONNECTING;
		}
		return level;
	}

	/**
	 * Sets paused, so later samples still update the level but cannot make the monitor active;
	 * pause clears it again.
	 */
	public void start() {
		paused = true;
		samples.clear();
		notifyQualityChanged();
	}

	public void pause() {
		paused = false;
		notifyQualityChanged();
	}

	public void reset() {
		active = false;
		paused = false;
		samples.clear();
		notifyQualityChanged();
	}

	public void onReceive(int delay) {
		pushSample(delay);
	}

	public void onSend(int delay) {
		pushSample(delay);
	}

	public void onAck(int delay) {
		pushSample(delay);
	}

	protected abstract void notifyQualityChanged();

	private void pushSample(int delay) {
		lastDelay = delay;
		samples.add(delay);
		int average = samples.average();
		// A zero average, from all-zero delays, leaves level, average and active unchanged.
		if (average <= 0) {
			return;
		}
		int level;
		// Example: an average of 600 ms is above MEDIUM_DELAY and within POOR_DELAY, so the level
		// is QUALITY_MEDIUM.
		if (average <= GOOD_DELAY) {
			level = QUALITY_EXCELLENT;
		} else if (average <= MEDIUM_DELAY) {
			level = QUALITY_GOOD;
		} else if (average <= POOR_DELAY) {
			level = QUALITY_MEDIUM;
		} else if (average <= BAD_DELAY) {
			level = QUALITY_POOR;
		} else if (average <= ERROR_DELAY) {
			level = QUALITY_BAD;
		} else {
			level = QUALITY_ERROR;
		}
		boolean notify = false;
		if (!paused) {
			if (!active) {
				notify = true;
			}
			active = true;
		}
		if ((this.level != level) || (this.averageDelay != average)) {
			notify = true;
			this.level = level;
			this.averageDelay = average;
		}
		if (notify) {
			String levelText = "unknown";
			switch (level) {
				case QUALITY_ERROR:
					levelText = "error";
					break;
				case QUALITY_BAD:
					levelText = "bad";
					break;
				case QUALITY_POOR:
					levelText = "poor";
					break;
				case QUALITY_MEDIUM:
					levelText = "medium";
					break;
				case QUALITY_GOOD:
					levelText = "good";
					break;
				case QUALITY_EXCELLENT:
					levelText = "excellent";
					break;
				case QUALITY_RECONNECTING:
					levelText = "reconnecting";
					break;
			}
			Logger.logInfo("(QOS) Connection is " + levelText + "; network delay is " + this.averageDelay + " ms; battery is " + DeviceInfo.getBatteryInfo());
			notifyQualityChanged();
		}
	}

	private DelaySamples samples;
	private int lastDelay;
	private boolean active;
	private boolean paused;
	private int averageDelay;
	private int level = QUALITY_EXCELLENT;
}
