/*
 * Fixed-size ring of delays: once full, add overwrites the oldest slot, and average returns the
 * integer mean of the held samples, or 0 when empty.
 */
package app.transport;

class DelaySamples {
	DelaySamples(int size) {
		samples = new int[size];
	}

	synchronized void markFull() {
		full = true;
	}

	synchronized int average() {
		if (count <= 0) {
			return 0;
		}
		long sum = 0;
		int cur = head;
		int count = this.count;
		while (count > 0) {
			count--;
			cur--;
			if (cur < 0) {
				cur = samples.length - 1;
			}
			// a negative sample counts as a 5 second delay
			sum += (samples[cur] < 0) ? 5000L : samples[cur];
		}
		// Example: samples 100, 200 and -1 average (100 + 200 + 5000) / 3 = 1766.
		return (int) (sum / this.count);
	}

	synchronized void clear() {
		head = 0;
		count = 0;
	}

	synchronized void add(int sample) {
		// A markFull call made earlier makes this add start a new window of one sample.
		if (full) {
			head = 0;
			count = 0;
			full = false;
		}
		samples[head] = sample;
		head++;
		if (head == samples.length) {
			head = 0;
		}
		if (count < samples.length) {
			count++;
		}
	}

	private boolean full;
	private int head;
	private int count;
	private int[] samples;
}
