package com.seldezo.platform;

/** A MessageDispatcher, under the name some owners implement. */
public interface MessageHandler2 extends MessageDispatcher {
}
