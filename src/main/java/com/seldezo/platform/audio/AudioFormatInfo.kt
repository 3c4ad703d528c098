/*
 * Read-only sample rate, channel count, packet and frame sizes of an audio format.
 */
package com.seldezo.platform.audio

interface AudioFormatInfo {
    val sampleRate: Int
    val channelCount: Int
    val framesInPacket: Int
    val frameSize: Int
}
