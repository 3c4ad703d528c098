/*
 * Packet that carries a raw byte payload; SubscribeRequest queues one per pending payload.
 */
package com.seldezo.client.core;

public class BytePacket extends Packet {
    public byte[]
        payload;

    protected BytePacket() {
    }
}
