package com.seldezo.platform;

/** One recording configuration the audio test of the problem report tries. */
final class AudioTestConfig {
    final int sampleRate;
    /** 1 for mono, anything else for stereo. */
    final int channelMode;
    /** How many times the minimum buffer size the test buffer is. */
    final int bufferMultiplier;

    AudioTestConfig(int sampleRate, int channelMode, int bufferMultiplier) {
        this.sampleRate = sampleRate;
        this.channelMode = channelMode;
        this.bufferMultiplier = bufferMultiplier;
    }
}
