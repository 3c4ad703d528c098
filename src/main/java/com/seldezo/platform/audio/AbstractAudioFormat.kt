/*
 * Base for AudioFormatInfo types that reports -1 frames per packet.
 */
package com.seldezo.platform.audio

abstract class AbstractAudioFormat : AudioFormatInfo {

    override val framesInPacket: Int
        get() = -1
}
