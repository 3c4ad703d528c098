/*
 * Audio stream over a wave file at a fixed offset: the header comes back as 8-bit data and the
 * samples as 16-bit data, both read at that offset. Both start and finish notify the same wait
 * signal, while stop does nothing.
 */
package com.seldezo.ui;

import app.collections.WaitSignal;

import com.seldezo.platform.audio.AudioStream;
import com.seldezo.platform.audio.WaveFileImpl;

class WaveFileReader implements AudioStream {
    final WaveFileImpl wave;
    final int offset;
    final WaitSignal callback;

    WaveFileReader(AlertPlayer alertPlayer, WaveFileImpl waveFileImpl, int offset, WaitSignal signal) {
        wave = waveFileImpl;
        this.offset = offset;
        callback = signal;
    }

    @Override
    public void onFinished() {
        callback.notifySignal();
    }

    @Override
    public byte[] getHeader() {
        return wave.read8BitData(offset);
    }

    @Override
    public void onStarted() {
        callback.notifySignal();
    }

    @Override
    public short[] readSamples() {
        return wave.read16BitData(offset);
    }

    @Override
    public void onStopped() {
    }
}
